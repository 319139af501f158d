/*
 * Reads and writes the monthly insurance and housing-fund rows, one per company, month, employee
 * and type. searchAll turns each month and employee's type rows into one wide row, and search
 * lists one type and month. save, importAll, importLastMonth and importDetail all write through
 * fill, so amounts are always recomputed from the base and ratios rather than taken from input.
 * The imports go through upsert, which updates the existing row or inserts a new one with its key
 * fields. save, importAll and importLastMonth write every row inside one transaction and commit
 * only after the loop, so a thrown exception skips the commit.
 */
package site.obvoro.hr.person.services;

import static cn.cerc.mis.core.DataValidateException.stopRun;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrInsuranceEntity;

/**
 * The five insurances and the housing fund of employees per month and type, in p_hr_insurance. Each
 * amount is the base times the ratio, for the enterprise and for the person.
 */
@Component
public class SvrInsuranceDetail implements IService {
    /** The field prefixes of the types 0 to 5 in the month's summary. */
    private static final String[] TYPES = {"pension", "unemployment", "health", "birth", "injured", "house"};

    /** One row per month and employee, with the base, ratios and amounts of each type. */
    public DataSet searchAll(IHandle handle, DataRow headIn) throws DataValidateException {
        // stopRun throws with the message when its condition is true, so both ends of the range
        // must be present before any query is built.
        stopRun("起始年月不允许为空！", !headIn.hasValue("start_ym_"));
        stopRun("截止年月不允许为空！", !headIn.hasValue("end_ym_"));
        BuildQuery query = new BuildQuery(handle);
        query.byField("i.corp_no_", handle.getCorpNo());
        // The month filter compares the integer ym_ values, so the start and end must be given in
        // the same integer form the table stores.
        query.byBetween("i.ym_", headIn.getInt("start_ym_"), headIn.getInt("end_ym_"));
        if (headIn.hasValue("dept_code_"))
            query.byField("i.dept_code_", headIn.getString("dept_code_"));
        // Employee names come through a left join, so rows whose staff code has no employee file
        // still appear, with a null Name_.
        query.add("select i.*,p.Name_ from %s i", PhrInsuranceEntity.Table);
        query.add("left join %s p on p.CorpNo_=i.corp_no_ and p.Code_=i.staff_code_", PhrEntity.Table);
        query.setOrderText("order by i.ym_ desc,i.dept_code_,i.staff_code_");
        // The departments are loaded once as a batch and looked up by code for each row, instead
        // of running one query per row.
        BatchCache<DeptEntity> depts = EntityQuery.findBatch(handle, DeptEntity.class);
        // LinkedHashMap keeps the summary rows in the order they first appear, which is the SQL
        // order: newest month first, then department, then staff code.
        Map<String, DataRow> rows = new LinkedHashMap<>();
        for (DataRow item : query.openReadonly()) {
            // The key joins the month and staff code with a dot. The first type row of a pair
            // creates the summary row, with its department name and zero sums. Later types of the
            // same pair reuse that row, so the department comes from whichever row was read first.
            DataRow row = rows.computeIfAbsent(item.getString("ym_") + "." + item.getString("staff_code_"),
                    key -> DataRow.of("ym_", item.getValue("ym_"), "staff_code_", item.getString("staff_code_"),
                            "staff_name_", item.getString("Name_"), "dept_name_",
                            depts.getOrDefault(DeptEntity::getName_, item.getString("dept_code_")), "enterprise_sum_", 0d,
                            "personal_sum_", 0d));
            // type_ indexes TYPES directly, so a value outside 0 to 5 throws
            // ArrayIndexOutOfBoundsException and ends the whole search.
            String type = TYPES[item.getInt("type_")];
            // The base goes under the bare prefix (for example "pension"), and the other values go
            // under that prefix plus a suffix.
            row.setValue(type, item.getDouble("payment_base_"));
            row.setValue(type + "_enterprise_ratio_", item.getDouble("enterprise_ratio_"));
            row.setValue(type + "_enterprise_amount_", item.getDouble("enterprise_amount_"));
            row.setValue(type + "_personal_ratio_", item.getDouble("personal_ratio_"));
            row.setValue(type + "_personal_amount_", item.getDouble("personal_amount_"));
            row.setValue(type + "_ratio_sum_", item.getDouble("subtotal_ratio_"));
            row.setValue(type + "_amount_sum_", item.getDouble("subtotal_amount_"));
            // The sums add up across types: pension enterprise 160 plus health enterprise 80
            // leaves enterprise_sum_ at 240.
            row.setValue("enterprise_sum_", row.getDouble("enterprise_sum_") + item.getDouble("enterprise_amount_"));
            row.setValue("personal_sum_", row.getDouble("personal_sum_") + item.getDouble("personal_amount_"));
        }
        DataSet dataOut = new DataSet();
        // Each summary row is copied into a new DataSet in map order, which gives the caller plain
        // rows rather than the map.
        rows.values().forEach(row -> dataOut.append().current().copyValues(row));
        return dataOut.setState(1);
    }

