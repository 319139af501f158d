/*
 * Keeps salary levels as SalaryLevelEntity records, one per Code_, each tied to a calculation
 * plan. Which numeric columns a level uses comes from CustomFieldEntity definitions for the level
 * table and the plan, read by fields(). search and download attach those column names to the head;
 * append and modify create or rename the level and then pass through save, which writes only the
 * enabled columns the request carries; delete removes the record.
 */
package site.obvoro.hr.salary.services;

import java.util.Map;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.core.WorkingException;
import site.obvoro.hr.salary.entity.SalaryLevelEntity;

/**
 * Salary levels of a plan, with Total_: the sum of the level's columns that are enabled for the plan.
 */
@Component
public class SvrSalaryLevel implements IService {

    /** The enabled level columns of the plan, code to name, in the order of It_. */
    private static Map<String, String> fields(IHandle handle, String plan) {
        // The definitions are matched on the level table's name, enabled flag 1 and the plan, then
        // turned into a map from FCode_ to FName_.
        return EntityMany.open(handle, CustomFieldEntity.class, (SqlWhere where) -> {
            where.eq("TCode_", SalaryLevelEntity.Table);
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", plan);
        }).dataSet().setSort("It_").toMap("FCode_", "FName_");
    }

    /** The rows, with the names of the plan's enabled columns in the head. */
    public DataSet search(IHandle handle, DataRow headIn) {
        String plan = headIn.getString("CalculatePlan_");
        Map<String, String> fields = fields(handle, plan);
        // With no plan in the head every level is listed, but the columns summed and named are
        // still those looked up for the head's plan value; storage is disabled so Total_ and the
        // head values are never written back.
        DataSet dataOut = EntityMany.open(handle, SalaryLevelEntity.class, (SqlWhere where) -> {
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", plan);
        }).dataSet().disableStorage();
        while (dataOut.fetch()) {
            // Only enabled columns count, e.g. Base_ 3000 and Bonus_ 500 enabled with Extra_
            // disabled give Total_ 3500.
            double total = 0;
            for (String field : fields.keySet())
                total += dataOut.getDouble(field);
            dataOut.setValue("Total_", total);
        }
        // Each enabled column's code becomes a head field holding its name, so the caller can
        // title the grid columns.
        fields.forEach(dataOut.head()::setValue);
        return dataOut.setSort("Code_").setState(1);
    }

    @DataValidate(value = "Code_", message = "等级代码不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        // The columns named in the head are those of the level's own plan, read from the found
        // record.
        DataSet dataOut = EntityOne.open(handle, SalaryLevelEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，获取失败！", code)))
                .dataSet().disableStorage();
        fields(handle, dataOut.getString("CalculatePlan_")).forEach(dataOut.head()::setValue);
        return dataOut.setState(1);
    }

    @DataValidates({@DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！"),
            @DataValidate(value = "Code_", message = "等级代码不允许为空！"),
            @DataValidate(value = "Name_", message = "等级名称不允许为空！")})
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // The insert sets CalculatePlan_ before save runs, since save reads the plan from the row
        // to choose which columns to write.
        String code = headIn.getString("Code_");
        try (Transaction tx = new Transaction(handle)) {
            EntityOne<SalaryLevelEntity> entity = EntityOne.open(handle, SalaryLevelEntity.class, code)
                    .isPresentThrow(() -> new WorkingException(String.format("%s 已存在，新增失败！", code)))
                    .orElseInsert(item -> {
                        item.setCode_(code);
                        item.setName_(headIn.getString("Name_"));
                        item.setCalculatePlan_(headIn.getString("CalculatePlan_"));
                    });
            save(handle, entity.dataSet(), headIn);
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @DataValidates({@DataValidate(value = "Code_", message = "等级代码不允许为空！"),
            @DataValidate(value = "Name_", message = "等级名称不允许为空！")})
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        try (Transaction tx = new Transaction(handle)) {
            // Only the name changes here; the plan stays as stored, and save writes the column
            // values for that plan.
            EntityOne<SalaryLevelEntity> entity = EntityOne.open(handle, SalaryLevelEntity.class, code)
                    .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，修改失败！", code)))
                    .update(item -> item.setName_(headIn.getString("Name_")));
            save(handle, entity.dataSet(), headIn);
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @DataValidate(value = "Code_", message = "等级代码不允许为空！")
    public DataSet delete(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        // Unlike append and modify, the delete runs without an explicit transaction.
        EntityOne.open(handle, SalaryLevelEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，删除失败！", code)))
                .delete();
        return new DataSet().setState(1);
    }

    /** Writes the values the head carries for the enabled columns of the level's plan. */
    private static void save(IHandle handle, DataSet row, DataRow headIn) {
        // Columns the head omits keep their stored values; those present are written as numbers.
        row.edit();
        for (String field : fields(handle, row.getString("CalculatePlan_")).keySet())
            if (headIn.has(field))
                row.setValue(field, headIn.getDouble(field));
        row.post();
    }
}
