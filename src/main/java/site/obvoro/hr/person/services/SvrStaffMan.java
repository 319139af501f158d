/*
 * Staff master-data service over PhrEntity rows. It searches with optional filters, lists
 * probation and contract-expiry windows, adds, edits, shows and deletes single staff records, and
 * reassigns department or position in bulk. Search results are enriched row by row from batch
 * lookups of departments, salary levels and positions, so no per-row query is issued. Input is
 * checked through stopRun before any write. modify and updateStaffMan wrap their writes in a
 * Transaction committed as their last step, and the shared workStatusNames table is read only by
 * modify to word status-change memoranda.
 */
package site.obvoro.hr.person.services;

import static cn.cerc.mis.core.DataValidateException.stopRun;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.core.LastModified;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.finance.accounting.entity.AccountingObjEntity;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrPositionEntity;
import site.obvoro.hr.salary.entity.SalaryLevelEntity;
import site.obvoro.mis.other.HistoryLevel;

/**
 * Each public method takes the request handle and a head row (a whole DataSet for updateStaffMan)
 * and returns a DataSet whose state 1 or setOk marks success.
 */
@Component
@LastModified(name = "张三", date = "2023-11-13")
public class SvrStaffMan implements IService {
    /**
     * Maps WorkStatus_ codes 0 to 3 to their display labels. A code outside that range makes get
     * return null, which String.format prints as the text null.
     */
    private static final Map<Integer, String> workStatusNames = new HashMap<>();

    static {
        workStatusNames.put(0, "未入职");
        workStatusNames.put(1, "在职中");
        workStatusNames.put(2, "已离职");
        workStatusNames.put(3, "试用期");
    }

    /**
     * Builds one EntityMany query from whichever filter keys headIn carries, then rewrites code
     * columns to names. Throws UserNotFindException when the session user code is not in UserList.
     * The super-user flag is read before the query so the lambda can hide senior-management rows
     * from other users.
     */
    public DataSet search(IHandle handle, DataRow headIn) throws UserNotFindException {
        var user = UserList.build().get(handle.getUserCode()).orElseThrow(
                () -> new UserNotFindException(handle.getUserCode()));
        var isSupUser = user.getSuperUser_();
        var cdsTmp = EntityMany.open(handle, PhrEntity.class, where -> {
            var and = where.AND();
            // The three like clauses are chained on the and group, so the ORs among Name_, Remark_
            // and Code_ stay grouped and are combined with the other filters by AND.
            if (headIn.hasValue("SearchText_")) {
                var searchText = headIn.getString("SearchText_").trim();
                and.like("Name_", searchText, SqlWhere.LinkOptionEnum.All).or()
                        .like("Remark_", searchText, SqlWhere.LinkOptionEnum.All).or()
                        .like("Code_", searchText, SqlWhere.LinkOptionEnum.All);
            }
            if (headIn.hasValue("DeptCode_")) {
                where.eq("DeptCode_", headIn.getString("DeptCode_"));
            }
            if (headIn.hasValue("Position_")) {
                where.eq("Position_", headIn.getString("Position_"));
            }
            // The text TRUE keeps rows whose ChangeDate_ is now or earlier. Any other non-empty
            // value keeps rows whose ChangeDate_ is still in the future.
            if (headIn.hasValue("Change_")) {
                if ("TRUE".equals(headIn.getString("Change_"))) {
                    where.lte("ChangeDate_", new Datetime());
                } else {
                    where.gt("ChangeDate_", new Datetime());
                }
            }
            if (headIn.hasValue("Mobile_")) {
                where.eq("Mobile_", headIn.getString("Mobile_"));
            }
            // DateRangeType names the column to filter on, and isPhrField only accepts an instance
            // field name of PhrEntity. For example, EntryDate_ with only DateFrom_ set yields
            // EntryDate_ >= DateFrom_; with only DateTo_ set it yields EntryDate_ <= DateTo_; with
            // both it yields a between.
            if (headIn.hasValue("DateRangeType") && isPhrField(headIn.getString("DateRangeType"))) {
                var dateRangeType = headIn.getString("DateRangeType");
                // Both dates are read up front, but each is used only in the branch where hasValue
                // confirms it was supplied.
                var dateFrom = headIn.getFastDate("DateFrom_");
                var dateTo = headIn.getFastDate("DateTo_");
                if (headIn.hasValue("DateFrom_")) {
                    if (headIn.hasValue("DateTo_")) {
                        where.between(dateRangeType, dateFrom, dateTo);
                    } else {
                        where.gte(dateRangeType, dateFrom);
                    }
                } else if (headIn.hasValue("DateTo_")) {
                    where.lte(dateRangeType, dateTo);
                }
            }
            if (headIn.hasValue("ContractType_")) {
                // The code 01 selects contract types 0 and 1 together through a nested AND group
                // holding an OR. Every other value is compared directly.
                if ("01".equals(headIn.getString("ContractType_"))) {
                    and.AND().eq("ContractType_", 0).or().eq("ContractType_", 1);
                } else {
                    where.eq("ContractType_", headIn.getString("ContractType_"));
                }
            }
            if (headIn.hasValue("WorkStatus_")) {
                // A negative WorkStatus_ such as -1 means any status, so no condition is added.
                if (headIn.getInt("WorkStatus_") >= 0) {
                    where.eq("WorkStatus_", headIn.getInt("WorkStatus_"));
                }
            }
            if (headIn.hasValue("Gender_")) {
                where.eq("Gender_", headIn.getString("Gender_"));
            }
            if (headIn.hasValue("CalculatePlan_")) {
                where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
            }
            // Users without the super-user flag never receive rows with SeniorManage_ set.
            if (!isSupUser) {
                where.eq("SeniorManage_", false);
            }
        }).dataSet().disableStorage();

        // Each batch is loaded once before the loop, and the loop then resolves every row's code
        // through getOrDefault instead of a query per row.
        var deptBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        var salaryLevelBatch = EntityQuery.findBatch(handle, SalaryLevelEntity.class);
        var positionBatch = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        // Moves the cursor back to the start so the fetch loop visits every row.
        cdsTmp.first();
        while (cdsTmp.fetch()) {
            var deptName = deptBatch.getOrDefault(DeptEntity::getName_, cdsTmp.getString("DeptCode_"));
            // DeptName_ is added as a new column, while the salary-level and position lines below
            // overwrite their code columns with names. A caller therefore gets names, not codes,
            // in SalaryLevel_ and Position_.
            cdsTmp.setValue("DeptName_", deptName);
            var salaryName = salaryLevelBatch.getOrDefault(SalaryLevelEntity::getName_, cdsTmp.getString("SalaryLevel_"));
            cdsTmp.setValue("SalaryLevel_", salaryName);
            cdsTmp.setValue("Position_",positionBatch.getOrDefault(PhrPositionEntity::getName_, cdsTmp.getString("Position_")));
        }
        // State 1 tells the caller the search succeeded.
        return cdsTmp.setState(1);
    }

