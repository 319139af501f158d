/*
 * Formula function that sums the deduction and supplement amounts for one staff code and one item
 * code. It reads rows of the corporation's current salary work month that are both final and in
 * use, and returns the total as a string.
 */
package site.obvoro.hr.salary.func;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;

public class Function_AdjustSalary extends Handle implements FunctionAnalyzeImpl {
    public Function_AdjustSalary(IHandle handle) {
        super(handle);
    }

    @Override
    public String name() {
        return "adjust";
    }

    @Override
    public String description() {
        return "根据员工工号、扣补代码，获取薪资扣补明细的合计值";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        // The formula must hold exactly two comma-separated values, staff code then item code, so
        // "E01, B02" gives hCode "E01" and fCode "B02". Any other count throws.
        if (formula.split(",").length != 2)
            throw new RuntimeException("参数异常");
        String hCode = formula.split(",")[0].trim();
        String fCode = formula.split(",")[1].trim();
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select sum(Amount_) as Total_ from %s",
                "t_salary_month_deduct");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("YM_", SalaryWorkYM.value(this))
                .eq("StaffCode_", hCode).eq("Code_", fCode).eq("Final_", 1)
                .eq("Used_", 1).build();
        ds.openReadonly();
        // The SUM query yields one row, and its total is turned into text by string concatenation,
        // so a total of 150 comes back as "150.0".
        return ds.getDouble("Total_") + "";
    }
}
