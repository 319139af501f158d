/*
 * Keeps one attendance row per company, month (YM_), plan (CalculatePlan_) and employee (HCode_)
 * in t_attendance_total. Its value columns are the plan's enabled custom fields, read through
 * fields(). hrImport creates rows for the plan's eligible staff and deletes the rest. save and
 * append write caller-supplied values. computerAll evaluates each column's formula, and search
 * lists rows with the column titles in its head. Every write goes through write(), which finds or
 * appends the row with open(), refreshes the employee data, and sets only the plan columns present
 * in the input. The writing methods commit their transaction only after every row has gone
 * through.
 */
package site.obvoro.hr.person.services;

import java.util.List;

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
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.Function_Me;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrPositionEntity;
import site.obvoro.hr.salary.func.Function_Days;

/**
 * Attendance totals of employees per work month and plan (t_attendance_total): the values of the
 * plan's attendance columns, whose formulas are worked out on save.
 */
@Component
public class SvrAttendanceTotal implements IService {
    /**
     * Also the TCode_ that fields() matches custom fields on, so the plan's columns are registered
     * under this table's name.
     */
    public static final String Table = "t_attendance_total";

    /** The enabled attendance columns of the plan, in order, with their formulas and limits. */
    private static DataSet fields(IHandle handle, String plan) {
        // Only enabled fields of the given plan are returned, sorted by It_. That order is the
        // order in which search titles and computerAll formulas are processed.
        return EntityMany.open(handle, CustomFieldEntity.class, (SqlWhere where) -> {
            where.eq("TCode_", Table);
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", plan);
        }).dataSet().disableStorage().setSort("It_");
    }

    /**
     * A null plan or hCode drops that filter. For example, save passes plan null with one
     * employee, and gets that employee's rows of every plan in the month.
     */
    private static MysqlQuery open(IHandle handle, String ym, String plan, String hCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        SqlWhere where = query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("YM_", ym);
        if (plan != null)
            where.eq("CalculatePlan_", plan);
        if (hCode != null)
            where.eq("HCode_", hCode);
        where.build();
        query.open();
        return query;
    }

