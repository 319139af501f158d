/*
 * Maintains monthly salary deduction and supplement records through a search list, add and edit
 * pages, approve and unapprove actions and an Excel import. The list (execute), the edit page
 * (modify) and updateFinal share one per-user MemoryBuffer keyed "FrmSalaryMonthDeduct": modify
 * and updateFinal write a "msg" there and redirect, and the page that loads next shows it once and
 * clears it. The add page keeps its own buffer so the last chosen item is remembered. All reads
 * and writes go through HrServices.SvrSalaryMonthDeduct. Each imported row is matched to a
 * deduction item by name, and a missing item is created before the row is added.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.UIForm;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.excel.ImportExcelPage;
import site.obvoro.common.core.excel.ImportResult;
import site.obvoro.common.core.other.IimportExcel;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;
import site.obvoro.common.ui.style.SsrFormStyleExtends;
import site.obvoro.hr.salary.entity.SalaryDeductEntity;
import site.obvoro.hr.salary.entity.SalaryMonthDeductEntity;

/**
 * Prototype scope makes the Spring container build a new form instance each time one is requested,
 * so no instance is shared between lookups.
 */
@LastModified(name = "张三", date = "2023-09-11")
@Webform(module = "McSalary", name = "每月扣补明细维护", group = MenuGroupEnum.日常操作)
@Description("维护每月扣补明细信息，可进行查询、新增、修改、删除、审核、反审核等操作")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalaryMonthDeduct extends CustomForm implements IimportExcel {

    /**
     * Builds the list page: a search form whose criteria row goes to the search service, then the
     * results, shown as chunks on a phone and as a grid otherwise, plus any message left by an
     * earlier action.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("已审核的记录不可再修改！");
        section.addLine("Excel导入中扣税否请填写数字：0-不扣税，1-扣税");

        UISheetUrl urlSection = new UISheetUrl(toolBar);
        urlSection.addUrl().setName("从Excel导入").setSite("FrmSalaryMonthDeduct.importExcel");

        // This key is also used by modify and updateFinal, so the "msg" they store is read by this
        // page at the end of the method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryMonthDeduct")) {
            jspPage.addScriptCode(html -> {
                html.print("clearNearHidden();");
                html.print("trCheck();");
            });

            // The buffer and the criteria row both start from the configured salary work month.
            // The YM_ block is read-only and hidden, so the list is always tied to that month.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", dateYM);
            // Used_ starts at 1 (使用中), so the first view lists only in-use entries until the user
            // picks another status.
            dataRow.setValue("Used_", 1);

            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryMonthDeduct.class.getSimpleName());

            // On a phone the optional criteria use 默认隐藏 and the phone template. Otherwise they use
            // 选择显示 and the "_pc" template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style
                            .getCodeName("员工工号", "StaffCode_", DialogConfig.showstaffSupDialog())
                            .placeholder("请点击获取员工").readonly(true)));
            search.addBlock(style.getString("薪资年月", "YM_").readonly(true)).display(0);
            search.addBlock(style.getCodeName("部门代码", "DeptCode_",
                            "showDepartmentDialog").placeholder("请点击获取部门").readonly(true))
                    .display(display);
            // The codes are not listed in numeric order. The grid below decodes ContractType_ by
            // index, and its list matches these codes: 3 is the fourth entry, 劳务派遣合同.
            search.addBlock(style.getString("合同类型", "ContractType_")
                    .toMap("", "全部")
                    .toMap("0", "劳动合同")
                    .toMap("1", "劳务合同")
                    .toMap("3", "劳务派遣合同")
                    .toMap("2", "其他")
            ).display(display);

            search.addBlock(style
                            .getCodeName("扣补项目", "Code_",
                                    "showSalaryDeductDialog")
                            .placeholder("请点击获取扣补项目").readonly(true))
                    .display(display);
            search.addBlock(style.getString("使用状态", "Used_")
                    .toMap("", "全部")
                    .toMap("0", "未使用")
                    .toMap("1", "使用中")
                    .toMap("2", "已停用")
            ).display(display);

            search.addBlock(style.getString("审核否", "Final_")
                    .toMap("", "全部")
                    .toMap("1", "已审核")
                    .toMap("0", "未审核")).display(display);

            search.loadConfig(this);
            search.strict(false);

            // Reads the submitted criteria from the request into dataRow, which is the same row
            // passed to the search service below.
            search.readAll(getRequest(), "submit");

            UIForm resultForm = new UIForm(jspPage.getContent());
            resultForm.setId("form2");

            UIFooter footer = jspPage.getFooter();
            // The check-all box targets the same checkbox name that updateFinal reads to collect
            // the selected UIDs.
            footer.setCheckAllTargetId("checkBoxName");
            footer.addButton("增加", "FrmSalaryMonthDeduct.append");
            // updateFinal takes the opera parameter as the final code, so '1' approves the checked
            // rows and '0' unapproves them.
            footer.addButton("审核", "javascript:submitForm('form2','1','FrmSalaryMonthDeduct.updateFinal')");
            footer.addButton("反审核", "javascript:submitForm('form2','0','FrmSalaryMonthDeduct.updateFinal')");

            // If the search fails, the page returns with only the error. A pending "msg" in the
            // buffer is then neither shown nor cleared.
            var svr = HrServices.SvrSalaryMonthDeduct.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(resultForm);
                chunk.dataSet(dataOut);
                var chunkStyle = chunk.defaultStyle();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                var chunkStyleCommon = new SsrChunkStyleCommon();
                // Each row's checkbox carries its UID_, which is what updateFinal receives under
                // checkBoxName.
                block1.slot0(chunkStyle.getCheckboxIt("checkBoxName", () -> dataOut.getString("UID_")));
                block1.slot1(chunkStyle.getString2("员工姓名", "StaffName_").hideTitle(true));
                // The edit link passes the row's UID_ as the uid parameter to modify.
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSalaryMonthDeduct.modify");
                    url.putParam("uid", dataOut.getString("UID_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString2("薪资年月", "YM_"));
                block2.slot1(chunkStyle.getString2("部门名称", "DeptName_"));
                block2.slot2(chunkStyle.getString2("补扣名称", "Name_"));

                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyleCommon.getCustomString("金额", "Amount_", () -> String.valueOf(dataOut.getDouble("Amount_", -2))));
                block3.slot1(chunkStyle.getBoolean("审核否", "Final_"));
                block3.slot2(chunkStyle.getBoolean("扣税否", "IsDeductTax_"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(chunkStyle.getRowString2("管理编号", "ManageNo_"));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString2("备注", "Remark_"));

            } else {
                VuiGrid grid = new VuiGrid(resultForm);
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                var gridStyle = grid.defaultStyle();
                // The grid checkbox posts the row's UID_ under the same name as the phone
                // checkbox, so updateFinal works for both layouts.
                grid.addBlock(gridStyle.getBoolean("选择", "checkBoxName", 2).readonly(false).value(() -> dataOut.getString("UID_")));
                grid.addBlock(gridStyle.getIt());
                grid.addBlock(gridStyle.getString("薪资年月", "YM_", 4));
                grid.addBlock(gridStyle.getString("员工姓名", "StaffName_", 4));
                grid.addBlock(gridStyle.getString("部门名称", "DeptName_", 4));
                // The display maps the stored number to a list position. For example, 2 shows 其他
                // and 3 shows 劳务派遣合同, matching the search options above.
                grid.addBlock(gridStyle.getNumber("合同类型", "ContractType_", 4).toList(List.of("劳动合同", "劳务合同", "其他", "劳务派遣合同")));
                grid.addBlock(gridStyle.getString("补扣名称", "Name_", 4));
                grid.addBlock(gridStyle.getString("金额", "Amount_", 2));
                grid.addBlock(gridStyle.getBoolean("审核否", "Final_", 3));
                grid.addBlock(gridStyle.getBoolean("扣税否", "IsDeductTax_", 3));
                // Used_ values 0, 1 and 2 map by position to 未使用, 使用中 and 已停用, the same codes used
                // in the search and edit forms.
                grid.addBlock(gridStyle.getNumber("使用状态", "Used_", 3).toList(List.of("未使用", "使用中", "已停用")));
                grid.addBlock(gridStyle.getString("管理编号", "ManageNo_", 4));
                grid.addBlock(gridStyle.getString("备注", "Remark_", 8));
                // Builds the same modify link per row as the phone layout, using the current row's
                // UID_.
                grid.addBlock(gridStyle.getOpera(2))
                        .onCallback("url", () -> {
                            UrlRecord url = new UrlRecord();
                            url.setSite("FrmSalaryMonthDeduct.modify");
                            url.putParam("uid", dataOut.getString("UID_"));
                            return url.getUrl();
                        })
                        .display(0);
                grid.loadConfig(this);
            }

            // Shows the message left by modify or updateFinal once, then blanks it so a reload
            // does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Shows the add form and, when it is posted back with opera=append, validates it and sends the
     * current row to the append service. The page stays on the form and shows the result.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加");

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("标有红色星号的为必填项。");

        // This buffer uses a separate key from the list page, so its remembered code and name do
        // not mix with the shared "msg" and "uid" values. It is closed in the finally block.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryMonthDeduct.append");
        try {
            UIFormVertical form = jspPage.createForm();

            var fdYM = new StringField(form, "薪资年月", "YM_");
            fdYM.setShowStar(true).setReadonly(true); // 禁止手动编辑
            // The year-month is always the configured work month, and the field is read-only.
            form.current().setValue(fdYM.getField(), SalaryWorkYM.value(this));

            // Fills the item from the last submit, so repeated entries for one item need no new
            // selection.
            String curCode = jspPage.getValue(buff, "code");
            String curName = jspPage.getValue(buff, "name");
            CodeNameField fdCode = new CodeNameField(form, "扣补项目", "Code_");
            fdCode.setDialog("showSalaryDeductDialog");
            fdCode.setReadonly(true);
            fdCode.setPlaceholder("请选择扣补项目");
            fdCode.setShowStar(true);
            form.current().setValue(fdCode.getField(), curCode);
            form.current().setValue(fdCode.getNameField(), curName);

            CodeNameField fdStaffCode = new CodeNameField(form, "员工姓名", "StaffCode_");
            fdStaffCode.setReadonly(true);
            fdStaffCode.setPlaceholder("请选择员工");
            fdStaffCode.setDialog(DialogConfig.showstaffSupDialog());
            fdStaffCode.setShowStar(true);

            var fdAmount = new StringField(form, "金额", "Amount_");
            fdAmount.setPlaceholder("不允许为空");
            fdAmount.setShowStar(true);

            new StringField(form, "管理编号", "ManageNo_");

            new StringField(form, "备注", "Remark_");

            new BooleanField(form, "扣税否", "IsDeductTax_", 3);

            // Overwrites the field values in form.current() with the request values. The reads
            // below therefore see what was submitted.
            form.readAll();

            String ym = fdYM.getString();
            String staffCode = fdStaffCode.getString();
            String amount = fdAmount.getString();
            String code = fdCode.getString();
            // getNameField returns the column name of the item's name, and its value is then read
            // from the current row.
            String nameField = fdCode.getNameField();
            String name = form.current().getString(nameField);

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

            // Without opera=append the request only displays the form, so a first visit never
            // triggers validation or saving.
            String opera = getRequest().getParameter("opera");
            if (!Utils.isEmpty(opera) && "append".equals(opera)) {
                // The chosen item is stored before validation, so a rejected submit still
                // pre-fills the item on the next visit.
                buff.setValue("ym", ym);
                buff.setValue("code", code);
                buff.setValue("name", name);

                // The year-month must be exactly six characters. A value with a separator, such as
                // seven characters, is rejected here before any service call.
                if (Utils.isEmpty(ym) || ym.length() != 6) {
                    jspPage.setMessage("请正确填写薪资年月！");
                    return jspPage;
                }

                if (Utils.isEmpty(staffCode)) {
                    jspPage.setMessage("员工编号不允许为空！");
                    return jspPage;
                }

                if (Utils.isEmpty(code)) {
                    jspPage.setMessage("扣补代码不允许为空！");
                    return jspPage;
                }

                // Amount is only checked to be non-empty, not whether it is numeric.
                if (Utils.isEmpty(amount)) {
                    jspPage.setMessage("金额不允许为空！");
                    return jspPage;
                }

                // The whole current row is sent, including the optional ManageNo_, Remark_ and
                // IsDeductTax_ fields.
                var svr = HrServices.SvrSalaryMonthDeduct.append.callLocal(this, form.current());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                jspPage.setMessage("新增成功！");
            }
            return jspPage;
        } finally {
            buff.close();
        }
    }

    /**
     * Loads one record by uid and shows it for editing, or read-only when it is approved. A posted
     * save with opera=modify is validated and saved, then redirected back here.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryMonthDeduct")) {
            // uid is resolved through the shared buffer. This lets updateFinal redirect here
            // without a uid parameter and still reopen the same record.
            String uid = jspPage.getValue(buff, "uid");
            if (Utils.isEmpty(uid)) {
                jspPage.setMessage("主键不允许为空，请重新进入此页面！");
                return jspPage;
            }

            // If the record cannot be loaded, only the error is shown and no form is built.
            var svr = HrServices.SvrSalaryMonthDeduct.download.callLocal(this, DataRow.of("UID_", uid));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(String.format("更新人员 %s %s", svr.dataOut().getString("UpdateUser_"), svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format("建档人员 %s %s", svr.dataOut().getString("AppUser_"), svr.dataOut().getString("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            // Binding the downloaded row makes every field below start with its stored value.
            form.setRecord(svr.dataOut().current());
            boolean finalCode = svr.dataOut().getBoolean("Final_");
            int used = svr.dataOut().getInt("Used_");
            var fdYM = new StringField(form, "薪资年月", "YM_");
            fdYM.setPlaceholder("请选择薪资年月");
            var fdCode = new CodeNameField(form, "扣补项目", "Code_");
            fdCode.setPlaceholder("请选择扣补项目");
            fdCode.setReadonly(true);
            var fdStaffCode = new CodeNameField(form, "员工姓名", "StaffCode_");
            fdStaffCode.setPlaceholder("请选择员工");
            fdStaffCode.setReadonly(true);
            var fdUsed = new OptionField(form, "使用状态", "Used_");
            fdUsed.put("0", "未使用");
            fdUsed.put("1", "使用中");
            fdUsed.put("2", "已停用");
            var fdAmount = new StringField(form, "金额", "Amount_");
            var fdManageNo = new StringField(form, "管理编号", "ManageNo_");
            var fdRemark = new StringField(form, "备注", "Remark_");
            var fdIsDeductTax = new BooleanField(form, "扣税否", "IsDeductTax_");

            UIFooter footer = jspPage.getFooter();

            // An approved record offers only 反审核, and its year-month, tax flag, amount, remark and
            // management number become read-only. Item and staff are already read-only.
            if (finalCode) {
                footer.addButton("反审核", String.format("FrmSalaryMonthDeduct.updateFinal?uid=%s&finalCode=0", uid));
                fdYM.setReadonly(finalCode);
                fdIsDeductTax.setReadonly(finalCode);
                fdAmount.setReadonly(finalCode);
                fdRemark.setReadonly(finalCode);
                fdManageNo.setReadonly(finalCode);
            } else {
                footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
                // Approval is offered only for records whose Used_ is 1. Unused or stopped entries
                // can be saved but not approved from here.
                if (used == 1) {
                    footer.addButton("审核", String.format("FrmSalaryMonthDeduct.updateFinal?uid=%s&finalCode=1", uid));
                }
                // The pickers are attached only while unapproved. They are the only way to change
                // the read-only item and staff fields.
                fdYM.setDialog(DialogConfig.showYMDialog());
                fdStaffCode.setDialog(DialogConfig.showstaffSupDialog());
                fdCode.setDialog("showSalaryDeductDialog");
            }

            // readAll runs after the read-only flags are set and overlays the request values on
            // the loaded record.
            form.readAll();

            String ym = fdYM.getString();
            String staffCode = fdStaffCode.getString();
            String code = fdCode.getString();
            String amount = fdAmount.getString();
            String opera = getRequest().getParameter("opera");

            // The checks match those in append, so a record cannot be saved with a blank or
            // malformed year-month, staff, item or amount.
            if (!Utils.isEmpty(opera) && "modify".equals(opera)) {
                if (Utils.isEmpty(ym) || ym.length() != 6) {
                    jspPage.setMessage("请正确填写薪资年月！");
                    return jspPage;
                }

                if (Utils.isEmpty(staffCode)) {
                    jspPage.setMessage("员工编号不允许为空！");
                    return jspPage;
                }

                if (Utils.isEmpty(code)) {
                    jspPage.setMessage("扣补代码不允许为空！");
                    return jspPage;
                }

                if (Utils.isEmpty(amount)) {
                    jspPage.setMessage("金额不允许为空！");
                    return jspPage;
                }

                // On success the message goes into the buffer and the browser is redirected with
                // the uid. Reloading the result page then re-reads the record instead of
                // resubmitting it.
                var svr1 = HrServices.SvrSalaryMonthDeduct.modify.callLocal(this, form.current());
                if (!svr1.isFail()) {
                    buff.setValue("msg", "修改成功！");
                    return new RedirectPage(this, "FrmSalaryMonthDeduct.modify").put("uid", uid);
                } else {
                    // On failure the page stays as it is, with the submitted values and the
                    // service message.
                    jspPage.setMessage(svr1.dataOut().message());
                }
            }

            // Shows the "修改成功！" left before the redirect, or a message from updateFinal, once,
            // then clears it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            return jspPage;
        }
    }

    /**
     * Approves or unapproves in two modes. From the list, there is no uid: the checked UIDs are
     * used and the code comes from opera. From the edit page, a single uid is used and the code
     * comes from finalCode.
     */
    public IPage updateFinal() {
        String[] checkBox = getRequest().getParameterValues("checkBoxName");
        String finalCode = getRequest().getParameter("opera");
        String uid = getRequest().getParameter("uid");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryMonthDeduct")) {
            DataSet dataIn = new DataSet();
            if (Utils.isEmpty(uid)) {
                // With nothing checked, the service is not called. The message is stored and the
                // user is sent back to the list.
                if (checkBox == null || checkBox.length == 0) {
                    buff.setValue("msg", "您未勾选任何内容，无法执行此操作！");
                    return new RedirectPage(this, "FrmSalaryMonthDeduct");
                }
                // Each checked UID becomes one row of dataIn. Duplicates are not merged.
                for (String checkedUid : checkBox) {
                    dataIn.append();
                    dataIn.setValue("UID_", checkedUid);
                }
            } else {
                // The links on the edit page pass finalCode, which replaces the opera value read
                // above.
                finalCode = getRequest().getParameter("finalCode");
                dataIn.append();
                dataIn.setValue("UID_", uid);
            }
            // A single FinalCode_ in the head applies to every row in dataIn.
            dataIn.head().setValue("FinalCode_", finalCode);
            var svr = HrServices.SvrSalaryMonthDeduct.updateFinal.callLocal(this, dataIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                // Any code other than "1" is reported as 反审核成功, for example "0" from the unapprove
                // link.
                buff.setValue("msg", "1".equals(finalCode) ? "审核成功！" : "反审核成功！");
            }

        }

        // The buffer is closed before the redirect is built. The single-record mode returns to
        // modify without a uid parameter and relies on modify reading uid through the shared
        // buffer.
        if (Utils.isEmpty(uid)) {
            return new RedirectPage(this, "FrmSalaryMonthDeduct");
        } else {
            return new RedirectPage(this, "FrmSalaryMonthDeduct.modify");
        }
    }

    /**
     * Passes every function call to callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Configures the import page: each column pairs a field with its spreadsheet header, and
     * clearImportData is registered as the service that clears import data.
     */
    @Override
    public IPage importExcel() throws Exception {
        // Excel导入执行
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        page.setClearImportDataSign(HrServices.SvrSalaryMonthDeduct.clearImportData);
        page.addColumn("YM_", "薪资年月");
        page.addColumn("Name_", "扣补项目");
        page.addColumn("StaffCode_", "员工代码");
        page.addColumn("Amount_", "金额");
        page.addColumn("ManageNo_", "管理编号");
        page.addColumn("Remark_", "备注");
        // Per the help text on the list page, this column expects 0 for no tax deduction and 1 for
        // tax deduction.
        page.addColumn("IsDeductTax_", "扣税否");

        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    /**
     * Imports one spreadsheet row. It finds the deduction item by exact name, creating one if none
     * matches, writes the code and source into the row, then appends it and returns the new UID_.
     */
    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        // 按扣补项目名称查找代码，不存在时自动新增扣补项目
        String name = current.getString("Name_");
        String code = "";
        // The match is an exact equality on Name_, so a name that differs only in spacing creates
        // a separate item.
        EntityOne<SalaryDeductEntity> entity = EntityOne.open(handle, SalaryDeductEntity.class, where -> where.eq("Name_", name));
        if (entity.isEmpty()) {
            // The new item is created first and is not removed if the monthly row below fails
            // afterwards. A later import with the same name will then find it.
            var svr1 = HrServices.SvrSalaryDeduct.append.callLocal(handle, DataRow.of("Name_", name,
                    "Remark_", " 该扣补项目导入时不存在，系统自动生成。"));
            // If the item cannot be created, the row fails with UID 0 and the service message, and
            // nothing is appended.
            if (svr1.isFail()) {
                return new ImportResult(false, 0, svr1.dataOut().message());
            }
            // The new item's code comes from the append service output.
            code = svr1.dataOut().getString("Code_");
        } else {
            code = entity.get().getCode_();
        }

        // Any Code_ already in the row is overwritten by the code resolved from the name.
        current.setValue("Code_", code);
        // Every imported row is tagged with Source_ Excel导入, which entries made through append never
        // set.
        current.setValue("Source_", SalaryMonthDeductEntity.DataSourcesEnum.Excel导入.ordinal());

        // The row is appended with the same service used by the add page. A failure returns false
        // with UID 0 and the service message.
        var svr = HrServices.SvrSalaryMonthDeduct.append.callLocal(handle, current);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        DataSet dataOut = svr.dataOut();

        // On success the result carries the new record's UID_ read as an int.
        return new ImportResult(true, dataOut.getInt("UID_"), "导入成功！");
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage result) throws Exception {
    }

}