    /**
     * Returns staff in status 3 (probation) whose ChangeDate_ falls between today and
     * ChangeDateTo_, optionally limited to one department, with DeptName_ filled in.
     */
    public DataSet searchProbation(IHandle handle, DataRow headIn) throws WorkingException, DataValidateException {
        stopRun("转正截止日期不允许为空！", !headIn.hasValue("ChangeDateTo_"));
        var dateTo = headIn.getFastDate("ChangeDateTo_");
        // Days from today to dateTo. Today itself gives 0 and passes, and a date one day back
        // gives -1 and stops the call.
        stopRun("截止日期不能在当天之前！", (dateTo.subtract(Datetime.DateType.Day, new FastDate()) < 0));
        var dataOut = EntityMany.open(handle, PhrEntity.class, where -> {
            where.eq("WorkStatus_", 3);
            if (headIn.hasValue("DeptCode_")) {
                where.eq("DeptCode_", headIn.getString("DeptCode_"));
            }
            where.between("ChangeDate_", new FastDate(), dateTo);
        }).dataSet().disableStorage();

        var deptBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        dataOut.first();
        while (dataOut.fetch()) {
            var deptName = deptBatch.getOrDefault(DeptEntity::getName_, dataOut.getString("DeptCode_"));
            dataOut.setValue("DeptName_", deptName);
        }
        return dataOut.setOk();
    }