    @DataValidates({@DataValidate(value = "YM_", message = "考勤年月不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")})
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        // The bare eq(name) calls take their values from headIn; company always comes from the
        // handle.
        SqlWhere where = query.addWhere(headIn).eq("CorpNo_", handle.getCorpNo()).eq("YM_").eq("CalculatePlan_").eq("HCode_")
                .eq("DeptCode_");
        // A negative WorkStatus_ turns the status filter off, e.g. -1 lists every status.
        if (headIn.hasValue("WorkStatus_") && headIn.getInt("WorkStatus_") >= 0)
            where.eq("WorkStatus_", headIn.getInt("WorkStatus_"));
        // The search text is matched against either the employee code or the name.
        if (headIn.hasValue("SearchText_"))
            where.AND().like("HCode_", headIn.getString("SearchText_")).or().like("HName_", headIn.getString("SearchText_"));
        where.build();
        query.add("order by HCode_");
        // At most 500 rows unless MaxRecord_ asks for another cap.
        query.setMaximum(headIn.hasValue("MaxRecord_") ? headIn.getInt("MaxRecord_") : 500);
        query.openReadonly();
        // The head maps each column code to its display name, so the caller can title the plan's
        // columns.
        fields(handle, headIn.getString("CalculatePlan_")).toMap("FCode_", "FName_").forEach(query.head()::setValue);
        return query.setState(1);
    }

    /** Rows of the month for the plan's employees at work (or leaving this month); the others are dropped. */
    public DataSet hrImport(IHandle handle, DataRow headIn) throws WorkingException {
        String ym = headIn.getString("YM_");
        String plan = headIn.getString("CalculatePlan_");
        // Only the plan is checked here; YM_ is used as given.
        if (plan.isEmpty())
            throw new WorkingException("薪资方案不允许为空！");
        // Keeps staff with WorkStatus_ 1 or 3, or with WorkStatus_ 2 and a QuitDate_ on or after
        // the first day of ym. An employee with status 2 who quits in the middle of ym is
        // therefore kept.
        List<PhrEntity> staff = EntityMany.open(handle, PhrEntity.class, (SqlWhere where) -> {
            where.eq("CalculatePlan_", plan);
            where.AND().in("WorkStatus_", List.of(1, 3)).or().eq("WorkStatus_", 2).and().gte("QuitDate_",
                    new Datetime(ym).toMonthBof());
        }).stream().toList();
        try (Transaction tx = new Transaction(handle)) {
            // Only HCode_ is passed, so existing rows keep their attendance values and only the
            // employee fields and updater are refreshed.
            for (PhrEntity item : staff)
                write(handle, ym, plan, DataRow.of("HCode_", item.getCode_()));
            MysqlQuery rows = open(handle, ym, plan, null);
            // Any row of this month and plan whose employee is not in the staff list is removed,
            // e.g. someone who has since moved to another plan.
            while (rows.fetch())
                if (staff.stream().noneMatch(item -> item.getCode_().equals(rows.getString("HCode_"))))
                    rows.delete();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** Writes the employee's row of the month and plan: the employee's data, and the given values. */
    private static void write(IHandle handle, String ym, String plan, DataRow values) {
        // Appends the row with its key and creator if it is missing, otherwise edits the existing
        // row. An employee missing from the cache leaves the employee columns as they were.
        String hCode = values.getString("HCode_");
        MysqlQuery row = open(handle, ym, plan, hCode);
        if (row.eof())
            row.append().setValue("CorpNo_", handle.getCorpNo()).setValue("YM_", ym).setValue("CalculatePlan_", plan)
                    .setValue("HCode_", hCode).setValue("AppUser_", handle.getUserCode()).setValue("AppDate_", new Datetime());
        else
            row.edit();
        BatchCache<PhrEntity> staff = EntityQuery.findBatch(handle, PhrEntity.class);
        // Department and position names are looked up by the employee's codes through batch
        // caches.
        staff.get(hCode).ifPresent(item -> row.setValue("HName_", item.getName_()).setValue("DeptCode_", item.getDeptCode_())
                .setValue("WorkStatus_", item.getWorkStatus_())
                .setValue("DeptName_", EntityQuery.findBatch(handle, DeptEntity.class).getOrDefault(DeptEntity::getName_,
                        item.getDeptCode_()))
                .setValue("Position_", EntityQuery.findBatch(handle, PhrPositionEntity.class)
                        .getOrDefault(PhrPositionEntity::getName_, item.getPosition_())));
        // Only the plan's enabled columns that the input carries are written, as doubles. A key
        // the plan lacks is ignored, and a plan column absent from the input keeps its stored
        // value.
        for (DataRow field : fields(handle, plan))
            if (values.has(field.getString("FCode_")))
                row.setValue(field.getString("FCode_"), values.getDouble(field.getString("FCode_")));
        // Remark_ is written only when present, so callers that omit it do not blank it.
        if (values.has("Remark_"))
            row.setValue("Remark_", values.getString("Remark_"));
        row.setValue("UpdateUser_", handle.getUserCode()).setValue("UpdateDate_", new Datetime());
        row.post();
    }

    /** Saves the attendance columns and remark of the rows (HCode_, YM_) of every plan. */
    public DataSet save(IHandle handle, DataSet dataIn) throws WorkingException {
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                DataRow values = dataIn.current();
                // Without YM_ the row goes to the company's salary work month from SalaryWorkYM.
                String ym = values.hasValue("YM_") ? values.getString("YM_")
                        : SalaryWorkYM.value(handle);
                MysqlQuery rows = open(handle, ym, null, values.getString("HCode_"));
                // A missing row for any employee aborts the whole batch, and the commit below is
                // never reached.
                if (rows.eof())
                    throw new WorkingException(String.format("%s 的考勤记录不存在", values.getString("HCode_")));
                // The same values are written into the employee's row of each plan in that month.
                while (rows.fetch())
                    write(handle, ym, rows.getString("CalculatePlan_"), values);
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** Works out the formulas of the plan's attendance columns for each row, capped by their MaxValue_. */
    @DataValidates({@DataValidate(value = "YM_", message = "考勤年月不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")})
    public DataSet computerAll(IHandle handle, DataRow headIn) throws WorkingException {
        DataSet fields = fields(handle, headIn.getString("CalculatePlan_"));
        // The manager offers Function_Me, bound to this table with HCode_ as its default field,
        // and Function_Days. setCurrent below points Function_Me at the row being computed.
        FunctionManage manage = new FunctionManage(handle);
        Function_Me me = new Function_Me(handle, Table);
        me.setDefaultField("HCode_");
        manage.addFunction(me);
        manage.addFunction(new Function_Days(handle));
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery rows = open(handle, headIn.getString("YM_"), headIn.getString("CalculatePlan_"), null);
            while (rows.fetch()) {
                rows.edit();
                me.setCurrent(rows.current());
                // Columns are evaluated in It_ order; an empty formula leaves the column's stored
                // value untouched.
                for (DataRow field : fields) {
                    String formula = field.getString("Formula_").trim();
                    if (formula.isEmpty())
                        continue;
                    if (formula.startsWith("="))
                        formula = "math(" + formula.substring(1) + ")";
                    double value;
                    try {
                        // A result that is not a number throws NumberFormatException, a
                        // RuntimeException. It is reported with the column's name, and the whole
                        // run stops before commit.
                        value = Double.parseDouble(manage.process(formula));
                    } catch (RuntimeException e) {
                        throw new WorkingException(String.format("考勤栏位 %s 计算失败，失败原因：%s", field.getString("FName_"),
                                e.getMessage()));
                    }
                    // A missing MaxValue_ becomes -1, meaning no cap, while a cap of 0 still
                    // applies. A value of 25 with MaxValue_ 22 is stored as 22, and with no
                    // MaxValue_ it stays 25.
                    double max = field.hasValue("MaxValue_") ? field.getDouble("MaxValue_") : -1;
                    rows.setValue(field.getString("FCode_"), max >= 0 && value > max ? max : value);
                }
                rows.post();
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * The imported rows of the head's month, each under its own plan; a row again overwrites the
     * cells it fills, a blank cell keeps the stored value, so rows of one employee merge.
     */
    public DataSet append(IHandle handle, DataSet dataIn) throws WorkingException {
        // The month comes only from the head; any YM_ inside a row does not choose which row is
        // written.
        String ym = dataIn.head().getString("YM_");
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn) {
                // Blank cells are removed before writing, so write() sees those keys as absent and
                // keeps the stored values.
                row.items().values().removeIf(value -> DataRow.asString(value).isEmpty());
                // Every row must name both the employee and the plan; one bad row aborts the whole
                // import before commit.
                if (!row.hasValue("HCode_") || !row.hasValue("CalculatePlan_"))
                    throw new WorkingException("员工代码和薪资方案代码不允许为空！");
                write(handle, ym, row.getString("CalculatePlan_"), row);
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }
}
