/*
 * Formula function that returns the number of calendar days in the corporation's current salary
 * work month, as a two-digit string.
 */
package site.obvoro.hr.salary.func;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;

import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;

public class Function_Days extends Handle implements FunctionAnalyzeImpl {
    public Function_Days(IHandle handle) {
        super(handle);
    }

    @Override
    public String name() {
        return "days";
    }

    @Override
    public String description() {
        return "days() 返回薪资年月自然天数";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        String date = SalaryWorkYM.value(this);
        // Moves the salary year-month to its last day and keeps only the day part. A 30-day month
        // gives "30" and a leap February gives "29".
        return new Datetime(date).toMonthEof().format("dd");
    }

}
