/*
 * Holds salary basis rows by company, work month, employee and plan. importAll creates or
 * refreshes rows from employee files for the current work month, save and modify write the plan's
 * basis column values, and updateFinal approves or unapproves rows. Approved rows are skipped by
 * importAll and rejected by save and modify. search and download resolve names and put the plan's
 * enabled basis columns, code to name, into the head so that pages can build one column each. The
 * writing methods each run in one transaction.
 */
package site.obvoro.hr.salary.services;

import static cn.cerc.mis.core.DataValidateException.stopRun;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.PassportRecord;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrPositionEntity;
import site.obvoro.hr.salary.entity.SalaryLevelEntity;

/**
 * The salary basis of employees per work month and plan (t_salary_basis): the values of the plan's
 * basis columns, which salary formulas read once the row is approved (Final_).
 */
@Component
public class SvrSalaryBasis implements IService {
    /**
     * The table name doubles as the TCode_ that identifies this table's configured columns.
     */
    public static final String Table = "t_salary_basis";

    /** The enabled basis columns of the plan, code to name. */
    private static Map<String, String> fields(IHandle handle, String plan) {
        // Only this plan's enabled columns are returned, and they are sorted by It_ before the map
        // is built.
        return EntityMany.open(handle, CustomFieldEntity.class, (SqlWhere where) -> {
            where.eq("TCode_", Table);
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", plan);
        }).dataSet().setSort("It_").toMap("FCode_", "FName_");
    }