    /** The rows of one type and month, by department and employee when given. */
    @DataValidate(value = "YM_", message = "年月不允许为空！")
    public DataSet search(IHandle handle, DataRow headIn) {
        // type_ is not checked by the annotation, only YM_ is; department and staff code narrow
        // the result only when present.
        BuildQuery query = new BuildQuery(handle);
        query.byField("i.corp_no_", handle.getCorpNo());
        query.byField("i.ym_", headIn.getInt("YM_"));
        query.byField("i.type_", headIn.getInt("type_"));
        if (headIn.hasValue("DeptCode_"))
            query.byField("i.dept_code_", headIn.getString("DeptCode_"));
        if (headIn.hasValue("StaffCode_"))
            query.byField("i.staff_code_", headIn.getString("StaffCode_"));
        query.add("select i.*,p.Name_ as staff_name_ from %s i", PhrInsuranceEntity.Table);
        query.add("left join %s p on p.CorpNo_=i.corp_no_ and p.Code_=i.staff_code_", PhrEntity.Table);
        query.setOrderText("order by i.dept_code_,i.staff_code_");
        // The read-only query gets a dept_name_ value on each fetched row for the caller only, and
        // nothing is written back to the table.
        MysqlQuery dataOut = query.openReadonly();
        BatchCache<DeptEntity> depts = EntityQuery.findBatch(handle, DeptEntity.class);
        while (dataOut.fetch())
            dataOut.setValue("dept_name_", depts.getOrDefault(DeptEntity::getName_, dataOut.getString("dept_code_")));
        return dataOut.setState(1);
    }

