/*
 * Keeps one salary calculation row per person, month and salary plan, and evaluates configurable
 * formulas over those rows. importAll creates and refreshes the month's rows from personnel
 * records and deletes rows for people no longer selected. computerAll only updates rows that
 * already exist in t_salary_calculate, so it depends on an earlier import. It evaluates each
 * enabled custom field formula for every matching row through a FunctionManage chain inside one
 * transaction. search and getEnableField are read-only lookups over the same plan.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import java.util.List;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.Function_Locate;
import site.obvoro.common.func.Function_Me;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrPositionEntity;
import site.obvoro.hr.salary.entity.SalaryCalculateEntity;
import site.obvoro.hr.salary.entity.SalaryLevelEntity;
import site.obvoro.hr.salary.func.Function_AdjustSalary;
import site.obvoro.hr.salary.func.Function_Days;
import site.obvoro.hr.salary.func.Function_Insurance;
import site.obvoro.hr.salary.func.Function_Level;
import site.obvoro.hr.salary.func.Function_Tax;

@Component
public class SvrSalaryCalculate implements IService {

    /**
     * Lists a plan's calculation rows, and rejects a call without CalculatePlan_. HCode_, YM_,
     * MaxRecord_, ContractType_ and WorkStatus_ narrow the result only when present in headIn.
     */
    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException {
        if (!headIn.hasValue("CalculatePlan_")) {
            throw new WorkingException("薪资方案为空，请先创建薪资方案！");
        }
        DataSet result = EntityMany.open(handle, SalaryCalculateEntity.class, where -> {
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
            if (headIn.hasValue("HCode_"))
                where.eq("HCode_", headIn.getString("HCode_"));
            if (headIn.hasValue("YM_"))
                where.eq("YM_", headIn.getString("YM_"));
            if (headIn.hasValue("MaxRecord_"))
                where.sqlText().setMaximum(headIn.getInt("MaxRecord_"));
            // 合同性质
            if (headIn.hasValue("ContractType_")) {
                // The code "01" is a combined filter that matches contract types 0 and 1. Any
                // other code is compared as an exact value, so "2" matches only type 2.
                if ("01".equals(headIn.getString("ContractType_"))) {
                    where.in("ContractType_", List.of(0, 1));
                } else {
                    where.eq("ContractType_", headIn.getString("ContractType_"));
                }
            }
            // 工作状态
            if (headIn.hasValue("WorkStatus_")) {
                // The code "31" likewise matches work status 3 or 1 together; every other value is
                // an exact match.
                if ("31".equals(headIn.getString("WorkStatus_"))) {
                    where.in("WorkStatus_", List.of(3, 1));
                } else {
                    where.eq("WorkStatus_", headIn.getString("WorkStatus_"));
                }
            }
        }).dataSet().disableStorage();

        // The sort is applied only when at least one row came back.
        if (!result.eof()) {
            result.setSort("Index_ DESC");
        }
        // 岗位、人员、部门、薪资等级名称缓存
        BatchCache<PhrPositionEntity> pp = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        BatchCache<PhrEntity> ui = EntityQuery.findBatch(handle, PhrEntity.class);
        BatchCache<DeptEntity> dp = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<SalaryLevelEntity> level = EntityQuery.findBatch(handle, SalaryLevelEntity.class);
        // The code columns are rewritten with display names resolved through the batch caches.
        // Position_ therefore carries the position name rather than its code in the returned rows,
        // while HName_, DeptName_ and LevelName_ are added next to their codes.
        for (result.first(); result.fetch(); ) {
            result.setValue("Position_", pp.getOrDefault(PhrPositionEntity::getName_, result.getString("Position_")));
            result.setValue("HName_", ui.getOrDefault(PhrEntity::getName_, result.getString("HCode_")));
            result.setValue("DeptName_", dp.getOrDefault(DeptEntity::getName_, result.getString("DeptCode_")));
            result.setValue("LevelName_", level.getOrDefault(SalaryLevelEntity::getName_,
                    result.getString("SalaryLevel_")));
        }
        return result.setState(1);
    }

    /**
     * 导入所有在职、试用期或当月及以后离职的人员
     *
     * @param handle 上下文
     * @param headIn YM_=年月、CalculatePlan_=薪资方案代码
     * @return 结果
     */
    @Permission("hr.report.salary.compute")
    @Operators("insert")
    public DataSet importAll(IHandle handle, DataRow headIn) throws WorkingException {
        int ym = headIn.getInt("YM_");
        String plan = headIn.getString("CalculatePlan_");
        // Selects people whose status is 1 or 3, or status 2 with a quit date on or after the
        // first day of YM_. For YM_ 202405, someone who quit on 2024-05-10 is included, but
        // someone who quit on 2024-04-30 is not.
        DataSet phrData = EntityMany.open(handle, PhrEntity.class, where -> {
            where.eq("CalculatePlan_", plan);
            // 在职、试用期 或 离职&&离职日期大于等于当月第一天
            where.AND().in("WorkStatus_", List.of(1, 3)).or()
                    .eq("WorkStatus_", 2).and().gte("QuitDate_", new Datetime(String.valueOf(ym)).toMonthBof());
        }).dataSet().disableStorage();
        while (phrData.fetch()) {
            String code = phrData.getString("Code_");
            // A calculation row is identified by person, month and plan together. Re-importing the
            // same month therefore updates that row instead of duplicating it.
            EntityOne<SalaryCalculateEntity> entity = EntityOne.open(handle, SalaryCalculateEntity.class,
                    where -> {
                        where.eq("HCode_", code);
                        where.eq("YM_", ym);
                        where.eq("CalculatePlan_", plan);
                    });
            if (entity.isEmpty()) {
                entity.orElseInsert(item -> {
                    item.setCalculatePlan_(plan);
                    item.setYM_(ym);
                    item.setHCode_(code);
                    // 部门、岗位、薪资等级、入职日期、是否已发放、合同性质、工作状态
                    item.setDeptCode_(phrData.getString("DeptCode_"));
                    item.setPosition_(phrData.getString("Position_"));
                    item.setSalaryLevel_(phrData.getString("SalaryLevel_"));
                    item.setEntryDate_(phrData.getDatetime("EntryDate_"));
                    // Payoff_ is set to false only when the row is first created. The update
                    // branch leaves it alone, so a row already marked as paid keeps that flag
                    // after a re-import.
                    item.setPayoff_(false);
                    item.setContractType_(phrData.getInt("ContractType_"));
                    item.setWorkStatus_(phrData.getInt("WorkStatus_"));
                });
            } else {
                // Refreshes the department, position, level, entry date, contract type and work
                // status copied from the personnel record.
                entity.update(item -> {
                    item.setDeptCode_(phrData.getString("DeptCode_"));
                    item.setPosition_(phrData.getString("Position_"));
                    item.setSalaryLevel_(phrData.getString("SalaryLevel_"));
                    item.setEntryDate_(phrData.getDatetime("EntryDate_"));
                    item.setContractType_(phrData.getInt("ContractType_"));
                    item.setWorkStatus_(phrData.getInt("WorkStatus_"));
                });
            }
        }
        // 删除不在导入名单中的人员
        EntityMany<SalaryCalculateEntity> salary = EntityMany.open(handle, SalaryCalculateEntity.class, where -> {
            where.eq("YM_", String.valueOf(ym));
            where.eq("CalculatePlan_", plan);
        });
        // Removes month rows whose HCode_ cannot be located in phrData. If no person matched the
        // selection, every row for that month and plan is deleted.
        salary.deleteIf(s -> !phrData.locate("Code_", s.getHCode_()));
        return new DataSet().setState(1);
    }

    /**
     * YM_ must be present before any calculation runs.
     */
    @DataValidate(value = "YM_", message = "薪资计算年月不允许为空！")
    public DataSet computerAll(IHandle handle, DataRow headIn) throws WorkingException {
        String ym = headIn.getString("YM_");
        String type = headIn.getString("Type_");// TEST 测试 \ 其他 实际
        String fCode = headIn.getString("FCode_");
        String calculatePlan = headIn.getString("CalculatePlan_");
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", "t_salary_calculate");
        // Candidate rows are restricted to the caller's corporation plus whichever of YM_, HCode_
        // and CalculatePlan_ headIn supplies. Passing HCode_ recalculates a single person.
        ds.addWhere(headIn).eq("CorpNo_", handle.getCorpNo()).eq("YM_")
                .eq("HCode_").eq("CalculatePlan_").build();
        ds.open();

        FunctionManage manage = new FunctionManage(handle);
        // Function_Me resolves references against the row being calculated, with HCode_ as its
        // default field. It is re-pointed to each row inside the loop.
        Function_Me me = new Function_Me(handle, "t_salary_calculate");
        me.setDefaultField("HCode_");
        manage.addFunction(me);

        // 个税
        manage.addFunction(new Function_Tax(handle));

        // 五险一金
        manage.addFunction(new Function_Insurance(handle));

        // 薪资等级
        manage.addFunction(new Function_Level(handle));

        // 数据定位
        Function_Locate locate = new Function_Locate(handle);
        // The data-locate function is registered first, and its lookup tables are attached
        // afterwards. These are salary levels for the plan, plus attendance totals and salary
        // bases for the month and plan.
        manage.addFunction(locate);

        // 计算天数
        manage.addFunction(new Function_Days(handle));

        // 增加薪资等级数据
        MysqlQuery levels = new MysqlQuery(handle);
        levels.add("select * from %s", "t_salary_level");
        levels.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("CalculatePlan_", calculatePlan).build();
        locate.addTable("t_salary_level", levels);

        // 增加考勤统计数据
        MysqlQuery attendance = new MysqlQuery(handle);
        attendance.add("select * from %s", "t_attendance_total");
        attendance.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("YM_", ym).eq("CalculatePlan_", calculatePlan).build();
        locate.addTable("t_attendance_total", attendance);

        // 增加薪资基数
        MysqlQuery basis = new MysqlQuery(handle);
        basis.add("select * from %s", "t_salary_basis");
        // Only salary basis rows flagged Final_ are visible to formulas.
        basis.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("YM_", ym).eq("CalculatePlan_", calculatePlan).eq("Final_", true).build();
        locate.addTable("t_salary_basis", basis);

        // 薪资调整
        manage.addFunction(new Function_AdjustSalary(handle));

        MysqlQuery columns = new MysqlQuery(handle);
        columns.add("select FCode_,FName_,Formula_ from %s", "t_custom_field");
        // Formula columns are the enabled custom fields of t_salary_calculate for the plan. They
        // are evaluated in It_ order, and an FCode_ in headIn limits the run to that one field.
        columns.addWhere(headIn).eq("CorpNo_", handle.getCorpNo()).eq("TCode_", "t_salary_calculate")
                .eq("Enable_", 1).eq("FCode_").eq("CalculatePlan_").build();
        columns.add("order by It_");
        columns.open();

        BatchCache<PhrEntity> hrList = EntityQuery.findBatch(handle, PhrEntity.class);
        DataSet dataOut = new DataSet();
        try (Transaction tx = new Transaction(handle)) {
            // Declared outside the loop so the error message in the catch block can name the
            // column being evaluated when it failed.
            String fName = "";
            while (ds.fetch()) {
                dataOut.append();
                dataOut.setValue("YM_", ym);
                dataOut.setValue("HCode_", ds.getString("HCode_"));
                dataOut.setValue("HName_", hrList.getOrDefault(PhrEntity::getName_, ds.getString("HCode_")));
                // A failure stops the remaining columns for this person and skips post. The outer
                // loop still continues with the next row.
                try {
                    ds.edit();
                    me.setCurrent(ds.current());
                    for (DataRow column : columns) {
                        String field = column.getString("FCode_");
                        String formula = column.getString("Formula_");
                        fName = column.getString("FName_");
                        if (Utils.isEmpty(formula))
                            continue;

                        // A leading "=" marks plain arithmetic. For example, "= Base_ + Bonus_" is
                        // rewritten to "math(Base_ + Bonus_)" before processing.
                        if (formula.startsWith("=")) {
                            formula = "math(" + formula.substring(1, formula.length()).trim() + ")";
                        }
                        // The formula text is resolved by the registered functions, and the
                        // resulting string is stored into the column named by FCode_.
                        String value = manage.process(formula.trim());
                        ds.setValue(field, value);
                        dataOut.setValue(fCode + "_result", "计算成功！结果为" + value);
                        dataOut.setValue("Result_", "薪资计算成功！");
                        // The value is echoed under the FCode_ key only when a field code was
                        // supplied.
                        if (!Utils.isEmpty(fCode))
                            dataOut.setValue(fCode, value);
                    }
                    ds.post();
                } catch (Exception e) {
                    dataOut.setValue("Result_", String.format("薪资栏位 %s 计算失败，失败原因：%s", fName, e.getMessage()));
                    dataOut.setValue(fCode + "_result", String.format("薪资栏位 %s 计算失败，失败原因：%s", fName, e.getMessage()));
                }
            }
            // When Type_ is TEST the transaction is never committed. Results still appear in
            // dataOut for inspection, but the row edits are left uncommitted.
            if (!"TEST".equals(type))// 测试时不提交
                tx.commit();
        }
        return dataOut.setState(1);
    }

    /**
     * Returns the plan's enabled custom salary fields sorted by It_, which is the same order
     * computerAll evaluates them in.
     */
    public DataSet getEnableField(IHandle handle, DataRow headIn) {
        var data = EntityMany.open(handle, CustomFieldEntity.class, where -> {
            where.eq("TCode_", "t_salary_calculate");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
        }).dataSet().disableStorage();
        data.setSort("It_");
        return data.setState(1);
    }

    /**
     * Running the class directly passes it to ServiceSign.buildSourceCode; the service methods
     * never call this.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryCalculate.class);
    }
}
