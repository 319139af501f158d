/*
 * Builds the list page and edit page for the field settings of one salary or attendance table, and
 * handles Excel import and export for them; the table is chosen by a subclass through
 * getTableCode, menu name and links. execute runs a search form whose defaults are overlaid by
 * request values, calls the field search service and renders a card list on phones or a grid
 * elsewhere, each row linking to modify. modify downloads one field, lets the user edit it and,
 * when the request carries opera=modify, saves through the modify service and redirects back to
 * itself. Both pages share a per-user, per-form MemoryBuffer: a "msg" written before a redirect is
 * shown once by the next page and then cleared. Four tables are keyed by salary plan as well as
 * field code, so plan values travel with every search, link, download and save for them.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.excel.ExportExcelQueue;
import site.obvoro.common.core.excel.ImportExcelPage;
import site.obvoro.common.core.excel.ImportResult;
import site.obvoro.common.core.other.IimportExcel;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;

@LastModified(name = "王明", date = "2023-09-20")
public abstract class FrmSalaryField extends CustomForm implements IimportExcel {
    /**
     * Two rules for whether field names may repeat within a table; modify sends the chosen one to
     * the modify service as model_.
     */
    public enum FieldModel {
        栏位名称可以重复,
        栏位名称不可重复
    }

    /**
     * Defaults to names that may not repeat; a subclass overrides this to allow duplicates.
     */
    public FieldModel getFieldModel() {
        return FieldModel.栏位名称不可重复;
    }

    /**
     * Maps a subclass's simple class name to the site of its import page, used by the import link
     * that execute adds for plan tables.
     */
    private static Map<String, String> items = new HashMap<>();

    static {
        items.put("FrmAttendanceType", "FrmAttendanceType.importExcel");
        items.put("FrmDriverAttendanceType", "FrmDriverAttendanceType.importExcel");
        items.put("FrmSalaryBasisField", "FrmSalaryBasisField.importExcel");
        items.put("FrmSalaryLevelField", "FrmSalaryLevelField.importExcel");
        items.put("FrmSalaryResultField", "FrmSalaryResultField.importExcel");
    }

    /**
     * Renders the searchable field list for getTableCode. An early return happens when the plan
     * lookup or field search fails, leaving only the message on the page.
     */
    @Override
    public IPage execute() {
        // 页面主体
        UICustomPage jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle(getMenuName());

        // 工具条
        var toolBar = jspPage.getToolBar();
        var section = new UISheetHelp(toolBar);
        section.addLine("内容链接可以修改项目名称、备注等以及停启用功能。");

        var section1 = new UISheetUrl(toolBar);
        var link = getLinkForm();
        // Each link map key becomes the URL site and each value becomes the visible link text.
        link.forEach((k, v) -> {
            var url = section1.addUrl();
            url.setSite(k);
            url.setName(v);
        });

        // The buffer is keyed by user and form name, so execute and modify of the same subclass
        // share it; try-with-resources closes it when the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), getFormName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            var row = new DataRow();
            search //
                    .action(getFormName()) //
                    .buffer(buff) //
                    .dataRow(row) //
                    .strict(false);
            // Phones use the hidden-by-default display mode and the plain template id; other
            // clients switch both, so the extra filters can be shown by choice and use a separate
            // "_pc" template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true));

            // 按薪资方案筛选栏位设置
            if (isPlanTable(getTableCode())) {
                var fdCalculatePlan = formStyle.getString("薪资方案", "CalculatePlan_");
                search.addBlock(fdCalculatePlan).display(display);

                // Only plans with Used_ = 1 are offered as filter options.
                ServiceSign svr2 = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                        DataRow.of("Used_", 1));
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                DataSet dataOut = svr2.dataOut();
                // The default plan is the code on the record the result set is positioned on when
                // returned; the fetch loop then walks every record to fill the plan options.
                row.setValue("CalculatePlan_", dataOut.getString("Code_"));
                while (dataOut.fetch()) {
                    fdCalculatePlan.toMap(dataOut.getString("Code_"), dataOut.getString("Name_"));
                }
            }

            //表3【t_salary_level】添加列“加减项目”
            if (getTableCode().equals("t_salary_level")) {
                // The empty choice comes first and the row default is set to it, so the list opens
                // with no "加减项目" value selected.
                search.addBlock(formStyle.getString("加减项目", "Symbol_")
                        .toMap("", "请选择")
                        .toMap("1", "加项目")
                        .toMap("-1", "减项目")
                        .toMap("0", "非加减")).display(display);
                row.setValue("Symbol_", "");
            }

            search //
                    .addBlock(formStyle.getString("启用状态", "Enable_") //
                            .toMap("", "全部") //
                            .toMap("0", "未启用") //
                            .toMap("1", "已启用") //
                            .toMap("2", "已停用")) //
                    .display(display);
            // Defaults are written into row before readAll, so submitted search values
            // override them. The list opens showing enabled fields only.
            row.setValue("Enable_", 1);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // After readAll the row holds the defaults overlaid by submitted values; TCode_ is set
            // afterwards, so a request parameter cannot change which table is searched.
            DataRow dataRow = search.dataRow();
            String tCode = getTableCode();
            dataRow.setValue("TCode_", tCode);
            ServiceSign svr = HrServices.SvrSalaryField.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            List<AbstractField> cols = new ArrayList<>();
            DataSet dataOut = svr.dataOut();
            // Phones get a card layout built from VuiChunk blocks, other clients a grid; both show
            // the same core columns plus table-specific ones.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getString2("栏位名称", "FName_").hideTitle(true));
                // The lambda reads whichever record dataOut is positioned on when the block asks
                // for the URL, so each card links to its own field; plan tables also pass the
                // plan, because modify downloads a field by table, code and plan.
                block1.slot2(style.getOpera(() -> {
                    UrlRecord urlInfo = new UrlRecord();
                    urlInfo.setSite(String.format("%s.modify", getFormName()));
                    urlInfo.putParam("fCode", dataOut.getString("FCode_"));
                    if (isPlanTable(getTableCode())) {
                        urlInfo.putParam("plan", dataOut.getString("CalculatePlan_"));
                    }
                    return urlInfo.getUrl();
                }));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(style.getRowString2("排序", "It_"));
                // Labels are given in value order, matching the 0, 1 and 2 options of the search
                // filter.
                block2.slot1(style.getNumber("启用状态：", "Enable_") //
                        .toList("未启用", "已启用", "已停用"));


                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString2("栏位代码", "Col_"));

                //表1【t_attendance_total】添加列“最大值、绑定日期"
                if (getTableCode().equals("t_attendance_total")) {
                    VuiBlock1101 block01 = new VuiBlock1101(chunk);
                    block01.slot0(style2.getCustomRowString("最大值", "MaxValue_", () -> {
                        String value = dataOut.getString("MaxValue_");
                        // A stored value of "-1" is shown as the not-set label instead of the raw
                        // number.
                        if ("-1".equals(value)) {
                            value = "（未设置）";
                        }
                        return value;
                    }));
                }

                //表3【t_salary_level】添加列“加减项目”
                if (getTableCode().equals("t_salary_level")) {
                    VuiBlock1101 block01 = new VuiBlock1101(chunk);
                    block01.slot0(style2.getCustomRowString("加减项目", "Symbol_", () -> {
                        String value = dataOut.getString("Symbol_");
                        // Only "1" and "-1" are add or subtract items; "0", empty or any other
                        // value is shown as neither.
                        if ("1".equals(value)) {
                            value = "加项目";
                        } else if ("-1".equals(value)) {
                            value = "减项目";
                        } else {
                            value = "非加减";
                        }
                        return value;
                    }));
                }

                if (getTableCode().equals("t_attendance_total")) {
                    VuiBlock1101 block01 = new VuiBlock1101(chunk);
                    block01.slot0(style2.getCustomRowString("绑定日期", "BindingDate_", () -> {
                        // A binding date of "0" is shown as not set; any other value is shown as
                        // stored.
                        String value =
                                "0".equals(dataOut.getString("BindingDate_")) ? "（未设置）" : dataOut.getString("BindingDate_");
                        return value;
                    }));
                }
                // Formulas are shown only for the calculation table and the attendance total
                // table, the same two that get a formula box in modify.
                if (getTableCode().equals("t_salary_calculate") || getTableCode().equals("t_attendance_total")) {
                    VuiBlock1201 block01 = new VuiBlock1201(chunk);
                    block01.slot0(style.getString2("计算公式", "Formula_"));
                }

                VuiBlock1101 blockBottom = new VuiBlock1101(chunk);
                blockBottom.slot0(style.getRowString2("备注", "Remark_"));

            } else {
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);

                var fSortOrder = new StringField(grid, "排序", "It_", 2);

                var fCol = new StringField(grid, "栏位代码", "Col_", 3);

                var fName = new StringField(grid, "栏位名称", "FName_", 4);
                fName.setShortName("");

                //表1【t_attendance_total】添加列“最大值、绑定日期"
                if (getTableCode().equals("t_attendance_total")) {
                    var fMaxValue = new StringField(grid, "最大值", "MaxValue_", 3);
                    // Same rendering as the phone card: "-1" prints the not-set label, anything
                    // else prints the stored maximum.
                    fMaxValue.createText((ds, html) -> {
                        if ("-1".equals(ds.getString("MaxValue_"))) {
                            html.println("（未设置）");
                        } else {
                            html.println(ds.getString("MaxValue_"));
                        }
                    });
                    cols.add(fMaxValue);
                }

                //表3【t_salary_level】添加列“加减项目”
                if (getTableCode().equals("t_salary_level")) {
                    var fSymbol = new StringField(grid, "加减项目", "Symbol_", 4);
                    // Mirrors the phone mapping: "1" prints the add label, "-1" the subtract
                    // label, and all other values the neither label.
                    fSymbol.createText((ds, html) -> {
                        if ("1".equals(ds.getString("Symbol_"))) {
                            html.println("加项目");
                        } else if ("-1".equals(ds.getString("Symbol_"))) {
                            html.println("减项目");
                        } else {
                            html.println("非加减");
                        }
                    });
                    cols.add(fSymbol);
                }

                var fEnable = new RadioField(grid, "启用状态", "Enable_", 3);
                fEnable.add("未启用", "已启用", "已停用");

                //表1【t_attendance_total】添加列“最大值、绑定日期"
                if (getTableCode().equals("t_attendance_total")) {
                    var fBindingDate = new RadioField(grid, "绑定日期", "BindingDate_", 3);
                    fBindingDate.add("（未设置）");
                    cols.add(fBindingDate);
                }

                if (getTableCode().equals("t_salary_calculate") || getTableCode().equals("t_attendance_total")) {
                    var fFormula_ = new StringField(grid, "计算公式", "Formula_", 11);
                    cols.add(fFormula_);
                }

                var fRemark = new StringField(grid, "备注", "Remark_", 6);

                var opera = new OperaField(grid);
                opera.setShortName("");
                // Each row's edit link is built from that row's FCode_, plus its CalculatePlan_
                // for plan tables, so modify can find the same record.
                opera.createUrl((ds, url) -> {
                    url.setSite(String.format("%s.modify", getFormName()));
                    url.putParam("fCode", ds.getString("FCode_"));
                    if (isPlanTable(getTableCode())) {
                        url.putParam("plan", ds.getString("CalculatePlan_"));
                    }
                });
            }

            // Export and import links are added only for plan tables; the export link carries the
            // search service id and export key so export can reproduce this result set.
            if (isPlanTable(tCode)) {
                var export = new UISheetExportUrl(toolBar);
                var url = export.addUrl();
                url.setSite("%s.export", getFormName())
                        .setName("导出到excel")
                        .putParam("service", svr.id())
                        .putParam("exportKey", svr.getExportKey());

                var section3 = new UISheetUrl(toolBar);
                // The import link's site is looked up by this subclass's simple class name in the
                // items map.
                section3.addUrl().setName("从Excel导入栏位设置").setSite(items.get(this.getClass().getSimpleName()));
            }

            // Shows a message left in the buffer, such as the result of a save or the super-user
            // refusal in modify, then clears it so it appears only once.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows one field for editing and saves it when the request carries opera=modify; a successful
     * save redirects back here with fCode, and a failure keeps the submitted values on the page
     * with the service message.
     */
    public IPage modify() throws ServiceExecuteException {
        // 主体页面
        UICustomPage jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.addLeftMenu(getFormName(), getMenuName());
        header.setPageTitle("修改");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), getFormName())) {
            jspPage.addScriptFile("js/clipboard.min.js");

            // Fields of the calculation table may be changed only by a super user; others are
            // redirected to the list, which shows the message stored in the buffer.
            if (getTableCode().equals("t_salary_calculate")) {
                if (!isSuperUser()) {
                    buff.setValue("msg", "仅超级管理员可修改！");
                    return new RedirectPage(this, getFormName());
                }
            }

            String fCode = jspPage.getValue(buff, "fCode");
            String plan = jspPage.getValue(buff, "plan");
            // Without a field code there is nothing to download, so only an error message is
            // shown.
            if (Utils.isEmpty(fCode)) {
                jspPage.setMessage("出错了，请重新进入此页面！");
                return jspPage;
            }

            DataRow headIn = new DataRow();
            headIn.setValue("TCode_", getTableCode());
            headIn.setValue("FCode_", fCode);

            if (isPlanTable(getTableCode())) {
                headIn.setValue("CalculatePlan_", plan);
            }

            // Downloads the field by table code and field code, plus plan for plan tables; its
            // record fills the form and the update and creation lines in the help panel.
            ServiceSign svr = HrServices.SvrSalaryField.download.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            //工具栏位提示信息
            var toolBar = jspPage.getToolBar();

            var section = new UISheetHelp(toolBar);
            section.addLine("点击生成公式输入框即可复制。");
            section.addLine(String.format("更新人员 %s %s", svr.dataOut().getString("UpdateUser_"), svr.dataOut().getString("UpdateDate_")));
            section.addLine(String.format("建档人员 %s %s", svr.dataOut().getString("AppUser_"), svr.dataOut().getString("AppDate_")));
            if (getTableCode().equals("t_salary_calculate")) {
                String planArg = jsString(plan);
                var section2 = new UISheetUrl(toolBar);
                section2.addUrl(new UrlRecord(String.format("javascript: showLocateDialog('%s');", planArg), "locate函数生成器"));
                section2.addUrl(new UrlRecord(String.format("javascript: showMeDialog('%s');", planArg), "me函数生成器"));
                section2.addUrl(new UrlRecord("javascript:copyText('level(me(),0)')", "level函数生成器"));
                section2.addUrl(new UrlRecord(String.format("javascript: showTaxDialog('%s');", planArg), "tax函数生成器"));
                section2.addUrl(new UrlRecord(String.format("javascript: showInsuranceDialog('%s');", planArg), "insurance函数生成器"));
            }

            // 栏位
            var form = jspPage.createForm();
            // The form starts from the downloaded record; readAll later overlays any submitted
            // values onto this same row.
            form.setRecord(svr.dataOut().current());
            int property = svr.dataOut().getInt("Property_");

            var fItField = new StringField(form, "排序", "It_");

            var fCol = new StringField(form, "栏位代码", "Col_");
            fCol.setReadonly(true);

            var fFName = new StringField(form, "栏位名称", "FName_");
            // The name can be edited only when the field's Property_ is 2; for every other value
            // it is read-only.
            fFName.setReadonly(property != 2);

            var fEnable = new OptionField(form, "启用状态", "Enable_");
            fEnable.put("0", "未启用");
            fEnable.put("1", "已启用");
            fEnable.put("2", "已停用");

            //表3【t_salary_level】添加列“加减项目”
            if (getTableCode().equals("t_salary_level")) {
                var fSymbol = new OptionField(form, "加减项目", "Symbol_");
                fSymbol.put("1", "加项目");
                fSymbol.put("-1", "减项目");
                fSymbol.put("0", "非加减");
            } else if (getTableCode().equals("t_salary_calculate")) {
                TextAreaField fFormula_ = new TextAreaField(form, "计算公式", "Formula_");
            } else if (getTableCode().equals("t_attendance_total")) {
                //表1【t_attendance_total】添加列“最大值、计算公式、绑定日期”
                var fMaxValue = new StringField(form, "最大值", "MaxValue_");
                TextAreaField fFormula_ = new TextAreaField(form, "计算公式", "Formula_");
                var fBindingDate = new StringField(form, "绑定日期", "BindingDate_");
            }

            // 除表2【t_salary_calculate】外显示可复制的生成公式
            if (!getTableCode().equals("t_salary_calculate")) {
                var fFunction = new StringField(form, "生成公式", "Function_");
                fFunction.setReadonly(true);
                ServiceSign svr2 = HrServices.SvrSalaryField.getFunction.callLocal(this,
                        DataRow.of("TCode_", getTableCode(), "Col_", fCol.getString()));
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                form.current().setValue(fFunction.getField(), svr2.dataOut().getString("Function_"));
                fFunction.setOnclick("javascript:copyText($(this).val())");
            }

            var fRemark = new StringField(form, "备注", "Remark_");

            var footer = jspPage.getFooter();
            // The button submits the form with 'modify', which is the opera value the save branch
            // below checks for.
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            // Must run after every field is created, because it overlays submitted values onto the
            // downloaded record. Fields added after this call would not be read.
            form.readAll();

            //名称判断
            String fName = fFName.getString();

            DataRow dataRow = form.current();
            dataRow.setValue("TCode_", getTableCode());
            // Passes the subclass's naming rule so the modify service receives it along with the
            // row.
            dataRow.setValue("model_", getFieldModel());
            if (isPlanTable(getTableCode())) {
                dataRow.setValue("CalculatePlan_", plan);
            }

            String opera = getRequest().getParameter("opera");
            if (!Utils.isEmpty(opera)) {
                // A plain load without opera only displays the field; saving needs opera equal to
                // "modify" and a non-empty name.
                if ("modify".equals(opera)) {
                    if (Utils.isEmpty(fName)) {
                        jspPage.setMessage("项目名称不允许为空！");
                        return jspPage;
                    }
                    ServiceSign svr1 = HrServices.SvrSalaryField.modify.callLocal(this, dataRow);
                    if (!svr1.isFail()) {
                        buff.setValue("msg", String.format("%s 修改成功！", fName));
                        // On success the message goes into the shared buffer and the browser is
                        // redirected, so the message is shown once by the next load and then
                        // cleared.
                        return new RedirectPage(this, String.format("%s.modify", getFormName())).put("fCode", fCode);
                    } else {
                        jspPage.setMessage(svr1.dataOut().message());
                    }
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Returns the last dot-separated part of the runtime class name, e.g. "a.b.FrmX" gives "FrmX";
     * it names the buffer, form action, templates and the modify and export URLs.
     */
    String getFormName() {
        String[] name = this.getClass().getName().split("\\.");
        return name[name.length - 1];
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    /**
     * Used as the list page title and as the left menu entry on the edit page.
     */
    public abstract String getMenuName();

    /**
     * Keys become link sites and values become link texts in the list page's toolbar.
     */
    public abstract Map<String, String> getLinkForm();

    /**
     * Selects the table whose fields are listed and edited, and decides every table-specific
     * column, filter and plan rule in this class.
     */
    public abstract String getTableCode();

    //定义哪些类设置薪资方案
    private boolean isPlanTable(String tCode) {
        return tCode.equals("t_salary_calculate") || tCode.equals("t_attendance_total") || tCode.equals("t_salary_level") || tCode.equals("t_salary_basis");
    }

    /**
     * Runs the export queued under this form's name, reached through the toolbar link that execute
     * builds with the search service id and export key.
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this).export(getFormName(), "FrmSalaryField.export");
    }

    @Override
    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        page.addColumn("It_", "序号");
        page.addColumn("CalculatePlan_", "薪资方案");

        page.addColumn("TCode_", "表代码");
        page.addColumn("TName_", "表名称");

        page.addColumn("FCode_", "栏位代码");

        page.addColumn("FName_", "栏位名称");
        //表1【t_attendance_total】添加列“最大值、绑定日期"
        page.addColumn("MaxValue_", "最大值");
        //表3【t_salary_level】添加列“加减项目”
        page.addColumn("Symbol_", "加减项目(-1减项目 0非加减 1加项目)");
        page.addColumn("Enable_", "启用否（0未启用 1已启用 2已停用）");
        page.addColumn("Formula_", "计算公式");
        page.addColumn("BindingDate_", "绑定日期（1-31天，0则不显示）");
        page.addColumn("Remark_", "备注");
        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {

    }

    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        ServiceSign svr = HrServices.SvrSalaryField.importExcel.callLocal(handle, current);
        if (svr.isFail()) {
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        DataSet dataOut = svr.dataOut();
        return new ImportResult(true, dataOut.getInt("UID_"), "导入成功！");
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage result) throws Exception {

    }
}
