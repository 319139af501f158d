/*
 * Formula function that totals social insurance and housing fund amounts for one staff member in
 * the current salary work month. It reads the enterprise share or the personal share, either
 * summed over all types or for a single type, and returns the result as a string.
 */
package site.obvoro.hr.salary.func;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EntityOne;

import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.func.FunctionManage;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;
import site.obvoro.common.hr.entity.PhrInsuranceEntity;

public class Function_Insurance extends Handle implements FunctionAnalyzeImpl {

    public Function_Insurance(IHandle handle) {
        super(handle);
    }

    @Override
    public String name() {
        return "insurance";
    }

    @Override
    public String description() {
        return "计算五险一金";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        String ym = SalaryWorkYM.value(this);
        // The first value is the staff code and the second picks the share. An optional third
        // value picks a single insurance type.
        String[] arr = formula.split(",");
        final String code = arr[0];
        double sum = 0;
        // Only two or three values are accepted; any other count falls through to the exception
        // below.
        if (arr.length <= 3 && arr.length >= 2) {
            if (arr.length == 2) {
                // With no type given, each of the types 0 through 5 is looked up separately. A
                // type with no record adds 0, so a staff member with only types 0 and 3 gets those
                // two amounts summed.
                for (int type = 0; type <= 5; type++) {
                    int tType = type;
                    double amount = 0;
                    EntityOne<PhrInsuranceEntity> entity = EntityOne.open(this, PhrInsuranceEntity.class, where -> {
                        where.eq("ym_", ym);
                        where.eq("staff_code_", code);
                        where.eq("type_", tType);
                    });
                    if (entity.isPresent()) {
                        // "0" selects the enterprise share, and any other value selects the
                        // personal share.
                        if ("0".equals(arr[1])) {
                            amount = entity.get().getEnterprise_amount_();
                        } else {
                            amount = entity.get().getPersonal_amount_();
                        }
                    }
                    sum += amount;
                }
            } else {
                // The type is passed as the raw string from the formula and matches a single
                // record. If there is no record, the sum stays 0.
                String type = arr[2];
                EntityOne<PhrInsuranceEntity> entity = EntityOne.open(this, PhrInsuranceEntity.class, where -> {
                    where.eq("ym_", ym);
                    where.eq("staff_code_", code);
                    where.eq("type_", type);
                });
                if (entity.isPresent()) {
                    if ("0".equals(arr[1])) {
                        sum = entity.get().getEnterprise_amount_();
                    } else {
                        sum = entity.get().getPersonal_amount_();
                    }
                }

            }
        } else {
            throw new RuntimeException("公式格式有误！");
        }
        return String.valueOf(sum);

    }
}
