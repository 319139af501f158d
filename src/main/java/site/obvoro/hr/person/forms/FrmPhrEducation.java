/*
 * Runs the web form where staff record employees' education history. The default entry reads
 * search criteria from the request, calls the education search service, and shows the result as
 * stacked blocks on phones or as a configurable grid on other clients, with links to import and
 * export. append and modify build field forms, check required fields in the posted row and call
 * the append or modify service; delete calls the delete service and redirects. Status messages
 * pass between requests through per-user memory buffers: delete writes them, and execute and
 * modify show them once and then clear them. Excel import maps sheet columns to fields and sends
 * each row to the same append service.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.VuiGrid;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.excel.ExportExcelQueue;
import site.obvoro.common.core.excel.ImportExcelPage;
import site.obvoro.common.core.excel.ImportResult;
import site.obvoro.common.core.other.IimportExcel;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * Placed in the hr module under the daily-operations menu group, and gated by hr.base.manage, the
 * same permission code that execute later checks before offering export.
 */
@Webform(
        module = "hr",
        name = "员工教育经历登记",
        group = MenuGroupEnum.日常操作
)
@Description("维护员工教育经历信息，可进行查询、新增、修改、删除等操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmPhrEducation extends CustomForm implements IimportExcel {

    /**
     * Builds the list page in a fixed order: help text and footer, search form, service call, then
     * either phone blocks or the desktop grid, then toolbar links, and last the one-time message
     * left by delete.
     */
    @Override
    public IPage execute() throws Exception {
        var jspPage = new UICustomPage(this);
        // 增加按钮组件
        var footer = jspPage.getFooter();
        // The footer button links to the append entry of this same form.
        footer.addButton("增加", "FrmPhrEducation.append");
        // 工具条
        var toolBar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolBar);
        // These help lines tell users what the importer expects: date cells formatted like
        // 2019-03-07, and the prove flag given as true/false or 1/0.
        section.addLine("下载excel模板填写数据后导入");
        section.addLine("入校时间和离校时间需自定义单元格格式。如：2019-03-07");
        section.addLine("证明否格式：true or false 或者 1 or 0。");
        // The buffer is keyed by user code plus the bare class name, the same key delete uses for
        // its success message, so this page can pick that message up.
        try (MemoryBuffer buff = new MemoryBuffer(
                BufferType.getUserForm, getUserCode(), FrmPhrEducation.class.getSimpleName())) {
            var search = new VuiForm(jspPage.getContent());
            search.action("FrmPhrEducation");
            var dataIn = new DataRow();
            search.buffer(buff).dataRow(dataIn).strict(false);
            // On phones the staff-name filter starts hidden and uses the plain template id; on
            // other clients it switches to selectable display and the "_pc" template id, so the
            // two layouts keep separate template ids.
            var display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // 针对手机版进行单独的模版方案确定
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var formStyle = search.defaultStyle();
            // 查询条件
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle
                    .getString("查询条件", "SearchText_")
                    .placeholder("学校名称、地址、科系、专业")));

            // 人员姓名
            search.addBlock(formStyle.getCodeName("员工姓名", "Code_", DialogConfig.showstaffSupDialog()))
                    .display(display);
            search.loadConfig(this);

            // 执行查询后返回数据
            search.readAll(this.getRequest(), "submit");
            // The search service receives the search form's row, which holds what readAll just
            // took from the request, such as the keyword in SearchText_ and the staff code in
            // Code_.
            var svr = HrServices.SvrHrEducation.search.callLocal(this, search.dataRow());
            // On failure the page returns at once with the service message, so the list, the
            // toolbar import/export links and any buffered message are all skipped.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // Both renderings and the link callbacks below read this one result set.
            var dataOut = svr.dataOut();
            //区分web端和手机端的显示模版
            if (this.getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                var chunkStyle = chunk.defaultStyle();

                // Each record renders as a header row (icon, staff number, action link) followed
                // by rows for school name, address, name with dates, department with major and
                // prove flag, and remark.
                var block1 = new VuiBlock310101(chunk);
                // 图标
                block1.slot0(chunkStyle.getIt());
                // 工号
                block1.slot1(chunkStyle.getRowString2("员工工号", "Code_"));
                // 操作按钮
                block1.slot2(chunkStyle.getOpera(() -> {
                    // The callback reads UID_ from the current row of dataOut when it runs, so the
                    // link points at the record being rendered, e.g. UID_ 12 gives
                    // FrmPhrEducation.modify with UID=12.
                    var url = new UrlRecord();
                    url.setSite("FrmPhrEducation.modify");
                    url.putParam("UID", dataOut.getString("UID_"));
                    return url.getUrl();
                }));
                // 学校名称
                var block3 = new VuiBlock1101(chunk);
                block3.slot0(chunkStyle.getRowString2("学校名称", "SchoolName_"));
                // 学校地址
                var block4 = new VuiBlock1101(chunk);
                block4.slot0(chunkStyle.getRowString2("学校地址", "SchoolAddress_"));
                // 员工、入校、离校
                var block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString2("员工姓名", "Name_"));
                block2.slot1(chunkStyle.getString2("入校时间", "EnterDate_"));
                block2.slot2(chunkStyle.getString2("离校时间", "LeaveDate_"));
                // 科系、专业、证明否
                var block5 = new VuiBlock3201(chunk);
                block5.slot0(chunkStyle.getString2("科系", "Department_"));
                block5.slot1(chunkStyle.getString2("专业", "Major_"));
                block5.slot2(chunkStyle.getBoolean("证明否", "Prove_"));
                //备注
                var block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowString2("备注", "Remark_"));
            } else {
                // web端
                var grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                // 使用模版id
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                var style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                //员工工号
                grid.addBlock(style.getString("员工工号", "Code_", 4));
                //员工姓名
                grid.addBlock(style.getString("员工姓名", "Name_", 4));
                //入校时间
                grid.addBlock(style.getString("入校时间", "EnterDate_", 5));
                //离校时间
                grid.addBlock(style.getString("离校时间", "LeaveDate_", 5));
                //学校名称
                grid.addBlock(style.getString("学校名称", "SchoolName_", 4));
                //学校地址
                grid.addBlock(style.getString("学校地址", "SchoolAddress_", 4));
                //科系
                grid.addBlock(style.getString("科系", "Department_", 4));
                //专业
                grid.addBlock(style.getString("专业", "Major_", 4));
                //证明否
                grid.addBlock(style.getBoolean("证明否", "Prove_", 4));
                //备注
                grid.addBlock(style.getString("备注", "Remark_", 4));
                //操作
                grid.addBlock(style.getOpera(2))
                        .onCallback("url", () -> {
                            var url = new UrlRecord();
                            url.setSite("FrmPhrEducation.modify");
                            url.putParam("UID", dataOut.getString("UID_"));
                            return url.getUrl();
                        })
                        .display(0);
                // Every grid template gets the config icon under templateConfigImg before
                // loadConfig runs.
                grid.template().forEach(t -> t.toMap("templateConfigImg", ImageConfig.Icon_TemplateConfig()));
                grid.loadConfig(this);
            }
            // The import link is added for any user who reaches this point; the export link below
            // also requires the output right on hr.base.manage.
            var sheetUrl = new UISheetUrl(toolBar);
            sheetUrl.addUrl()
                    .setSite("FrmPhrEducation.importExcel")
                    .setName("从Excel导入");
            var ps = new PassportRecord(this, "hr.base.manage");
            if (ps.isOutput()) {
                var sheetExportUrl = new UISheetExportUrl(toolBar);
                // 导出
                sheetExportUrl.addUrl()
                        .setSite("FrmPhrEducation.export")
                        .setName("导出Excel")
                        .putParam("service", svr.id())
                        .putParam("exportKey", svr.getExportKey());
            }

            // Reads the message delete stored after a successful removal, shows it, then blanks it
            // so a refresh does not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Override
    public IPage export() throws WorkingException {
        // Export is handed to ExportExcelQueue, named by the class simple name and this export
        // route.
        return new ExportExcelQueue(this).export(FrmPhrEducation.class.getSimpleName(),
                "FrmPhrEducation.export");
    }

    /**
     * One route both shows the blank form and receives its post, because the form action points
     * back here. Checks run in order (staff code, both dates, school name and address), and the
     * first one that fails sets its message and stops before any service call.
     */
    public IPage append() {
        var jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加");
        var toolBar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolBar);
        section.addLine("新增员工教育经历数据");
        var form = jspPage.createForm();
        form.setAction("FrmPhrEducation.append");
        form.setId("append");
        // 增加按钮组件
        var footer = jspPage.getFooter();
        footer.addButton("增加",
                String.format("javascript:submitForm('%s','append')", form.getId()));

        // The staff code field is read-only, so it can only be filled through the staff picker
        // dialog.
        var fdCodeName = new CodeNameField(form, "员工姓名", "Code_");
        fdCodeName.setPlaceholder("请点击获取员工姓名");
        fdCodeName.setDialog(DialogConfig.showstaffSupDialog());
        fdCodeName.setReadonly(true);
        //入校时间
        new DateField(form, "入校时间", "EnterDate_");
        //离校时间
        new DateField(form, "离校时间", "LeaveDate_");
        //学校名称
        new StringField(form, "学校名称", "SchoolName_");
        //学校地址
        new StringField(form, "学校地址", "SchoolAddress_");
        //科系
        new StringField(form, "科系", "Department_");
        //专业
        new StringField(form, "专业", "Major_");
        //证明否
        new BooleanField(form, "证明否", "Prove_");
        //备注
        new StringField(form, "备注", "Remark_");
        // An empty submit result means nothing was posted, so the blank form is returned
        // unchanged.
        var submit = form.readAll();
        if (!Utils.isEmpty(submit)) {
            DataRow row = form.current();
            if (Utils.isEmpty(row.getString("Code_"))) {
                jspPage.setMessage("员工信息不能为空");
                return jspPage;
            }
            // Both dates are required: e.g. EnterDate_ "2019-03-07" with an empty LeaveDate_ stops
            // here with the date message.
            if (Utils.isEmpty(row.getString("EnterDate_")) || Utils.isEmpty(row.getString("LeaveDate_"))) {
                jspPage.setMessage("入校时间或离校时间不能为空");
                return jspPage;
            }

            if (Utils.isEmpty(row.getString("SchoolName_")) || Utils.isEmpty(row.getString("SchoolAddress_"))) {
                jspPage.setMessage("学校名称或学校地址不能为空");
                return jspPage;
            }
            // The service gets the whole current row, including optional fields such as
            // Department_, Major_, Prove_ and Remark_.
            var svr = HrServices.SvrHrEducation.append.callLocal(this, form.current());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            jspPage.setMessage("添加成功，您可以继续添加或返回！");
            // 重置 form 里的 dataset
            form.current().clear();
            return jspPage;
        }
        return jspPage;
    }

    /**
     * Loads one record by the UID held in the ".modify" buffer, shows it as the form's starting
     * values, and on a post overlays the submitted values and sends them to the modify service.
     */
    public IPage modify() {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle("修改");
        // 工具条
        var toolBar = jspPage.getToolBar();
        var section = new UISheetHelp(toolBar);
        section.addLine("对员工教育经历信息进行修改");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmPhrEducation.class.getSimpleName() + ".modify")) {
            // The form action set below carries no UID, so the save post finds the record only
            // through this buffer lookup, keyed by class name plus ".modify".
            var uid = jspPage.getValue(buff, "UID");
            // 读取提示信息
            String msg = jspPage.getValue(buff, "msg");
            // Shows a message left by a failed delete once, then blanks it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            // 删除按钮
            var url = new UISheetUrl(toolBar);
            // The delete link carries the UID read from the buffer, so delete acts on the record
            // shown here.
            url.addUrl()
                    .setSite("FrmPhrEducation.delete")
                    .setName("删除")
                    .putParam("UID", uid);
            // 表单
            var form = jspPage.createForm();
            form.setAction("FrmPhrEducation.modify");
            form.setId("modify");
            var footer = jspPage.getFooter();
            footer.addButton("保存",
                    String.format("javascript:submitForm('%s','modify')", form.getId()));
            // 查询数据
            var svr = HrServices.SvrHrEducation.download.callLocal(this, DataRow.of(
                    "UID_", uid
            ));
            // If the record cannot be loaded, the page returns before any field is built, with
            // only the service message.
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            // The loaded head row becomes the form record before the fields are created, so they
            // show the stored values; readAll then replaces them with any posted ones.
            form.setRecord(svr.dataOut().head());
            // Code_ and Name_ are read-only here, which is why the post checks below skip the
            // staff code.
            new StringField(form, "员工编号", "Code_").setReadonly(true);
            new StringField(form, "员工姓名", "Name_").setReadonly(true);
            //入校时间
            new DateField(form, "入校时间", "EnterDate_");
            //离校时间
            new DateField(form, "离校时间", "LeaveDate_");
            //学校名称
            new StringField(form, "学校名称", "SchoolName_");
            //学校地址
            new StringField(form, "学校地址", "SchoolAddress_");
            //科系
            new StringField(form, "科系", "Department_");
            //专业
            new StringField(form, "专业", "Major_");
            //证明否
            new BooleanField(form, "证明否", "Prove_");
            //备注
            new StringField(form, "备注", "Remark_");
            var submit = form.readAll();
            if (!Utils.isEmpty(submit)) {
                DataRow row = form.current();
                // Same date and school checks as append; a failure returns the form with the
                // message and the record is not saved.
                if (Utils.isEmpty(row.getString("EnterDate_")) || Utils.isEmpty(row.getString("LeaveDate_"))) {
                    jspPage.setMessage("入校时间或离校时间不能为空");
                    return jspPage;
                }
                if (Utils.isEmpty(row.getString("SchoolName_")) || Utils.isEmpty(row.getString("SchoolAddress_"))) {
                    jspPage.setMessage("学校名称或学校地址不能为空");
                    return jspPage;
                }
                // 调用修改服务
                var modifySvr = HrServices.SvrHrEducation.modify.callLocal(this, form.current());
                if (modifySvr.isFail()) {
                    return jspPage.setMessage(modifySvr.dataOut().message());
                }
                // On success the page stays on the same record rather than redirecting.
                jspPage.setMessage("修改成功！");
                return jspPage;
            }
            return jspPage;
        }
    }

    // 删除信息
    public IPage delete() {
        // Opens both message buffers: the list buffer for a success note and the ".modify" buffer
        // for a failure note, so each message lands on the page the user is sent to.
        try (MemoryBuffer buff = new MemoryBuffer(
                BufferType.getUserForm, getUserCode(), FrmPhrEducation.class.getSimpleName());
             MemoryBuffer modifyBuff = new MemoryBuffer(
                BufferType.getUserForm, getUserCode(), FrmPhrEducation.class.getSimpleName() + ".modify")) {
            // 获取页面选择的ID
            String uid = this.getRequest().getParameter("UID");
            // The UID comes from the request parameter, which the delete link on the modify page
            // fills in.
            var svr = HrServices.SvrHrEducation.delete.callLocal(this, DataRow.of("UID_", uid));
            if (svr.isFail()) {
                // 带到跳转页面消息提示
                modifyBuff.setValue("msg", svr.dataOut().message());
                // On a failed delete the user goes back to the edit page of the same UID. The
                // message goes into the ".modify" buffer, which that page reads.
                return new RedirectPage(this, "FrmPhrEducation.modify?UID=" + uid);
            }
            // After a successful delete the user goes back to the list, where execute shows and
            // clears this message.
            buff.setValue("msg", "删除成功！");
            return new RedirectPage(this, "FrmPhrEducation");
        }
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Routing of function ids is left wholly to the inherited callDefault.
        return super.callDefault(funcId);
    }

    @Override
    public IPage importExcel() throws Exception {
        // The import page is tied to this form's id, and its return path points back at the
        // importExcel entry.
        var page = new ImportExcelPage(this);
        // 表格名称
        page.setMenuCode(this.getId());
        // 返回请求路径（例如：导入成功的 表头的 自动 生成的返回按钮）
        page.setFuncCode("importExcel");
        // fileName导入文件中，数据与程序文件的对应关系
        page.addColumn("Code_", "员工编号");
        // The sheet has no name column: each row names the employee only by Code_ under the 员工编号
        // header, and the other columns map to the same fields append uses.
        page.addColumn("EnterDate_", "入校时间");
        page.addColumn("LeaveDate_", "离校时间");
        page.addColumn("SchoolName_", "学校名称");
        page.addColumn("SchoolAddress_", "学校地址");
        page.addColumn("Department_", "科系");
        page.addColumn("Major_", "专业");
        page.addColumn("Prove_", "证明否");
        page.addColumn("Remark_", "备注");
        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {

    }

    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        // Each imported row goes straight to the append service, so only that service's own checks
        // apply, not the required-field checks done in append.
        var svr = HrServices.SvrHrEducation.append.callLocal(handle, current);
        if (svr.isFail()) {
            // A failed row reports false with id 0 and the service message, which lets the import
            // go on and report each row's outcome.
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        var dataOut = svr.dataOut();
        // On success the new record's UID_ from the service output is returned; e.g. a row saved
        // as UID_ 57 gives ImportResult(true, 57, "导入成功！").
        return new ImportResult(true, dataOut.getInt("UID_"), "导入成功！");
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage resultMessage) throws Exception {

    }
}
