/*
 * Declares the salary module's menu entry and adds its three forms to the menu list after anything
 * the parent class adds.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.ui.ModuleForm;

@Webform(id = 320, module = "McSalary", name = "薪资管理", group = MenuGroupEnum.管理模组)
@Permission
@Component
@Scope("prototype")
@LastModified(name = "李建国", date = "2024-03-08")
public class McSalary extends ModuleForm {

    public String getModuleReadme() {
        return "提供员工薪资计算功能";
    }

    @Override
    public void loadMenuOrder(List<String> table) {
        // The parent entries go first, so this module's forms follow them in the order given.
        super.loadMenuOrder(table);
        table.add("FrmSalaryCalculatePlan"); // 计算方案
        table.add("FrmSalaryLevel"); // 薪资等级维护
        table.add("FrmSetSalaryLevel"); // 设置员工薪资等级
    }

    public String _call(String func) throws Exception {
        return super.callDefault(func);
    }


}
