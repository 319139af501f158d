/*
 * Serves the web pages for maintaining income tax rate tiers, each keyed by a level and holding an
 * amount, a deduction, a rate, a usage status and a remark. execute searches through the
 * SvrSalaryTaxRate service and shows the results as cards on phones or as a grid elsewhere, and
 * each row links to modify with its level. append adds a new level whose number the service
 * supplies, and modify loads one level, edits it and saves it back. All three open the same
 * per-user MemoryBuffer named FrmSalaryTaxRate, through which append leaves a one-time success
 * message that execute shows after the redirect and then clears.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.style.SsrGridStyleCommon;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;

@LastModified(name = "王小明", date = "2023-09-11")
@Webform(module = "McSalary", name = "个人所得税率设置", group = MenuGroupEnum.基本设置)
@Description("维护个人所得税率信息，可进行查询、新增、修改、删除操作")
@Permission("hr.data.set")
@Component
@Scope("prototype")
public class FrmSalaryTaxRate extends CustomForm {

    /**
     * Builds the list page. Search criteria are read into a fresh DataRow and passed to the search
     * service, and the returned DataSet drives either the phone or the desktop layout. If the
     * service fails, the page is returned carrying only its message.
     */
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("内容链接可以对个人所得税信息进行删除操作及修改所得金额、扣除额、税率和备注。");

        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加", "FrmSalaryTaxRate.append");
        // The buffer is closed by try-with-resources, and its msg entry is read and cleared at the
        // end of this block.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryTaxRate");) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalaryTaxRate").buffer(buff).dataRow(new DataRow()).strict(false);
            // The status filter starts hidden on phones and can be switched on elsewhere, and the
            // non-phone form also gets its own template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));

            // An empty key means all statuses, and codes 0, 1 and 2 mean unused, in use and
            // stopped. The modify page offers the same codes.
            search.addBlock(formStyle.getString("使用状态", "Used_").toMap("", "全部").toMap("0", "未使用").toMap("1", "使用中").toMap("2", "已停用")).display(display);

            // Defaults the filter to in-use tiers. It is set before loadConfig and readAll, so
            // values loaded or submitted afterwards can replace it.
            search.dataRow().setValue("Used_", 1);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            ServiceSign svr = HrServices.SvrSalaryTaxRate.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // Phone layout: each card shows the level with an edit link, then amount and
            // deduction, then rate and status, then the remark.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);

                SsrBlockStyleDefault style = chunk.defaultStyle();
                SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getRowString2("等级", "Level_"));
                // The lambda reads dataOut's current row when it is rendered, so each card's link
                // carries its own level. For example, a row with level 3 yields a modify URL with
                // level=3.
                block1.slot2(style.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryTaxRate.modify");
                    url.putParam("level", dataOut.getString("Level_"));
                    return url.getUrl();
                }));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(style2.getCustomRowString("所得金额", "Amount_",
                        () -> String.valueOf(dataOut.getDouble("Amount_", -2))));
                block2.slot1(style2.getCustomRowString("扣除额", "DeductAmount_",
                        () -> String.valueOf(dataOut.getDouble("DeductAmount_", -2))));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(style2.getCustomRowString("税率", "TaxRate_",
                        () -> String.valueOf(dataOut.getDouble("TaxRate_", -2))));
                // The labels are listed in the order of codes 0, 1 and 2, the same codes the
                // search filter uses.
                block3.slot1(style.getRowNumber("使用状态", "Used_").toList("未使用", "使用中", "已停用"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString2("备注", "Remark_"));
            } else {
                // Desktop layout: the same fields as grid columns, with the operation column's url
                // callback building the same per-row modify link.
                VuiGrid grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                SsrGridStyleDefault style = grid.defaultStyle();
                SsrGridStyleCommon style2 = new SsrGridStyleCommon();

                grid.addBlock(style.getString("等级", "Level_", 2).align(AlginEnum.center));

                grid.addBlock(
                        style2.getCustomString("所得金额", "Amount_",
                        () -> String.valueOf(dataOut.getDouble("Amount_", -2)), 2));
                grid.addBlock(
                        style2.getCustomString("扣除额", "DeductAmount_",
                        () -> String.valueOf(dataOut.getDouble("DeductAmount_", -2)), 2));
                grid.addBlock(style2.getCustomString("税率", "TaxRate_",
                        () -> String.valueOf(dataOut.getDouble("TaxRate_", -2)), 2));
                grid.addBlock(
                        style.getNumber("使用状态", "Used_", 4)
                                .toList(List.of("未使用", "使用中", "已停用")));
                grid.addBlock(style.getString("备注", "Remark_", 8));
                grid.addBlock(style.getOpera(2))
                        .onCallback("url",
                                () -> {
                                    UrlRecord url = new UrlRecord();
                                    url.setSite("FrmSalaryTaxRate.modify");
                                    url.putParam("level", dataOut.getString("Level_"));
                                    return url.getUrl();
                                })
                        .display(0);
                grid.loadConfig(this);
            }
            // Shows a message left in the buffer, such as append's success text, exactly once.
            // Blanking it stops it from reappearing on the next visit.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the add form and saves it when opera is append. The new level comes from
     * getAppendLevel and cannot be edited. If the save succeeds, the message goes into the buffer
     * and the user is redirected to the list; if it fails, the filled form stays on screen with
     * the service's error.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加");
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("新增的等级默认以递增形式自动生成，且不可修改。");

        ServiceSign svr = HrServices.SvrSalaryTaxRate.getAppendLevel.callLocal(this, new DataRow());
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return jspPage;
        }
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryTaxRate.append");

        StringField fdLevel = new StringField(form, "等级", "Level_");
        form.current().setValue(fdLevel.getField(), svr.dataOut().getString("AppendLevel_")); // 等级由服务自动生成
        fdLevel.setReadonly(true);
        new DoubleField(form, "所得金额", "Amount_");
        new DoubleField(form, "扣除额", "DeductAmount_");
        new DoubleField(form, "税率", "TaxRate_");
        new StringField(form, "备注", "Remark_");

        UIFooter footer = jspPage.getFooter();
        // The second argument, append, is the opera value tested below to tell a save apart from a
        // first visit.
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

        // 提交数据
        form.readAll();

        //获取提交方式
        String submit = getRequest().getParameter("opera");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryTaxRate");) {
            // Without opera=append the request is a first visit, so nothing is saved and only a
            // pending buffered message is shown.
            if (!Utils.isEmpty(submit) && "append".equals(submit)) {
                ServiceSign svr1 = HrServices.SvrSalaryTaxRate.append.callLocal(this, form.current());
                if (svr1.isFail()) {
                    jspPage.setMessage(svr1.dataOut().message());
                    return jspPage;
                } else {
                    // The message is written to the buffer rather than the page because the
                    // redirect renders execute, which reads and clears msg.
                    buff.setValue("msg", String.format("等级%s 添加成功！", fdLevel.getString()));
                    return new RedirectPage(this, "FrmSalaryTaxRate");
                }
            } else {
                String msg = jspPage.getValue(buff, "msg");
                if (!Utils.isEmpty(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }
        }
        return jspPage;
    }

    /**
     * Edits one tier. The level arrives from the modify link built in execute, and an empty level
     * stops with an error. Otherwise download loads the row: its audit fields fill the help lines
     * and its values fill the form.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryTaxRate");) {
            String level = jspPage.getValue(buff, "level");
            if (Utils.isEmpty(level)) {
                jspPage.setMessage("等级不允许为空，请重新进入此页面！");
                return jspPage;
            }

            ServiceSign svr = HrServices.SvrSalaryTaxRate.download.callLocal(this, DataRow.of("Level_", level));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(String.format("更新人员 %s %s", svr.dataOut().getString("UpdateUser_"), svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format("建档人员 %s %s", svr.dataOut().getString("AppUser_"), svr.dataOut().getString("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryTaxRate.modify");
            // The loaded row is set before readAll, so submitted values overlay the stored ones.
            form.setRecord(svr.dataOut().current());

            StringField fdLevel = new StringField(form, "等级", "Level_");
            fdLevel.setReadonly(true);
            new DoubleField(form, "所得金额", "Amount_");
            new DoubleField(form, "扣除额", "DeductAmount_");
            new DoubleField(form, "税率", "TaxRate_");
            OptionField fdUsed = new OptionField(form, "使用状态", "Used_");
            fdUsed.put("0", "未使用");
            fdUsed.put("1", "使用中");
            fdUsed.put("2", "已停用");
            new StringField(form, "备注", "Remark_");

            // 提交数据
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            //获取提交方式
            String submit = getRequest().getParameter("opera");
            // Unlike append, a successful save stays on this page with the message set directly,
            // since no redirect follows.
            if (!Utils.isEmpty(submit) && "modify".equals(submit)) {
                ServiceSign svr1 = HrServices.SvrSalaryTaxRate.modify.callLocal(this, form.current());
                if (svr1.isFail()) {
                    jspPage.setMessage(svr1.dataOut().message());
                    return jspPage;
                } else {
                    jspPage.setMessage(String.format("等级%s 修改成功！", level));
                    return jspPage;
                }
            }
        }
        return jspPage;
    }

    /**
     * Routes each function id to the base class's default handling.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
