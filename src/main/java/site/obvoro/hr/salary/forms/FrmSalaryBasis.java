/*
 * Web form for salary basis records, one per staff member and work month: a search list, an import
 * action, batch and single audit or unaudit, an edit page and a JSON save endpoint. Every action
 * opens the same per-user MemoryBuffer under "FrmSalaryBasis"; the action methods write a "msg"
 * into it and redirect, and execute and modify show that message once and then clear it. execute
 * loads the active salary plans, runs SvrSalaryBasis.search and builds a grid whose extra numeric
 * columns come from the result head. Each grid row links to modify with staffCode, ym and plan.
 * modify's buttons either call updateFinal or post back with opera=modify.
 */
package site.obvoro.hr.salary.forms;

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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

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

@Permission("hr.data.maintain")
@Webform(module = "McSalary", name = "薪资基础档资料维护", group = MenuGroupEnum.日常操作)
@Description("维护薪资基础档资料，可进行查询、新增、修改、删除、审核、反审核等操作")
@Component
@Scope("prototype")
public class FrmSalaryBasis extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();

        // 页面说明
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("注：已审核的记录无法再修改！");

        // 导入
        UISheetUrl importSection = new UISheetUrl(toolBar);
        UrlRecord importUrl = importSection.addUrl();
        importUrl.setName("导入人事档案");
        // The script is given form2, the CalculatePlan_ field and the importAll endpoint;
        // importAll takes the plan from the request parameter opera.
        importUrl.setSite(
                "javascript:staffManImportAll('form2','CalculatePlan_','FrmSalaryBasis.importAll')");

        // 字段定制
        UISheetUrl fieldSection = new UISheetUrl(toolBar);
        UrlRecord fieldUrl = fieldSection.addUrl();
        fieldUrl.setName("薪资基础档栏位定义");
        fieldUrl.setSite("FrmSalaryBasisField");

        // Try-with-resources closes the shared buffer when the page is built; the key must match
        // the other actions so their messages show up here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmSalaryBasis")) {
            jspPage.addScriptFile("js/salary/FrmSalaryBasis.js");
            jspPage.addScriptCode(html -> {
                html.print("page_main();");
                html.print("trCheck();");
            });
            // 查询面板
            String dateYM = SalaryWorkYM.value(this);
            // The current salary work month is written to the buffer and also to the search row,
            // so both the form and the search query use it.
            buff.setValue("YM_", dateYM);
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalaryBasis").buffer(buff).dataRow(new DataRow()).strict(false);
            // 移动端默认隐藏审核状态筛选
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                // 电脑端审核状态筛选为选择显示
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString("员工工号", "StaffCode_")
                    .dialog(new String[]{DialogConfig.showstaffSupDialog()}).readonly(true), "MaxRecord_"));
            // MaxRecord_ starts at 500 and is sent with the rest of the search row to
            // SvrSalaryBasis.search.
            search.dataRow().setValue("MaxRecord_", 500);
            search.addBlock(formStyle.getString("薪资年月", "YM_").readonly(true));
            search.dataRow().setValue("YM_", dateYM);
            // 查询薪资方案
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                    DataRow.of("Used_", 1));
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            DataSet calculatePlanData = planSvr.dataOut();
            // The default plan is the Code_ of the current record, read before the fetch loop; it
            // is set before readAll so a submitted plan can replace it.
            search.dataRow().setValue("CalculatePlan_", calculatePlanData.getString("Code_"));
            // LinkedHashMap keeps the service's row order in the dropdown; if a Code_ repeats, the
            // later Name_ wins.
            LinkedHashMap<String, String> calculatePlanMap = new LinkedHashMap<>();
            while (calculatePlanData.fetch()) {
                calculatePlanMap.put(calculatePlanData.getString("Code_"),
                        calculatePlanData.getString("Name_"));
            }
            search.addBlock(formStyle.getString("薪资方案", "CalculatePlan_").toMap(calculatePlanMap));
            // 审核状态
            search.addBlock(formStyle.getString("审核否", "Final_").toMap("", "请选择").toMap("1", "已审核")
                    .toMap("0", "未审核")).display(display);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // 表单
            UIForm detailForm = new UIForm(jspPage.getContent());
            detailForm.setId("form2");
            // 页脚
            UIFooter footer = jspPage.getFooter();
            // This id matches the checkbox name in the grid and the parameter that updateFinal
            // reads.
            footer.setCheckAllTargetId("checkBoxName");
            // The second argument, '1' or '0', reaches updateFinal as opera; because it is
            // non-empty, updateFinal takes the batch path.
            footer.addButton("审核", "javascript:submitForm('form2','1','FrmSalaryBasis.updateFinal')");
            footer.addButton("反审核", "javascript:submitForm('form2','0','FrmSalaryBasis.updateFinal')");

            // 根据筛选条件查询档案资料
            ServiceSign svr = HrServices.SvrSalaryBasis.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(detailForm, svr.dataOut());
            // 选择
            AbstractField select = new CustomField(grid, "选择", 2).setAlign("center").setShortName("");
            // Each checkbox value is YM_ and StaffCode_ joined by an underscore, for example "M"
            // and "S01" give "M_S01"; updateFinal splits it back into those two parts.
            select.createText((record, html) -> {
                html.print(
                        "<input type=\"checkbox\" name=\"checkBoxName\" value=\"%s_%s\"/>",
                        record.getString("YM_"), record.getString("StaffCode_"));
            });
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, "员工工号", "StaffCode_", 8);
            StringField col3 = new StringField(grid, "员工姓名", "StaffName_", 6);
            col3.setShortName("");
            StringField col4 = new StringField(grid, "部门名称", "DeptName_", 6);
            StringField col5 = new StringField(grid, "薪资等级", "LevelName_", 5);
            StringField col6 = new StringField(grid, "职务", "Position_", 6);
            DateField col7 = new DateField(grid, "入职日期", "EntryDate_", 7);
            BooleanField col9 = new BooleanField(grid, "审核否", "Final_", 4);
            // 档案属性
            List<DoubleField> cols = new ArrayList<>();
            // Each head field becomes a numeric column: the field code is the row column and the
            // head value is its caption. For example, head field A1 with value "Base" gives a
            // column titled Base that reads A1.
            svr.dataOut().head().fields().forEach(field -> {
                String code = field.code();
                String name = svr.dataOut().head().getString(code);
                DoubleField doubleCol = new DoubleField(grid, name, code, 6);
                cols.add(doubleCol);
            });
            StringField col8 = new StringField(grid, "备注", "Remark_", 8);
            // 操作列
            OperaField operaCol = new OperaField(grid);
            // plan comes from the input head of the search, i.e. the plan actually queried, not
            // from the row.
            operaCol.createUrl((ds, url) -> {
                url.setSite("FrmSalaryBasis.modify");
                url.putParam("staffCode", ds.getString("StaffCode_"));
                url.putParam("ym", ds.getString("YM_"));
                url.putParam("plan", svr.dataIn().head().getString("CalculatePlan_"));
            });

            // Only phones get an explicit line layout; desktops keep the grid's default column
            // order.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col3, operaCol);
                grid.addLine().addItem(col1, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                grid.addLine().addItem(col7, col9).setTable(true);
                // i advances twice per pass, so the columns pair up: with 5 columns the lines are
                // (0,1), (2,3), then (4) alone when i reaches size.
                for (int i = 0; i < cols.size(); i++) {
                    DoubleField col = cols.get(i);
                    i++;
                    if (i == cols.size()) {
                        grid.addLine().addItem(col).setTable(true);
                    } else {
                        grid.addLine().addItem(col, cols.get(i)).setTable(true);
                    }
                }
                grid.addLine().addItem(col8);
            }

            // 给出提示信息
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * The message is stored in the buffer rather than on a page because the redirect to
     * FrmSalaryBasis is what displays it.
     */
    public IPage importAll() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmSalaryBasis")) {
            String plan = getRequest().getParameter("opera");
            ServiceSign svr = HrServices.SvrSalaryBasis.importAll.callLocal(this,
                    DataRow.of("CalculatePlan_", plan));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "导入成功！");
            }
        }
        return new RedirectPage(this, "FrmSalaryBasis");
    }

    /**
     * 保存修改
     *
     * @throws IOException io异常
     */
    public void save() throws IOException {
        // Writes a ResultMessage straight to the response and returns no page; result stays false
        // unless the save service succeeds.
        ResultMessage result = new ResultMessage();
        // 获取数据
        String val = getRequest().getParameter("data");
        DataSet dataSet = new DataSet();
        // The "data" parameter is a JSON DataSet; if it holds no records, the method answers with
        // a refusal and never calls the service.
        dataSet.setJson(val);

        if (dataSet.eof()) {
            result.setMessage("未做任何改动，拒绝处理");
            getResponse().getWriter().print(result);
            return;
        }

        ServiceSign svr = HrServices.SvrSalaryBasis.save.callLocal(this, dataSet);
        if (svr.isFail()) {
            result.setMessage(svr.dataOut().message());
        } else {
            result.setResult(true);
            result.setMessage("保存成功！");
        }
        getResponse().getWriter().print(result);
    }

    /**
     * Has two modes. When opera is non-empty it is a batch call from the list footer, built from
     * the checked boxes. Otherwise it is a single call from modify's footer, using ym, staffCode
     * and finalCode.
     */
    public IPage updateFinal() {
        // 接收参数（勾选的记录）
        String[] checkBox = getRequest().getParameterValues("checkBoxName");
        // 接收参数（审核标记0、1）
        String finalCode = getRequest().getParameter("opera");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmSalaryBasis")) {
            // finalCode不为空则批量更新勾选记录的审核状态
            if (!Utils.isEmpty(finalCode)) {
                // In a batch call with nothing checked, no service call is made; only the message
                // is stored before redirecting.
                if (checkBox == null || checkBox.length == 0) {
                    buff.setValue("msg", "您未勾选任何内容，无法执行此操作！");
                    return new RedirectPage(this, "FrmSalaryBasis");
                }
                // 拼装DataSet
                DataSet dataIn = new DataSet();
                // Final_ sits in the head once and applies to every appended YM_/StaffCode_ row.
                dataIn.head().setValue("Final_", finalCode);
                for (int i = 0; i < checkBox.length; i++) {
                    String[] parts = checkBox[i].split("_");
                    String ym = parts[0];
                    String staffCode = parts[1];
                    dataIn.append();
                    dataIn.setValue("YM_", ym);
                    dataIn.setValue("StaffCode_", staffCode);
                }
                ServiceSign svr = HrServices.SvrSalaryBasis.updateFinal.callLocal(this, dataIn);
                if (svr.isFail()) {
                    buff.setValue("msg", svr.dataOut().message());
                } else {
                    buff.setValue("msg", "审核状态已更新！");
                }
                return new RedirectPage(this, "FrmSalaryBasis");
            }
            // finalCode为空则处理修改页面点击的审核或反审核
            String ym = getRequest().getParameter("ym");
            String staffCode = getRequest().getParameter("staffCode");
            finalCode = getRequest().getParameter("finalCode");
            // 单独操作档案时只会传递这三个值
            ServiceSign svr = HrServices.SvrSalaryBasis.updateFinal.callLocal(this,
                    DataRow.of("YM_", ym, "StaffCode_", staffCode, "Final_", finalCode));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "审核状态已更新！");
            }
        }
        // The single path returns to the edit page instead of the list, so the record and the
        // stored message are shown there.
        return new RedirectPage(this, "FrmSalaryBasis.modify");
    }

    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmSalaryBasis")) {

            // ym, staffCode and plan are read through getValue with the shared buffer; if ym or
            // staffCode comes back empty, only an error message is shown.
            String ym = jspPage.getValue(buff, "ym");
            String staffCode = jspPage.getValue(buff, "staffCode");
            String plan = jspPage.getValue(buff, "plan");

            // 异常显示
            if (Utils.isEmpty(ym) || Utils.isEmpty(staffCode)) {
                jspPage.setMessage("出错了，请退出后重新进入此页面！");
                return jspPage;
            }

            // 获取员工信息
            ServiceSign svr = HrServices.SvrSalaryBasis.download.callLocal(this,
                    DataRow.of("YM_", ym, "StaffCode_", staffCode, "CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            UIToolbar toolBar = jspPage.getToolBar();

            // 页面说明
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(
                    String.format("更新人员 %s %s", svr.dataOut().getString("UpdateUser_"),
                            svr.dataOut().getString("UpdateDate_")));
            section.addLine(
                    String.format("建档人员 %s %s", svr.dataOut().getString("AppUser_"),
                            svr.dataOut().getString("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setRecord(svr.dataOut().current());
            StringField fdYM = new StringField(form, "工作年月", "YM_");
            fdYM.setReadonly(true);
            StringField fdStaffCode = new StringField(form, "员工代码", "StaffCode_");
            fdStaffCode.setReadonly(true);
            StringField fdDeptCode = new StringField(form, "部门代码", "DeptCode_");
            fdDeptCode.setReadonly(true);
            StringField fdSalaryLevel = new StringField(form, "薪资等级", "SalaryLevel_");
            fdSalaryLevel.setReadonly(true);
            StringField fdPosition = new StringField(form, "职务", "Position_");
            fdPosition.setReadonly(true);
            StringField fdEntryDate = new StringField(form, "入职日期", "EntryDate_");
            fdEntryDate.setReadonly(true);

            // An audited record locks the attribute fields and the remark; the identifying fields
            // are read-only in either case.
            boolean finalCode = svr.dataOut().getBoolean("Final_");
            // 档案属性
            svr.dataOut().head().fields().forEach(item -> {
                String code = item.code();
                String name = svr.dataOut().head().getString(code);
                DoubleField fdAttribute = new DoubleField(form, name, code);
                fdAttribute.setReadonly(finalCode);
            });
            // 备注
            StringField fdRemark = new StringField(form, "备注", "Remark_");
            fdRemark.setReadonly(finalCode);

            // readAll runs after every field is added and before the modify call, so
            // form.current() carries the submitted edits.
            form.readAll();

            // 页脚
            UIFooter footer = jspPage.getFooter();
            // An audited record offers only unaudit (finalCode=0); an unaudited one offers save,
            // which posts back with opera=modify, and audit (finalCode=1).
            if (finalCode) {
                footer.addButton("反审核",
                        String.format("FrmSalaryBasis.updateFinal?ym=%s&staffCode=%s&finalCode=0", ym, staffCode));
            } else {
                footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
                footer.addButton("审核",
                        String.format("FrmSalaryBasis.updateFinal?ym=%s&staffCode=%s&finalCode=1", ym, staffCode));
            }
            String opera = getRequest().getParameter("opera");
            if (!Utils.isEmpty(opera) && "modify".equals(opera)) {
                // The edited current record goes to the modify service, and the page is rebuilt
                // with its result message instead of redirecting.
                ServiceSign modifySvr = HrServices.SvrSalaryBasis.modify.callLocal(this, form.current());
                if (modifySvr.isFail()) {
                    jspPage.setMessage(modifySvr.dataOut().message());
                } else {
                    jspPage.setMessage("修改成功！");
                }
            }

            // 给出提示信息
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Dispatches the call by funcCode through the parent's default handling.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}