    /**
     * Lists staff in status 1 (employed) of the current corporation whose ContractEndDate_ lies in
     * the requested window, with DeptName_ added. Both ends are required, the start may not be in
     * the past, and the end may not precede the start.
     */
    public DataSet searchContractExpiration(IHandle handle, DataRow headIn) throws WorkingException, DataValidateException {
        stopRun("合同起始日期不允许为空！", !headIn.hasValue("ContractEndDateFrom_"));
        stopRun("合同截止日期不允许为空！", !headIn.hasValue("ContractEndDateTo_"));
        var dateFrom = headIn.getFastDate("ContractEndDateFrom_");
        var dateTo = headIn.getFastDate("ContractEndDateTo_");
        // Today minus dateFrom in days is positive only when dateFrom is before today. For
        // example, a start three days back gives 3 and is rejected.
        stopRun("合同起始日期请在当前日期之后", new FastDate().subtract(Datetime.DateType.Day, dateFrom) > 0);
        // An end date one day before the start gives -1 and is rejected, while equal dates give 0
        // and pass.
        stopRun("截止日期不能在起始日期之前", (dateTo.subtract(Datetime.DateType.Day, dateFrom) < 0));
        var query = new BuildQuery(handle);
        query.byField("CorpNo_", handle.getCorpNo());
        query.byField("WorkStatus_", "1");// 在职中
        if (headIn.hasValue("Code_")) {
            query.byField("Code_", headIn.getString("Code_"));
        }
        if (headIn.hasValue("DeptCode_")) {
            query.byField("DeptCode_", headIn.getString("DeptCode_"));
        }
        if (headIn.hasValue("ContractEndDateFrom_")) {
            if (headIn.hasValue("ContractEndDateTo_")) {
                // Restricts ContractEndDate_ to the window already validated above.
                query.byBetween("ContractEndDate_", headIn.getFastDate("ContractEndDateFrom_"), headIn.getFastDate("ContractEndDateTo_"));
            } else {
                query.byParam(String.format("ContractEndDate_ >= '%s'", headIn.getFastDate("ContractEndDateFrom_")));
            }
        } else if (headIn.hasValue("ContractEndDateTo_")) {
            query.byParam(String.format("ContractEndDate_ <= '%s'", headIn.getFastDate("ContractEndDateTo_")));
        }
        // The conditions added through byField, byBetween and byParam are attached by BuildQuery
        // to this select on p_hr.
        query.add("select * from %s", "p_hr");
        var cdsTmp = query.openReadonly();
        // Department names come from one batch lookup and are written into each row of the result.
        var deptBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        cdsTmp.first();
        while (cdsTmp.fetch()) {
            var deptName = deptBatch.getOrDefault(DeptEntity::getName_, cdsTmp.getString("DeptCode_"));
            cdsTmp.setValue("DeptName_", deptName);
        }
        return cdsTmp.setState(1);
    }

