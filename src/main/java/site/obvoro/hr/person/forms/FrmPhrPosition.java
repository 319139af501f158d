/*
 * Web form for employee positions: execute lists and filters them, append adds new ones, modify
 * edits one, and updateEnable switches one on or off. Each action reads and writes data only
 * through HrServices.SvrPhrPosition (search, getCode, append, download, modify, updateEnable).
 * execute, modify and updateEnable open the same per-user MemoryBuffer named FrmPhrPosition. It
 * keeps the search criteria, the code being edited, and a one-shot msg that a page shows and then
 * clears. updateEnable and a successful modify save both redirect to modify, which reads the
 * stored msg and shows it once.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@Webform(module = "hr", name = "员工职位设置", group = MenuGroupEnum.基本设置)
@Description("维护员工职位信息，可进行查询、新增、修改、启用和停用操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmPhrPosition extends CustomForm {

    /**
     * The search row goes to the service, and the result is drawn as cards on a phone or as a grid
     * otherwise. Each card and grid row links to modify by its Code_.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("员工职位设置");
        UIFooter footer = jspPage.getFooter();
        // The footer's add button opens the append action in a separate page.
        footer.addButton("增加", "FrmPhrPosition.append");

        // This buffer is shared with append, modify and updateEnable to pass the code and messages
        // between pages.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPhrPosition")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmPhrPosition");
            // Bound to the buffer, so the last search text and status come back when the list is
            // opened again.
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            // On a phone the status filter starts hidden and the template is
            // FrmPhrPosition_execute_search; elsewhere it is selectable and the template gets the
            // _pc suffix, so the two layouts are configured apart.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString("查询条件", "SearchText_")
                    .placeholder("职位代码、名称、备注")));
            // The empty key means no status filter, while "1" and "0" send that value as Enable_
            // to the search service.
            search.addBlock(formStyle.getString("状态", "Enable_").toMap("", "全部").toMap("1", "启用").toMap("0", "停用"))
                    .display(display);

            // The saved configuration is applied first, then readAll fills search.dataRow() from
            // the request before it is passed to the service.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            ServiceSign svr = HrServices.SvrPhrPosition.search.callLocal(this, search.dataRow());
            // On failure the page shows only the service message; the return skips the msg
            // handling below, so a pending buffered message waits for the next visit.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getString2("职位名称", "Name_").hideTitle(true));
                // The lambda reads dataOut's current row when it runs, so the link carries the
                // Code_ of the row dataOut is on at that moment.
                block1.slot2(style.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmPhrPosition.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                VuiBlock310101 block2 = new VuiBlock310101(chunk);
                block2.slot0(style.getString2("职位代码", "Code_"));
                block2.slot1(style.getString2("岗位系数", "PostCoefficient_"));
                // Enable_ indexes the list: 0 停用, 1 启用.
                block2.slot2(style.getNumber("状态", "Enable_").toList("停用", "启用"));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString2("备注", "Remark_"));
            } else {
                // Desktop grid whose column widths are given by the last constructor argument.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, "职位代码", "Code_", 4);
                new StringField(grid, "职位名称", "Name_", 6);
                new DoubleField(grid, "岗位系数", "PostCoefficient_", 4);
                new StringField(grid, "备注", "Remark_", 8);
                RadioField enable = new RadioField(grid, "状态", "Enable_", 3);
                // Labels are indexed by Enable_: 0 停用, 1 启用.
                enable.add("停用", "启用");
                OperaField opera = new OperaField(grid);
                opera.setShortName("");
                // The link is built from rs, the row being drawn, e.g. a row with Code_ P01 links
                // to FrmPhrPosition.modify with code=P01.
                opera.createUrl((rs, url) -> {
                    url.setSite("FrmPhrPosition.modify");
                    url.putParam("code", rs.getString("Code_"));
                });
            }

            // A message left by modify or updateEnable is shown once and then blanked in the
            // buffer, so a reload does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Adds one position and can take repeated entries; the code is proposed by the service.
     */
    public IPage append() {
        // Runs on the first visit and on each save. A failed save returns at once, keeping the
        // typed values. After a successful save, and on the first visit, the form is prefilled
        // with the next code from getCode.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加职位");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("增加员工职位，请依实际情况填写");

        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmPhrPosition.append");
        form.setId("append");

        UIFooter footer = jspPage.getFooter();
        // Save submits the form with id "append"; only a request whose opera parameter equals
        // "append" reaches the service call below.
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

        // Required, yet prefilled from getCode below, so the user can accept the proposed code or
        // type another.
        StringField fdCode = new StringField(form, "职位代码", "Code_");
        fdCode.setRequired(true).setShowStar(true);
        StringField fdName = new StringField(form, "职位名称", "Name_");
        fdName.setRequired(true).setShowStar(true);
        new DoubleField(form, "岗位系数", "PostCoefficient_");
        new TextAreaField(form, "备注", "Remark_");

        // Posted values are loaded into form.current(), which is the row handed to the append
        // service.
        form.readAll();
        String submit = getRequest().getParameter("opera");
        if ("append".equals(submit)) {
            ServiceSign svr = HrServices.SvrPhrPosition.append.callLocal(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // After a save the form comes back empty with the next code for the next entry.
            form.current().clear();
            jspPage.setMessage("添加成功，您可以继续添加或返回！");
        }

        // Called with an empty row; its failure ends the page with that message and leaves Code_
        // unfilled.
        ServiceSign svrCode = HrServices.SvrPhrPosition.getCode.callLocal(this, new DataRow());
        if (svrCode.isFail()) {
            jspPage.setMessage(svrCode.dataOut().message());
            return jspPage;
        }
        // Writes over whatever Code_ is in the row: on the first visit nothing was posted, and
        // after a success the row was just cleared.
        form.current().setValue("Code_", svrCode.dataOut().getString("Code_"));
        return jspPage;
    }

    /**
     * Edits one position, located by code, and shows its creator and updater.
     */
    public IPage modify() {
        // Loads the position by code, shows its audit lines and status, and saves posted changes.
        // A successful save ends in a redirect back here so the stored message can be shown.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("修改员工职位，请依实际情况填写！");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPhrPosition")) {
            // The redirect after saving carries no code, so it is also kept in the buffer.
            String code = jspPage.getValue(buff, "code");
            // A failed download, for example an unknown or empty code, stops the page with the
            // service message and builds no form.
            ServiceSign svr = HrServices.SvrPhrPosition.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            section1.addLine(String.format("建档人员 %s %s", dataOut.getString("AppUser_"), dataOut.getString("AppDate_")));
            section1.addLine(String.format("更新人员 %s %s", dataOut.getString("UpdateUser_"), dataOut.getString("UpdateDate_")));
            // One flag drives both the status line and the toggle button. If P01 is enabled, the
            // button reads 停用 and links to FrmPhrPosition.updateEnable?code=P01&enable=0. If it is
            // stopped, the button reads 启用 and sends enable=1.
            boolean enable = dataOut.getBoolean("Enable_");
            section1.addLine("状态：" + (enable ? "启用" : "停用"));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmPhrPosition.modify");
            // The form starts from the downloaded row; readAll below then lays any posted values
            // over it.
            form.setRecord(dataOut.current());

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
            footer.addButton(enable ? "停用" : "启用",
                    String.format("FrmPhrPosition.updateEnable?code=%s&enable=%s", code, enable ? 0 : 1));

            StringField fdCode = new StringField(form, "职位代码", "Code_");
            // Read-only on screen; in addition, the save below always takes Code_ from the page's
            // code, not from the posted fields.
            fdCode.setReadonly(true);
            StringField fdName = new StringField(form, "职位名称", "Name_");
            fdName.setRequired(true).setShowStar(true);
            new DoubleField(form, "岗位系数", "PostCoefficient_");
            new TextAreaField(form, "备注", "Remark_");

            form.readAll();
            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                // The code this page was opened with decides which position is changed.
                DataRow headIn = new DataRow();
                // Every form value is copied first, so the Code_ set next wins over anything
                // posted under that name.
                headIn.copyValues(form.current());
                headIn.setValue("Code_", code);
                ServiceSign svr2 = HrServices.SvrPhrPosition.modify.callLocal(this, headIn);
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                // The message goes through the buffer because the page that shows it is produced
                // by the redirect that follows.
                buff.setValue("msg", "修改成功！");
                // Redirecting after the save means a browser reload repeats the plain request, not
                // the save.
                return new RedirectPage(this, "FrmPhrPosition.modify");
            }

            // Shows the message stored by a save or by updateEnable once, then blanks it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Enables or stops the position given by code and always answers with a redirect to modify,
     * which shows the result.
     */
    public IPage updateEnable() {
        // Both outcomes are stored as msg and shown by modify; the code travels in the redirect
        // URL.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPhrPosition")) {
            String code = getRequest().getParameter("code");
            DataRow headIn = new DataRow();
            headIn.setValue("Code_", code);
            // The raw enable parameter is passed on as given; any check of its value is left to
            // the service.
            headIn.setValue("Enable_", getRequest().getParameter("enable"));
            ServiceSign svr = HrServices.SvrPhrPosition.updateEnable.callLocal(this, headIn);
            buff.setValue("msg", svr.isFail() ? svr.dataOut().message() : "状态修改成功！");
            return new RedirectPage(this, String.format("FrmPhrPosition.modify?code=%s", code));
        }
    }

    /**
     * Hands the requested function code to the base class's default dispatch.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
