/*
 * Formula function that works out a staff member's salary from their salary level. It loads the
 * staff record, sums the columns of that level named by the enabled custom fields of the staff
 * member's calculation plan, and subtracts the probation deduction when the work status is 3. It
 * returns the given default when the staff member has no salary level.
 */
package site.obvoro.hr.salary.func;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;

import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.hr.salary.entity.SalaryLevelEntity;

public class Function_Level extends Handle implements FunctionAnalyzeImpl {
    public Function_Level(IHandle handle) {
        super(handle);
    }

    @Override
    public String name() {
        return "level";
    }

    @Override
    public String description() {
        return "计算薪资等级";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        String[] arr = formula.split(",");
        String code = arr[0];
        // The default comes from the second value only when exactly two values are given;
        // otherwise it is "0".
        String def = arr.length == 2 ? arr[1] : "0";
        // Calls get() directly on the staff record found by code, so the code has to match an
        // existing staff record.
        PhrEntity phr = EntityOne.open(this, PhrEntity.class, code).get();
        String salaryLevel = phr.getSalaryLevel_();
        Integer workStatus = phr.getWorkStatus_();
        Double probationDudect = phr.getProbationDudect_();
        String calculatePlan = phr.getCalculatePlan_();
        if (!Utils.isEmpty(salaryLevel)) {
            DataSet dataSet = EntityOne.open(this, SalaryLevelEntity.class, salaryLevel).dataSet().disableStorage();
            // Each enabled custom field of t_salary_level for this calculation plan gives, in
            // FCode_, a column name to read from the staff member's level record.
            DataSet fields = EntityMany.open(this, CustomFieldEntity.class, where -> {
                where.eq("TCode_", "t_salary_level");
                where.eq("Enable_", 1);
                //找出对应的核算方案下的字段
                where.eq("CalculatePlan_", calculatePlan);
            }).dataSet().disableStorage();

            double total = 0;
            // Adds the level's value in every listed column. For example, fields worth 3000 and
            // 500 give a total of 3500.
            while (fields.fetch()) {
                String field = fields.getString("FCode_");
                double value = dataSet.getDouble(field);
                total += value;
            }

            // Work status 3 subtracts the probation deduction, so a total of 3500 with a deduction
            // of 300 returns "3200.0".
            if (workStatus == 3) {
                def = String.valueOf(total - probationDudect);
            } else {
                def = String.valueOf(total);
            }
        }

        // When the salary level is empty, the default is returned unchanged.
        return def;
    }
}
