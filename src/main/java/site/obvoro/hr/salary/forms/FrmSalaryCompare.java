/*
 * Shows an employee's salary history month by month. A horizontal search form takes a start
 * year-month, the employee and a calculation plan from those in use, and its current row is sent
 * as is to the salary compare service. The result fills a grid, and on phones the same columns are
 * regrouped into several lines. Criteria sit in a per-user memory buffer keyed by this class name,
 * and a failing service call returns the page with only its message.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;

@Webform(module = "McSalary", name = "员工历史薪资比较", group = MenuGroupEnum.管理报表)
@Description("维护员工历史薪资信息")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalaryCompare extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        // 工具栏
        UIToolbar toolbar = jspPage.getToolBar();

        // 帮助
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("员工历史薪资比较。");

        // 查询条件配置
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCompare.class.getSimpleName())) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction(FrmSalaryCompare.class.getSimpleName());
            // 起始年月
            StringField fdDateFrom = new StringField(search, "起始年月", "DateFrom_");
            fdDateFrom.setRequired(true);
            fdDateFrom.setDialog(DialogConfig.showYMDialog());
            // The start month defaults to the current year-month and is set before readAll, so a
            // submitted month replaces it.
            search.current().setValue(fdDateFrom.getField(), new Datetime().getYearMonth());
            // 员工
            CodeNameField fdSupCode = new CodeNameField(search, "员工名称", "HCode_");
            fdSupCode.setPlaceholder("请点击获取员工");
            fdSupCode.setReadonly(true);
            fdSupCode.setDialog(DialogConfig.showstaffSupDialog());
            fdSupCode.setRequired(true);
            // 查询薪资计算方案
            OptionField fdCalculatePlan = new OptionField(search, "薪资方案", "CalculatePlan_");

            // Only plans with Used_ = 1 fill the options, keyed by Code_ and shown by Name_.
            ServiceSign svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                    DataRow.of("Used_", 1));
            if (svrPlan.isFail()) {
                jspPage.setMessage(svrPlan.dataOut().message());
                return jspPage;
            }
            DataSet planData = svrPlan.dataOut();
            while (planData.fetch()) {
                fdCalculatePlan.put(planData.getString("Code_"), planData.getString("Name_"));
            }

            new ButtonField(search.getButtons(), "查询", "submit", "search");

            search.readAll();
            // The empty-employee check runs only on a submit; a plain page load skips it and still
            // reaches the compare query below.
            if (search.getSubmit() != null) {
                //检查必输项
                if (Utils.isEmpty(fdSupCode.getString())) {
                    jspPage.setMessage("员工名称不允许为空！");
                    return jspPage;
                }
            }

            // The whole current search row is the query, so DateFrom_, HCode_ and CalculatePlan_
            // pass through unchanged.
            ServiceSign svrCompare = HrServices.SvrSalaryCompare.search.callLocal(this, search.current());
            if (svrCompare.isFail()) {
                jspPage.setMessage(svrCompare.dataOut().message());
                return jspPage;
            }

            // 数据表格
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svrCompare.dataOut());

            // Columns are built for every client; the phone branch below only regroups them into
            // lines.
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, "薪资年月", "YM_", 4);
            col1.setShortName("");
            StringField col2 = new StringField(grid, "员工工号", "HCode_", 4);
            col2.setShortName("");
            StringField col3 = new StringField(grid, "员工姓名", "HName_", 4);
            StringField col4 = new StringField(grid, "部门名称", "DeptName_", 4);
            StringField col5 = new StringField(grid, "薪资等级", "SalaryLevel_", 4);
            StringField col6 = new StringField(grid, "基本工资", "BaseSalary_", 4);
            StringField col7 = new StringField(grid, "应发工资", "PayableSalary_", 4);
            StringField col8 = new StringField(grid, "实发工资", "ActualSalary_", 4);

            // Phone layout: index, month and employee code on the first line, then two-column
            // table lines for name and department, level and base pay, payable and actual pay.
            if (getClient().isPhone()) {
                grid.addLine().addItem(new AbstractField[]{it, col1, col2});
                grid.addLine().addItem(new AbstractField[]{col3, col4}).setTable(true);
                grid.addLine().addItem(new AbstractField[]{col5, col6}).setTable(true);
                grid.addLine().addItem(new AbstractField[]{col7, col8}).setTable(true);
            }

            // A message left in the buffer under msg is shown once and then cleared.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Function calls go straight to the base class's default dispatch.
     */
    @Override
    public String _call(String funcCode) throws Exception {

        return super.callDefault(funcCode);
    }
}
