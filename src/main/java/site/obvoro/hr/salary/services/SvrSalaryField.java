/*
 * Manages the custom salary fields that belong to a table code (TCode_), keeping local
 * CustomFieldEntity rows alongside the system field list that a remote admin service returns. For
 * the four plan tables, each salary plan (CalculatePlan_) gets its own copy of the rows. search
 * and importExcel first compare the remote field count with the local count and call initDB to
 * insert any missing rows. Only then do they read or change local rows. download, modify and
 * importExcel each work on one row found by TCode_, FCode_ and, when one is given, CalculatePlan_.
 * getFunction builds a locate formula text from column numbers read out of t_custom_field.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import java.util.Map;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.hr.salary.entity.SalaryCalculatePlanEntity;
import site.obvoro.hr.salary.forms.FrmSalaryField;

@Component
public class SvrSalaryField implements IService {

    /**
     * Lists the fields of one table code for the settings screen. It can first add local rows for
     * system fields that do not have one yet.
     */
    @DataValidate(value = "TCode_", message = "表代码不允许为空！")
    public DataSet search(IHandle iHandle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String TCode = headIn.getString("TCode_");
        // Plan tables keep one set of rows per salary plan, so a plan is required before their
        // fields can be counted or created.
        boolean isTable = isPlanTable(TCode);
        if (isTable && !headIn.hasValue("CalculatePlan_")) {
            throw new WorkingException("薪资方案为空，请先创建薪资方案！");
        }
        DataSet dataOut = AdminServices
                .SvrSystemCustomField
                .search
                .callRemote(
                        new CenterToken(iHandle),
                        DataRow.of("TCode_", TCode))
                .dataOut();

        // Syncing is decided by counts alone. For example, 20 remote fields against 18 local rows
        // calls initDB, while 20 against 20 skips it even if the two sets hold different FCode_
        // values.
        int dataOutSize = dataOut.size();
        int CustomFieldEntitySize = EntityMany.open(iHandle, CustomFieldEntity.class, ((SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    // The plan filter applies to the count only for plan tables, but the listing
                    // query below filters on any CalculatePlan_ that is supplied.
                    if (isTable){
                        where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
                    }
                }))
                .dataSet().size();
        if (dataOutSize > CustomFieldEntitySize) {
            initDB(iHandle, TCode, headIn.getString("CalculatePlan_"));
        }

        // Rows with Property_ equal to 1 are always left out of the list, whatever filters are
        // sent.
        DataSet dataSetAfter = EntityMany.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    where.neq("Property_", 1);
                    if (headIn.hasValue("SearchText_")) {
                        // The search text is matched on several columns joined by OR in one group,
                        // and that group is ANDed with the other conditions. Formula_ and
                        // MaxValue_ are added to the group only for the tables that use them.
                        SqlWhere like = where
                                .AND()
                                .like("TCode_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                                .or()
                                .like("TName_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                                .or()
                                .like("FCode_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                                .or()
                                .like("FName_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                                .or()
                                .like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                        if (TCode.equals("t_salary_calculate")) {
                            like.or().like("Formula_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                        }
                        if (TCode.equals("t_attendance_total")) {
                            like.or().like("MaxValue_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                        }
                    }
                    if (headIn.hasValue("Enable_")) {
                        where.eq("Enable_", headIn.getInt("Enable_"));
                    }
                    if (headIn.hasValue("Symbol_")) {
                        where.eq("Symbol_", headIn.getInt("Symbol_"));
                    }
                    if (headIn.hasValue("CalculatePlan_")) {
                        where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
                    }
                }).dataSet().disableStorage();
        // Sorting by It_ follows the order numbers that initDB assigns and that modify and
        // importExcel can change.
        dataSetAfter.setSort("It_");

        // State 1 tells the caller the search succeeded.
        return dataSetAfter.setState(1);
    }

    /**
     * Inserts a local row, inside one transaction, for every remote system field of the table (and
     * plan) that has none yet. Rows that already exist are not touched.
     */
    private void initDB(IHandle iHandle, String TCode, String calPlan) throws WorkingException {
        DataSet dataOut = AdminServices
                .SvrSystemCustomField
                .search
                .callRemote(new CenterToken(iHandle),
                        DataRow.of("TCode_", TCode))
                .dataOut();
        try (Transaction tx = new Transaction(iHandle)) {
            // Running sort number for ordinary fields. It starts at 1 when the table or plan has
            // no rows yet.
            int[] it = new int[]{1};
            DataSet dataSet = EntityMany.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                        where.eq("TCode_", TCode);
                        if (isPlanTable(TCode)){
                            where.eq("CalculatePlan_", calPlan);
                        }
                    })
                    .dataSet().disableStorage();
            // When rows exist, numbering continues after the highest It_. With sort numbers 1 to 5
            // already used, the next ordinary fields get 6, 7 and so on.
            if (!dataSet.eof()) {
                it[0] = dataSet.setSort("It_ DESC").getInt("It_") + 1;
            }
            while (dataOut.fetch()) {
                String FCode = dataOut.getString("FCode_");
                // Looks up the row by table, field and, for plan tables, plan, so orElseInsert
                // below only inserts when that row is absent.
                EntityOne<CustomFieldEntity> open = EntityOne.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    where.eq("FCode_", FCode);
                    if (isPlanTable(TCode)){
                        where.eq("CalculatePlan_", calPlan);
                    }
                });
                // Only the payable and actual salary fields start out enabled; every other new
                // field starts disabled.
                int enable = "ActualSalary_".equals(FCode) || "PayableSalary_".equals(FCode) ? 1 : 0;
                int sortOrder = 0;
                // These two fields get the fixed positions 88 and 188 and do not advance the
                // counter. Every other fetched field advances it, whether or not a row ends up
                // being inserted.
                if ("PayableSalary_".equals(FCode)) {
                    sortOrder = 88;
                } else if ("ActualSalary_".equals(FCode)) {
                    sortOrder = 188;
                } else {
                    sortOrder = it[0];
                    it[0]++;
                }
                // The insert lambda needs an effectively final copy of the sort number.
                int finalSortOrder = sortOrder;
                open.orElseInsert(entity -> {
                    entity.setCol_(dataOut.getInt("Col_"));
                    entity.setIt_(finalSortOrder);
                    if (isPlanTable(TCode)) {
                        entity.setCalculatePlan_(calPlan);
                    }
                    if (("t_attendance_total").equals(TCode)){
                        // New attendance total fields start with a MaxValue_ of -1.
                        entity.setMaxValue_(-1D);
                    }
                    entity.setTCode_(TCode);
                    entity.setTName_(dataOut.getString("TName_"));
                    entity.setFCode_(FCode);
                    entity.setFName_(dataOut.getString("FName_"));
                    entity.setProperty_(dataOut.getInt("Property_"));
                    entity.setEnable_(enable);
                    entity.setFormula_("");
                    entity.setRemark_("");
                });
            }
            // Every insert made in this loop is committed together here.
            tx.commit();
        }
    }

    /**
     * Returns one field row with its creator and updater codes replaced by user names.
     */
    @DataValidates({
            @DataValidate(value = "TCode_", message = "表代码不允许为空！"),
            @DataValidate(value = "FCode_", message = "项目代码不允许为空！")
    })
    public DataSet download(IHandle iHandle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String TCode = headIn.getString("TCode_");
        String FCode = headIn.getString("FCode_");
        DataSet dataSet = EntityMany.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    where.eq("FCode_", FCode);
                    if (headIn.hasValue("CalculatePlan_")) {
                        where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
                    }
                })
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，修改失败！", FCode)))
                .dataSet().disableStorage();
        // Sends both user codes in one remote call and turns the result into a Code_ to Name_ map.
        Map<String, String> userList = AdminServices
                .TAppUserInfo
                .searchUsers
                .callRemote(
                        new CenterToken(iHandle),
                        DataRow.of(
                                "create_code_", dataSet.getString("AppUser_"),
                                "update_code_", dataSet.getString("UpdateUser_")))
                .getDataOutElseThrow().toMap("Code_", "Name_");
        // Only the current row is changed. A code that is not in the map becomes null, because
        // Map.get returns null for a missing key.
        dataSet.setValue("UpdateUser_", userList.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", userList.get(dataSet.getString("AppUser_")));
        return dataSet.setState(1);

    }

    /**
     * Updates one field's settings. It needs the hr.data.set permission with the update operator.
     */
    @Permission("hr.data.set")
    @Operators("update")
    @DataValidates({
            @DataValidate(value = "TCode_", message = "表代码不允许为空！"),
            @DataValidate(value = "FCode_", message = "项目代码不允许为空！"),
            @DataValidate(value = "FName_", message = "项目名称不允许为空！"),
            @DataValidate(value = "It_", message = "排序代码不允许为空！")
    })
    public DataSet modify(IHandle iHandle, DataRow headIn) throws WorkingException, ServiceExecuteException, UserNotFindException {
        String TCode = headIn.getString("TCode_");
        String FCode = headIn.getString("FCode_");
        String FName = headIn.getString("FName_");
        // Fields of t_salary_calculate may only be changed by a super user. A user code missing
        // from UserList throws UserNotFindException.
        if (TCode.equals("t_salary_calculate")) {
            boolean isSuperUser = UserList.build().get(iHandle.getUserCode()).orElseThrow(() -> new UserNotFindException(iHandle.getUserCode()))
                    .getSuperUser_();
            if (!isSuperUser) {
                throw new WorkingException("仅超级管理员可修改！");
            }
        }

        // When the requested model is 栏位名称不可重复, the new name must not belong to any other field of
        // the same table (and plan).
        FrmSalaryField.FieldModel model = headIn.getEnum("model_", FrmSalaryField.FieldModel.class);
        if (model.equals(FrmSalaryField.FieldModel.栏位名称不可重复)) {
            EntityOne<CustomFieldEntity> open = EntityOne.open(iHandle, CustomFieldEntity.class, ((SqlWhere where) -> {
                where.eq("TCode_", TCode);
                where.eq("FName_", FName);
                if (headIn.hasValue("CalculatePlan_")) {
                    where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
                }
            }));
            // A row found with the same name is allowed when it is this same field, so saving a
            // field without renaming it passes.
            if (open.isPresent() && !open.get().getFCode_().equals(FCode)) {
                throw new WorkingException("已有相同栏位名称，栏位名称不能重复！");
            }
        }

        EntityOne<CustomFieldEntity> entity = EntityOne.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    where.eq("FCode_", FCode);
                    if (headIn.hasValue("CalculatePlan_")) {
                        where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
                    }
                })
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，修改失败！", FCode)));

        // Only some columns are written, depending on the table. Plan tables take Formula_,
        // attendance totals take MaxValue_ and BindingDate_, and salary levels take Symbol_.
        entity.update(customFieldEntity -> {
            if (isPlanTable(TCode)) {
                customFieldEntity.setFormula_(headIn.getString("Formula_"));
            }
            if (TCode.equals("t_attendance_total")) {
                customFieldEntity.setMaxValue_(headIn.getDouble("MaxValue_"));
                customFieldEntity.setBindingDate_(headIn.getInt("BindingDate_"));
            }
            if (TCode.equals("t_salary_level")) {
                customFieldEntity.setSymbol_(headIn.getInt("Symbol_"));
            }
            customFieldEntity.setIt_(headIn.getInt("It_"));
            // This check runs after BindingDate_ may have been set above. A binding date of 15
            // therefore replaces the submitted name with "15号", and only a date of 0 keeps FName_.
            if (customFieldEntity.getBindingDate_() != 0) {
                customFieldEntity.setFName_(String.format("%s号", customFieldEntity.getBindingDate_()));
            } else {
                customFieldEntity.setFName_(FName);
            }
            customFieldEntity.setEnable_(headIn.getInt("Enable_"));
            customFieldEntity.setRemark_(headIn.getString("Remark_"));
        });

        // Returns the updated row with state 1.
        return entity.dataSet().setState(1);
    }

    /**
     * Builds a default formula that looks up the current record through the table's key column. It
     * returns the formula text as Function_ in a one-row set.
     */
    public DataSet getFunction(IHandle iHandle, DataRow headIn) throws WorkingException {

        String TCode = headIn.getString("TCode_");
        // The key field is Code_ for salary levels, HCode_ for attendance totals and StaffCode_
        // for every other table.
        String keyField = "t_salary_level".equals(TCode) ? "Code_" : ("t_attendance_total").equals(TCode) ? "HCode_" : "StaffCode_";
        MysqlQuery query = new MysqlQuery(iHandle);
        query.add("select Col_ from %s", "t_custom_field");
        query.addWhere().eq("CorpNo_", iHandle.getCorpNo()).eq("FCode_", keyField).eq("TCode_", TCode).build();
        query.openReadonly();
        // Column references in the formula are written as "#" followed by the column number from
        // Col_.
        String staffCol = "#" + query.getString("Col_");
        String selectOne = "";
        if ("t_salary_level".equals(TCode)) {
            query.clear();
            query.add("select Col_ from %s", "t_custom_field");
            // The SalaryLevel_ column is looked up by field code and company only, with no table
            // code filter.
            query.addWhere().eq("CorpNo_", iHandle.getCorpNo()).eq("FCode_", "SalaryLevel_").build();
            query.openReadonly();
            if (query.eof()) {
                throw new WorkingException("自动生成公式失败，请检查系统栏位！");
            }
            selectOne = String.format("me(#%s)", query.getString("Col_"));
        } else {
            // Tables other than salary levels use me() with no argument.
            selectOne = "me()";
        }
        String mainCol = headIn.getString("Col_");
        // With key column 3 and main column 12 this gives "locate(#3,me(),#12,0)". For salary
        // levels with SalaryLevel_ in column 7 it gives "locate(#3,me(#7),#12,0)".
        String function = String.format("locate(%s,%s,#%s,0)", staffCol, selectOne, mainCol);
        DataSet dataSet = new DataSet();
        dataSet.append();
        dataSet.setValue("Function_", function);
        return dataSet.setState(1);
    }

    /**
     * Names the four table codes whose rows are kept separately for each salary plan.
     */
    private boolean isPlanTable(String TCode){
        return TCode.equals("t_salary_calculate")||TCode.equals("t_attendance_total")||TCode.equals("t_salary_level")||TCode.equals("t_salary_basis");
    }

    /**
     * Applies one imported row to a field of a given salary plan, creating the plan's field rows
     * first if they are not complete.
     */
    @Permission("hr.data.set")
    @Operators("update")
    public DataSet importExcel(IHandle iHandle, DataRow headIn) throws WorkingException, ServiceExecuteException, UserNotFindException {
        String CalculatePlan = headIn.getString("CalculatePlan_");
        if (Utils.isEmpty(CalculatePlan)) {
            throw new WorkingException("薪资方案不允许为空！");
        }

        // The plan must exist as a SalaryCalculatePlanEntity before any field rows are created for
        // it.
        EntityOne.open(iHandle, SalaryCalculatePlanEntity.class, CalculatePlan)
                .isEmptyThrow(() -> new WorkingException(String.format("薪资方案： %s 不存在！", CalculatePlan)));

        String TCode = headIn.getString("TCode_");

        if (Utils.isEmpty(TCode)) {
            throw new WorkingException("表代码不允许为空！");
        }

        if (TCode.equals("t_salary_calculate")) {
            boolean isSuperUser = UserList.build().get(iHandle.getUserCode()).orElseThrow(() -> new UserNotFindException(iHandle.getUserCode()))
                    .getSuperUser_();
            if (!isSuperUser) {
                throw new WorkingException("仅超级管理员可修改！");
            }
        }

        DataSet dataOut = AdminServices
                .SvrSystemCustomField
                .search
                .callRemote(new CenterToken(iHandle),
                        DataRow.of("TCode_", TCode))
                .dataOut();

        int dataOutSize = dataOut.size();
        // Unlike search, the local count here is always filtered by plan, whichever table is
        // given.
        int CustomFieldEntitySize = EntityMany.open(iHandle, CustomFieldEntity.class, ((SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    where.eq("CalculatePlan_", CalculatePlan);
                }))
                .dataSet().size();
        if (dataOutSize > CustomFieldEntitySize) {
            initDB(iHandle, TCode, CalculatePlan);
        }

        // The field code is checked only after syncing, so initDB may already have inserted rows
        // when an empty FCode_ is rejected.
        String FCode = headIn.getString("FCode_");
        if (Utils.isEmpty(FCode)) {
            throw new WorkingException("栏位代码不允许为空！");
        }

        EntityOne<CustomFieldEntity> entity = EntityOne.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("TCode_", TCode);
                    where.eq("FCode_", FCode);
                    where.eq("CalculatePlan_", CalculatePlan);
                })
                .isEmptyThrow(() -> new WorkingException("栏位不存在！"));
        // Every editable column is overwritten from the import row, whatever the table. Values
        // missing from headIn are written with whatever default headIn's getters return.
        entity.update(customFieldEntity -> {
            customFieldEntity.setIt_(headIn.getInt("It_"));
            customFieldEntity.setFName_(headIn.getString("FName_"));
            customFieldEntity.setMaxValue_(headIn.getDouble("MaxValue_"));
            customFieldEntity.setSymbol_(headIn.getInt("Symbol_"));
            customFieldEntity.setEnable_(headIn.getInt("Enable_"));
            customFieldEntity.setFormula_(headIn.getString("Formula_"));
            customFieldEntity.setBindingDate_(headIn.getInt("BindingDate_"));
            customFieldEntity.setRemark_(headIn.getString("Remark_"));
        });

        // Returns the updated row marked OK.
        return entity.dataSet().disableStorage().setOk();
    }

    /**
     * Passes this service class to ServiceSign.buildSourceCode when run on its own.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryField.class);
    }
}
