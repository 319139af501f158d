/*
 * Serves the HR pages for employees' five social insurances and housing fund. execute() builds a
 * summary of every kind over a year-month range. It renders either a mobile block list or a
 * desktop grid, and adds an Excel export link. detail() shows one kind, chosen by the type
 * parameter 0–5, for the salary work month, with editable base and ratio cells that the browser
 * posts to save(). importAll() and importLastMonth() call a service, leave a message in the buffer
 * that detail() reads, and redirect back to detail(), which shows that message once.
 * importExcel(), importExecute() and the empty hooks plug the form into the Excel import flow,
 * with one service call per imported row.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.excel.ExportExcelQueue;
import site.obvoro.common.core.excel.ImportExcelPage;
import site.obvoro.common.core.excel.ImportResult;
import site.obvoro.common.core.other.IimportExcel;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * Registers the form in the hr module under the hr.base.manage permission; the prototype scope
 * makes the Spring container hand out a new instance for each lookup, so per-request fields of the
 * base form are not shared.
 */
@Webform(module = "hr", name = "五险一金维护", group = MenuGroupEnum.日常操作)
@Description("维护员工的五险一金信息，可进行查询、新增、修改、删除等操作")
@Permission("hr.base.manage") // 权限控制
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-09-11")
public class FrmInsuranceDetail extends CustomForm implements IimportExcel {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section0 = new UISheetHelp(toolbar);
        section0.addLine("五险一金全部的汇总表。");

        // All six links target detail with type "0" to "5"; detail() maps these same codes back to
        // the titles shown here.
        UISheetUrl section1 = new UISheetUrl(toolbar);
        UrlRecord url1 = section1.addUrl();
        url1.setName("养老保险明细");
        url1.setSite("FrmInsuranceDetail.detail");
        url1.putParam("type", "0");

        UrlRecord url2 = section1.addUrl();
        url2.setName("失业保险明细");
        url2.setSite("FrmInsuranceDetail.detail");
        url2.putParam("type", "1");

        UrlRecord url3 = section1.addUrl();
        url3.setName("城市职工医疗保险明细");
        url3.setSite("FrmInsuranceDetail.detail");
        url3.putParam("type", "2");

        UrlRecord url4 = section1.addUrl();
        url4.setName("生育险明细");
        url4.setSite("FrmInsuranceDetail.detail");
        url4.putParam("type", "3");

        UrlRecord url5 = section1.addUrl();
        url5.setName("工伤险明细");
        url5.setSite("FrmInsuranceDetail.detail");
        url5.putParam("type", "4");

        UrlRecord url6 = section1.addUrl();
        url6.setName("住房公积金明细");
        url6.setSite("FrmInsuranceDetail.detail");
        url6.putParam("type", "5");

        // The buffer is keyed by user code and form name, so search values and the pending message
        // persist per user between requests; try-with-resources closes it before the page is
        // returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmInsuranceDetail")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmInsuranceDetail");

            DataRow dataIn = new DataRow();
            // Defaults cover a twelve-month window, from the current month one year back to the
            // current month; they apply only when neither the request nor the buffer supplies
            // values.
            dataIn.setValue("start_ym_", new FastDate().inc(Datetime.DateType.Year, -1).getYearMonth());
            dataIn.setValue("end_ym_", new FastDate().getYearMonth());
            search.buffer(buff).dataRow(dataIn).strict(false);

