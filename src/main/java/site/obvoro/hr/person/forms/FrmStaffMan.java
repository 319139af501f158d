/*
 * Serves the staff-record pages: a filtered list, an add form, an edit form, delete, batch change
 * of department and position, image gathering, and Excel import and export. Each page builds its
 * UI and then calls the HrServices staff, position and salary-plan services locally. On a failed
 * service call the page shows that service's message and stops. State that must outlive a redirect
 * lives in a MemoryBuffer keyed by the user code and the class name, with ".modify" added for the
 * edit page. It holds one-shot "msg" text and the staff codes picked for a batch edit. A batch
 * edit needs two requests: one from the list's checkboxes that stores the codes, then a later
 * "save" submit that reads them back.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileUploadException;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.excel.ExportExcelQueue;
import site.obvoro.common.core.excel.ImportExcelPage;
import site.obvoro.common.core.excel.ImportResult;
import site.obvoro.common.core.other.CusMenus;
import site.obvoro.common.core.other.IimportExcel;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.pdm.bo.ImageGather;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * Registered as a web form in the hr module, guarded by the hr.base.manage permission. It is a
 * Spring prototype-scoped component, so every lookup of the bean yields a new instance. The
 * IimportExcel hooks at the end handle rows during an Excel import.
 */
@Webform(module = "hr", name = "员工档案管理", group = MenuGroupEnum.日常操作)
@Description("维护员工档案信息，可进行查询、新增、修改、删除等操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
@LastModified(name = "王明", date = "2024-04-08")
public class FrmStaffMan extends CustomForm implements IimportExcel {

    /**
     * Choices for the list's date-range filter. The code of each constant is the name of a date
     * column in the staff data, such as EntryDate_. The search form sends that code as the
     * DateRangeType value, and an empty value stands for "all".
     */
    public enum DateRangeType {
        入职日期("EntryDate_"),
        转正日期("ChangeDate_"),
        合同结束日期("ContractEndDate_");

        /**
         * Column name with the trailing underscore used by the dataset fields. It is sent
         * unchanged as the option key, so renaming it changes what the search service receives.
         */
        private String code;

        private DateRangeType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }

    /**
     * Ethnic-group choices for the Nation_ option list in both append and modify. Each entry is
     * used as both key and label, so the stored Nation_ value is the text itself. The array is a
     * public, non-final instance field, and both forms read it in order.
     */
    public String[] nations = {"汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "布依族",
            "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族", "黎族", "傈僳族", "佤族",
            "畲族", "高山族", "拉祜族", "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族", "达斡尔族", "仫佬族",
            "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族", "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族",
            "俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族", "赫哲族",
            "门巴族", "珞巴族", "基诺族", "其他"};

    /**
     * Builds the staff list. A default filter row is bound to a search form, which reads the
     * submitted filters from the request back into that same row. A copy of the row goes to
     * SvrStaffMan.search, and the result is drawn as phone chunks or as a desktop grid. The page
     * then adds toolbar links and shows any one-shot message left in the list buffer.
     */
    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);

        // 页尾
        UIFooter footer = page.getFooter();
        // The footer's check-all box targets the name checkBoxName. That is the name of every row
        // checkbox, and updateStaffMan reads the checked codes under the same name.
        footer.setCheckAllTargetId("checkBoxName");
        footer.addButton("增加", "FrmStaffMan.append");

        page.addScriptFile("js/accounting/FrmAccountingObj.js");

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine("下载excel模板请先填写正确数据后导入");
        helpSection.addLine("部门栏位请填写部门代码");
        // These numeric codes match the option keys used by the append and modify forms, so
        // imported values land on the same stored codes. For example, a work status of 3 is 试用期 in
        // both places.
        helpSection.addLine("职位状态请填写数字：0-未入职，1-在职中，2-已离职，3-试用期");
        helpSection.addLine("性别请填写数字：0-未知，1-男，2-女");
        helpSection.addLine("婚姻状况请填写数字：-1未知，0未婚，1已婚，2离异，3再婚，4丧偶");

        page.addScriptCode(html -> html.print("initSheetClamp();"));

        // This is the list buffer, keyed by user code plus the plain class name. delete and
        // updateStaffMan open the same key and write "msg" before redirecting here.
        // try-with-resources closes it when the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmStaffMan.class.getSimpleName())) {
            page.addScriptCode(html -> {
                html.println("clearNearHidden();");
                html.println("trCheck();");
            });
            // Default filters: the first and last day of the current month, work status 1 (在职中),
            // any gender, and contract type "01". Any values read from the request replace these
            // later.
            DataRow row = new DataRow();
            row.setValue("DateFrom_", new FastDate().toMonthBof().getDate());
            row.setValue("DateTo_", new FastDate().toMonthEof().getDate());
            row.setValue("WorkStatus_", "1");
            row.setValue("Gender_", "");
            // "01" is the combined option 劳动合同、劳务合同 offered in the contract-type filter below, so
            // by default both contract kinds are listed.
            row.setValue("ContractType_", "01");

            // 条件栏页签
            VuiForm searchForm = new VuiForm(page.getContent());
            searchForm.buffer(buff);
            searchForm.dataRow(row);
            searchForm.action(FrmStaffMan.class.getSimpleName());

            // Phones start with the filter blocks hidden (默认隐藏); other clients use 选择显示. Each
            // client type also gets its own template id, so the layout config that loadConfig
            // reads later is kept separately for phone and desktop.
            int displayAll = ViewDisplay.默认隐藏.ordinal();
            searchForm.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                displayAll = ViewDisplay.选择显示.ordinal();
                searchForm.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            var builder = searchForm.defaultStyle();
            searchForm.addBlock(builder.getSearchTextButton().field("SearchText_").autofocus(true));

            // The option keys are the DateRangeType codes, so the submitted value names the date
            // column that DateFrom_ and DateTo_ apply to. The empty key disables date filtering.
            searchForm.addBlock(builder.getString("日期范围", "DateRangeType")
                            .toMap("", "全部")
                            .toMap(DateRangeType.入职日期.getCode(), DateRangeType.入职日期.name())
                            .toMap(DateRangeType.转正日期.getCode(), DateRangeType.转正日期.name())
                            .toMap(DateRangeType.合同结束日期.getCode(), DateRangeType.合同结束日期.name()))
                    .display(displayAll);

            searchForm.addBlock(builder.getDate("日期起", "DateFrom_")
                            .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}"))
                    .display(displayAll);
            searchForm.addBlock(builder.getDate("日期止", "DateTo_")
                            .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}"))
                    .display(displayAll);

            // 职位
            ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (positionSvr.isFail()) {
                page.setMessage(positionSvr.dataOut().message());
                return page;
            }

            searchForm.addBlock(builder.getString("职位", "Position_")
                            .toMap("", "请选择").toMap(positionSvr.dataOut().toMap("Code_", "Name_")))
                    .display(displayAll);
            // "-1" is the "all" choice for work status. The default set above is "1", so current
            // staff are listed until the user changes it.
            searchForm.addBlock(builder.getString("在职状态", "WorkStatus_")
                            .toMap("-1", "全部").toMap("0", "未入职").toMap("3", "试用期")
                            .toMap("1", "在职中").toMap("2", "已离职")
                    ).display(displayAll);

            // The department code is read-only in the browser and is filled through the
            // showDepartmentDialog dialog.
            searchForm.addBlock(builder.getCodeName("所属部门", "DeptCode_",
                            "showDepartmentDialog").readonly(true))
                    .display(displayAll);
            // The gender choices come from PhrEntity.GenderEnum, and the _addAll option adds an
            // "all" entry that fits the empty default value.
            searchForm.addBlock(builder.getNumber("性别", "Gender_")
                            .toList(PhrEntity.GenderEnum.values()))
                    .option("_addAll", "true").display(displayAll);
            // Change_ carries the strings "FALSE" and "TRUE" rather than numbers; an empty value
            // means no filter on confirmation status.
            searchForm.addBlock(builder.getString("转正状态", "Change_")
                    .toMap("", "全部")
                    .toMap("FALSE", "未转正")
                    .toMap("TRUE", "已转正")).display(displayAll);

            searchForm.addBlock(builder.getString("合同类型", "ContractType_")
                            .toMap("", "全部").toMap("0", "劳动合同").toMap("1", "劳务合同")
                            .toMap("3", "劳务派遣合同").toMap("2", "其他")
                            .toMap("01", "劳动合同、劳务合同"))
                    .display(displayAll);

            // 薪资方案
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search
                    .callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                page.setMessage(planSvr.dataOut().message());
                return page;
            }
            searchForm.addBlock(builder.getString("薪资方案", "CalculatePlan_")
                    .toMap("", "全部")
                    .toMap(planSvr.dataOut().toMap("Code_", "Name_"))).display(displayAll);

            // Config is loaded and the request is read only after every block has been added, so
            // each block takes part. readAll places the submitted values into row, which is why
            // the service input is copied from row only after this call.
            searchForm.loadConfig(this);
            searchForm.strict(false);
            searchForm.readAll(this.getRequest(), "submit");

            DataRow headIn = new DataRow();
            // headIn copies the filled row, so the search receives both the defaults and whatever
            // the user submitted.
            headIn.copyValues(row);
            // 查询员工资料
            ServiceSign svr = HrServices.SvrStaffMan.search.callLocal(this, headIn);
            // 如果错误则返回错误信息
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
                return page;
            }
            // 显示员工数据列表
            DataSet dataOut = svr.dataOut();

            // The id form2 is what the "批次修改档案" link submits. The checked checkBoxName values
            // inside it are posted to updateStaffMan.
            UIForm gridForm = new UIForm(page.getContent());
            gridForm.setId("form2");
            // Phones get stacked blocks per record; every other client gets a DataGrid. The
            // suppliers in the blocks read dataOut's current record, so they give per-row values
            // as the chunk walks the dataset.
            if (this.getClient().isPhone()) {
                var chunk = new VuiChunk(gridForm);
                chunk.dataSet(dataOut);
                var b = chunk.defaultStyle();
                {
                    var block = new VuiBlock310101(chunk);
                    // Each row's checkbox carries that staff member's Code_, which is the value
                    // posted in a batch edit.
                    block.slot0(b.getCheckboxIt("checkBoxName", () -> dataOut.getString("Code_")));
                    block.slot1(b.getRowString2("员工姓名", "Name_"));
                    // The operation link opens FrmStaffMan.modify with the row's code, which
                    // modify reads as "code".
                    block.slot2(b.getOpera(() -> {
                        var url = new UrlRecord();
                        url.setSite("FrmStaffMan.modify");
                        url.putParam("code", dataOut.getString("Code_"));
                        return url.getUrl();
                    }));
                }
                {
                    var block = new VuiBlock3201(chunk);
                    block.slot0(b.getString2("职位", "Position_"));
                    block.slot1(b.getString2("部门", "DeptName_"));
                    block.slot2(b.getString2("入职日期", "EntryDate_"));
                }
                {
                    var block = new VuiBlock3201(chunk);
                    block.slot0(b.getString2("转正日期", "ChangeDate_"));
                    block.slot1(b.getString2("手机", "Mobile_"));
                    // The number in WorkStatus_ indexes this list: 0 未入职, 1 在职中, 2 已离职, 3 试用期.
                    // That is why 试用期 comes last here, even though it comes second in the filter.
                    block.slot2(b.getNumber("在职状态", "WorkStatus_").toList("未入职", "在职中", "已离职", "试用期"));
                }
                {
                    var block = new VuiBlock3201(chunk);
                    // The index order matches the contract-type keys used in append: 0 劳动合同, 1
                    // 劳务合同, 2 其他, 3 劳务派遣合同.
                    block.slot0(b.getNumber("合同类型", "ContractType_").toList("劳动合同", "劳务合同", "其他", "劳务派遣合同"));
                    block.slot1(b.getString2("工龄", "WorkAge_"));
                    block.slot2(b.getNumber("性别", "Gender_").toList("未知", "男", "女"));
                }
                {
                    var block = new VuiBlock1101(chunk);
                    block.slot0(b.getRowString2("合同结束日期", "ContractEndDate_"));
                }
                {
                    var block = new VuiBlock1101(chunk);
                    block.slot0(b.getRowString2("备注", "Remark_"));
                }
            } else {
                DataGrid dataGrid = page.createGrid(gridForm, dataOut);
                // The desktop grid writes its own checkbox input for each row. It puts Code_ in
                // the value, and every box shares the name checkBoxName, so all checked codes
                // arrive under one parameter.
                AbstractField field = new StringField(dataGrid, "选择", "checkbox", 2).setAlign("center")
                        .setShortName("");
                field.createText((ds, html) -> {
                    html.print("<input type=\"checkbox\" id=\"checkBoxName\" name=\"checkBoxName\" value=\"%s\"/>",
                            ds.getString("Code_"));
                });
                new ItField(dataGrid);
                StringField strCol = new StringField(dataGrid, "员工姓名", "Name_", 4);
                strCol.setShortName("");
                new StringField(dataGrid, "职位", "Position_", 4);
                // The radio labels are matched by index to the stored Gender_ number: 0 未知, 1 男, 2
                // 女.
                RadioField radioField = new RadioField(dataGrid, "性别", "Gender_", 2);
                radioField.add("未知", "男", "女");
                new StringField(dataGrid, "部门", "DeptName_", 6);
                StringField phoneCol = new StringField(dataGrid, "手机", "Mobile_", 6);
                phoneCol.setAlign("center");
                DateField entryDateCol = new DateField(dataGrid, "入职日期", "EntryDate_");
                entryDateCol.setAlign("center").setShortName("入职");
                DateField changeDateCol = new DateField(dataGrid, "转正日期", "ChangeDate_");
                changeDateCol.setAlign("center").setShortName("转正");
                DateField dateCol = new DateField(dataGrid, "合同结束日期", "ContractEndDate_");
                dateCol.setAlign("center");
                new StringField(dataGrid, "工龄", "WorkAge_", 2);
                RadioField radioHt = new RadioField(dataGrid, "合同类型", "ContractType_", 5);
                radioHt.add("劳动合同", "劳务合同", "其他", "劳务派遣合同");
                radioHt.setAlign("center");
                RadioField rfsworkStatus = new RadioField(dataGrid, "在职状态", "WorkStatus_", 4);
                rfsworkStatus.add("未入职", "在职中", "已离职", "试用期");
                rfsworkStatus.setAlign("center");
                AbstractField abf = new OperaField(dataGrid).setShortName("");
                abf.createUrl((ds, url) -> {
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", ds.getString("Code_"));
                });
                // The grid's second line per record holds a blank cell followed by the remark. The
                // master line has 14 fields (checkbox, index, name, position, gender, department,
                // mobile, three dates, work age, contract type, work status and operation). The
                // remark therefore spans 13 columns, and with the blank cell the second line fills
                // all 14.
                AbstractGridLine line = dataGrid.getLine(1);
                new StringField(line, "", "_blank");
                new StringField(line, "备注", "Remark_");
                line.getCell(1).setColSpan(dataGrid.getMasterLine().getFields().size() - 1);
                // The visibility of each output record follows whether its Remark_ is non-empty.
                dataGrid.setBeforeOutput(clientRec -> {
                    clientRec.setVisible(!Utils.isEmpty(clientRec.dataSet().getString("Remark_")));
                });
            }

            UISheetUrl sheet = new UISheetUrl(toolbar);
            sheet.addUrl().setSite("FrmStaffMan.importExcel").setName("从Excel导入");
            sheet.addUrl().setSite("FrmPhrPosition").setName("员工职位设置");
            // The last two links run browser functions instead of opening pages. The batch link
            // submits form2 with opera "1", the value updateStaffMan checks when no staff are
            // selected.
            sheet.addUrl().setName("生成对象代码").setSite("javascript:appendAll('FrmAccountingObj.appendAll', '3')");
            sheet.addUrl().setName("批次修改档案").setSite("javascript:submitForm('form2', '1', 'FrmStaffMan.updateStaffMan')");

            // The export link appears only when the user has output rights on hr.base.manage. It
            // carries the search call's id and export key as parameters.
            PassportRecord ps = new PassportRecord(this, "hr.base.manage");
            if (ps.isOutput()) {
                UISheetExportUrl exportSheet = new UISheetExportUrl(toolbar);
                exportSheet.addUrl().setSite("FrmStaffMan.export").setName("导出到Excel")
                        .putParam("service", svr.id())
                        .putParam("exportKey", svr.getExportKey());
            }

            // A message left by delete or updateStaffMan before its redirect is shown once and
            // then blanked, so reloading the list does not repeat it.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    @Override
    public IPage export() throws WorkingException {
        // Export is handed to ExportExcelQueue, with this page and the FrmStaffMan.export function
        // as its identifiers.
        return new ExportExcelQueue(this).export("FrmStaffMan", "FrmStaffMan.export");
    }

    /**
     * Shows the add form with defaults. When the footer button posts opera "append", it sends the
     * whole form row to SvrStaffMan.append. On success it blanks the personal fields but keeps the
     * work fields, so several people in one department can be entered one after another.
     */
    public IPage append() throws ServiceExecuteException {
        UICustomPage page = new UICustomPage(this);
        page.addScriptFile("js/FrmStaffManUpdateBornDate.js");
        // 页头
        UIHeader header = page.getHeader();
        header.setPageTitle("增加新员工");

        UIToolbar toolbar = page.getToolBar(this);

        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine("员工资料请依实际情况填写");
        helpSection.addLine("部门不允许为空");

        UIFormVertical form = page.createForm();
        form.setCssClass("modify");
        form.setAction("FrmStaffMan." + "append");

        // 页尾
        UIFooter footer = page.getFooter();
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));
        {
            form.addGroup("基本资料");
            // The employee-code field exists only for these two corp numbers. For everyone else
            // the form has no Code_ field, so none is sent. The placeholder says a blank code is
            // generated automatically.
            if ("224023".equals(this.getCorpNo()) || "214021".equals(this.getCorpNo())) {
                StringField code = new StringField(form, "员工代码", "Code_");
                code.setPlaceholder("不填将自动生成");
            }
            StringField name = new StringField(form, "姓名", "Name_");
            name.setRequired(true);
            name.setAutofocus(true).setShowStar(true);
            name.setPlaceholder("姓名不允许为空");
            OptionField gender = new OptionField(form, "性别", "Gender_");
            gender.put("0", "未知");
            gender.put("1", "男");
            gender.put("2", "女");

            StringField mobile = new StringField(form, "手机", "Mobile_");
            mobile.setRequired(true).setShowStar(true);
            mobile.setPlaceholder("手机号码不允许为空");
            StringField idNumber = new StringField(form, "身份证号", "IDNumber_");
            idNumber.setShowStar(true);
            StringField idAddress = new StringField(form, "身份证地址", "IDAddress_");
            idAddress.setShowStar(true);
            StringField address = new StringField(form, "现居住地址", "Address_");
            OptionField nation = new OptionField(form, "民族", "Nation_");
            for (int i = 0; i < nations.length; i++) {
                nation.put(nations[i], nations[i]);
            }
            // Birth date and age are read-only in the browser, but as form fields they are still
            // read and copied into the service input.
            StringField birthDate = new StringField(form, "出生日期", "BirthDate_");
            birthDate.setReadonly(true);
            StringField age = new StringField(form, "年龄", "Age_");
            age.setReadonly(true);
            OptionField education = new OptionField(form, "文化程度", "Education_");
            education.put("高中及以下", "高中及以下");
            education.put("大专", "大专");
            education.put("本科", "本科");
            education.put("硕士", "硕士");
            education.put("博士", "博士");

            OptionField maritalStatus = new OptionField(form, "婚姻状况", "IsMarry_");
            maritalStatus.put("-1", "未知");
            maritalStatus.put("0", "未婚");
            maritalStatus.put("1", "已婚");
            maritalStatus.put("2", "离异");
            maritalStatus.put("3", "再婚");
            maritalStatus.put("4", "丧偶");

            form.addGroup("工作信息");
            CodeNameField dept = new CodeNameField(form, "部门", "DeptCode_");
            dept.setReadonly(true).setShowStar(true);
            dept.setPlaceholder("请点击选择获取部门");
            dept.setDialog("showDepartmentDialog");

            // In this form each position option uses the position name as both key and label, so
            // Position_ submitted from here holds the name. The search and modify pages key
            // positions by Code_.
            ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (positionSvr.isFail()) {
                page.setMessage(positionSvr.dataOut().message());
                return page;
            }

            OptionField position = new OptionField(form, "职位", "Position_");
            position.setMark(new UIText().setText("职位选择是在员工职位设置维护的，如果没有你需要的职位，请前往员工职位设置新增该职位。"));
            DataSet positionData = positionSvr.dataOut();
            while (positionData.fetch()) {
                position.put(positionData.getString("Name_"), positionData.getString("Name_"));
            }
            position.setRequired(true).setShowStar(true);
            position.setPlaceholder("职位不允许为空");

            OptionField workStatus = new OptionField(form, "职位状态", "WorkStatus_");
            workStatus.put("0", "未入职");
            workStatus.put("3", "试用期");
            workStatus.put("1", "在职中");
            workStatus.put("2", "已离职");
            // 默认在职中
            form.current().setValue(workStatus.getField(), 1);

            DateField entryDateCol = new DateField(form, "入职日期", "EntryDate_");
            entryDateCol.setPlaceholder("yyyy-MM-dd");
            entryDateCol.setPattern("\\d{4}-\\d{2}-\\d{2}");
            entryDateCol.setRequired(true).setShowStar(true);
            // 新增记录设置入职日期
            form.current().setValue(entryDateCol.getField(), new FastDate().getDate());

            DateField changeDateCol = new DateField(form, "转正日期", "ChangeDate_");
            changeDateCol.setPlaceholder("yyyy-MM-dd");
            changeDateCol.setPattern("\\d{4}-\\d{2}-\\d{2}");
            changeDateCol.setRequired(true).setShowStar(true);
            // 新增记录设置转正日期
            form.current().setValue(changeDateCol.getField(), new FastDate().getDate());

            DateField dateCol = new DateField(form, "合同结束日期", "ContractEndDate_");
            dateCol.setPlaceholder("yyyy-MM-dd");
            dateCol.setPattern("\\d{4}-\\d{2}-\\d{2}");
            dateCol.setRequired(true).setShowStar(true);
            // 新增记录设置合同结束日期
            form.current().setValue(dateCol.getField(), new FastDate().getDate());

            new StringField(form, "工龄", "WorkAge_");
            new DoubleField(form, "试用期薪资（扣除）", "ProbationDudect_");

            OptionField workType = new OptionField(form, "合同类型", "ContractType_");
            workType.put("0", "劳动合同");
            workType.put("1", "劳务合同");
            workType.put("3", "劳务派遣合同");
            workType.put("2", "其他");

            // 薪资方案
            CodeNameField calculatePlan = new CodeNameField(form, "薪资方案", "CalculatePlan_");
            calculatePlan.setNameField("CalculatePlanName_");
            calculatePlan.setReadonly(true);
            calculatePlan.setRequired(true).setShowStar(true);
            calculatePlan.setDialog("showCalculatePlanDialog");
            // When a default salary plan exists, its code and name are preset. If the result is
            // empty (eof), the required field starts blank and has to be picked through the
            // dialog.
            DataSet planData = HrServices.SvrSalaryCalculatePlan.searchDefault.callLocal(this).dataOut();
            if (!planData.eof()) {
                form.current().setValue(calculatePlan.getField(), planData.getValue("Code_"))
                        .setValue(calculatePlan.getNameField(), planData.getValue("Name_"));
            }

            StringField insuranceStatus = new StringField(form, "参保状态", "InsuranceStatus_");

            DoubleField fdPaymentBase = new DoubleField(form, "养老保险缴纳基数", "PaymentBase_");
            DoubleField uePaymentBase = new DoubleField(form, "失业保险缴纳基数", "UnEmployPaymentBase_");
            DoubleField mdPaymentBase = new DoubleField(form, "城市职工医疗保险缴纳基数", "MedicalPaymentBase_");
            DoubleField btPaymentBase = new DoubleField(form, "生育险缴纳基数", "BirthPaymentBase_");
            DoubleField jyPaymentBase = new DoubleField(form, "工伤险缴纳基数", "JobInjuryPaymentBase_");
            DoubleField alPaymentBase = new DoubleField(form, "住房公积金缴纳基数", "AccumulationPaymentBase_");

            form.addGroup("其他");
            StringField bankName = new StringField(form, "银行名称", "BankName_");
            StringField accountBank = new StringField(form, "开户行名称", "AccountBank_");
            StringField accountNo = new StringField(form, "银行账号", "AccountNo_");
            StringField contact = new StringField(form, "紧急联系人", "Contact_");
            StringField contactNumber = new StringField(form, "联系人电话", "ContactNumber_");
            // The coefficient field exists only when the FrmNewWorkPiece menu is ordered, and it
            // then defaults to 1. Otherwise coefficient stays null, which is why the reset below
            // checks workPieceOrdered again.
            boolean workPieceOrdered = CusMenus.isOrderMenu(this, "FrmNewWorkPiece");
            DoubleField coefficient = null;
            if (workPieceOrdered) {
                coefficient = new DoubleField(form, "员工系数", "Coefficient_");
                form.current().setValue(coefficient.getField(), 1);
            }
            TextAreaField remark = new TextAreaField(form, "备注", "Remark_");
            // The SeniorManage_ flag is offered only to super users, so it is sent only when they
            // submit.
            if (this.isSuperUser()) {
                new BooleanField(form, "仅系统管理员可见", "SeniorManage_");
            }

            // 读取提交内容
            form.readAll();

            // "opera" is set by the footer button's submitForm call. Any other value, including
            // none, just shows the form.
            String submit = this.getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                DataRow headIn = new DataRow();
                // The whole current row is copied, defaults and read-only fields included, so the
                // service receives every field of the form.
                headIn.copyValues(form.current());

                ServiceSign svr = HrServices.SvrStaffMan.append.callLocal(this, headIn);
                if (svr.isFail()) {
                    page.setMessage(svr.dataOut().message());
                    return page;
                }
                // The fields kept are department, work status, the three dates, work age,
                // probation deduction, contract type, the salary plan and, where it is shown, the
                // employee code. These stay filled for the next entry.
                form.current().setValue(name.getField(), "");
                form.current().setValue(position.getField(), "");
                form.current().setValue(mobile.getField(), "");
                form.current().setValue(idNumber.getField(), "");
                form.current().setValue(idAddress.getField(), "");
                form.current().setValue(address.getField(), "");
                form.current().setValue(nation.getField(), "");
                form.current().setValue(education.getField(), "");
                form.current().setValue(maritalStatus.getField(), "");
                form.current().setValue(contact.getField(), "");
                form.current().setValue(contactNumber.getField(), "");

                form.current().setValue(remark.getField(), "");

                // Gender resets to "0" (未知) rather than blank, which matches an existing option
                // key.
                form.current().setValue(gender.getField(), "0");
                form.current().setValue(age.getField(), "");
                form.current().setValue(birthDate.getField(), "");

                form.current().setValue(insuranceStatus.getField(), "");
                form.current().setValue(fdPaymentBase.getField(), "");
                form.current().setValue(uePaymentBase.getField(), "");
                form.current().setValue(mdPaymentBase.getField(), "");
                form.current().setValue(btPaymentBase.getField(), "");
                form.current().setValue(jyPaymentBase.getField(), "");
                form.current().setValue(alPaymentBase.getField(), "");

                form.current().setValue(bankName.getField(), "");
                form.current().setValue(accountBank.getField(), "");
                form.current().setValue(accountNo.getField(), "");
                // Without this guard, coefficient would be null whenever the menu is not ordered.
                if (workPieceOrdered) {
                    form.current().setValue(coefficient.getField(), "");
                }
                page.setMessage("员工资料添加成功");
            }
        }
        return page;
    }

    /**
     * Loads one staff record by code, shows it in an editable form, and saves it when opera is
     * "modify". After saving it writes "修改成功" to its buffer and redirects to itself. The reloaded
     * page shows that message once and clears it.
     */
    public IPage modify() throws ServiceExecuteException {
        UICustomPage page = new UICustomPage(this);
        page.addScriptFile("js/FrmStaffManUpdateBornDate.js");
        // 页头
        UIHeader header = page.getHeader();
        header.setPageTitle("修改员工资料");

        UIToolbar toolbar = page.getToolBar(this);

        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine("员工资料请依实际情况填写，请认真操作");

        UIFormVertical form = page.createForm();
        form.setAction("FrmStaffMan." + "modify");

        // 页尾
        UIFooter footer = page.getFooter();
        footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
        // The edit buffer uses the class name plus ".modify". delete opens the same key to leave
        // its failure message for this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmStaffMan.class.getSimpleName() + ".modify")) {
            // The code is read through page.getValue with this buffer, and every later step keys
            // on it: the download, the delete and attachment links, the save, and the redirect.
            String code = page.getValue(buff, "code");
            DataRow codeHead = new DataRow();
            codeHead.setValue("Code_", code);
            ServiceSign svr = HrServices.SvrStaffMan.download.callLocal(this, codeHead);
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
                return page;
            }
            // The downloaded head row becomes the form record, so every field below starts with
            // the stored value of that column.
            DataRow record = svr.dataOut().head();

            form.setCssClass("modify");
            form.setRecord(record);

            // The audit lines link the creator's and updater's user codes to UserInfo and show
            // their names and timestamps.
            helpSection.addLine("建档人员：<a href=\"UserInfo?code=%s\">%s</a>",
                    record.getString("AppUser_"),
                    record.getString("AppName"));
            helpSection.addLine("建档时间：" + record.getString("AppDate_"));
            helpSection.addLine("更新人员：<a href=\"UserInfo?code=%s\">%s</a>",
                    record.getString("UpdateUser_"),
                    record.getString("UpdateName"));
            helpSection.addLine("更新时间：" + record.getString("UpdateDate_"));

            // 员工名字
            String name = record.getString("Name_");

            UISheetUrl sheet = new UISheetUrl(toolbar);
            // The delete link passes the record's Code_. The attachment link passes the requested
            // code together with the staff name.
            sheet.addUrl().setName("删除").setSite("FrmStaffMan.delete").putParam("code", record.getString("Code_"));
            sheet.addUrl().setName("附件管理").setSite("FrmAttachment.append").putParam("code", code).putParam("name", name);
            form.addGroup("基本资料");
            StringField fdCode = new StringField(form, "员工代码", "Code_");
            fdCode.setReadonly(true);
            StringField fdName = new StringField(form, "员工姓名", "Name_");
            fdName.setRequired(true).setAutofocus(true).setPlaceholder("不能为空").setShowStar(true);
            OptionField fdGen = new OptionField(form, "性别", "Gender_");
            fdGen.put("0", "未知");
            fdGen.put("1", "男");
            fdGen.put("2", "女");
            // The position lookup runs before the form is finished. On failure the page returns
            // with its message, and the form has only the fields built so far.
            ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (positionSvr.isFail()) {
                page.setMessage(positionSvr.dataOut().message());
                return page;
            }
            StringField fdMobile = new StringField(form, "手机", "Mobile_");
            fdMobile.setRequired(true).setShowStar(true);
            fdMobile.setPlaceholder("手机号码不允许为空");
            new StringField(form, "身份证号", "IDNumber_").setShowStar(true);
            new StringField(form, "身份证地址", "IDAddress_").setShowStar(true);
            new StringField(form, "现居住地址", "Address_");
            OptionField optionField = new OptionField(form, "民族", "Nation_");
            for (int i = 0; i < nations.length; i++) {
                optionField.put(nations[i], nations[i]);
            }
            StringField fdBirthYMD = new StringField(form, "出生日期", "BirthDate_");
            fdBirthYMD.setReadonly(true);
            StringField fdAge = new StringField(form, "年龄", "Age_");
            fdAge.setReadonly(true);
            OptionField fdEdu = new OptionField(form, "文化程度", "Education_");
            fdEdu.put("高中及以下", "高中及以下");
            fdEdu.put("大专", "大专");
            fdEdu.put("本科", "本科");
            fdEdu.put("硕士", "硕士");
            fdEdu.put("博士", "博士");
            OptionField fdIsMarry = new OptionField(form, "婚姻状况", "IsMarry_");
            fdIsMarry.put("-1", "未知");
            fdIsMarry.put("0", "未婚");
            fdIsMarry.put("1", "已婚");
            fdIsMarry.put("2", "离异");
            fdIsMarry.put("3", "再婚");
            fdIsMarry.put("4", "丧偶");

            form.addGroup("工作信息");
            // The department shows both code and name, the name coming from DeptName_ in the
            // downloaded record.
            CodeNameField fdDept = new CodeNameField(form, "部门", "DeptCode_");
            fdDept.setNameField("DeptName_");
            fdDept.setReadonly(true).setShowStar(true);
            fdDept.setPlaceholder("请点击选择获取部门");
            fdDept.setDialog("showDepartmentDialog");

            OptionField fdPos = new OptionField(form, "职位", "Position_");
            fdPos.setMark(new UIText().setText("职位选择是在员工职位设置维护的，如果没有你需要的职位，请前往员工职位设置新增该职位。"));
            OptionField workStatus = new OptionField(form, "职位状态", "WorkStatus_");
            workStatus.put("0", "未入职");
            workStatus.put("3", "试用期");
            workStatus.put("1", "在职中");
            workStatus.put("2", "已离职");
            DataSet positionData = positionSvr.dataOut();
            while (positionData.fetch()) {
                // Here position options are keyed by Code_, so the stored Position_ code selects
                // its name.
                fdPos.put(positionData.getString("Code_"), positionData.getString("Name_"));
            }
            fdPos.setRequired(true).setPlaceholder("不能为空").setShowStar(true);

            DateField entryDateCol = new DateField(form, "入职日期", "EntryDate_");
            entryDateCol.setPlaceholder("yyyy-MM-dd");
            entryDateCol.setPattern("\\d{4}-\\d{2}-\\d{2}");
            entryDateCol.setRequired(true).setShowStar(true);

            DateField changeDateCol = new DateField(form, "转正日期", "ChangeDate_");
            changeDateCol.setPlaceholder("yyyy-MM-dd");
            changeDateCol.setPattern("\\d{4}-\\d{2}-\\d{2}");
            changeDateCol.setRequired(true).setShowStar(true);

            DateField dateCol = new DateField(form, "合同结束日期", "ContractEndDate_");
            dateCol.setPlaceholder("yyyy-MM-dd");
            dateCol.setPattern("\\d{4}-\\d{2}-\\d{2}");
            dateCol.setRequired(true).setShowStar(true);

            // The quit date appears only on this form and, unlike the other dates, is not marked
            // required.
            DateField quitDate = new DateField(form, "离职日期", "QuitDate_");
            quitDate.setPlaceholder("yyyy-MM-dd");
            quitDate.setPattern("\\d{4}-\\d{2}-\\d{2}");

            new StringField(form, "工龄", "WorkAge_");

            new DoubleField(form, "试用期薪资（扣除）", "ProbationDudect_");

            OptionField workType = new OptionField(form, "合同类型", "ContractType_");
            workType.put("0", "劳动合同");
            workType.put("1", "劳务合同");
            workType.put("3", "劳务派遣合同");
            workType.put("2", "其他");

            // 薪资方案
            CodeNameField calculatePlan = new CodeNameField(form, "薪资方案", "CalculatePlan_");
            calculatePlan.setNameField("CalculatePlanName_");
            calculatePlan.setReadonly(true);
            calculatePlan.setRequired(true).setShowStar(true);
            calculatePlan.setDialog("showCalculatePlanDialog");

            new StringField(form, "参保状态", "InsuranceStatus_");

            new DoubleField(form, "养老保险缴纳基数", "PaymentBase_");
            new DoubleField(form, "失业保险缴纳基数", "UnEmployPaymentBase_");
            new DoubleField(form, "城市职工医疗保险缴纳基数", "MedicalPaymentBase_");
            new DoubleField(form, "生育险缴纳基数", "BirthPaymentBase_");
            new DoubleField(form, "工伤险缴纳基数", "JobInjuryPaymentBase_");
            new DoubleField(form, "住房公积金缴纳基数", "AccumulationPaymentBase_");

            form.addGroup("其他");

            new StringField(form, "银行名称", "BankName_");
            new StringField(form, "开户行名称", "AccountBank_");
            new StringField(form, "银行账号", "AccountNo_");
            new StringField(form, "紧急联系人", "Contact_");
            new StringField(form, "联系人电话", "ContactNumber_");

            // The coefficient is shown under the same menu check as append, but without the
            // default of 1, so the stored value is kept.
            boolean workPieceOrdered = CusMenus.isOrderMenu(this, "FrmNewWorkPiece");
            if (workPieceOrdered) {
                new DoubleField(form, "员工系数", "Coefficient_");
            }

            new TextAreaField(form, "备注", "Remark_");
            if (this.isSuperUser()) {
                new BooleanField(form, "仅系统管理员可见", "SeniorManage_");
            }

            // 读取提交内容
            form.readAll();

            String submit = this.getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                DataRow modifyHead = new DataRow();
                // Code_ is set from the code read at the top and then joined with the submitted
                // form values before the call.
                modifyHead.setValue("Code_", code);
                modifyHead.copyValues(form.current());
                ServiceSign modifySvr = HrServices.SvrStaffMan.modify.callLocal(this, modifyHead);
                if (modifySvr.isFail()) {
                    page.setMessage(modifySvr.dataOut().message());
                    return page;
                }
                buff.setValue("msg", "修改成功");
                // A redirect follows the save rather than rendering directly. The message rides in
                // the buffer and is cleared on the next display.
                return new RedirectPage(this, String.format("FrmStaffMan.modify?code=%s", code));
            }

            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    /**
     * Deletes the record named by the "code" request parameter. On failure the message goes into
     * the edit buffer, and the user is sent back to that record's edit page. On success "删除成功"
     * goes into the list buffer, and the user lands on the list, which shows it once.
     */
    public IPage delete() {
        try (MemoryBuffer listBuff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(),
                FrmStaffMan.class.getSimpleName());
             MemoryBuffer modifyBuff = new MemoryBuffer(BufferType.getUserForm,
                     getUserCode(),
                     FrmStaffMan.class.getSimpleName() + ".modify")) {
            // 员工代码
            String code = this.getRequest().getParameter("code");
            // 删除档案
            DataRow headIn = new DataRow();
            headIn.setValue("Code_", code);
            ServiceSign svr = HrServices.SvrStaffMan.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                modifyBuff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format("FrmStaffMan.modify?code=%s", code));
            }
            listBuff.setValue("msg", "删除成功");
            return new RedirectPage(this, FrmStaffMan.class.getSimpleName());
        }
    }

    /**
     * Hands image handling to ImageGather, with this page as owner and the number 8 as given. The
     * LinkedHashMap keeps the insertion order, so the menu path reads from module to list to edit
     * page.
     */
    public IPage getImages() throws FileUploadException, IOException {
        String ownerPage = "FrmStaffMan.getImages";
        Map<String, String> menuPath = new LinkedHashMap<>();
        menuPath.put("hr", "人事管理");
        menuPath.put("FrmStaffMan", "员工资料");
        menuPath.put("FrmStaffMan.modify", "修改员工资料");
        ImageGather gather = new ImageGather(this, 8, menuPath, ownerPage);
        return gather.exec();
    }

    /**
     * Batch change of department and position, done in two requests. The first comes from the
     * list's form2 and stores the checked codes in the list buffer. For example, three boxes give
     * staffCodesLength 3 and code0 to code2. The second, with opera "save", reads those codes
     * back, since the request no longer carries the checkboxes.
     */
    public IPage updateStaffMan() {
        UICustomPage page = new UICustomPage(this);
        // 页头
        UIHeader header = page.getHeader();
        header.setPageTitle("修改档案");

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine("修改员工的部门和职位");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(),
                FrmStaffMan.class.getSimpleName())) {

            String[] staffCodesStr = this.getRequest().getParameterValues("checkBoxName");
            // When no codes are posted, the buffer keeps whatever count and codes it already held.
            // Only keys 0 to count-1 are read later, so extra old keys are ignored.
            if (!(staffCodesStr == null || staffCodesStr.length == 0)) {
                buff.setValue("staffCodesLength", staffCodesStr.length);
                for (int i = 0; i < staffCodesStr.length; i++) {
                    buff.setValue("code" + i, staffCodesStr[i]);
                }
            }

            // Only the list-submit case, opera "1" with no checked box, sends the user back with a
            // prompt. The shared buffer carries that prompt to the list page.
            if (staffCodesStr == null && "1".equals(this.getRequest().getParameter("opera"))) {
                buff.setValue("msg", "请您先选择您需要修改档案的员工！");
                return new RedirectPage(this, FrmStaffMan.class.getSimpleName());
            }

            // 查询员工职位
            ServiceSign positionSvr = HrServices.SvrPhrPosition.search.callLocal(this, DataRow.of("Enable_", 1));
            if (positionSvr.isFail()) {
                buff.setValue("msg", positionSvr.dataOut().message());
                return new RedirectPage(this, FrmStaffMan.class.getSimpleName());
            }

            UIFormVertical form = page.createForm();

            UIFooter footer = page.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','save')", form.getId()));

            form.setAction(FrmStaffMan.class.getSimpleName() + "." + "updateStaffMan");
            CodeNameField deptCol = new CodeNameField(form, "部门", "DeptCode_");
            deptCol.setDialog("showDepartmentDialog").setReadonly(true);
            OptionField positionCol = new OptionField(form, "职位", "Position_");
            positionCol.put("", "请选择");
            positionCol.copyValues(positionSvr.dataOut().toMap("Code_", "Name_"));

            // Any request that is not a save just shows the department and position form.
            if (!"save".equals(this.getRequest().getParameter("opera"))) {
                return page;
            }
            String dept = this.getRequest().getParameter("DeptCode_");
            String position = this.getRequest().getParameter("Position_");
            String staffCodesLength = page.getValue(buff, "staffCodesLength");
            // Without a stored count there is nothing to update, so the user returns to the list
            // with a message to pick staff again.
            if (Utils.isEmpty(staffCodesLength)) {
                buff.setValue("msg", "缓存出错，请重新选择员工!");
                return new RedirectPage(this, FrmStaffMan.class.getSimpleName());
            }
            // At least one of department and position must be given. Both go into the head even
            // when empty, which lets the service change just one of them.
            if (Utils.isEmpty(dept) && Utils.isEmpty(position)) {
                page.setMessage("部门和职位不能都为空！");
                return page;
            }

            // The head holds the new department and position, and one body row is added per stored
            // code. A count of 3 gives three rows with Code_ from code0, code1 and code2.
            int size = Integer.parseInt(staffCodesLength);
            DataSet ds = new DataSet();
            ds.head().setValue("DeptCode_", dept);
            ds.head().setValue("Position_", position);
            for (int i = 0; i < size; i++) {
                ds.append();
                ds.setValue("Code_", page.getValue(buff, "code" + i));
            }

            ServiceSign svr = HrServices.SvrStaffMan.updateStaffMan.callLocal(this, ds);
            if (svr.isFail()) {
                page.setMessage(svr.message());
                return page;
            }

            // The success message reports the buffered count, not how many rows the service
            // actually changed.
            buff.setValue("msg", String.format("已变更了共计%s个员工的职位或所属部门！", page.getValue(buff, "staffCodesLength")));
            return new RedirectPage(this, FrmStaffMan.class.getSimpleName());
        }
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Passes the function id to the base form's default dispatch.
        return super.callDefault(funcId);
    }

    /**
     * 从excel导入员工数据
     *
     * @return IPage
     */
    public IPage importExcel() throws Exception {
        // The menu and function codes tie the import page back to this form. The columns list the
        // Excel headers and the field each one fills.
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        // The employee-code column is offered only for the same two corp numbers that see the code
        // field in append.
        if ("224023".equals(this.getCorpNo()) || "214021".equals(this.getCorpNo())) {
            page.addColumn("Code_", "员工代码");
        }
        page.addColumn("Name_", "姓名");
        page.addColumn("Position_", "职位");
        page.addColumn("Mobile_", "手机");
        page.addColumn("DeptCode_", "部门");
        page.addColumn("CalculatePlan_", "薪资方案代码");
        page.addColumn("EntryDate_", "入职日期");
        page.addColumn("ChangeDate_", "转正日期");
        page.addColumn("ContractEndDate_", "合同结束");
        page.addColumn("WorkStatus_", "职位状态");
        page.addColumn("IDNumber_", "身份证号");
        page.addColumn("IDAddress_", "身份证地址");
        page.addColumn("Address_", "现居住地址");
        page.addColumn("Nation_", "民族");
        page.addColumn("Education_", "文化程度");
        page.addColumn("IsMarry_", "婚姻状况");
        page.addColumn("Contact_", "紧急联系人");
        page.addColumn("ContactNumber_", "联系人电话");
        page.addColumn("Coefficient_", "员工系数");
        page.addColumn("Gender_", "性别");
        page.addColumn("Age_", "年龄");
        page.addColumn("InsuranceStatus_", "参保状态");
        page.addColumn("PaymentBase_", "养老保险缴纳基数");
        page.addColumn("UnEmployPaymentBase_", "失业保险缴纳基数");
        page.addColumn("MedicalPaymentBase_", "城市职工医疗保险缴纳基数");
        page.addColumn("BirthPaymentBase_", "生育险缴纳基数");
        page.addColumn("JobInjuryPaymentBase_", "工伤险缴纳基数");
        page.addColumn("AccumulationPaymentBase_", "住房公积金缴纳基数");
        page.addColumn("BankName_", "银行名称");
        page.addColumn("AccountBank_", "开户行名称");
        page.addColumn("AccountNo_", "银行账号");
        page.addColumn("Remark_", "备注");
        return page.show();
    }

    /**
     * No preparation is done before an import starts.
     */
    @Override
    public void importBefore(IHandle iHandle) throws Exception {

    }

    @Override
    public ImportResult importExecute(IHandle iHandle, DataRow dataRow) {
        // Each imported row goes through the same append service as the add form, so the same
        // service rules apply. A failure returns false with id 0 and the service's message. A
        // success returns the UID_ from the service output.
        ServiceSign svr = HrServices.SvrStaffMan.append.callLocal(iHandle, dataRow);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        DataSet dataOut = svr.dataOut();
        return new ImportResult(true, dataOut.getInt("UID_"), "导入成功！");
    }

    /**
     * Nothing is done after an import finishes; each row has already been saved in importExecute.
     */
    @Override
    public void importAfter(IHandle iHandle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage msg)
            throws Exception {

    }
}
