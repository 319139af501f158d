/*
 * Configures the shared salary-field maintenance form from FrmSalaryField for the basis table,
 * supplying its menu name, table code and one linked form, while Excel import and call dispatch
 * run unchanged through the parent.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Submenu;
import cn.cerc.mis.security.Webform;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Webform(module = "McSalary", name = "薪资基础档栏位设置", group = MenuGroupEnum.基本设置)
@Submenu(order = 10, parent = "FrmSalaryBasis", subname = "基础栏位设置")
@Description("维护薪资基础档栏位信息，可进行查询、修改、停用、启用操作")
@Permission("hr.data.set")
@Component
@Scope("prototype")
public class FrmSalaryBasisField extends FrmSalaryField {
    @Override
    public String getMenuName() {
        return "薪资基础档栏位设置";
    }

    @Override
    public String getTableCode() {
        return "t_salary_basis";
    }

    @Override
    public IPage importExcel() throws Exception {
        return super.importExcel();
    }

    @Override
    public Map<String, String> getLinkForm() {
        // Map.of returns an immutable single-entry map keyed by the linked form's code.
        return Map.of("FrmSalaryBasis", "薪资基础档资料维护");
    }

    /**
     * Passes every function id straight to the parent's default dispatch.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
