/*
 * Reuses the FrmSalaryField page for the columns of the salary calculation table. It supplies only
 * the menu title, the code of the table whose columns it covers, and a link to the calculation
 * page.
 */
package site.obvoro.hr.salary.forms;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

/**
 * Results of the salary calculation: the columns of t_salary_calculate, with their formulas.
 */
@Webform(module = "McSalary", name = "薪资计算栏位设置", group = MenuGroupEnum.基本设置)
@Description("维护薪资计算栏位设置信息，可进行查询、修改、停用、启用操作")
@Permission("hr.data.set")
@Component
@Scope("prototype")
public class FrmSalaryResultField extends FrmSalaryField {
    @Override
    public String getMenuName() {
        return "薪资计算栏位设置";
    }

    /**
     * getTableCode is the only place where this page names its table.
     */
    @Override
    public String getTableCode() {
        return "t_salary_calculate";
    }

    @Override
    public IPage importExcel() throws Exception {
        return super.importExcel();
    }

    /**
     * Maps a form code to its menu title, here the salary calculation page.
     */
    @Override
    public Map<String, String> getLinkForm() {
        return Map.of("FrmSalaryCalculate", "薪资计算");
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
