/*
 * Builds a page listing staff whose birth dates fall in a chosen date range, which the help note
 * says must stay within one month. A search form is seeded with defaults, bound to a per-user
 * memory buffer and filled from the request. Its row is then passed to the local birthday search
 * service. If the call fails, the service message is shown and the page returns without results.
 * Otherwise the result set is drawn as stacked blocks on phones or as a grid on other clients, and
 * a one-time "msg" value from the buffer is shown and then cleared.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@Webform(module = "hr", name = "员工生日提醒", group = MenuGroupEnum.管理报表)
@Description("查询当月生日的员工")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmStaffBirthday extends CustomForm {
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("员工生日提醒");

        UIToolbar toolbar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("注：查询时，开始日期与结束日期必须为同一个月");

        // The buffer is keyed by the current user's code and this form's name, so each user gets
        // separate entries; try-with-resources closes it on every exit, including the early return
        // on service failure.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffBirthday")) {
            var search = new VuiForm(jspPage.getContent());
            search.action("FrmStaffBirthday");
            // 装载缓冲，如果第一次进入，创建默认数据
            DataRow dataIn = new DataRow();
            // Defaults run from today to the last day of the current month, so opening the page
            // mid-month shows the rest of that month.
            dataIn.setValue("BeginDate_", new Datetime().getDate());
            dataIn.setValue("EndDate_", new Datetime().toMonthEof().getDate());
            // Status 1 matches the "在职" option in the status map below, so the default search
            // covers current staff.
            dataIn.setValue("WorkStatus_", 1);
            search.buffer(buff).dataRow(dataIn).strict(false);
            // On phones the department field uses the hidden-by-default display and the base
            // template; on other clients it switches to selectable display and the "_pc" template.
            var display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var formStyle = search.defaultStyle();
            // Both dates are required and must match four, two and two digits joined by hyphens
            // before the search is submitted.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getDateRange("生日起止", "BeginDate_", "EndDate_").placeholder("yyyy-MM-dd")
                            .patten("\\d{4}-\\d{2}-\\d{2}").required(true)));
            // The department code is read-only and can only be filled through the department
            // dialog.
            search.addBlock(formStyle.getCodeName("部门名称", "DeptCode_",
                    new String[] { DialogConfig.showDepartmentDialog() }).readonly(true)).display(display);
            search.addBlock(formStyle.getString("职位状态", "WorkStatus_").toMap("0", "未入职").toMap("1", "在职").toMap("2", "离职"));
            search.loadConfig(this);
            // Reads request values into the form's data row when the "submit" parameter is
            // present; the service below receives that row.
            search.readAll(getRequest(), "submit");
            // 调用服务
            var svr = HrServices.SvrStaffBirthday.search.callLocal(this, search.dataRow());
            // Returning here skips rendering and the buffered message step below.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // An empty result only sets a notice; the layout below is still built over the empty
            // data set.
            if (svr.dataOut().eof()) {
                jspPage.setMessage("检查结果：近期无员工生日名单");
            }
            DataSet dataOut = svr.dataOut();
            if (this.getClient().isPhone()) {
                // 手机端显示
                var chunk = new VuiChunk(jspPage.getContent());
                // 绑定数据
                chunk.dataSet(dataOut);
                // 样式
                var blockStyle = chunk.defaultStyle();
                // block1 第一行
                var block1 = new VuiBlock2101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getString2("", "Code_"));

                // block2 第二行
                var block2 = new VuiBlock3201(chunk);
                block2.slot0(blockStyle.getString2("员工姓名", "Name_"));
                block2.slot1(blockStyle.getString2("手机", "Mobile_"));
                block2.slot2(blockStyle.getString2("部门名称", "DeptCode_"));

                // block3 第三行
                var block3 = new VuiBlock2201(chunk);
                block3.slot0(blockStyle.getString2("员工职位", "Position_"));
                block3.slot1(blockStyle.getString2("出生日期", "BirthDate_"));
                // Gives the birth date slot twice the width of the position slot.
                block3.ratio(1, 2);

                // block4 最后一行
                var block4 = new VuiBlock1101(chunk);
                block4.slot0(blockStyle.getRowString2("备注", "Remark_"));
            } else {
                // 电脑端显示
                var grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                var style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                grid.addBlock(style.getString("员工代码", "Code_", 5));
                grid.addBlock(style.getString("员工姓名", "Name_", 5));
                grid.addBlock(style.getString("手机", "Mobile_", 6));
                grid.addBlock(style.getString("部门名称", "DeptCode_", 4));
                grid.addBlock(style.getString("员工职位", "Position_", 4));
                // The stored status is numeric, and 0, 1 and 2 map by list position to the same
                // labels used in the search map.
                grid.addBlock(style.getNumber("职位状态", "WorkStatus_", 4).toList(List.of("未入职", "在职", "离职")));
                grid.addBlock(style.getString("出生日期", "BirthDate_", 6));
                grid.addBlock(style.getString("备注", "Remark_", 6));
                grid.loadConfig(this);
            }
            // Setting the value back to empty after display means a buffered message appears on
            // one page load only.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Dispatches function calls by id through the parent's default handling.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
