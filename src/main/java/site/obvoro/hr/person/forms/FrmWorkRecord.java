/*
 * Web pages for listing, adding, editing and deleting employee work-history records, each backed
 * by a call to HrServices.SvrWorkRecord. execute builds a search form with a staff picker and a
 * date range, calls search, and shows the rows as stacked blocks on phones or as a grid elsewhere.
 * append and modify draw the same eight fields and call the service only when the request's opera
 * parameter names them. All four pages open a per-user MemoryBuffer under the key FrmWorkRecord,
 * so a msg that delete stores there is shown by the next page that reads it.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UISearchPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * Prototype scope makes the container hand out a new instance on each lookup, so per-request
 * fields of the base form are not shared; opening any page needs the hr.base.manage permission.
 */
@Webform(module = "hr", name = "员工工作履历登记", group = MenuGroupEnum.日常操作)
@Description("维护员工工作履历信息，可进行查询、新增、修改、删除操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmWorkRecord extends CustomForm {

    /**
     * Builds the list page: search form, then one SvrWorkRecord.search call with the form's row,
     * then a phone or desktop rendering of the same result set, and finally any pending msg.
     */
    @Override
    public IPage execute() throws ServiceExecuteException {
        UISearchPage jspPage = new UISearchPage(this);
        // 操作提示
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("员工工作履历登记");
        // 底栏
        UIFooter footer = jspPage.getFooter();
        // The footer link leads to the append page of this form.
        footer.addButton("增加", "FrmWorkRecord.append");

        // The buffer key is the simple class name, the same key append, modify and delete open,
        // which is how a msg written by one page reaches another.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmWorkRecord.class.getSimpleName())) {

            VuiForm search = new VuiForm(jspPage.getContent());
            search.action(FrmWorkRecord.class.getSimpleName());

            // 页面默认赋值
            DataRow dataIn = new DataRow();
            // The default range has no start and ends with the current month, so every earlier
            // record is listed.
            dataIn.setValue("DateFrom", "");
            dataIn.setValue("DateTo", new FastDate().toMonthEof().getDate());

            search.buffer(buff).dataRow(dataIn).strict(false);
            // 增加默认模板
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // On a non-phone client the second call replaces the first, so the template becomes
            // FrmWorkRecord_execute_search_pc instead of FrmWorkRecord_execute_search.
            if (!isPhone())
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");

            SsrFormStyleDefault formStyle = search.defaultStyle();

            // The staff field is read-only, so its Code_ value can only be filled through the
            // staff dialog.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle
                    .getCodeName("员工查询", "Code_", new String[] { DialogConfig.showstaffSupDialog() }).readonly(true)
                    .placeholder("请点击选择员工")));
            // 入职日期范围
            search.addBlock(formStyle.getDateRange("入职起止", "DateFrom", "DateTo")
                    .patten("\\d{4}-\\d{2}-\\d{2}").placeholder("yyyy-MM-dd"))
                    .display(ViewDisplay.强制显示.ordinal());

            search.loadConfig(this);
            // Request values are applied after the defaults and the saved config, so a submitted
            // date range overrides the current-month default.
            search.readAll(this.getRequest(), "submit");

            // 构建服务参数和调用服务
            ServiceSign svr = HrServices.SvrWorkRecord.search.callLocal(this, search.dataRow());
            // On failure only the service message is shown and no list is built.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();

                // Phone layout: one chunk per row, made of a name line, a line of entry date,
                // leave date and title, then the unit name and the remark each on a line of its
                // own.
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                // 显示姓名
                block1.slot1(style.getString2("", "PName").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmWorkRecord.modify");
                    url.putParam("uid", dataOut.getString("UID_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                // 入职日期
                block2.slot0(style.getString2("入职日期", "InDate_"));
                // 离职日期
                block2.slot1(style.getString2("离职日期", "LeaveDate_"));
                // 职称
                block2.slot2(style.getString2("职称", "TechName_"));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                // 单位名称
                block3.slot0(style.getRowString2("单位名称", "Name_"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                // 备注
                block4.slot0(style.getRowString2("备注", "Remark_"));

            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                // 姓名
                StringField col1 = new StringField(grid, "姓名", "PName", 4);
                col1.setShortName("");
                col1.createUrl((record, url) -> {
                            url.setSite("FrmStaffMan.modify");
                            url.putParam("code", record.getString("Code_"));
                        }
                );

                // 入职日期
                DateField col2 = new DateField(grid, "入职日期", "InDate_");
                col2.setAlign("center").setShortName("入职");

                // 离职日期
                DateField col3 = new DateField(grid, "离职日期", "LeaveDate_");
                col3.setAlign("center").setShortName("离职");

                // 单位名称
                new StringField(grid, "单位名称", "Name_", 6);

                // 职称
                new StringField(grid, "职称", "TechName_", 6);

                // 操作
                OperaField opera = new OperaField(grid);
                opera.setShortName("");
                // Each row's operation link opens modify with that row's UID_, the key modify
                // reloads the record by.
                opera.createUrl((record, html) -> {
                    html.setSite("FrmWorkRecord.modify");
                    html.putParam("uid", record.getString("UID_"));
                });

                AbstractGridLine line1 = grid.getLine(1);
                // 备注
                new StringField(line1, "", "_blank").setReadonly(true);
                new StringField(line1, "备注", "Remark_").setReadonly(true);
                // The remark cell spans all master-line columns but one; the master line has seven
                // fields (index, name, two dates, unit, title, operation), so the _blank cell sits
                // under the index column and the remark spans the other 6.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // The remark line is hidden for any row whose Remark_ is empty, so rows without
                // remarks take one line.
                grid.setBeforeOutput(line -> {
                    line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_")));
                });
            }
            // 读取提示信息
            String msg = jspPage.getValue(buff, "msg");
            // The message is shown once and then reset to an empty string, so a reload does not
            // show it again.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 增加员工工作履历
     *
     * @return IPage
     */
    public IPage append() {
        // Shows a blank entry form and, when it is posted back with opera=append, sends the filled
        // row to SvrWorkRecord.append.
        UICustomPage jspPage = new UICustomPage(this);
        // 页头
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加员工工作履历");

        // 操作提示
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("增加员工工作履历，请依实际情况填写");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmWorkRecord.class.getSimpleName())) {

            // 创建表单
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmWorkRecord.append");
            form.setId("append");

            // 底栏
            UIFooter footer = jspPage.getFooter();
            // The Save link submits the form whose id was just set to append, passing append as
            // its second argument, the value the opera check below looks for.
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));
            // 员工代码
            AbstractField col1 = new StringField(form, "员工代码", "Code_");
            col1.setDialog(DialogConfig.showstaffSupDialog())
                    .setPlaceholder("请点击获取员工代码").setReadonly(true);
            // 入职日期
            DateField col2 = new DateField(form, "入职日期", "InDate_");
            col2.setPlaceholder("yyyy-MM-dd");
            col2.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // 离职日期
            DateField col3 = new DateField(form, "离职日期", "LeaveDate_");
            col3.setPlaceholder("yyyy-MM-dd");
            col3.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // 单位名称
            StringField fdName = new StringField(form, "单位名称", "Name_");
            // Unit name, address, title and pay are marked required with a star; the dates and the
            // remark are optional.
            fdName.setRequired(true).setShowStar(true);
            // 单位地址
            StringField fdAddress = new StringField(form, "单位地址", "Address_");
            fdAddress.setRequired(true).setShowStar(true);
            // 职称
            StringField fdTechName = new StringField(form, "职称", "TechName_");
            fdTechName.setRequired(true).setShowStar(true);
            // 工资待遇
            StringField fdPay = new StringField(form, "工资待遇", "Pay_");
            fdPay.setRequired(true).setShowStar(true);
            // 备注
            new TextAreaField(form, "备注", "Remark_");

            // Fills the form's current row from the request, so after a failed save the user's
            // input is drawn again.
            form.readAll();

            String submit = this.getRequest().getParameter("opera");
            // A first visit carries no opera value and only shows the empty form.
            if (submit != null && "append".equals(submit)) {
                DataRow headIn = form.current();
                // 构建服务参数和调用服务
                ServiceSign svr = HrServices.SvrWorkRecord.append.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                } else {
                    // After a successful save the row is cleared so the next record starts from
                    // empty fields.
                    form.current().clear();
                    jspPage.setMessage("添加成功，您可以继续添加或返回！");
                }
            }
        }
        return jspPage;
    }

    /**
     * 修改员工工作履历
     *
     * @return IPage
     */
    public IPage modify() {
        // Loads one record by the uid held through the buffer, shows who created and last updated
        // it, and on a post with opera=modify sends the edited values to SvrWorkRecord.modify.
        UICustomPage jspPage = new UICustomPage(this);
        // 页头
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        // 操作提示
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("修改员工工作履历，请依实际情况填写！");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmWorkRecord.class.getSimpleName())) {

            // uid is looked up with the same buffer-backed getValue that list pages use for msg,
            // and is reused for the load, the save and the delete link.
            String uid = jspPage.getValue(buff, "uid");

            // 构建服务参数和调用服务
            DataRow headIn1 = new DataRow();
            headIn1.setValue("UID_", uid);
            // The search service is called with only UID_, and the form is drawn from the current
            // row of what it returns.
            ServiceSign svr1 = HrServices.SvrWorkRecord.search.callLocal(this, headIn1);
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr1.dataOut();

            // The %s placeholders take the user code for the link target and the user name for its
            // text.
            section1.addLine("建档人员：<a href=\"UserInfo?code=%s\">%s</a>", dataOut.getString("AppUser_"),
                    dataOut.getString("AppName"));
            section1.addLine("建档时间：" + dataOut.getString("AppDate_"));
            section1.addLine("更新人员：<a href=\"UserInfo?code=%s\">%s</a>", dataOut.getString("UpdateUser_"),
                    dataOut.getString("UpdateName"));
            section1.addLine("更新时间：" + dataOut.getString("UpdateDate_"));

            // 创建表单
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmWorkRecord.modify");
            // The form is bound to the loaded row before readAll, so posted values overwrite the
            // stored ones and unposted fields keep them.
            form.setRecord(dataOut.current());

            // 底栏
            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
            // The delete link passes uid in the query string, which delete reads straight from the
            // request.
            footer.addButton("删除", "FrmWorkRecord.delete?uid=" + uid);

            // 员工代码
            AbstractField col1 = new StringField(form, "员工代码", "Code_");
            col1.setDialog(DialogConfig.showstaffSupDialog())
                    .setPlaceholder("请点击获取员工代码").setReadonly(true);
            // 入职日期
            DateField col2 = new DateField(form, "入职日期", "InDate_");
            col2.setPlaceholder("yyyy-MM-dd");
            col2.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // 离职日期
            DateField col3 = new DateField(form, "离职日期", "LeaveDate_");
            col3.setPlaceholder("yyyy-MM-dd");
            col3.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // 单位名称
            StringField fdName = new StringField(form, "单位名称", "Name_");
            fdName.setRequired(true).setShowStar(true);
            // 单位地址
            StringField fdAddress = new StringField(form, "单位地址", "Address_");
            fdAddress.setRequired(true).setShowStar(true);
            // 职称
            StringField fdTechName = new StringField(form, "职称", "TechName_");
            fdTechName.setRequired(true).setShowStar(true);
            // 工资待遇
            StringField fdPay = new StringField(form, "工资待遇", "Pay_");
            fdPay.setRequired(true).setShowStar(true);
            // 备注
            new TextAreaField(form, "备注", "Remark_");

            form.readAll();

            String submit = this.getRequest().getParameter("opera");
            if (submit != null && "modify".equals(submit)) {
                // The edited values go into a fresh row with UID_ set from the loaded uid, so the
                // service updates the record this page loaded and the form's row is left as it
                // was.
                DataRow headIn = new DataRow();
                headIn.copyValues(form.current());
                headIn.setValue("UID_", uid);
                // 构建服务参数和调用服务
                ServiceSign svr = HrServices.SvrWorkRecord.modify.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                } else {
                    jspPage.setMessage("修改成功！");
                }
            }
            // 读取提示信息
            String msg = jspPage.getValue(buff, "msg");
            // Any message left in the buffer is shown once and then cleared.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 删除员工工作履历
     *
     * @return IPage
     */
    public IPage delete() {
        // Both messages go to the list page's buffer, which execute and modify read and clear.
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmWorkRecord.class.getSimpleName());
             MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                     FrmWorkRecord.class.getSimpleName() + ".modify")) {
            // uid comes only from the request parameter that the modify page's delete link
            // supplies.
            String uid = this.getRequest().getParameter("uid");

            // 构建服务参数和调用服务
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrWorkRecord.delete.callLocal(this, headIn);
            // On failure the user is sent back to modify for the same uid, with the service
            // message stored under msg.
            if (svr.isFail()) {
                buff1.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format(FrmWorkRecord.class.getSimpleName() + ".modify?uid=%s", uid));
            }
            // On success the user goes back to the list, which shows the stored message once.
            buff1.setValue("msg", "删除成功");
            return new RedirectPage(this, FrmWorkRecord.class.getSimpleName());
        }
    }

    /**
     * Function codes are dispatched through the base form's default handling.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
