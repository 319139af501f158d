/*
 * Implements a salary-payout web page: it lists one month's salary records for searching and
 * exporting, and lets users mark the selected records as paid or unpaid. execute builds the search
 * form and fills it from defaults, the per-user buffer and the request. It loads the active
 * calculation plans, queries the payout service and renders the rows as mobile chunks or a desktop
 * grid. Each row's checkbox carries "YM_HCode"; updatePayoff parses these values, calls the
 * service, stores a result message in the same per-user buffer and redirects back to execute,
 * which shows the message once and clears it. modify shows one record read-only, and deptByCount
 * shows department totals over a month range.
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
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.SalaryWorkYM;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.excel.ExportExcelQueue;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@Webform(module = "McSalary", name = "银行系统发放", group = MenuGroupEnum.管理报表)
@Description("用于记录和导出薪资发放信息")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
@LastModified(name = "王小明", date = "2023-10-18")
public class FrmSalaryGrant extends CustomForm {

    /**
     * Builds the main list page; a failing plan or data service returns the page early with only
     * the error message, and without the export links or the buffered message.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);

        // 模块说明
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("根据月份查询工资发放情况");

        // The buffer key (user code plus "FrmSalaryGrant") is shared with updatePayoff, which
        // leaves its result message here for this method to show after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryGrant")) {
            jspPage.addScriptCode(html -> html.print("trCheck();"));
            // 设置默认查询条件
            DataRow dataRow = new DataRow();
            // Defaults are set before the form reads the buffer and request, so they apply only
            // when no other value is supplied; the year-month comes from the company salary
            // work-month option.
            dataRow.setValue("YM_", SalaryWorkYM.value(this));
            // "01" is the combined option "劳动合同、劳务合同" in the contract-type choices below, not a
            // single contract code.
            dataRow.setValue("ContractType_", "01");
            dataRow.setValue("MaxRecord_", 500);

            // 定义搜索参数
            var search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryGrant.class.getSimpleName());
            // Phones start with the optional filters collapsed and use a mobile template, while
            // PCs use a separate "_pc" template; the one display value is reused for every
            // optional block.
            int display;
            if (isPhone()) {
                display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search");
            } else {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }

            // 默认风格
            var style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(style.getCodeName("员工名称", "HCode_", DialogConfig.showstaffSupDialog())
                            .placeholder("请点击获取员工").readonly(true), "MaxRecord_"));

            // The salary month is read-only and uses a fixed display of 0 instead of the
            // device-dependent value, so it is not hidden with the other filters.
            search.addBlock(style.getString("薪资年月", "YM_").readonly(true)).display(0);

            search.addBlock(style.getCodeName("部门名称", "DeptCode_", "showDepartmentDialog")
                    .placeholder("请点击选择部门")
                    .readonly(true)).display(display);

            // 选择计算方案
            ServiceSign svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                    DataRow.of("Used_", 1));
            // Only plans with Used_ = 1 are requested; without them the plan dropdown cannot be
            // built, so the page stops here.
            if (svrPlan.isFail()) {
                jspPage.setMessage(svrPlan.dataOut().message());
                return jspPage;
            }
            DataSet planDataOut = svrPlan.dataOut();
            // Preselects the plan code from the current record of the plan result, and the
            // dropdown then maps every Code_ to Name_.
            dataRow.setValue("CalculatePlan_", planDataOut.getString("Code_"));
            search.addBlock(style.getString("薪资方案", "CalculatePlan_").toMap(planDataOut.toMap("Code_", "Name_")))
                    .display(display);

            // 合同类型
            search.addBlock(style.getString("合同类型", "ContractType_")
                    .toMap("", "全部")
                    .toMap("0", "劳动合同")
                    .toMap("1", "劳务合同")
                    .toMap("3", "劳务派遣合同")
                    .toMap("2", "其他")
                    .toMap("01", "劳动合同、劳务合同"))
                    .display(display);

            search.loadConfig(this);
            search.strict(false);
            // Configuration and non-strict mode are set before readAll, and readAll runs before
            // the data query below, so the query sees the submitted or buffered criteria.
            search.readAll(getRequest(), "submit");

            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form2");

            UIFooter footer = jspPage.getFooter();
            // The check-all target matches the checkbox name used in both layouts, so the footer
            // toggle selects the same inputs that updatePayoff reads.
            footer.setCheckAllTargetId("checkBoxName");
            // Both buttons post form2 to updatePayoff, differing only in the flag they pass: '1'
            // for confirm and '0' for cancel.
            footer.addButton("确认发放", "javascript:submitForm('form2','1','FrmSalaryGrant.updatePayoff')");
            footer.addButton("取消发放", "javascript:submitForm('form2','0','FrmSalaryGrant.updatePayoff')");

            // 查询数据
            ServiceSign svr = HrServices.SvrSalaryGrant.search.callLocal(this, dataRow);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // The phone branch renders card-style blocks and the desktop branch a grid; both emit
            // the same checkbox value and the same modify link.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);

                var chunkStyle = chunk.defaultStyle();
                var chunkStyle2 = new SsrChunkStyleCommon();

                var block1 = new VuiBlock310101(chunk);
                // The checkbox value joins the month and employee code with "_", for example
                // 202310 and E001 give "202310_E001", which updatePayoff splits back apart.
                block1.slot0(chunkStyle.getCheckboxIt("checkBoxName", () -> String.format("%s_%s",
                        dataOut.getString("YM_"),
                        dataOut.getString("HCode_"))));
                block1.slot1(chunkStyle.getRowString2("员工名称", "HName_"));
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite(FrmSalaryGrant.class.getSimpleName() + ".modify");
                    url.putParam("ym", dataOut.getString("YM_"));
                    url.putParam("hCode", dataOut.getString("HCode_"));
                    return url.getUrl();
                }));

                var block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString2("薪资年月", "YM_"));
                block2.slot1(chunkStyle.getString2("员工编号", "HCode_"));
                block2.slot2(chunkStyle.getString2("联系电话", "Mobile_"));

                var block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyle.getString2("部门名称", "DeptName_"));
                block3.slot1(chunkStyle.getString2("职位", "Position_"));
                block3.slot2(chunkStyle.getString2("入职日期", "EntryDate_"));

                var block4 = new VuiBlock3201(chunk);
                block4.slot0(chunkStyle.getString2("转正日期", "ChangeDate_"));
                List<String> list = new ArrayList<>();
                list.add("劳动合同");
                list.add("劳务合同");
                list.add("其他");
                list.add("劳务派遣合同");
                // The label list follows code order 0 to 3 (labor, service, other, dispatch),
                // matching the codes used in the search filter, so a stored 3 shows as dispatch
                // contract.
                block4.slot1(chunkStyle.getNumber("合同类型", "ContractType_").toList(list));
                // Concatenating with an empty string turns the double from the current row into
                // the text the custom string slot needs.
                block4.slot2(chunkStyle2.getCustomString("应发工资", "PayableSalary_",
                        () -> "" + dataOut.getDouble("PayableSalary_", -2)));

                var block5 = new VuiBlock3201(chunk);
                block5.slot0(chunkStyle2.getCustomString("总扣款", "ReduceAll_",
                        () -> "" + dataOut.getDouble("ReduceAll_", -2)));
                block5.slot1(chunkStyle2.getCustomString("总补贴", "AddAll_",
                        () -> "" + dataOut.getDouble("AddAll_", -2)));
                block5.slot2(chunkStyle2.getCustomString("实发工资", "ActualSalary_",
                        () -> "" + dataOut.getDouble("ActualSalary_", -2)));

                var block6 = new VuiBlock2201(chunk);
                block6.slot0(chunkStyle.getBoolean("发放否", "Payoff_"));
                block6.slot1(chunkStyle.getString2("银行名称", "BankName_"));
                // Gives the bank-name slot twice the width of the paid flag.
                block6.ratio(1, 2);

                var block8 = new VuiBlock1101(chunk);
                block8.slot0(chunkStyle.getRowString2("开户行名称", "AccountBank_"));

                var block7 = new VuiBlock1101(chunk);
                block7.slot0(chunkStyle.getRowString2("银行账号", "AccountNo_"));
            } else {
                DataGrid grid = jspPage.createGrid(form, dataOut);

                // A custom column writes a raw HTML checkbox per row; its value has the same
                // "YM_HCode" format as the phone layout.
                var select = new CustomField(grid, "选择", 2).setAlign("center").setShortName("");
                select.createText((ds, out) -> {
                    out.print("<input type=\"checkbox\" name=\"checkBoxName\" value=\"%s_%s\">",
                            ds.getString("YM_"), ds.getString("HCode_"));
                });

                new ItField(grid);
                new StringField(grid, "薪资年月", "YM_", 4);
                new StringField(grid, "员工名称", "HName_", 5);
                new StringField(grid, "员工编号", "HCode_", 6);
                new StringField(grid, "联系电话", "Mobile_", 7);
                new StringField(grid, "部门名称", "DeptName_", 6);
                new StringField(grid, "职位", "Position_", 8);
                new DateField(grid, "入职日期", "EntryDate_", 6);
                new DateField(grid, "转正日期", "ChangeDate_", 6);
                RadioField contractCol = new RadioField(grid, "合同类型", "ContractType_", 7);
                // Options are in the same order as the phone list, so both layouts label a given
                // contract code alike.
                contractCol.add("劳动合同", "劳务合同", "其他", "劳务派遣合同");
                new DoubleField(grid, "应发工资", "PayableSalary_", 4);
                new DoubleField(grid, "总扣款", "ReduceAll_", 4);
                new DoubleField(grid, "总补贴", "AddAll_", 4);
                new DoubleField(grid, "实发工资", "ActualSalary_", 4);
                new BooleanField(grid, "发放否", "Payoff_", 3);
                new StringField(grid, "银行名称", "BankName_", 8);
                new StringField(grid, "开户行名称", "AccountBank_", 14);
                new StringField(grid, "银行账号", "AccountNo_", 10);
                var opera = new OperaField(grid);
                opera.createUrl((ds, url) -> {
                    url.setSite("FrmSalaryGrant.modify");
                    url.putParam("ym", ds.getString("YM_"));
                    url.putParam("hCode", ds.getString("HCode_"));
                });
            }

            // 导出
            UISheetExportUrl section2 = new UISheetExportUrl(toolbar);
            // The export link carries the id and export key of the search call that produced this
            // page's data.
            section2.addUrl()
                    .setName("导出到Excel")
                    .setSite("FrmSalaryGrant.export")
                    .putParam("service", svr.id())
                    .putParam("exportKey", svr.getExportKey());

            UISheetUrl section4 = new UISheetUrl(toolbar);
            UrlRecord url4 = section4.addUrl();
            url4.setName("按部门统计");
            url4.setSite("FrmSalaryGrant.deptByCount");

            // The message is cleared right after it is shown, so a refresh after a payout update
            // does not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 导出
     */
    public IPage export() throws WorkingException {
        // Hands export to the shared Excel export queue under this form's name and export route.
        return new ExportExcelQueue(this).export("FrmSalaryGrant", "FrmSalaryGrant.export");
    }

    /**
     * 更新发放否
     */
    public IPage updatePayoff() {
        // Each value is "YM_HCode" from a checked row; the request holds no values when nothing is
        // checked.
        String[] checkBox = getRequest().getParameterValues("checkBoxName");
        // The payoff flag comes from the "opera" request parameter, and only "1" is reported as a
        // confirmation below.
        String payoff = getRequest().getParameter("opera");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryGrant")) {
            // With nothing selected, no service call is made; the warning goes to the buffer and
            // the redirect shows it on the list page.
            if (checkBox == null || checkBox.length == 0) {
                buff.setValue("msg", "没有勾选数据！");
                return new RedirectPage(this, "FrmSalaryGrant");
            }

            DataSet dataSet = new DataSet();
            // The flag is set once in the head, so every selected row gets the same paid or unpaid
            // value.
            dataSet.head().setValue("Payoff_", payoff);

            for (int i = 0; i < checkBox.length; i++) {
                // Splits on every underscore and keeps the first two pieces, for example
                // "202310_E001" gives YM_ 202310 and HCode_ E001.
                String[] parts = checkBox[i].split("_");
                dataSet.append();
                dataSet.setValue("YM_", parts[0]);
                dataSet.setValue("HCode_", parts[1]);
            }

            // All selected rows go to the service in one call, and a single success or failure
            // message is stored for the whole batch.
            ServiceSign svr = HrServices.SvrSalaryGrant.updatePayoff.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "1".equals(payoff) ? "确认发放成功！" : "取消发放成功！");
            }
        }
        // Redirects instead of rendering, so execute rebuilds the list with fresh data and
        // displays the buffered message.
        return new RedirectPage(this, "FrmSalaryGrant");
    }

    /**
     * Read-only detail view of one employee's month, reached from the row link with the ym and
     * hCode parameters.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("内容");

        String ym = getRequest().getParameter("ym");
        String hCode = getRequest().getParameter("hCode");

        // Reuses the list search service, filtered by the month and employee code, and shows its
        // current record.
        ServiceSign svr = HrServices.SvrSalaryGrant.search.callLocal(this,
                DataRow.of("YM_", ym, "HCode_", hCode));
        if (svr.isFail()) {
            jspPage.setMessage(svr.dataOut().message());
            return jspPage;
        }

        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryGrant.modify");
        form.setRecord(svr.dataOut().current());

        StringField fdHCode = new StringField(form, "员工编号", "HCode_");
        fdHCode.setReadonly(true);

        StringField fdHName = new StringField(form, "员工名称", "HName_");
        fdHName.setReadonly(true);

        StringField fdMobile = new StringField(form, "联系电话", "Mobile_");
        fdMobile.setReadonly(true);

        StringField fdDeptName = new StringField(form, "部门名称", "DeptName_");
        fdDeptName.setReadonly(true);

        StringField fdPosition = new StringField(form, "职位", "Position_");
        fdPosition.setReadonly(true);

        StringField fdEntryDate = new StringField(form, "入职日期", "EntryDate_");
        fdEntryDate.setReadonly(true);

        StringField fdChangeDate = new StringField(form, "转正日期", "ChangeDate_");
        fdChangeDate.setReadonly(true);

        DoubleField fdActualSalary = new DoubleField(form, "实发工资", "ActualSalary_");
        fdActualSalary.setReadonly(true);

        // PayoffData_ is a display-only field built from the boolean Payoff_: true shows "已发放" and
        // false shows "未发放".
        StringField fdPayoffData = new StringField(form, "发放否", "PayoffData_");
        boolean payoff = svr.dataOut().getBoolean("Payoff_");
        form.current().setValue(fdPayoffData.getField(), payoff ? "已发放" : "未发放");
        fdPayoffData.setReadonly(true);

        StringField fdBankName = new StringField(form, "银行名称", "BankName_");
        fdBankName.setReadonly(true);

        StringField fdAccountBank = new StringField(form, "开户行名称", "AccountBank_");
        fdAccountBank.setReadonly(true);

        StringField fdAccountNo = new StringField(form, "银行账号", "AccountNo_");
        fdAccountNo.setReadonly(true);

        return jspPage;
    }

    /**
     * 按部门统计
     */
    public IPage deptByCount() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("按部门统计");

        UIToolbar toolBar = jspPage.getToolBar();

        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("起始日期不允许为空！");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryGrant.class.getSimpleName() + ".deptByCount")) {
            // 定义搜索参数
            var search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(new DataRow());
            search.strict(false);
            search.templateId(getClass().getSimpleName() + "_deptByCount_search");

            // 默认风格
            var formStyle = search.defaultStyle();

            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getCodeName("部门名称", "DeptCode_", DialogConfig.showDepartmentDialog())));

            // Both month fields are required and use year-month pickers; the help line above warns
            // that the start date cannot be empty.
            search.addBlock(formStyle.getDatetime("起始日期", "DateFrom_").setKind(DatetimeKindEnum.YearMonth)
                    .required(true));
            search.addBlock(formStyle.getDatetime("截止日期", "DateTo_").setKind(DatetimeKindEnum.YearMonth)
                    .required(true));

            search.loadConfig(this);
            // The query uses the form's row after readAll, so it runs on the submitted or buffered
            // criteria.
            search.readAll(getRequest(), "submit");

            // 查询数据
            ServiceSign svr = HrServices.SvrSalaryGrant.getDeptByCount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // 显示结果
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
            var it = new ItField(grid);

            StringField col1 = new StringField(grid, "薪资年月", "YM_", 4);
            StringField col2 = new StringField(grid, "部门名称", "DeptCode_", 4);
            // An empty short name keeps the department column out of the compact phone layout.
            col2.setShortName("");
            StringField col3 = new StringField(grid, "总人数", "Total_", 4);
            DoubleField col4 = new DoubleField(grid, "总薪资", "Sum_", 4);
            DoubleField col5 = new DoubleField(grid, "平均薪资", "Avg_", 4);
            // On phones the grid is rearranged into three lines: index with month, headcount pair,
            // and salary totals pair.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }
        }
        return jspPage;
    }

    /**
     * 提供公共访问
     */
    public String _call(String funcId) throws Exception {
        // Public entry that forwards a function id to the base form's default dispatcher.
        return super.callDefault(funcId);
    }
}