    private static MysqlQuery open(IHandle handle, DataRow key) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        // The company condition always uses the handle's company; key supplies only YM_,
        // StaffCode_ and CalculatePlan_.
        SqlWhere where = query.addWhere(key).eq("CorpNo_", handle.getCorpNo()).eq("YM_").eq("StaffCode_").eq("CalculatePlan_");
        where.build();
        query.open();
        return query;
    }

    @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        SqlWhere where = query.addWhere(headIn).eq("CorpNo_", handle.getCorpNo()).eq("YM_").eq("CalculatePlan_")
                .eq("StaffCode_");
        // Final_ filters only when it is given, so without it both approved and open rows are
        // listed.
        if (headIn.hasValue("Final_"))
            where.eq("Final_", headIn.getBoolean("Final_"));
        where.build();
        query.add("order by StaffCode_");
        if (headIn.hasValue("MaxRecord_"))
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        BatchCache<PhrEntity> staff = EntityQuery.findBatch(handle, PhrEntity.class);
        BatchCache<DeptEntity> depts = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<SalaryLevelEntity> levels = EntityQuery.findBatch(handle, SalaryLevelEntity.class);
        BatchCache<PhrPositionEntity> positions = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        while (query.fetch()) {
            // Position_ is overwritten with the position's name, so callers receive a name there
            // rather than a code. The other lookups add new name columns beside the codes.
            query.setValue("Position_", positions.getOrDefault(PhrPositionEntity::getName_, query.getString("Position_")));
            query.setValue("StaffName_", staff.getOrDefault(PhrEntity::getName_, query.getString("StaffCode_")));
            query.setValue("DeptName_", depts.getOrDefault(DeptEntity::getName_, query.getString("DeptCode_")));
            query.setValue("LevelName_", levels.getOrDefault(SalaryLevelEntity::getName_, query.getString("SalaryLevel_")));
        }
        // The head gets the plan's enabled columns, code to name, so the page can build one column
        // for each.
        fields(handle, headIn.getString("CalculatePlan_")).forEach(query.head()::setValue);
        return query.setState(1);
    }

    /** Rows of the work month for the plan's employees at work, from their files. */
    @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")
    public DataSet importAll(IHandle handle, DataRow headIn) {
        // The work month comes from the company option and must be numeric, or parseInt throws
        // before any row is touched.
        int ym = Integer.parseInt(SalaryWorkYM.value(handle));
        String plan = headIn.getString("CalculatePlan_");
        try (Transaction tx = new Transaction(handle)) {
            for (PhrEntity item : EntityMany.open(handle, PhrEntity.class, (SqlWhere where) -> {
                where.eq("CalculatePlan_", plan);
                where.in("WorkStatus_", List.of(1, 3));
            }).stream().toList()) {
                MysqlQuery row = open(handle, DataRow.of("YM_", ym, "StaffCode_", item.getCode_(), "CalculatePlan_", plan));
                // A missing row is created with its key fields and creator; the basis column
                // values are not set here.
                if (row.eof())
                    row.append().setValue("CorpNo_", handle.getCorpNo()).setValue("YM_", ym).setValue("CalculatePlan_", plan)
                            .setValue("StaffCode_", item.getCode_()).setValue("AppUser_", handle.getUserCode())
                            .setValue("AppDate_", new Datetime());
                else if (row.getBoolean("Final_"))
                    continue;
                else
                    row.edit();
                // Each run copies department, level, position and entry date from the employee
                // file but leaves the basis amounts alone. Importing again therefore refreshes
                // these fields without losing amounts already entered.
                row.setValue("DeptCode_", item.getDeptCode_()).setValue("SalaryLevel_", item.getSalaryLevel_())
                        .setValue("Position_", item.getPosition_()).setValue("EntryDate_", item.getEntryDate_())
                        .setValue("UpdateUser_", handle.getUserCode()).setValue("UpdateDate_", new Datetime());
                row.post();
            }
            // The commit happens once, after all employees. An exception before this line leaves
            // nothing committed.
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** Saves the basis columns of the rows (YM_, StaffCode_ and the values) that are not approved. */
    public DataSet save(IHandle handle, DataSet dataIn) throws WorkingException {
        // All rows share one transaction. If the second of three rows is approved, the
        // WorkingException stops the loop and none of the three is committed.
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch())
                update(handle, dataIn.current());
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    private static void update(IHandle handle, DataRow values) throws WorkingException {
        MysqlQuery row = open(handle, values);
        if (row.eof())
            throw new WorkingException(String.format("%s 的薪资基础档不存在", values.getString("StaffCode_")));
        while (row.fetch()) {
            if (row.getBoolean("Final_"))
                throw new WorkingException("已审核的记录无法再修改");
            row.edit();
            // Only enabled columns present in values are written. With enabled columns A and B and
            // values holding only A, B keeps its stored amount. The column list is queried again
            // for each fetched row.
            for (String field : fields(handle, row.getString("CalculatePlan_")).keySet())
                if (values.has(field))
                    row.setValue(field, values.getDouble(field));
            if (values.has("Remark_"))
                row.setValue("Remark_", values.getString("Remark_"));
            row.setValue("UpdateUser_", handle.getUserCode()).setValue("UpdateDate_", new Datetime());
            row.post();
        }
    }

    /** Approves (Final_ 1) or unapproves the rows YM_ and StaffCode_, or the one row of the head. */
    public DataSet updateFinal(IHandle handle, DataSet dataIn) throws WorkingException {
        boolean approve = dataIn.head().getBoolean("Final_");
        // Approving needs the finish right of hr.data.maintain, and unapproving needs its cancel
        // right.
        PassportRecord passport = new PassportRecord(handle, "hr.data.maintain");
        if (approve ? !passport.isFinish() : !passport.isCancel())
            throw new WorkingException(approve ? "您没有审核的权限" : "您没有反审核的权限");
        // If there are no rows but the head has a StaffCode_, the head itself becomes the single
        // row to process.
        if (dataIn.eof() && dataIn.head().hasValue("StaffCode_"))
            dataIn.append().current().copyValues(dataIn.head());
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow key : dataIn) {
                // Only YM_ and StaffCode_ are passed, so the plan is not part of this lookup.
                MysqlQuery row = open(handle, DataRow.of("YM_", key.getString("YM_"), "StaffCode_", key.getString("StaffCode_")));
                // A missing row throws, and because nothing is committed yet, every flag change in
                // the call is cancelled.
                if (row.eof())
                    throw new WorkingException(String.format("%s 的薪资基础档不存在", key.getString("StaffCode_")));
                while (row.fetch()) {
                    row.edit();
                    row.setValue("Final_", approve);
                    row.post();
                }
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        stopRun("出错了，请退出后重新进入此页面！", !headIn.hasValue("YM_") || !headIn.hasValue("StaffCode_"));
        MysqlQuery row = open(handle, headIn);
        stopRun("薪资基础档不存在！", row.eof());
        DataSet dataOut = new DataSet();
        dataOut.append().current().copyValues(row.current());
        dataOut.setValue("Final_", row.getBoolean("Final_"));
        // Position_, UpdateUser_ and AppUser_ are replaced with names, so this result suits
        // display rather than being sent back as codes.
        dataOut.setValue("Position_", EntityQuery.findBatch(handle, PhrPositionEntity.class)
                .getOrDefault(PhrPositionEntity::getName_, row.getString("Position_")));
        dataOut.setValue("UpdateUser_", UserList.getName(row.getString("UpdateUser_")));
        dataOut.setValue("AppUser_", UserList.getName(row.getString("AppUser_")));
        fields(handle, row.getString("CalculatePlan_")).forEach(dataOut.head()::setValue);
        return dataOut.setState(1);
    }

    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        try (Transaction tx = new Transaction(handle)) {
            update(handle, headIn);
            tx.commit();
        }
        return new DataSet().setState(1);
    }
}
