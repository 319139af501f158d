/*
 * Registers a web form in the hr module, guarded by the hr.other.manage permission and created
 * fresh per request as a prototype Spring bean. Function ids that reach _call go to the inherited
 * callDefault dispatch.
 */
package site.obvoro.hr.exam.forms;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.ui.CustomForm;

@Webform(module = "hr", name = "问卷管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamManger extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        return null;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