    /**
     * Creates one staff record. It validates required fields, resolves the position, fills a
     * default salary plan, takes or generates the staff code, and rejects a duplicate ID number,
     * mobile or code. It then posts the row and registers the code and name as an accounting
     * object of type 员工.
     */
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException, DataQueryException, ServiceExecuteException {
        var name = headIn.getString("Name_").trim();
        stopRun("姓名不允许为空", "".equals(name));
        var position = headIn.getString("Position_");
        stopRun("职位不允许为空", "".equals(position));
        // Here Position_ arrives as a position name and must match an enabled position (Enable_
        // 1). The stored value is that position's Code_, whereas modify expects a code.
        var phrPositionEntity = EntityOne.open(handle, PhrPositionEntity.class, (SqlWhere where) -> {
            where.eq("Name_", position);
            where.eq("Enable_", 1);
        }).isEmptyThrow(
                () -> new DataQueryException(String.format("职位%s 不存在或未启用！", position))
        ).get();
        String positionCode = phrPositionEntity.getCode_();
        var idNumber = headIn.getString("IDNumber_").trim();
        stopRun("身份证号不允许为空", "".equals(idNumber));
        // Only values longer than 18 characters are rejected. Shorter ones are stored, but only an
        // 18-character number can drive the age derivation below.
        if (idNumber.length() > 18) {
            throw new DataValidateException("身份证号不合法！");
        }
        var idAddress = headIn.getString("IDAddress_").trim();
        stopRun("身份证地址不允许为空", "".equals(idAddress));
        var mobile = headIn.getString("Mobile_").trim();
        stopRun("手机号码不允许为空", "".equals(mobile));
        var deptCode = headIn.getString("DeptCode_");
        stopRun("部门代码不允许为空", "".equals(deptCode));
        var entryDate = headIn.getString("EntryDate_");
        stopRun("入职日期不允许为空", "".equals(entryDate));
        var changeDate = headIn.getString("ChangeDate_");
        stopRun("转正日期不允许为空", "".equals(changeDate));
        var contractEndDate = headIn.getString("ContractEndDate_");
        stopRun("合同结束日期不允许为空", "".equals(contractEndDate));
        String calculatePlan = headIn.getString("CalculatePlan_");
        // Without CalculatePlan_, the Code_ of the first row returned by the default-plan search
        // is used. If that search returns no rows, the call fails with a message linking to the
        // plan maintenance page.
        if (Utils.isEmpty(calculatePlan)) {
            var dataOut = HrServices.SvrSalaryCalculatePlan.searchDefault.callLocal(handle).dataOut();
            if (dataOut.eof()) {
                throw new DataValidateException("薪资方案不允许为空！或先请超级用户 <a href='FrmSalaryCalculatePlan'>维护默认薪资方案</a>");
            }
            calculatePlan = dataOut.getString("Code_");
        }
        // 生成员工代码
        String workCode = "";
        // A supplied Code_ is used after trimming. Otherwise getWorkerCode derives the next free P
        // code for the current year.
        if (headIn.hasValue("Code_")) {
            workCode = headIn.getString("Code_").trim();
        } else {
            workCode = getWorkerCode(handle);// 生成 员工代码
        }

        // The lambdas below need an effectively final variable, and workCode is reassigned, so it
        // is copied here.
        var workCode1 = workCode;
        // Staff rows are loaded without a filter, and the three uniqueness checks run in memory
        // over that loaded set. The new entity is then created and posted through the same
        // EntityMany.
        var loadMany = EntityMany.open(handle, PhrEntity.class);
        if (loadMany.stream().anyMatch(staff -> idNumber.equals(staff.getIDNumber_()))) {
            throw new DataValidateException("身份证号不允许重复!");
        }
        if (loadMany.stream().anyMatch(staff -> mobile.equals(staff.getMobile_()))) {
            throw new DataValidateException("手机号码不允许重复!");
        }
        if (loadMany.stream().anyMatch(staff -> workCode1.equals(staff.getCode_()))) {
            throw new DataValidateException("员工代码不允许重复!");
        }
        // Fields are copied from headIn, trimming the free-text ones. Code_, position code,
        // calculate plan and corporation come from the values resolved above.
        var item = loadMany.newEntity();
        item.setCode_(workCode);// 员工代码
        item.setCorpNo_(handle.getCorpNo());
        item.setName_(name);
        item.setPosition_(positionCode);
        item.setDeptCode_(deptCode);
        item.setMobile_(mobile);
        item.setEntryDate_(headIn.getDatetime("EntryDate_"));
        item.setChangeDate_(headIn.getDatetime("ChangeDate_"));
        item.setWorkStatus_(headIn.getInt("WorkStatus_"));
        item.setSeniorManage_(headIn.getBoolean("SeniorManage_"));// 高层管理
        item.setContractEndDate_(headIn.getDatetime("ContractEndDate_"));
        item.setIDNumber_(idNumber);
        item.setIDAddress_(idAddress);
        item.setAddress_(headIn.getString("Address_").trim());
        item.setNation_(headIn.getString("Nation_"));
        item.setEducation_(headIn.getString("Education_"));
        item.setIsMarry_(headIn.getInt("IsMarry_"));
        item.setContact_(headIn.getString("Contact_").trim());
        item.setContactNumber_(headIn.getString("ContactNumber_").trim());
        item.setRemark_(headIn.getString("Remark_").trim());
        item.setGender_(headIn.getEnum("Gender_", PhrEntity.GenderEnum.class));
        item.setBirthDate_(headIn.getDatetime("BirthDate_"));
        item.setWorkAge_(headIn.getDouble("WorkAge_"));
        item.setProbationDudect_(headIn.getDouble("ProbationDudect_"));
        item.setPaymentBase_(headIn.getDouble("PaymentBase_"));
        item.setUnEmployPaymentBase_(headIn.getDouble("UnEmployPaymentBase_"));
        item.setMedicalPaymentBase_(headIn.getDouble("MedicalPaymentBase_"));
        item.setBirthPaymentBase_(headIn.getDouble("BirthPaymentBase_"));
        item.setJobInjuryPaymentBase_(headIn.getDouble("JobInjuryPaymentBase_"));
        item.setAccumulationPaymentBase_(headIn.getDouble("AccumulationPaymentBase_"));
        item.setCalculatePlan_(calculatePlan);
        // 若有设置年龄，直接用该数据
        if (!headIn.hasValue("Age_") && idNumber.length() == 18) {
            var date = new Datetime(idNumber.substring(6, 14));
            if (!date.isEmpty()) {
                var birthYear = Integer.valueOf(idNumber.substring(6, 10));
                var currentYear = new Datetime().getYear(); // 当前年份
                var age = currentYear - birthYear;
                item.setAge_(age);
            }
        } else {
            item.setAge_(headIn.getInt("Age_") );
        }
        item.setInsuranceStatus_(headIn.getString("InsuranceStatus_").trim());
        item.setBankName_(headIn.getString("BankName_").trim());
        item.setAccountBank_(headIn.getString("AccountBank_").trim());
        item.setAccountNo_(headIn.getString("AccountNo_").trim());
        var contractType = headIn.getEnum("ContractType_", PhrEntity.ContractTypeEnum.class);
        item.setContractType_(contractType);//合同类型
        // Coefficient_ is only written when supplied, so the entity keeps its own value otherwise.
        if (headIn.hasValue("Coefficient_")) {
            item.setCoefficient_(headIn.getDouble("Coefficient_"));
        }
        loadMany.post(item);

        // Runs after the staff row has been posted. It registers an accounting object with the
        // same code and name, typed as 员工.
        FinanceServices.SvrAccountingObj.append.callLocal(handle,
                DataRow.of(
                        "code_", workCode,
                        "name_", name,
                        "obj_type_", AccountingObjEntity.ObjTypeEnum.员工
                ));
        // Returns the loaded staff dataset, which now also holds the posted row.
        return loadMany.dataSet().setState(1);
    }

