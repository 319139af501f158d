package site.obvoro.hr.salary.services;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.core.IService;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.hr.salary.entity.SalaryLevelEntity;

/**
 * Salary levels of a plan, with Total_: the sum of the level's columns that are enabled for the plan.
 */
@Component
public class SvrSalaryLevel implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        String plan = headIn.getString("CalculatePlan_");
        DataSet fields = EntityMany.open(handle, CustomFieldEntity.class, (SqlWhere where) -> {
            where.eq("TCode_", "t_salary_level");
            where.eq("Enable_", 1);
            where.eq("CalculatePlan_", plan);
        }).dataSet();
        DataSet dataOut = EntityMany.open(handle, SalaryLevelEntity.class, (SqlWhere where) -> {
            if (headIn.hasValue("CalculatePlan_"))
                where.eq("CalculatePlan_", plan);
        }).dataSet().disableStorage();
        while (dataOut.fetch()) {
            double total = 0;
            for (DataRow field : fields)
                total += dataOut.getDouble(field.getString("FCode_"));
            dataOut.setValue("Total_", total);
        }
        return dataOut.setSort("Code_").setState(1);
    }
}
