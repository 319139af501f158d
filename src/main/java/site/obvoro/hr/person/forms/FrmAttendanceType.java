/*
 * Shows the attendance column definition page by reusing the salary field maintenance form,
 * pointed at the t_attendance_total table under its own menu name. A link leads to the attendance
 * total form.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.hr.salary.forms.FrmSalaryField;

@Webform(module = "McAttend", name = "考勤栏位定义", group = MenuGroupEnum.基本设置)
@Description("维护考勤栏位信息，可进行查询、修改、停用、启用操作")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmAttendanceType extends FrmSalaryField {

    @Override
    public String getMenuName() {
        return "考勤栏位定义";
    }

    @Override
    public String getTableCode() {
        return "t_attendance_total";
    }

    @Override
    public Map<String, String> getLinkForm() {
        // The link map pairs a form id with the label shown for it.
        return Map.of("FrmAttendanceTotal", "考勤总表查询");
    }

    @Override
    public IPage importExcel() throws Exception {
        return super.importExcel();
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }


}