            // 模板
            search.templateId(getClass().getSimpleName() + "_execute_search");
            // On non-phone clients the second templateId call replaces the first, so the "_pc"
            // template wins.
            if (!this.isPhone()) {
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 查询条件
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                formStyle.getCodeName("部门", "dept_code_", DialogConfig.showDepartmentDialog()).readonly(true)));
            search.addBlock(formStyle.getString("起始年月", "start_ym_")
                    .dialog(DialogConfig.showYMDialog())
                    .required(true)).display(ViewDisplay.强制显示.ordinal());
            search.addBlock(formStyle.getString("截止年月", "end_ym_")
                    .dialog(DialogConfig.showYMDialog())
                    .required(true)).display(ViewDisplay.强制显示.ordinal());
            search.loadConfig(this);

            // Search values are read from the request here, so the service below gets the
            // submitted department and year-month range rather than only the defaults.
            search.readAll(getRequest(), "submit");

            // On failure the page returns early with just the toolbar and the service message, so
            // no grid or export link is built.
            var svr = HrServices.SvrInsuranceDetail.searchAll.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            List<DoubleField> cols = new ArrayList<>();
            // A LinkedHashMap keeps insertion order, so blocks and columns appear in this order.
            // Each key is the prefix of the service's field names, e.g. "health" yields health,
            // health_enterprise_ratio_, health_enterprise_amount_, … health_amount_sum_.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("pension", "养老");
            map.put("unemployment", "失业");
            map.put("health", "医疗");
            map.put("birth", "生育");
            map.put("injured", "工伤");
            map.put("house", "公积金");

            if (getClient().isPhone()) { // 手机版
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(svr.dataOut());
                chunk.strict(false);

                SsrBlockStyleDefault style1 = chunk.defaultStyle();
                SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();

                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style1.getIt());
                // Joins the year-month and department name of the output dataset's current record
                // into one styled line.
                block1.slot1(style2.getCustomString("", "ym_", () -> {
                    return String.format("<span style='margin-right: 0.5rem;'>%s</span><span>%s</span>",
                            svr.dataOut().getString("ym_"), svr.dataOut().getString("dept_name_"));
                }));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(style1.getString2("员工名称：", "staff_name_"));

                // Adds four rows of blocks for each of the six kinds: base, enterprise ratio and
                // amount, personal ratio and amount, and subtotal ratio and amount. The housing
                // fund label drops the word for insurance, giving "公积金缴纳基数".
                map.forEach((field, name) -> {
                    String allName = "";
                    if ("house".equals(field)) {
                        allName = name + "缴纳基数";
                    } else {
                        allName = name + "保险缴纳基数";
                    }

                    VuiBlock1101 block01 = new VuiBlock1101(chunk);
                    block01.slot0(style1.getString2(allName, field));

                    VuiBlock2201 block02 = new VuiBlock2201(chunk);
                    block02.slot0(style1.getString2(name + "比例-企业", field + "_enterprise_ratio_"));
                    block02.slot1(style1.getString2(name + "-企业承担金额", field + "_enterprise_amount_"));

                    VuiBlock2201 block03 = new VuiBlock2201(chunk);
                    block03.slot0(style1.getString2(name + "比例-个人", field + "_personal_ratio_"));
                    block03.slot1(style1.getString2(name + "-个人承担金额", field + "_personal_amount_"));

                    VuiBlock2201 block04 = new VuiBlock2201(chunk);
                    block04.slot0(style1.getString2(name + "（小计）比例", field + "_ratio_sum_"));
                    block04.slot1(style1.getString2(name + "（小计）金额", field + "_amount_sum_"));
                });

                // Company and personal grand totals close the record after all six kinds.
                VuiBlock2201 blockBottom = new VuiBlock2201(chunk);
                blockBottom.slot0(style1.getString2("总计承担金额（公司）", "enterprise_sum_"));
                blockBottom.slot1(style1.getString2("总计承担金额（个人）", "personal_sum_"));
            } else {
                // The desktop grid has three leading text columns, seven numeric columns per kind
                // (42 in all), and two total columns.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
                new ItField(grid);
                StringField col1 = new StringField(grid, "年月", "ym_", 4);
                col1.setShortName("");

                StringField col2 = new StringField(grid, "部门名称", "dept_name_", 6);
                col2.setShortName("");

                new StringField(grid, "员工名称", "staff_name_", 6);

                // Same label rule as the phone branch: "house" gets "缴纳基数", every other key gets
                // "保险缴纳基数".
                map.forEach((field, name) -> {
                    DoubleField col4 = null;
                    if ("house".equals(field)) {
                        col4 = new DoubleField(grid, name + "缴纳基数", field, 5);
                    } else {
                        col4 = new DoubleField(grid, name + "保险缴纳基数", field, 5);
                    }

                    DoubleField col11 = new DoubleField(grid, name + "比例-企业", field + "_enterprise_ratio_", 6);
                    DoubleField col12 = new DoubleField(grid, name + "-企业承担金额", field + "_enterprise_amount_", 6);

                    DoubleField col13 = new DoubleField(grid, name + "比例-个人", field + "_personal_ratio_", 6);
                    DoubleField col14 = new DoubleField(grid, name + "-个人承担金额", field + "_personal_amount_", 6);

                    DoubleField col15 = new DoubleField(grid, name + "（小计）比例", field + "_ratio_sum_", 6);
                    DoubleField col16 = new DoubleField(grid, name + "（小计）金额", field + "_amount_sum_", 6);
                    cols.addAll(Arrays.asList(col4, col11, col12, col13, col14, col15, col16));
                });

                new DoubleField(grid, "总计承担金额（公司）", "enterprise_sum_", 8);
                new DoubleField(grid, "总计承担金额（个人）", "personal_sum_", 8);
            }

            // 一些子操作
            UISheetExportUrl section2 = new UISheetExportUrl(toolbar);
            // The export link carries this search's service id and export key as parameters to the
            // export action.
            section2.addUrl()
                    .setSite("FrmInsuranceDetail.export")
                    .setName("导出到Excel")
                    .putParam("service", svr.id())
                    .putParam("exportKey", svr.getExportKey());

            // A pending message is shown once and then blanked in the buffer, so reloading the
            // page does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows one insurance kind for the salary work month, with editable base and ratio cells and
     * toolbar actions for importing data and saving edits.
     */
    public IPage detail() {
        UICustomPage jspPage = new UICustomPage(this);
        String type = jspPage.getRequest().getParameter("type");
        // Any type other than "0" to "4", including a missing parameter, falls through to the
        // housing fund title.
        String text = "0".equals(type) ? "养老保险明细" :
                "1".equals(type) ? "失业保险明细" :
                        "2".equals(type) ? "城市职工医疗保险明细" :
                                "3".equals(type) ? "生育险明细" :
                                        "4".equals(type) ? "工伤险明细" : "住房公积金明细";

        UIToolbar toolbar = jspPage.getToolBar(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle(text);

        UISheetHelp section0 = new UISheetHelp(toolbar);
        section0.addLine(text);
        section0.addLine("下载excel模板请先填写正确数据后导入");
        // The Excel import's category column uses the same 0–5 codes as the type parameter.
        section0.addLine("类别请填写数字：0-养老保险，1-失业保险，2-城市职工医疗保险，3-生育险，4-工伤险，5-住房公积金");

        UISheetUrl section1 = new UISheetUrl(toolbar);
        UrlRecord url1 = section1.addUrl();
        url1.setName("导入人事档案");
        url1.setSite("FrmInsuranceDetail.importAll");
        // Passes type on so the import action can redirect back to this same kind.
        url1.putParam("type", type);

        UISheetUrl section3 = new UISheetUrl(toolbar);
        section3.addUrl()
                .setSite("FrmInsuranceDetail.importExcel")
                .setName("从Excel导入");

        UISheetUrl section2 = new UISheetUrl(toolbar);
        UrlRecord url2 = section2.addUrl();
        url2.setName("按上个月缴纳记录导入");
        url2.setSite("FrmInsuranceDetail.importLastMonth");
        url2.putParam("type", type);

        // 底部按钮
        UIFooter footer = jspPage.getFooter();
        // The button calls updateData with the save action in the browser; save() then reads the
        // posted grid changes as a JSON dataset from the "data" parameter.
        footer.addButton("保存", "javascript:updateData('FrmInsuranceDetail.save')");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmInsuranceDetail.detail")) {
            jspPage.addScriptFile("js/salary/FrmInsuranceDetail.js");
            // The year-month always comes from the salary work-month setting and is written into
            // both the buffer and the read-only field, so users cannot query another month here.
            String dateYM = SalaryWorkYM.value(this);
            buff.setValue("YM_", dateYM);

            // 查询栏
            UIFormHorizontal search = jspPage.createSearch(buff);
            // Keeps type in the form action so a search submission stays on the same insurance
            // kind.
            search.setAction(String.format("FrmInsuranceDetail.detail?type=%s", type));
            // The grid lives in its own form with id form2, separate from the search form.
            UIForm form1 = new UIForm(jspPage.getContent());
            form1.setId("form2");

            StringField fdYM = new StringField(search, "年月", "YM_");
            fdYM.setReadonly(true);
            search.current().setValue(fdYM.getField(), dateYM);

            // 部门
            CodeNameField fdDept = new CodeNameField(search, "部门", "DeptCode_");
            fdDept.setReadonly(true);
            fdDept.setPlaceholder("请点击选择获取部门");
            fdDept.setDialog("showDepartmentDialog");

            CodeNameField fdStaffCode = new CodeNameField(search, "员工工号", "StaffCode_");
            fdStaffCode.setDialog(DialogConfig.showstaffSupDialog());
            fdStaffCode.setPlaceholder("请点击选择获取员工");
            fdStaffCode.setReadonly(true);

            new ButtonField(search.getButtons(), "查询", "submit", "search");

            search.readAll();
            DataRow current = search.current();
            // type_ is set after readAll so the service always receives the kind from the URL,
            // whatever the search fields held.
            current.setValue("type_", type);

            var svr = HrServices.SvrInsuranceDetail.search.callLocal(this, current);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(form1, svr.dataOut());
            ItField it = new ItField(grid);
            // Untitled columns put each row's ym_, type_ and staff_code_ into the grid alongside
            // the visible columns.
            new StringField(grid, "", "ym_");
            new StringField(grid, "", "type_");
            new StringField(grid, "", "staff_code_");

            // 所属部门
            StringField col1 = new StringField(grid, "所属部门", "dept_name_", 4);
            col1.setAlign("center");
            StringField col2 = new StringField(grid, "人员姓名", "staff_name_", 4);
            col2.setAlign("center");
            col2.setShortName("");

            StringField col3 = null;
            Map<String, String> map = new HashMap<>();
            map.put("0", "养老保险");
            map.put("1", "失业保险");
            map.put("2", "城市职工医疗保险");
            map.put("3", "生育保险");
            map.put("4", "工伤保险");
            map.put("5", "住房公积金");
            // The base column header uses the kind name, e.g. type "3" gives "生育保险缴纳基数".
            col3 = new StringField(grid, map.get(type) + "缴纳基数", "payment_base_", 4);
            // Only the base and the two ratio columns are made editable, and each change triggers
            // onGridEdit() in the page script; the amount and subtotal columns are not opened for
            // editing here.
            col3.getEditor().setOnUpdate("onGridEdit()");
            col3.setReadonly(false);

            StringField col4 = new StringField(grid, "企业承担（比例）", "enterprise_ratio_", 6);
            col4.setReadonly(false);
            col4.getEditor().setOnUpdate("onGridEdit()");
            StringField col5 = new StringField(grid, "企业承担（金额）", "enterprise_amount_", 6);

            StringField col6 = new StringField(grid, "个人承担（比例）", "personal_ratio_", 6);
            col6.setReadonly(false);
            col6.getEditor().setOnUpdate("onGridEdit()");
            StringField col7 = new StringField(grid, "个人承担（金额）", "personal_amount_", 6);

            StringField col8 = new StringField(grid, "小计（比例）", "subtotal_ratio_", 4);
            StringField col9 = new StringField(grid, "小计（金额）", "subtotal_amount_", 4);

            // On phones each record is regrouped into five lines of paired fields; desktop keeps
            // the grid's default column layout.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col2);
                grid.addLine().addItem(col1, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
                grid.addLine().addItem(col8, col9).setTable(true);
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
     * Runs the importAll service for one kind and redirects back to detail().
     */
    public IPage importAll() {
        UICustomPage jspPage = new UICustomPage(this);
        String type = jspPage.getRequest().getParameter("type");
        // The buffer name matches the one detail() opens, so the success or failure message
        // written here is shown there after the redirect and then cleared.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmInsuranceDetail.detail")) {
            var svr = HrServices.SvrInsuranceDetail.importAll.callLocal(this, DataRow.of("type_", type));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "导入人事档案成功！");
            }
        }
        // The redirect keeps type so the user returns to the same kind.
        return new RedirectPage(this, "FrmInsuranceDetail.detail").put("type", type);
    }

    public IPage export() throws WorkingException {
        // Export is handed to the Excel export queue under this form's name and export action.
        return new ExportExcelQueue(this).export("FrmInsuranceDetail", "FrmInsuranceDetail.export");
    }

    /**
     * Runs the importLastMonth service for one kind and reports through the same buffer and
     * redirect as importAll().
     */
    public IPage importLastMonth() {
        UICustomPage jspPage = new UICustomPage(this);
        String type = jspPage.getRequest().getParameter("type");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmInsuranceDetail.detail")) {
            var svr = HrServices.SvrInsuranceDetail.importLastMonth.callLocal(this, DataRow.of("type_", type));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "导入成功！");
            }
        }
        return new RedirectPage(this, "FrmInsuranceDetail.detail").put("type", type);
    }

    /**
     * Writes a ResultMessage straight to the response instead of returning a page, since the
     * caller is the browser's updateData script.
     */
    public void save() throws IOException {
        ResultMessage result = new ResultMessage();
        String val = getRequest().getParameter("data");

        DataSet dataSet = new DataSet();
        dataSet.setJson(val);
        // An empty posted dataset is rejected with a message and the result is never set true, so
        // the service is not called.
        if (dataSet.eof()) {
            result.setMessage("未做任何改动，拒绝处理");
            getResponse().getWriter().print(result);
            return;
        }

        // All changed rows are saved in one service call; on success the result is marked true
        // with a success message, otherwise only the service's message is returned.
        var svr = HrServices.SvrInsuranceDetail.save.callLocal(this, dataSet);
        if (svr.isFail()) {
            result.setMessage(svr.dataOut().message());
        } else {
            result.setResult(true);
            result.setMessage("保存成功！");
        }

        getResponse().getWriter().print(result);
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    @Override
    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(getId()); // 指定菜单代码
        page.setFuncCode("importExcel"); // 当execute()方法支持多种功能时，指定调用的功能码
        page.addColumn("Name_", "姓名"); // 可导入的字段列表
        page.addColumn("IDNumber_", "身份证号");
        page.addColumn("YM_", "年月");
        page.addColumn("Type_", "类别");
        page.addColumn("Enterprise_Ratio_", "企业承担比例");
        page.addColumn("Personal_Ratio_", "个人承担比例");
        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        var ss = HrServices.SvrInsuranceDetail.importDetail.callLocal(handle, current);
        if (ss.isFail()) {
            return new ImportResult(false, 0, ss.dataOut().message());
        } else {
            DataSet dataOut = ss.dataOut();
            return new ImportResult(true, dataOut.getInt("UID_"), "导入成功！");
        }
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage result) throws Exception {

    }
}
