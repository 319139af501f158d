/*
 * Runs the salary calculation pages for one work year-month: a searchable grid of employees'
 * salary rows, a per-employee detail page, and endpoints that import staff records, recalculate,
 * and set the salary year-month option. `execute` builds the list from the enabled plan and its
 * enabled salary fields, and its links, toolbar and footer lead to `importAll`, `computeAll`,
 * `modify` and `setSalaryWorkYm`. Two per-user MemoryBuffers carry state between requests. The one
 * named after the form passes `importAll`'s "msg" to `execute`. The "FrmSalaryCalculate.modify"
 * one holds the plan stored by `modify`, which `computerOneRow` and `computerOne` read, plus the
 * "msg" that `computerOne` leaves for `modify`. The year-month always comes from the
 * `SalaryWorkYM` option, not from the request.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * Registered as a web form behind the salary compute permission; prototype scope makes every
 * lookup from the Spring context create a new instance.
 */
@Webform(module = "McSalary", name = "薪资表计算", group = MenuGroupEnum.管理报表)
@Description("用于计算员工薪资")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
public class FrmSalaryCalculate extends CustomForm {

    /**
     * Builds the main list page, returning the page early with only a message whenever any service
     * call fails.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        UIToolbar toolBar = jspPage.getToolBar();

        UISheetHelp helpSection = new UISheetHelp(toolBar);
        helpSection.addLine("注：全部导入会从人事基本档导入人事资料。");
        helpSection.addLine("切换到新的薪资方案需要重新导入人事资料。");

        UISheetUrl defineUrlSection = new UISheetUrl(toolBar);
        UrlRecord defineUrl = defineUrlSection.addUrl();
        defineUrl.setName("薪资栏位定义");
        defineUrl.setSite("FrmSalaryResultField");

        // Per-user buffer for this form; `importAll` writes "msg" into the same buffer, and the
        // end of this method shows it once.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate")) {
            // The year-month is fixed by the company option and shown read-only, so it can only be
            // changed through `setSalaryWorkYm`.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);

            // Default search values, set before `readAll` so request values can override them:
            // status "1" (在职中 in the map below) and at most 500 records.
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", dateYM);
            dataRow.setValue("WorkStatus_", "1");
            dataRow.setValue("MaxRecord_", 500);

            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryCalculate.class.getSimpleName());
            // Phones use the mobile template with optional fields hidden by default; other clients
            // get the PC template and selectable display.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var style = search.defaultStyle();
            // The employee field is read-only and filled only through the staff dialog;
            // "MaxRecord_" is handed to the custom search button block.
            search.addBlock(
                    new SsrFormStyleExtends().getCustomSearchButton(
                            style.getString("员工", "HCode_")
                                    .dialog(DialogConfig.showstaffSupDialog())
                                    .placeholder("请点击获取员工")
                                    .readonly(true),
                            "MaxRecord_")
            );

            search.addBlock(style.getString("薪资年月", "YM_").readonly(true)).display(0);
            // Only plans flagged Used_ = 1 are listed; if the lookup fails, no grid is built.
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }

            var planOut = planSvr.dataOut();

            // The plan preselected is the Code_ of the current record of the plan result, while
            // the dropdown maps every returned Code_ to its Name_.
            dataRow.setValue("CalculatePlan_", planOut.getString("Code_"));
            search.addBlock(style.getString("薪资方案", "CalculatePlan_").toMap(planOut.toMap("Code_", "Name_")));

            // An empty key stands for "all", so the status or contract filter can be cleared; the
            // other keys are the stored codes 0 to 3.
            search.addBlock(style.getString("职位状态", "WorkStatus_").toMap("", "全部").toMap("0", "未入职").toMap("3", "试用期").toMap("1", "在职中").toMap("2", "已离职")).display(display);
            search.addBlock(style.getString("合同类型", "ContractType_").toMap("", "全部").toMap("0", "劳动合同").toMap("1", "劳务合同").toMap("3", "劳务派遣合同").toMap("2", "其他")).display(display);

            // All blocks must be declared before `readAll`, which copies submitted values into
            // `dataRow` so the search at 125 uses the user's filters instead of the defaults.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(this.getRequest(), "submit");

            // 查询薪资计算数据
            ServiceSign svr = HrServices.SvrSalaryCalculate.search.callLocal(this, dataRow);
            // `dataRow` now holds the defaults merged with the request, including the possibly
            // changed plan.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIForm resultForm = new UIForm(jspPage.getContent());
            resultForm.setId("form2");

            DataGrid grid = jspPage.createGrid(resultForm, svr.dataOut());
            ItField it = new ItField(grid);
            it.setWidth(3);

            StringField col1 = new StringField(grid, "员工工号", "HCode_", 6);
            col1.setShortName("");
            StringField col2 = new StringField(grid, "员工名称", "HName_", 6);
            col2.setShortName("");
            StringField col3 = new StringField(grid, "部门名称", "DeptName_", 6);
            StringField col4 = new StringField(grid, "职务", "Position_", 6);
            DateField col6 = new DateField(grid, "入职日期", "EntryDate_", 8);
            // Labels are listed in code order 0 to 3, the same code-to-label pairing as the status
            // search map; the contract labels below follow the same rule.
            RadioField col12 = new RadioField(grid, "职位状态", "WorkStatus_", 6);
            col12.add("未入职", "在职中", "已离职", "试用期");
            RadioField col11 = new RadioField(grid, "合同类型", "ContractType_", 6);
            col11.add("劳动合同", "劳务合同", "其他", "劳务派遣合同");
            StringField col5 = new StringField(grid, "薪资等级", "LevelName_", 5);

            // Keeps the plan's dynamic salary columns so the phone layout can place them in pairs.
            List<DoubleField> cols = new ArrayList<>();

            // Asks for the fields enabled in the plan actually searched, which after `readAll` may
            // differ from the default plan.
            ServiceSign fieldSvr = HrServices.SvrSalaryCalculate.getEnableField.callLocal(this, DataRow.of("CalculatePlan_", dataRow.getString("CalculatePlan_")));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = fieldSvr.dataOut();
            // One numeric column per enabled field, titled by FName_ and bound to the column named
            // by FCode_ in the search output.
            while (dataOut.fetch()) {
                final String fCode = dataOut.getString("FCode_");
                final String fName = dataOut.getString("FName_");
                final DoubleField col = new DoubleField(grid, fName, fCode, 6);
                cols.add(col);
            }

            StringField col8 = new StringField(grid, "备注", "Remark_", 12);
            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            // Each row links to `modify` with the searched year-month and that row's employee and
            // plan, the three values `modify` requires.
            opera.createUrl((ds, url) -> {
                url.setSite("FrmSalaryCalculate.modify");
                url.putParam("ym", dataRow.getString("YM_"));
                url.putParam("hCode", ds.getString("HCode_"));
                url.putParam("plan", ds.getString("CalculatePlan_"));
            });

            UISheetUrl importUrlSection = new UISheetUrl(toolBar);
            UrlRecord importUrl = importUrlSection.addUrl();
            importUrl.setName("导入人事档案");
            // `importAll` reads the plan from the "opera" request parameter, not from
            // "CalculatePlan_".
            importUrl.setSite("javascript:staffManImportAll('form2','CalculatePlan_','FrmSalaryCalculate.importAll')");

            UISheetUrl salaryMonthUrlSection = new UISheetUrl(toolBar);
            UrlRecord salaryMonthUrl = salaryMonthUrlSection.addUrl();
            salaryMonthUrl.setName("设置薪资年月");
            salaryMonthUrl.setSite("FrmSalaryCalculate.setSalaryWorkYm");

            UIFooter footer = jspPage.getFooter();
            // The recalculation link carries the plan of this request as the "plan" query
            // parameter that `computeAll` reads.
            footer.addButton("重新计算", String.format("FrmSalaryCalculate.computeAll?plan=%s", dataRow.getString("CalculatePlan_")));

            // Only phone clients get these explicit grid lines.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, col2);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                grid.addLine().addItem(col11, col12).setTable(true);

                // 每行放两个薪资栏位，最后不足两个时单独一行
                for (int i = 0; i < cols.size(); i++) {
                    var field = cols.get(i);
                    // `i` is advanced here and again by the loop, so each pass uses two columns;
                    // with 5 columns the lines are (0,1), (2,3), then at i=4 `++i` gives 5, the
                    // size, so column 4 stands alone. With no columns, no lines are added.
                    if (++i == cols.size()) {
                        grid.addLine().addItem(field).setTable(true);
                    } else {
                        grid.addLine().addItem(field, cols.get(i)).setTable(true);
                    }
                }

                grid.addLine().addItem(col8).setTable(true);
            }

            // A message left in the buffer is shown once and then cleared, so a reload does not
            // show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Imports staff records for the option year-month and the plan from "opera", then redirects so
     * `execute` shows the outcome stored under "msg".
     */
    public IPage importAll() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate")) {
            String ym = SalaryWorkYM.value(this);
            String plan = this.getRequest().getParameter("opera");
            ServiceSign svr = HrServices.SvrSalaryCalculate.importAll.callLocal(this, DataRow.of("YM_", ym, "CalculatePlan_", plan));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "人事档案已全部导入到了薪资系统中！");
            }
        }
        return new RedirectPage(this, "FrmSalaryCalculate");
    }

    // 计算全部员工薪资
    public IPage computeAll() {
        // Recalculates with only the year-month and plan and no employee filter, then lists each
        // returned row's year-month, employee and Result_ text.
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle("计算结果");

        String workYM = SalaryWorkYM.value(this);
        String plan = this.getRequest().getParameter("plan");

        ServiceSign svr = HrServices.SvrSalaryCalculate.computerAll.callLocal(this, DataRow.of("YM_", workYM, "CalculatePlan_", plan));
        if (svr.isFail()) {
            page.setMessage(svr.dataOut().message());
            return page;
        }

        var dataOut = svr.dataOut();

        DataGrid grid = page.createGrid(page.getContent(), dataOut);
        ItField it = new ItField(grid);
        StringField col1 = new StringField(grid, "薪资年月", "YM_", 4);
        StringField col2 = new StringField(grid, "员工工号", "HCode_", 4);
        StringField col3 = new StringField(grid, "员工姓名", "HName_", 4);
        StringField col4 = new StringField(grid, "计算结果", "Result_", 12);

        // As in `execute`, only phones get an explicit line layout.
        if (this.getClient().isPhone()) {
            grid.addLine().addItem(it, col1);
            grid.addLine().addItem(col2, col3).setTable(true);
            grid.addLine().addItem(col4);
        }

        return page;
    }

    // 查看并重算单个员工的薪资
    public IPage modify() {
        // Shows one employee's stored values with each enabled field's formula, last result text,
        // and buttons to test or compute that field.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        // `computerOne` redirects here without parameters, so on that path ym, hCode and plan must
        // come through `getValue` with this buffer.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate.modify")) {
            jspPage.addScriptFile("js/salary/FrmSalaryCalculate.js");
            // 数据校验
            String ym = jspPage.getValue(buff, "ym");
            String hCode = jspPage.getValue(buff, "hCode");
            String plan = jspPage.getValue(buff, "plan");
            // The plan is stored explicitly because `computerOneRow` and `computerOne` read it
            // only from this buffer.
            buff.setValue("plan", plan);

            // All three values are needed to find one salary row; if any is empty, only the error
            // message is shown.
            if (Utils.isEmpty(ym) || Utils.isEmpty(hCode) || Utils.isEmpty(plan)) {
                jspPage.setMessage("出错了，请重新进入此页面！");
                return jspPage;
            }

            ServiceSign svr = HrServices.SvrSalaryCalculate.search.callLocal(this, DataRow.of("YM_", ym, "HCode_", hCode, "CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIFormVertical form = jspPage.createForm();
            form.setId("modify");
            form.setCssClass("modify");
            // The form is bound to the current record of the search, the single row for this
            // employee, year-month and plan.
            form.setRecord(svr.dataOut().current());
            form.addGroup("基本资料");
            StringField fdHCode = new StringField(form, "员工工号", "HCode_");
            fdHCode.setReadonly(true);
            StringField fdHName = new StringField(form, "员工名称", "HName_");
            fdHName.setReadonly(true);
            StringField fdDeptName = new StringField(form, "部门名称", "DeptName_");
            fdDeptName.setReadonly(true);
            StringField fdPosition = new StringField(form, "职务", "Position_");
            fdPosition.setReadonly(true);
            StringField fdLevelName = new StringField(form, "薪资等级", "LevelName_");
            fdLevelName.setReadonly(true);
            StringField fdEntryDate = new StringField(form, "入职日期", "EntryDate_");
            fdEntryDate.setReadonly(true);
            StringField fdRemark = new StringField(form, "备注", "Remark_");
            fdRemark.setReadonly(true);
            form.readAll();

            // The fields listed are those enabled for the plan of this page, matching the columns
            // in `execute`'s grid.
            ServiceSign fieldSvr = HrServices.SvrSalaryCalculate.getEnableField.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (fieldSvr.isFail()) {
                jspPage.setMessage(fieldSvr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = fieldSvr.dataOut();
            while (dataOut.fetch()) {
                final String fCode = dataOut.getString("FCode_");
                final String fName = dataOut.getString("FName_");
                form.addGroup(fName);
                final String formula = dataOut.getString("Formula_");
                DoubleField fd = new DoubleField(form, fName, fCode);
                fd.setReadonly(true);
                var fdFormula = new TextAreaField(form, "公式", "Formula_");
                fdFormula.setReadonly(true);
                fdFormula.setValue(formula);
                // The result key pairs a field with its result text, e.g. FCode_ "F01" gives
                // "F01_result", the key `computerOneRow` reads from the service output.
                String resultKey = fCode + "_result";
                var fdResult = new TextAreaField(form, "计算结果", resultKey);
                // Shows an earlier result text for this field when `getValue` finds one under its
                // result key.
                String value = jspPage.getValue(buff, resultKey);
                if (!Utils.isEmpty(value)) {
                    fdResult.setValue(value);
                }
                fdResult.setReadonly(true);
                // Both buttons send "hCode~fCode", escaped for a single-quoted script string, and
                // differ only in type: TEST returns just a message, while COMPUTER also returns
                // the new value.
                new ButtonField(form, "测试", "text").setType("button").setOnclick(String.format("javascript:updateResult('FrmSalaryCalculate.computerOneRow', '%s~%s', 'TEST')", jsString(hCode), jsString(fCode)));
                new ButtonField(form, "计算", "computer").setType("button").setOnclick(String.format("javascript:updateResult('FrmSalaryCalculate.computerOneRow', '%s~%s', 'COMPUTER')", jsString(hCode), jsString(fCode)));
            }

            UIFooter footer = jspPage.getFooter();
            // Submits the "modify" form, which holds HCode_, to `computerOne` for all fields of
            // this employee.
            footer.addButton("计算全部", String.format("javascript:submitForm('%s','ALL','FrmSalaryCalculate.computerOne')", form.getId()));

            // Shows and clears the message `computerOne` left before redirecting here.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 计算单个员工的单个薪资栏位
    public IPage computerOneRow() {
        // Answers the page's script with JSON instead of rendering a page.
        JsonPage page = new JsonPage(this);
        String ym = SalaryWorkYM.value(this);

        String codes = getRequest().getParameter("codes");
        // "codes" is split on "~" into employee and field code, e.g. "E001~F01" gives hCode "E001"
        // and fCode "F01".
        String[] parts = codes.split("~");
        String hCode = parts[0];
        String fCode = parts[1];
        String type = getRequest().getParameter("type");
        DataRow dataRow = new DataRow();
        dataRow.setValue("YM_", ym);
        dataRow.setValue("HCode_", hCode);
        dataRow.setValue("Type_", type);
        dataRow.setValue("FCode_", fCode);

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate.modify")) {
            // The plan is whatever `modify` last stored for this user.
            String plan = buff.getString("plan");
            dataRow.setValue("CalculatePlan_", plan);
            // With HCode_, FCode_ and Type_ set, the same service used by `computeAll` is asked
            // for a single employee and field.
            ServiceSign svr = HrServices.SvrSalaryCalculate.computerAll.callLocal(this, dataRow);
            if (svr.isFail()) {
                return page.setResultMessage(false, svr.dataOut().message());
            }
            String resultKey = fCode + "_result";
            var dataOut = svr.dataOut();
            // The output holds the field value under the field code and the explanation text under
            // fCode + "_result".
            String value = dataOut.getString(fCode);
            String msg = dataOut.getString(resultKey);
            page.put("fCode", fCode);

            // For TEST the script receives only the field code and message; any other type also
            // receives the computed value.
            if (!"TEST".equals(type)) {
                page.put("value", value);
            }

            page.setResultMessage(true, msg);
        }

        return page;
    }

    // 重新计算一个员工的全部薪资栏位
    public IPage computerOne() {
        // HCode_ comes from the submitted "modify" form; the year-month and plan come from the
        // option and the modify buffer.
        String hCode = this.getRequest().getParameter("HCode_");
        var dataSet = new DataSet();
        String ym = SalaryWorkYM.value(this);
        dataSet.head().setValue("YM_", ym);
        dataSet.head().setValue("HCode_", hCode);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryCalculate.modify")) {
            String plan = buff.getString("plan");
            dataSet.head().setValue("CalculatePlan_", plan);
            ServiceSign svr = HrServices.SvrSalaryCalculate.computerAll.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "计算全部成功！");
            }
        }

        // Returns to `modify`, which shows and clears the stored message.
        return new RedirectPage(this, "FrmSalaryCalculate.modify");
    }

    //设置薪资安排的年月
    public IPage setSalaryWorkYm() {
        // Shows the current `SalaryWorkYM` setting from the central service and saves a new value
        // when the form is submitted.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("设置薪资年月");
        jspPage.addCssFile("css/TFrmVineOptions.css");

        // 检查现有的设定
        ServiceSign svr = AdminServices.TAppVineOptions.getOptionValue.callRemote(new CenterToken(this), DataRow.of("CorpNo_", getCorpNo(), "Code_", SalaryWorkYM.class.getSimpleName()));
        // If the current setting cannot be read, no form is shown.
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return jspPage;
        }

        // 设置输入界面
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryCalculate.setSalaryWorkYm");
        form.setId("form1");
        // The field name is the option's simple class name, the same Code_ used in the lookup
        // above.
        StringField fdSalaryWorkYm = new StringField(form, "薪资计算工作年月（默认为当前月的上一个月）", SalaryWorkYM.class.getSimpleName());

        // With no stored record the field starts empty.
        if (!svr.dataOut().eof())
            form.current().setValue(fdSalaryWorkYm.getField(), svr.dataOut().current().getString("Value_"));

        // Runs after the prefill, so a submitted value replaces the stored one and is what
        // `getString` returns below.
        form.readAll();

        // 设定确定按钮
        UIFooter footer = jspPage.getFooter();
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

        // A non-empty "opera" parameter marks a submission; a plain visit only displays the form.
        String submit = this.getRequest().getParameter("opera");
        if (!Utils.isEmpty(submit)) {
            // 保存设定
            String ym = fdSalaryWorkYm.getString();
            // Code_ and Name_ for the save come from the option bean's key and title, not from the
            // class name used for reading.
            SalaryWorkYM bean = Application.getBean(SalaryWorkYM.class);
            ServiceSign saveSvr = AdminServices.TAppVineOptions.saveOption.callRemote(new CenterToken(this),
                    DataRow.of("CorpNo_", getCorpNo(),
                            "Code_", bean.getKey(),
                            "Name_", bean.getTitle(),
                            "Value_", ym));
            if (saveSvr.isFail()) {
                jspPage.setMessage(saveSvr.dataOut().message());
            } else {
                jspPage.setMessage("修改成功！");
            }
        }
        return jspPage;
    }

    // 将文本写成可放入 JavaScript 单引号字符串的形式
    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' || ch == '.')
                sb.append(ch);
            else
                sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Hands function dispatch to the base form's default handler.
        return super.callDefault(funcId);
    }

}