    /**
     * Updates one staff record by Code_ inside a Transaction that is committed only as the last
     * step, so an exception at any check leaves nothing committed. Besides the field update, it
     * can append status-change and salary-plan memoranda and rename the linked accounting object.
     */
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        try (var tx = new Transaction(handle)) {
            var code = headIn.getString("Code_");
            stopRun("员工号码不允许为空", "".equals(code));

            var name = headIn.getString("Name_");
            stopRun("名称不允许为空", "".equals(name));

            var position = headIn.getString("Position_");
            stopRun("职位不允许为空", "".equals(position));
            // Unlike append, Position_ here must already be a position Code_, and no Enable_ check
            // is made.
            var phrPositionEntity = EntityOne.open(handle, PhrPositionEntity.class, (SqlWhere where) -> {
                where.eq("Code_", position);
            }).isEmptyThrow(
                    () -> new WorkingException(String.format("职位%s 不存在", position))
            ).get();
            String positionCode = phrPositionEntity.getCode_();
            var idNumber = headIn.getString("IDNumber_");
            stopRun("身份证号不允许为空", "".equals(idNumber));
            if (idNumber.length() > 18) {
                throw new WorkingException("身份证号不合法！");
            }

            var idAddress = headIn.getString("IDAddress_");
            stopRun("身份证地址不允许为空", "".equals(idAddress));
            var mobile = headIn.getString("Mobile_");
            stopRun("手机号码不允许为空", "".equals(mobile));
            var deptCode = headIn.getString("DeptCode_");
            stopRun("部门代码不允许为空", "".equals(deptCode));
            var entryDate = headIn.getString("EntryDate_");
            stopRun("入职日期不允许为空", "".equals(entryDate));
            var changeDate = headIn.getString("ChangeDate_");
            stopRun("转正日期不允许为空", "".equals(changeDate));
            var contractEndDate = headIn.getString("ContractEndDate_");
            stopRun("合同结束日期不允许为空", "".equals(contractEndDate));
            var calculatePlan = headIn.getString("CalculatePlan_");
            stopRun("薪资方案不允许为空", Utils.isEmpty(calculatePlan));
            // Moving a staff member to status 2 (left) requires a QuitDate_.
            if (headIn.getInt("WorkStatus_") == 2) { // 当员工为离职状态检查
                String quitDate = headIn.getString("QuitDate_");
                stopRun("离职需填写离职日期！", Utils.isEmpty(quitDate));
            }
            // Another staff row with the same ID number makes this fail. Excluding the record's
            // own Code_ lets an unchanged ID pass.
            EntityMany
                    .open(handle, PhrEntity.class, where -> {
                        where.eq("IDNumber_", idNumber).neq("Code_", code);
                    })
                    .isPresentThrow(() -> new WorkingException("身份证号不允许重复!"));
            var cdsTmp = EntityOne
                    .open(handle, PhrEntity.class, code)
                    .isEmptyThrow(() -> new WorkingException("员工资料不存在!"));
            // The current entity is read before the update so the old status and plan can be
            // compared with the incoming values.
            PhrEntity entity = cdsTmp.get();
            int oldStatus = entity.getWorkStatus_();
            int newStatus = headIn.getInt("WorkStatus_");
            // For example, old status 3 and new status 1 produce the content 职位由 试用期 变更为 在职中,
            // stored as memorandum type 5.
            if (oldStatus != newStatus) {
                DataRow record = new DataRow();
                record.setValue("HCode_", code);// 员工代码
                record.setValue("Title_", "职位变更");
                record.setValue("Type_", 5);
                String content = String.format("职位由 %s 变更为 %s ", workStatusNames.get(oldStatus), workStatusNames.get(newStatus));
                record.setValue("Content_", content);
                HrServices.SvrMemorandum.append.callLocal(handle, record);
            }
            // 薪资方案变更
            String oldCalculatePlan = entity.getCalculatePlan_();
            // Allows at most one salary-plan change per calendar month. It searches for type 1
            // memoranda with this title between the first and last day of the current month, and
            // any hit aborts the call. The same record row then gets Content_ and is appended.
            if (!calculatePlan.equals(oldCalculatePlan)) {
                Datetime now = new Datetime();
                DataRow record = new DataRow();
                record.setValue("HCode_", code).setValue("Title_",
                        "薪资方案变更").setValue("Type_", 1).setValue("DateFrom", now.toMonthBof()).setValue("DateTo", now.toMonthEof());
                DataSet dataOut = HrServices.SvrMemorandum.search.callLocal(handle, record).dataOut();
                if (!dataOut.eof()) {
                    throw new WorkingException("每月只能修改一次薪资方案，本月已修改，不可再修改！");
                }
                record.setValue("Content_", String.format("薪资方案由 %s 变更为 %s", oldCalculatePlan, calculatePlan));
                HrServices.SvrMemorandum.append.callLocal(handle, record);
            }

            // Code_ is the key and is not rewritten. Every other editable field is replaced from
            // headIn, so a field the caller omits is overwritten with headIn's value for an absent
            // key.
            cdsTmp.update(item -> {
                item.setName_(name);
                item.setPosition_(positionCode);
                item.setDeptCode_(deptCode);
                item.setMobile_(mobile);
                item.setEntryDate_(headIn.getDatetime("EntryDate_"));
                item.setChangeDate_(headIn.getDatetime("ChangeDate_"));
                item.setContractEndDate_(headIn.getDatetime("ContractEndDate_"));
                item.setQuitDate_(headIn.getDatetime("QuitDate_"));
                item.setWorkStatus_(headIn.getInt("WorkStatus_"));
                item.setSeniorManage_(headIn.getBoolean("SeniorManage_"));
                item.setIDNumber_(idNumber);
                item.setIDAddress_(idAddress);
                item.setAddress_(headIn.getString("Address_"));
                item.setNation_(headIn.getString("Nation_"));
                item.setEducation_(headIn.getString("Education_"));
                item.setIsMarry_(headIn.getInt("IsMarry_"));
                item.setContact_(headIn.getString("Contact_"));
                item.setContactNumber_(headIn.getString("ContactNumber_"));
                item.setBankName_(headIn.getString("BankName_"));
                item.setAccountBank_(headIn.getString("AccountBank_"));
                item.setAccountNo_(headIn.getString("AccountNo_"));
                item.setRemark_(headIn.getString("Remark_"));
                item.setGender_(headIn.getEnum("Gender_", PhrEntity.GenderEnum.class));
                item.setBirthDate_(headIn.getDatetime("BirthDate_"));
                item.setWorkAge_(headIn.getDouble("WorkAge_"));
                item.setProbationDudect_(headIn.getDouble("ProbationDudect_"));
                item.setPaymentBase_(headIn.getDouble("PaymentBase_"));
                item.setUnEmployPaymentBase_(headIn.getDouble("UnEmployPaymentBase_"));
                item.setMedicalPaymentBase_(headIn.getDouble("MedicalPaymentBase_"));
                item.setBirthPaymentBase_(headIn.getDouble("BirthPaymentBase_"));
                item.setJobInjuryPaymentBase_(headIn.getDouble("JobInjuryPaymentBase_"));
                item.setAccumulationPaymentBase_(headIn.getDouble("AccumulationPaymentBase_"));
                item.setCalculatePlan_(calculatePlan);
                // 若有设置年龄，直接用该数据
                if (!headIn.hasValue("Age_") && idNumber.length() == 18) {
                    var date = new Datetime(idNumber.substring(6, 14));
                    if (!date.isEmpty()) {
                        var birthYear = Integer.valueOf(idNumber.substring(6, 10));
                        var currentYear = new Datetime().getYear(); // 当前年份
                        var age = currentYear - birthYear;
                        item.setAge_(age);
                    }
                } else {
                    item.setAge_(headIn.getInt("Age_"));
                }
                item.setInsuranceStatus_(headIn.getString("InsuranceStatus_"));
                var contractType = headIn.getEnum("ContractType_", PhrEntity.ContractTypeEnum.class);
                item.setContractType_(contractType);//合同类型
                if (headIn.hasValue("Coefficient_")) {
                    item.setCoefficient_(headIn.getDouble("Coefficient_"));
                }
            });

            // Only a staff member with an ObjCode_ whose accounting object exists gets that object
            // renamed. Otherwise this step is skipped without error.
            if (!Utils.isEmpty(entity.getObjCode_())) {
                var accObj = EntityOne.open(handle, AccountingObjEntity.class, entity.getObjCode_());
                if (!accObj.isEmpty()) {
                    accObj.update(obj -> {
                        obj.setName_(headIn.getString("Name_")); // 更新员工名称
                    });
                }
            }
            // Commits the memoranda, the staff update and the accounting-object rename together.
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Returns one staff record copied into the head of a new DataSet. The head also carries the
     * department name, salary-level name, creator and updater names, and salary-plan name.
     */
    public DataSet download(IHandle handle, DataRow headIn) throws ParseException, DataValidateException, WorkingException, ServiceExecuteException {
        var code = headIn.getString("Code_");
        stopRun("员工号码不允许为空", "".equals(code));
        var cdsTmp = EntityOne.open(handle, PhrEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("员工资料不存在！", code)));
        // The entity's dataset holds the single matched row, and current() gives that row for
        // copying.
        var record = cdsTmp.dataSet().current();
        var deptBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        var dataset = new DataSet();
        var headOut = dataset.head();
        headOut.copyValues(record);
        var deptName = deptBatch.getOrDefault(DeptEntity::getName_, record.getString("DeptCode_"));
        String levelCode = headOut.getString("SalaryLevel_");
        String levelName = "";
        // SalaryName_ is only set when SalaryLevel_ is non-empty. It stays an empty string when
        // that level code has no record.
        if (!Utils.isEmpty(levelCode)) {
            var level = EntityOne.open(handle, SalaryLevelEntity.class, levelCode);
            if (level.isPresent())
                levelName = level.get().getName_();
            headOut.setValue("SalaryName_", levelName);
        }
        headOut.setValue("DeptName_", deptName);
        // Creator and updater names come from a remote user service. getDataOutElseThrow throws
        // when the call fails, and a code missing from the returned Code_-to-Name_ map yields
        // null.
        Map<String, String> map = AdminServices.TAppUserInfo.searchUsers.callRemote(new CenterToken(handle),
                DataRow.of("create_code_", record.getString("AppUser_"), "update_code_", record.getString("UpdateUser_"))
        ).getDataOutElseThrow().toMap("Code_", "Name_");
        headOut.setValue("UpdateName", map.get(record.getString("UpdateUser_")));
        headOut.setValue("AppName", map.get(record.getString("AppUser_")));

        String planCode = record.getString("CalculatePlan_");
        String calculatePlanName = "";
        if (!Utils.isEmpty(planCode)) {
            // The plan name is taken from the local salary-plan download service, and
            // CalculatePlanName_ stays empty when the staff member has no plan.
            calculatePlanName = HrServices.SvrSalaryCalculatePlan.download.callLocal(handle, DataRow.of("Code_", planCode
            )).dataOut().getString("Name_");
        }
        headOut.setValue("CalculatePlanName_", calculatePlanName);
        return dataset.setState(1);
    }

