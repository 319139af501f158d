/*
 * Renders the performance dashboard page. It loads the ECharts script, adds help and a link back
 * to the performance list, and mounts a React component in the page content, passing the company's
 * short name as corpName. No records are fetched here; corpName is the only data the page
 * supplies.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.CustomCorpNoShowName;
import site.obvoro.common.core.AuiConfig;
import site.obvoro.common.core.VenderJSConfig;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UIVersionReact;
import site.obvoro.common.ui.mvc.PageHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

@Webform(module = "hr", name = "研发绩效统计", group = MenuGroupEnum.选购菜单)
@Description("统计研发绩效")
@Permission("hr.report.staff.count")
@Component
@Scope("prototype")
public class FrmStaffAchievementsStt extends CustomForm {

    @Override
    public IPage execute() throws ServiceExecuteException {
        //初始化jspPage
        UICustomPage jspPage = new UICustomPage(this);

        // The script has to be on the page for the charts that the mounted component draws.
        jspPage.addScriptFile(VenderJSConfig.getEchartsOnline());

        UIToolbar toolbar = jspPage.getToolBar();
        // Help is looked up under the list page's key, so both pages share one help entry.
        PageHelp.get(toolbar, "FrmStaffAchievements");

        //切页
        UISheetUrl section = new UISheetUrl(toolbar);
        //返回员工绩效管理页面
        section.addUrl()
                .setSite("FrmStaffAchievements")
                .setName("研发绩效管理");

        //获取公司缩写
        CustomCorpNoShowName shortName = Application.getBean(CustomCorpNoShowName.class);

        //绘制echart界面
        UIVersionReact react = new UIVersionReact(jspPage.getContent(), "fullContent");
        // The AuiConfig key selects the component. corpName is taken from the CustomCorpNoShowName
        // bean for this form.
        react.addReact(AuiConfig.FrmStaffAchievementsStt, DataRow.of("corpName", shortName.getValue(this)));
        return jspPage;
    }

    @Override
    public String _call(String funcCode) throws Exception {
        // Routes function codes through the base class's default dispatch.
        return super.callDefault(funcCode);
    }

}
