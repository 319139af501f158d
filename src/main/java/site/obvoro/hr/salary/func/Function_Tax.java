/*
 * Formula function that computes income tax from gross salary and a deduction total. Both values
 * are given as numbers in the formula. It subtracts a fixed 5000 and the deduction, finds the
 * matching bracket in the corporation's in-use tax-rate table, and applies that bracket's rate and
 * quick deduction.
 */
package site.obvoro.hr.salary.func;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import java.text.DecimalFormat;

import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;

/**
 * 根据应发薪资和专项扣除合计，计算应交税金
 */
public class Function_Tax extends Handle implements FunctionAnalyzeImpl {

    public Function_Tax(IHandle handle) {
        super(handle);
    }

    @Override
    public String name() {
        return "tax";
    }

    @Override
    public String description() {
        return "根据应发薪资和专项扣除合计计算应交税金";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        String[] parts = formula.split(",");
        // Takes two or three values: the salary, the deduction total, and an optional default,
        // which is "0" when left out.
        if (parts.length < 2 || parts.length > 3) {
            throw new RuntimeException("参数异常！");
        }
        double salary = Double.valueOf(parts[0]);
        double fiveOne = Double.valueOf(parts[1]);
        String def = parts.length == 3 ? parts[2] : "0";
        // Taxable income is the salary minus 5000 minus the deduction total.
        salary = salary - 5000 - fiveOne;
        if (salary > 0) {
            MysqlQuery query = new MysqlQuery(this);
            query.add("select TaxRate_,DeductAmount_ from %s", "t_salary_taxrate");
            // Picks the single bracket with the largest Amount_ that does not exceed the taxable
            // income.
            query.addWhere().eq("CorpNo_", getCorpNo()).eq("Used_", 1).lte("Amount_", salary).build();
            query.add("order by Amount_ desc");
            query.setMaximum(1);
            query.openReadonly();
            if (!query.eof()) {
                double deduct = query.getDouble("DeductAmount_");
                double tax = query.getDouble("TaxRate_");
                // For example, 12000 salary and a 1000 deduction leave 6000. A bracket with rate
                // 0.1 and a quick deduction of 210 then gives 390, formatted as "390.00".
                salary = salary * tax - deduct;
                return new DecimalFormat("#.00").format(salary);
            }
        }
        // The default is returned when taxable income is zero or less, or when no bracket
        // qualifies.
        return def;
    }
}
