/*
 * Maintains monthly salary deduction records in t_salary_month_deduct. search lists a month's
 * records with staff, department and deduction item names joined in. append and modify write a
 * record and take its department from the staff master at that moment. download returns one record
 * with display names filled in, including names of the creating and updating users fetched through
 * a remote user lookup. updateFinal sets or clears Final_ for a batch inside one transaction, and
 * clearImportData deletes the records linked to an imported file.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.excel.SvrImportFile;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.hr.salary.entity.SalaryDeductEntity;
import site.obvoro.hr.salary.entity.SalaryMonthDeductEntity;

@Component
public class SvrSalaryMonthDeduct implements IService {

    /**
     * YM_ is required because it always goes into the WHERE clause; every other input field only
     * narrows the result when it has a value.
     */
    @DataValidate(value = "YM_", message = "薪资年月不允许为空！")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        // Staff, department and deduction item names come from left joins, so a record whose codes
        // have no match still appears, with null names.
        query.add("select md.UID_,md.YM_,md.Used_,md.StaffCode_,");
        query.add("hr.Name_ StaffName_,md.DeptCode_,md.ManageNo_,md.Remark_,");
        query.add("dp.Name_ DeptName_,md.Amount_,md.IsDeductTax_,");
        query.add("md.Code_,de.Name_,md.Final_,hr.ContractType_");
        query.add("from %s md", "t_salary_month_deduct");
        query.add("left join %s hr", "p_hr");
        // Each join also matches on CorpNo_, so names are taken only from the same company as the
        // record.
        query.add("on md.CorpNo_=hr.CorpNo_ and md.StaffCode_=hr.Code_");
        query.add("left join %s dp", "dept");
        query.add("on md.CorpNo_=dp.CorpNo_ and md.DeptCode_=dp.Code_");
        query.add("left join %s de", "t_salary_deduct");
        query.add("on md.CorpNo_=de.CorpNo_ and md.Code_=de.Code_");
        SqlWhere where = query.addWhere();
        where.eq("md.CorpNo_", handle.getCorpNo());
        where.eq("md.YM_", headIn.getInt("YM_"));
        if (headIn.hasValue("Used_"))
            where.eq("md.Used_", headIn.getInt("Used_"));
        if (headIn.hasValue("StaffCode_"))
            where.eq("md.StaffCode_", headIn.getString("StaffCode_"));
        if (headIn.hasValue("DeptCode_"))
            where.eq("md.DeptCode_", headIn.getString("DeptCode_"));
        if (headIn.hasValue("Code_"))
            where.eq("md.Code_", headIn.getString("Code_"));
        if (headIn.hasValue("Final_"))
            where.eq("md.Final_", headIn.getString("Final_"));
        if (headIn.hasValue("ContractType_"))
            where.eq("hr.ContractType_", headIn.getString("ContractType_"));
        where.build();
        query.openReadonly();
        // State 1 is what each DataSet-returning method here sets on success.
        return query.setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("insert")
    @DataValidates({@DataValidate(value = "StaffCode_", message = "员工代码不允许为空！"), @DataValidate(value = "Code_", message = "项目代码不允许为空！")})
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // setMaximum(0) opens the entity set without loading existing rows, giving an empty
        // container that only receives the new insert.
        EntityMany<SalaryMonthDeductEntity> entity = EntityMany.open(handle, SalaryMonthDeductEntity.class, where -> where.sqlText().setMaximum(0));

        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        // The department is copied from the staff master record for StaffCode_; an unknown staff
        // code gets the cache's default instead.
        String deptCode = hr.getOrDefault(PhrEntity::getDeptCode_, headIn.getString("StaffCode_"));

        entity.insert(item -> {
            SalaryMonthDeductEntity.DataSourcesEnum source = headIn.getEnum("Source_",
                    SalaryMonthDeductEntity.DataSourcesEnum.class);
            item.setSource_(source);
            item.setYM_(headIn.getInt("YM_"));
            item.setStaffCode_(headIn.getString("StaffCode_"));
            item.setDeptCode_(deptCode);
            item.setCode_(headIn.getString("Code_"));
            item.setAmount_(headIn.getDouble("Amount_"));
            // New records always start as not final; of the methods here, only updateFinal sets
            // Final_.
            item.setFinal_(false);
            item.setIsDeductTax_(headIn.getBoolean("IsDeductTax_"));
            item.setRemark_(headIn.getString("Remark_"));
            item.setManageNo_(headIn.getString("ManageNo_"));
        });
        return entity.dataSet().setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("delete")
    @Description("清除导入数据")
    @DataValidates({@DataValidate(value = "fileId", name = "文件ID"),
            @DataValidate(value = "menuCode", name = "菜单代码")})
    public boolean clearImportData(IHandle handle, DataRow headIn) throws DataValidateException {
        String fileId = headIn.getString("fileId");
        String menuCode = headIn.getString("menuCode");
        // The UIDs to remove are the ones the import-file records associate with this fileId and
        // menuCode pair.
        List<Integer> uidList = SvrImportFile.getAssociateDataUidList(handle, fileId, menuCode);
        // With no associated UIDs the method returns true before any delete is built, so clearing
        // an already-cleared file also reports success.
        if (Utils.isEmpty(uidList))
            return true;
        EntityMany.open(handle, SalaryMonthDeductEntity.class, where -> where.in("UID_", uidList))
                .deleteAll();
        return true;
    }

    @DataValidate(value = "UID_", message = "主键不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        int uid = headIn.getInt("UID_");
        // The dataset is detached from storage before display values are written into it below.
        DataSet dataSet = EntityOne.open(handle, SalaryMonthDeductEntity.class, uid)
                .isEmptyThrow(() -> new WorkingException("查询不到此记录，获取失败！")).dataSet().disableStorage();

        BatchCache<SalaryDeductEntity> sd = EntityQuery.findBatch(handle, SalaryDeductEntity.class);
        // Code__name and StaffCode__name are extra display columns next to the codes, filled from
        // batch lookups on the deduction item and staff tables.
        dataSet.setValue("Code__name", sd.getOrDefault(SalaryDeductEntity::getName_, dataSet.getString("Code_")));

        BatchCache<PhrEntity> phr = EntityQuery.findBatch(handle, PhrEntity.class);
        dataSet.setValue("StaffCode__name", phr.getOrDefault(PhrEntity::getName_, dataSet.getString("StaffCode_")));
        // One remote call resolves both the creator and updater codes, and the returned rows
        // become a Code_ to Name_ map.
        Map<String, String> map = AdminServices.TAppUserInfo.searchUsers.callRemote(new CenterToken(handle),
                        DataRow.of("create_code_", dataSet.getString("AppUser_"),
                                "update_code_", dataSet.getString("UpdateUser_")))
                .getDataOutElseThrow()
                .toMap("Code_", "Name_");
        // The user code columns are overwritten in place with names; a code absent from the map
        // becomes null.
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));

        return dataSet.setState(1);
    }

    @Permission("hr.data.maintain")
    @Operators("update")
    @DataValidates({@DataValidate(value = "UID_", message = "主键不允许为空！"),
            @DataValidate(value = "StaffCode_", message = "员工代码不允许为空！"),
            @DataValidate(value = "Code_", message = "项目代码不允许为空！")})
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        int uid = headIn.getInt("UID_");

        BatchCache<PhrEntity> hr = EntityQuery.findBatch(handle, PhrEntity.class);
        // The department is recomputed from the current staff master, so changing StaffCode_ also
        // moves the record to that staff member's department.
        String deptCode = hr.getOrDefault(PhrEntity::getDeptCode_, headIn.getString("StaffCode_"));

        return EntityOne.open(handle, SalaryMonthDeductEntity.class, uid)
                .isEmptyThrow(() -> new WorkingException("查询不到此记录，修改失败！"))
                .update(item -> {
                    // Used_ is taken from input here, while Final_ and Source_ keep their stored
                    // values.
                    item.setUsed_(headIn.getInt("Used_"));
                    item.setYM_(headIn.getInt("YM_"));
                    item.setStaffCode_(headIn.getString("StaffCode_"));
                    item.setCode_(headIn.getString("Code_"));
                    item.setAmount_(headIn.getDouble("Amount_"));
                    item.setRemark_(headIn.getString("Remark_"));
                    item.setManageNo_(headIn.getString("ManageNo_"));
                    item.setDeptCode_(deptCode);
                    item.setIsDeductTax_(headIn.getBoolean("IsDeductTax_"));
                }).dataSet().setState(1);
    }

    public DataSet updateFinal(IHandle handle, DataSet dataIn) throws WorkingException {
        // FinalCode_ true means approve and false means reverse the approval; each needs its own
        // permission below.
        boolean finalCode = dataIn.head().getBoolean("FinalCode_");
        // 检查人事资料维护权限
        PassportRecord passport = new PassportRecord(handle,
                "hr.data.maintain");
        // 审核与反审核分别检查对应权限
        if (finalCode) {
            // Permissions are checked before the transaction opens, so a denied call touches no
            // row.
            if (!passport.isFinish())
                throw new WorkingException("您没有审核的权限");
        } else {
            if (!passport.isCancel())
                throw new WorkingException("您没有反审核的权限");
        }
        // All rows are updated in one transaction: a missing UID or an unusable record throws
        // before commit, so none of the batch is saved.
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                int uid = dataIn.getInt("UID_");
                EntityOne<SalaryMonthDeductEntity> entity = EntityOne.open(handle, SalaryMonthDeductEntity.class, uid)
                        .isEmptyThrow(() -> new WorkingException("查询不到此记录，修改审核状态失败！"));
                // Only approval requires Used_ equal to 1; reversal has no such check. For
                // example, approving three UIDs where the second has Used_ 0 throws, and the first
                // row's change is not committed.
                if (finalCode && entity.get().getUsed_() != 1) {
                    throw new WorkingException("只能审核正在使用的记录！审核失败！");
                }
                entity.update(item -> item.setFinal_(finalCode));
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Standalone entry point whose only job is to pass this class to ServiceSign.buildSourceCode
     * outside the service container.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryMonthDeduct.class);
    }
}
