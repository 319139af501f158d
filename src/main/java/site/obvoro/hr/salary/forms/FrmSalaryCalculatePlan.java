/*
 * Lists salary plans and lets super users add and edit them and choose which users are authorised
 * for each plan. The list page (execute) reads a search row and calls the plan search service. It
 * then renders the result as stacked blocks on phones or as a grid elsewhere, with each row
 * linking to modify by its plan code. append, modify and savePermission write a one-time message
 * into a per-user MemoryBuffer and then redirect; the target page shows that message and blanks
 * it. Flash messages for the list, add and edit pages share a buffer named after the class. The
 * permission pages use a separate buffer whose name ends in ".planPermission".
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UserField;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormSearch;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * 用于管理薪资方案信息
 */
@Webform(module = "McSalary", name = "薪资方案设置", group = MenuGroupEnum.基本设置)
@Description("用于管理薪资方案信息")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-10-18")
public class FrmSalaryCalculatePlan extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        // The help line goes on the toolbar; the add button appears in the footer only for super
        // users, and append checks this again itself.
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("用于管理薪资方案信息。");

        UIFooter footer = jspPage.getFooter();
        if (isSuperUser()) {
            footer.addButton("增加", "FrmSalaryCalculatePlan.append");
        }

        // This buffer has the same key as the one append and modify write to, so the "msg" they
        // store before redirecting here is read at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCalculatePlan.class.getSimpleName())) {
            // 查询面板
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);

            // On phones the status filter starts hidden and the phone template is used; other
            // clients get a selectable filter and the "_pc" template. The enum ordinal is passed
            // as a plain int.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            // 自定义样式
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 查询方案
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            // 使用状态
            search.addBlock(
                            formStyle.getString("使用状态", "Used_")
                                    .toMap("", "全部")
                                    .toMap("0", "未启用")
                                    .toMap("1", "已启用")
                                    .toMap("2", "已停用")
                    ).display(display);

            //默认查询已启用的
            search.dataRow().setValue("Used_", 1);

            // The default of Used_ = 1 is set before these two calls, so values they load for the
            // same field take its place; without either, the list shows only enabled plans.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            // A failed search ends the page with the service message and no list, and any pending
            // flash message stays in the buffer.
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // Phones get a card layout built from blocks, and other clients get a column grid;
            // both read the same dataOut.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);

                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                // 序号
                block1.slot0(chunkStyle.getIt());
                // 方案名称
                block1.slot1(chunkStyle.getString2("方案名称", "Name_").hideTitle(true));
                // 编辑
                if (this.isSuperUser()) {
                    // The supplier reads Code_ from dataOut's current record at the time it is
                    // called, not when it is registered. The edit link is added only for super
                    // users.
                    block1.slot2(chunkStyle.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmSalaryCalculatePlan.modify");
                        url.putParam("code", dataOut.getString("Code_"));
                        return url.getUrl();
                    }));
                }

                // Used_ is rendered through toList, so the list position is the stored value: 0
                // shows "未使用", 1 "使用中", 2 "已停用". Reordering the list would mislabel every row.
                VuiBlock3201 block11 = new VuiBlock3201(chunk);
                // 方案代码
                block11.slot0(chunkStyle.getString2("方案代码", "Code_"));
                // 使用状态
                List<String> list = new ArrayList<>();
                list.add("未使用");
                list.add("使用中");
                list.add("已停用");
                block11.slot1(chunkStyle.getNumber("使用状态", "Used_").toList(list));
                // 默认
                block11.slot2(chunkStyle.getBoolean("默认", "IsDefault_"));

                // Remarks get their own full-width row below the code and status row.
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                // 备注
                block2.slot0(chunkStyle.getRowString2("备注", "Remark_"));

            } else {
                // The numbers after each caption are column widths. RadioField labels are matched
                // to Used_ by position, with 0, 1 and 2 in that order.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
                new ItField(grid);
                new StringField(grid, "方案代码", "Code_", 4);
                new StringField(grid, "方案名称", "Name_", 4);
                RadioField col3 = new RadioField(grid, "使用状态", "Used_", 4);
                col3.add("未使用", "使用中", "已停用");
                new BooleanField(grid, "默认", "IsDefault_", 2);
                new StringField(grid, "备注", "Remark_", 6);
                // The operation column is always present, but only super users get an edit URL
                // built from each row's Code_.
                OperaField opera = new OperaField(grid);
                if (this.isSuperUser()) {
                    opera.createUrl((ds, url) -> {
                        url.setSite("FrmSalaryCalculatePlan.modify");
                        url.putParam("code", ds.getString("Code_"));
                    });
                }
            }

            // Shows the message left by an earlier redirect once, then blanks it so a reload does
            // not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * The add page serves both the blank form and its own submit, and the "opera" parameter tells
     * them apart.
     */
    public IPage append() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加");
        UIToolbar toolbar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("新增薪资方案。");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCalculatePlan.class.getSimpleName())) {
            // Non-super users are sent back to the list with a message in the shared buffer
            // instead of seeing the form.
            if (!isSuperUser()) {
                buff.setValue("msg", "仅超级管理员可修改！");
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            UIFormVertical form = jspPage.createForm();
            new StringField(form, "方案名称", "Name_");
            new StringField(form, "备注", "Remark_");
            new BooleanField(form, "默认", "IsDefault_");
            // readAll runs on every request, so after a failed save the form is shown again with
            // the values the user typed.
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            // The save button submits the form with "append", which is the value checked below
            // before the service is called.
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

            String submit = this.getRequest().getParameter("opera");
            // Without opera=append this is only a page display and nothing is saved.
            if (Utils.isEmpty(submit) || !"append".equals(submit)) {
                return jspPage;
            }

            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.append.callLocal(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            // On success the list page shows this message, because both use the same buffer key.
            buff.setValue("msg", "新增成功！");
            return new RedirectPage(this, "FrmSalaryCalculatePlan");
        }
    }

    /**
     * Loads one plan by code, shows who created and last updated it, and saves changes when posted
     * with opera=modify.
     */
    public IPage modify() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCalculatePlan.class.getSimpleName())) {

            if (!isSuperUser()) {
                buff.setValue("msg", "仅超级管理员可修改！");
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            // The code is read through the page with the buffer. The redirect after a save passes
            // no code, so the reloaded page depends on this lookup to find the same plan again.
            String code = jspPage.getValue(buff, "code");
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();

            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            // The audit lines come from the downloaded record's update and creation fields.
            section.addLine(String.format("更新人员 %s %s", dataOut.getValue("UpdateUser_"), dataOut.getValue("UpdateDate_")));
            section.addLine(String.format("建档人员 %s %s", dataOut.getValue("AppUser_"), dataOut.getValue("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryCalculatePlan.modify");
            // The stored record is bound first, and readAll further down then applies the posted
            // values over it.
            form.setRecord(dataOut.current());

            StringField fdCode = new StringField(form, "方案代码", "Code_");
            // Code_ is read-only because it is the key the download and modify services look the
            // plan up by.
            fdCode.setReadonly(true);
            new StringField(form, "方案名称", "Name_");
            // The option keys 0, 1 and 2 match the Used_ values used on the list page.
            OptionField fdUsed = new OptionField(form, "使用状态", "Used_");
            fdUsed.put("0", "未使用");
            fdUsed.put("1", "使用中");
            fdUsed.put("2", "已停用");
            new BooleanField(form, "默认", "IsDefault_");
            new StringField(form, "备注", "Remark_");

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            // readAll comes after all fields are defined, so form.current() holds the edited
            // values when the modify service is called.
            form.readAll();

            String submit = this.getRequest().getParameter("opera");
            if (!Utils.isEmpty(submit) && "modify".equals(submit)) {
                ServiceSign svr2 = HrServices.SvrSalaryCalculatePlan.modify.callLocal(this, form.current());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                buff.setValue("msg", "修改成功!");
                // After a successful save the page redirects to itself, and the else branch of
                // that request shows "修改成功!" from the buffer.
                return new RedirectPage(this, "FrmSalaryCalculatePlan.modify");
            } else {
                // The permission link carries the plan code as a request parameter. The edit form
                // itself gives no link when it is being submitted.
                UISheetUrl section2 = new UISheetUrl(toolBar);
                section2.addUrl(new UrlRecord("FrmSalaryCalculatePlan.planPermission", "薪资方案权限管控登记").putParam("code", code));

                String msg = jspPage.getValue(buff, "msg");
                if (!Utils.isEmpty(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }

            return jspPage;
        }
    }

    /**
     * Shows every user from downloadPermission with a checkbox, checked when the user already
     * holds the plan, inside form2, which posts to savePermission.
     */
    public IPage planPermission() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("权限管控登记");

        UIFooter footer = jspPage.getFooter();
        // The check-all target must equal the checkbox name written by the grid cell,
        // "checkBoxName", and savePermission reads that same name.
        footer.setCheckAllTargetId("checkBoxName");
        footer.addButton("保存", "javascript:submitForm('form2')");

        // This buffer is separate from the list page's buffer, and savePermission writes its
        // result message here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCalculatePlan.class.getSimpleName() + ".planPermission")) {
            jspPage.addScriptCode(html -> html.println("trCheck();"));

            if (!isSuperUser()) {
                buff.setValue("msg", "仅超级管理员可执行！");
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }

            // The plan is downloaded only to show its code and name read-only above the user grid.
            String code = jspPage.getValue(buff, "code");
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            UIFormSearch search = jspPage.createSearch();
            new StringField(search, "方案代码", "Code_", 4).setReadonly(true);
            new StringField(search, "方案名称", "Name_", 4).setReadonly(true);
            search.setRecord(svr.dataOut().current());

            ServiceSign svr1 = HrServices.SvrSalaryCalculatePlan.downloadPermission.callLocal(this, DataRow.of("Code_", code));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }
            DataSet dataOut = svr1.dataOut();

            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form2");
            form.setAction("FrmSalaryCalculatePlan.savePermission");
            // The plan code is posted as a hidden field, and savePermission takes it from the
            // request rather than from a buffer.
            form.addHidden("code", code);

            DataGrid grid = jspPage.createGrid(form, dataOut);
            ItField it = new ItField(grid);

            AbstractField select = new CustomField(grid, "授权", 2).setAlign("center").setShortName("");
            // Each checkbox value is the row's user_code_, and it is pre-checked when status_ is
            // true. A browser sends only checked boxes, so the posted list is the full set of
            // selected users.
            select.createText((row, html) -> {
                html.print("<input type=\"checkBox\"name=\"checkBoxName\"value=\"%s\"",
                        row.getString("user_code_"));
                if (row.getBoolean("status_")) {
                    html.println("checked='checked'");
                }
                html.print("/>");
            });
            StringField col1 = new StringField(grid, "用户代码", "user_code_", 4);
            UserField col2 = new UserField(grid, "用户账号", "user_code_", "user_name_");

            // On phones the grid is rearranged into two lines per user: checkbox with row number,
            // then code and account.
            if (getClient().isPhone()) {
                grid.addLine().addItem(select, it);
                grid.addLine().addItem(col1, col2).setTable(true);
            }
            String msg = jspPage.getValue(buff, "msg");
            // The message is shown and blanked in the permission buffer, so a save result appears
            // once.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    /**
     * Turns the posted checkboxes into one DataSet row per user code and sends it with the plan
     * code in the head to the savePermission service.
     */
    public IPage savePermission() throws ServiceExecuteException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCalculatePlan.class.getSimpleName() + ".planPermission")) {
            if (!isSuperUser()) {
                buff.setValue("msg", "仅超级管理员可修改！");
                return new RedirectPage(this, "FrmSalaryCalculatePlan");
            }
            // With nothing checked, the browser sends no checkBoxName parameter and items is null,
            // so the DataSet goes out with only its head.
            String[] items = this.getRequest().getParameterValues("checkBoxName");
            String code = this.getRequest().getParameter("code");

            DataSet dataSet = new DataSet();
            // 未勾选任何用户时不提交该参数
            if (items != null) {
                // Empty values are skipped, so for example posted users A, "", B give two rows: A
                // and B.
                for (String userCode : items) {
                    if (!Utils.isEmpty(userCode)) {
                        dataSet.append();
                        dataSet.setValue("user_code_", userCode);
                    }
                }
            }
            // The plan code goes in the head as code_, separate from the per-user rows.
            dataSet.head().setValue("code_", code);
            ServiceSign svr = HrServices.SvrSalaryCalculatePlan.savePermission.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                // Success and failure both return to the permission page, and only the buffered
                // message differs.
                return new RedirectPage(this, "FrmSalaryCalculatePlan.planPermission");
            }
            buff.setValue("msg", "保存成功");
        }
        return new RedirectPage(this, "FrmSalaryCalculatePlan.planPermission");
    }

    /**
     * Passes the requested function id unchanged to the parent's default call handling.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