    /** Saves the edited base and ratios of the rows, with their amounts worked out again. */
    public DataSet save(IHandle handle, DataSet dataIn) throws WorkingException {
        // The commit comes only after every posted row is found and updated. A missing row throws
        // a WorkingException first, so tx.commit is never reached.
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                DataRow row = dataIn.current();
                // Rows are found by month, staff code and type. Only the base and the two ratios
                // are read from the posted row, and fill derives every amount from them.
                EntityOne.open(handle, PhrInsuranceEntity.class, row.getInt("ym_"), row.getString("staff_code_"),
                        row.getInt("type_"))
                        .isEmptyThrow(() -> new WorkingException(String.format("%s 的缴纳记录不存在", row.getString("staff_code_"))))
                        .update(item -> fill(item, row.getDouble("payment_base_"), row.getDouble("enterprise_ratio_"),
                                row.getDouble("personal_ratio_")));
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** Rows of the work month for the employees at work, their base taken from their files. */
    @DataValidate(value = "type_", message = "类别不允许为空！")
    public DataSet importAll(IHandle handle, DataRow headIn) {
        // The target month is the company's salary work month, parsed to the integer form stored
        // in ym_.
        int ym = Integer.parseInt(SalaryWorkYM.value(handle));
        int type = headIn.getInt("type_");
        try (Transaction tx = new Transaction(handle)) {
            // Only employees whose work status is in service or on probation are imported, and
            // each gets or updates one row of the given type.
            EntityMany.open(handle, PhrEntity.class, where -> where.in("WorkStatus_",
                    List.of(PhrEntity.WorkStatusEnum.在职, PhrEntity.WorkStatusEnum.试用))).stream().forEach(staff -> {
                        // The base comes from the employee file for this type. The ratios are kept
                        // from an existing row, and a new row has null ratios, which value turns
                        // into 0.
                        double base = baseOf(staff, type);
                        upsert(handle, ym, staff.getCode_(), staff.getDeptCode_(), type, item -> fill(item, base,
                                value(item.getEnterprise_ratio_()), value(item.getPersonal_ratio_())));
                    });
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** Copies last month's rows of the type into the work month. */
    @DataValidate(value = "type_", message = "类别不允许为空！")
    public DataSet importLastMonth(IHandle handle, DataRow headIn) throws WorkingException {
        // The work month is parsed once and used both as the target and as the starting point for
        // the month before.
        Datetime month = new Datetime(SalaryWorkYM.value(handle));
        int ym = Integer.parseInt(month.getYearMonth());
        int last = Integer.parseInt(month.inc(Datetime.DateType.Month, -1).getYearMonth());
        int type = headIn.getInt("type_");
        // This loads every row of the previous month, then keeps only the requested type in
        // memory.
        var rows = EntityMany.open(handle, PhrInsuranceEntity.class, last).stream().filter(item -> item.getType_() == type)
                .toList();
        // This check runs before the transaction opens, so an empty previous month writes nothing.
        if (rows.isEmpty())
            throw new WorkingException(String.format("%s 没有缴纳记录可以导入", last));
        try (Transaction tx = new Transaction(handle)) {
            // The base and both ratios are copied from last month and the amounts are recomputed.
            // The department code is applied only when a row is inserted, because upsert does not
            // change it on existing rows.
            for (PhrInsuranceEntity row : rows)
                upsert(handle, ym, row.getStaff_code_(), row.getDept_code_(), type, item -> fill(item,
                        value(row.getPayment_base_()), value(row.getEnterprise_ratio_()), value(row.getPersonal_ratio_())));
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** The ratios of one employee, found by ID number, for a month and type. */
    public DataSet importDetail(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        // All three inputs are required. The ratios are read below without their own check.
        stopRun("身份证号不允许为空！", !headIn.hasValue("IDNumber_"));
        stopRun("年月不允许为空！", !headIn.hasValue("YM_"));
        stopRun("类别不允许为空！", !headIn.hasValue("Type_"));
        String idNumber = headIn.getString("IDNumber_");
        // The employee is found by ID number, and a WorkingException is thrown when no employee
        // matches.
        PhrEntity staff = EntityOne.open(handle, PhrEntity.class, where -> where.eq("IDNumber_", idNumber))
                .isEmptyThrow(() -> new WorkingException(String.format("身份证号 %s 的员工不存在", idNumber))).get();
        int type = headIn.getInt("Type_");
        // An existing row keeps its base and a new row takes the base from the employee file; the
        // posted ratios replace the old ones. This write runs without its own Transaction.
        return upsert(handle, headIn.getInt("YM_"), staff.getCode_(), staff.getDeptCode_(), type,
                item -> fill(item, item.getPayment_base_() == null ? baseOf(staff, type) : item.getPayment_base_(),
                        headIn.getDouble("Enterprise_Ratio_"), headIn.getDouble("Personal_Ratio_"))).setState(1);
    }

    /**
     * Updates the row keyed by month, staff code and type when it exists. Otherwise it inserts one
     * with the company, key fields and department set first, so the action sees a new item with
     * null base and ratios. It returns the written row's DataSet.
     */
    private static DataSet upsert(IHandle handle, int ym, String staffCode, String deptCode, int type,
            Consumer<PhrInsuranceEntity> action) {
        return EntityOne.open(handle, PhrInsuranceEntity.class, ym, staffCode, type).update(action).orElseInsert(item -> {
            item.setCorp_no_(handle.getCorpNo());
            item.setYm_(ym);
            item.setStaff_code_(staffCode);
            item.setDept_code_(deptCode);
            item.setType_(type);
            action.accept(item);
        }).dataSet();
    }

    /**
     * Example: base 5000, enterprise ratio 0.16 and personal ratio 0.08 give amounts of 800 and
     * 400, a ratio subtotal of 0.24 and an amount subtotal of 1200.
     */
    private static void fill(PhrInsuranceEntity item, double base, double enterpriseRatio, double personalRatio) {
        item.setPayment_base_(base);
        item.setEnterprise_ratio_(enterpriseRatio);
        item.setEnterprise_amount_(base * enterpriseRatio);
        item.setPersonal_ratio_(personalRatio);
        item.setPersonal_amount_(base * personalRatio);
        item.setSubtotal_ratio_(enterpriseRatio + personalRatio);
        item.setSubtotal_amount_(base * (enterpriseRatio + personalRatio));
    }

    /**
     * Turns a null column value into 0 so the arithmetic in fill never unboxes null.
     */
    private static double value(Double value) {
        return value == null ? 0 : value;
    }

    /** The employee's base of the type, from the employee file. */
    private static double baseOf(PhrEntity staff, int type) {
        // The array order matches TYPES (pension, unemployment, health, birth, injury, housing
        // fund), so the type index picks the matching base.
        Double[] bases = {staff.getPaymentBase_(), staff.getUnEmployPaymentBase_(), staff.getMedicalPaymentBase_(),
                staff.getBirthPaymentBase_(), staff.getJobInjuryPaymentBase_(), staff.getAccumulationPaymentBase_()};
        return value(bases[type]);
    }
}