    /**
     * Deletes a staff record only when no accessory, memorandum, salary or piecework row in this
     * corporation references its code. A history entry naming the acting user is written just
     * before the delete.
     */
    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        String code = headIn.getString("Code_");
        var cdsHR = EntityOne.open(handle, PhrEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("员工资料不存在！", code)));
        // 转义员工代码中的反斜杠与单引号后再拼入 SQL
        String safeCode = code.replace("\\", "\\\\").replace("'", "''");
        var cdsAcc = new MysqlQuery(handle);
        // Each lookup only needs to know whether any row exists, so it is capped at one row and
        // tested with eof.
        cdsAcc.setMaximum(1);
        cdsAcc.add("select * from %s where CorpNo_='%s'and HCode_='%s'", "p_hr_accessory", handle.getCorpNo(), safeCode);
        cdsAcc.open();
        stopRun("附件信息不为空删除失败", !cdsAcc.eof());

        var cdsMem = new MysqlQuery(handle);
        cdsMem.setMaximum(1);
        cdsMem.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "p_memorandum", handle.getCorpNo(), safeCode);
        cdsMem.open();
        stopRun("备忘录信息不为空删除失败", !cdsMem.eof());

        var cdsSalary = new MysqlQuery(handle);
        cdsSalary.setMaximum(1);
        cdsSalary.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "p_salary", handle.getCorpNo(), safeCode);
        cdsSalary.open();
        stopRun("薪资信息不为空删除失败", !cdsSalary.eof());

        var cdsPiece = new MysqlQuery(handle);
        cdsPiece.setMaximum(1);
        cdsPiece.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "WorkPiece", handle.getCorpNo(), safeCode);
        cdsPiece.open();
        stopRun("计件信息不为空删除失败", !cdsPiece.eof());
        // The same query object is reused for the second piecework table after clear().
        cdsPiece.clear();
        cdsPiece.setMaximum(1);
        cdsPiece.add("select * from %s where CorpNo_='%s' and HCode_='%s'", "workpiecehr", handle.getCorpNo(), safeCode);
        cdsPiece.open();
        stopRun("计件信息不为空删除失败", !cdsPiece.eof());
        var entity = cdsHR.get();
        // The history text combines the session user name with the deleted staff name and code,
        // for example user A 删除了员工 name(code).
        String content = String.format("%s 删除了员工 %s(%s)", handle.getSession().getUserName(), entity.getName_(), code);
        HistoryLevel.Month3.append(handle, content);
        cdsHR.delete();
        return new DataSet().setState(1);
    }

    /**
     * Reflects over PhrEntity's own declared instance fields and matches the name exactly and
     * case-sensitively. Static fields and inherited fields never match.
     */
    private static boolean isPhrField(String name) {
        for (var field : PhrEntity.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generates the next staff code as P, a two-digit year and a four-digit sequence. For example,
     * if the highest existing code is Pyy0012, stripping P leaves yy0012, characters 3 to 6 give
     * 0012, and adding 1 gives 13. Padding yields 000013, and its last four characters make
     * Pyy0013. With no code yet for the year, the sequence starts at 0001.
     */
    private String getWorkerCode(IHandle handle) throws DataValidateException {
        String flag = Utils.copy(new FastDate().format("yyyy"), 3, 2);
        SqlText sql = SqlWhere.create(handle, PhrEntity.class).build();
        // Only 7-character codes take part, so manually entered codes of other lengths do not
        // affect the sequence.
        sql.add("and char_length(Code_)=7", handle.getCorpNo());
        // The doubled percent sign becomes a literal wildcard after the year, matching every code
        // of the current year.
        sql.add("and Code_ like 'P%s%%'", flag);
        // Codes share one fixed length, so descending text order with a one-row limit returns the
        // highest sequence.
        sql.add("order by Code_ desc");
        sql.setMaximum(1);
        var cdsTmp = EntityOne.open(handle, PhrEntity.class, sql);
        int i = 1;
        if (cdsTmp.isPresent()) {
            PhrEntity entity = cdsTmp.get();
            String workerCode = entity.getCode_();
            workerCode = workerCode.substring("P".length());
            i = Utils.strToIntDef(Utils.copy(workerCode, 3, 4), 0) + 1;
        }
        // Four digits allow up to 9999 codes per year. The next one stops the call instead of
        // producing a longer code.
        stopRun("编码总数大于9999", i > 9999);
        String paddedCode = "0000" + Utils.intToStr(i);
        return "P" + flag + Utils.copy(paddedCode, paddedCode.length() - 3, 4);
    }

    /**
     * Applies the head's DeptCode_ and Position_ to every staff code in the body rows, leaving a
     * field untouched when its head value is empty. All updates share one Transaction, so an
     * unknown code aborts the batch before commit.
     */
    public DataSet updateStaffMan(IHandle handle, DataSet dataIn) throws DataValidateException, DataQueryException {
        DataRow headIn = dataIn.head();
        stopRun("部门和职位不能都为空！", !headIn.hasValue("DeptCode_") && !headIn.hasValue("Position_" ));
        var deptCode = headIn.getString("DeptCode_");
        var position = headIn.getString("Position_");
        try (var tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                String code = dataIn.getString("Code_");
                var entity = EntityOne.open(handle, PhrEntity.class, code)
                        .isEmptyThrow(() -> new DataQueryException(String.format("员工代码 %s 对应的员工不存在！", code)));
                entity.update(item -> {
                    if (!Utils.isEmpty(deptCode)) {
                        item.setDeptCode_(deptCode);
                    }
                    if (!Utils.isEmpty(position)) {
                        // The position value is stored as given, without the lookup that append
                        // and modify perform.
                        item.setPosition_(position);
                    }
                });
            }
            tx.commit();
        }
        return new DataSet().setOk();
    }
}
