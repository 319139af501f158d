/*
 * Serves the salary level pages: a list filtered by plan, an add form, an edit form and a delete
 * action, each calling SvrSalaryLevel locally through HrServices. The money columns on the grid
 * and on both forms are built from the head of the service result, which maps each enabled level
 * column code to its name. A delete, and an add that succeeds, end in a redirect, so they leave
 * their message in the user's buffer under msg. The list shows that message once and then clears
 * it.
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
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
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
 * Salary levels of a plan: code, name and the plan's enabled level columns, which add up to the
 * level's total. Every action shares the per-user buffer "FrmSalaryLevel".
 */
@Webform(module = "McSalary", name = "薪资等级维护", group = MenuGroupEnum.基本设置)
@Description("维护薪资等级信息，可进行查询、新增、修改、删除操作")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalaryLevel extends CustomForm {

    /**
     * Loads the plans in use for the selector and reads the user's choice. It then lists that
     * plan's levels, with one column per enabled level column plus the total, and finally shows
     * any message left by an earlier action.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("合计为所选薪资方案已启用的薪资等级栏位之和。");

        UISheetUrl urlSection = new UISheetUrl(toolBar);
        urlSection.addUrl().setSite("FrmSalaryLevelField").setName("薪资等级栏位设置");

        // The buffer closes when the block ends. All four actions open it under the same name,
        // which is how a message written by one action is read by another.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalaryLevel").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 查询薪资方案，默认选中第一个
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            // If the plan search fails, the page stops here with the service's message and shows
            // neither the grid nor the add button.
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            DataSet planData = planSvr.dataOut();
            // The default is set before readAll below, so a plan the user submitted replaces it.
            search.dataRow().setValue("CalculatePlan_", planData.getString("Code_"));
            // The selector's options map each plan code to its name.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getString("薪资方案", "CalculatePlan_").toMap(planData.toMap("Code_", "Name_"))));
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            // The same plan drives both the add link and the level search, so new levels are
            // created under the plan being viewed.
            String plan = search.dataRow().getString("CalculatePlan_");

            UIFooter footer = jspPage.getFooter();
            // The plan goes into the URL so that append() can read it as its plan value.
            footer.addButton("增加", "FrmSalaryLevel.append?plan=" + plan);

            ServiceSign svr = HrServices.SvrSalaryLevel.search.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            new StringField(grid, "等级代码", "Code_", 4);
            new StringField(grid, "等级名称", "Name_", 6);
            // The head holds each enabled column of the plan, code to name.
            dataOut.head().fields().forEach(field -> new DoubleField(grid, dataOut.head().getString(field.code()),
                    field.code(), 4));
            new DoubleField(grid, "合计", "Total_", 4);
            // Each row links to the edit page with its level code as the code parameter, which
            // modify() reads.
            new OperaField(grid).createUrl((record, url) -> {
                url.setSite("FrmSalaryLevel.modify");
                url.putParam("code", record.getString("Code_"));
            });

            // The message is cleared after it is shown so that a later visit to the list does not
            // repeat it. For example, after level A1 is deleted, the list shows its success
            // message once.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the add form for the plan chosen on the list, and saves it when opera is "append".
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            // The plan comes from the plan parameter of the list's add link and is read through
            // the shared buffer.
            String plan = jspPage.getValue(buff, "plan");
            // The list of the plan's levels carries the names of its enabled columns in the head.
            ServiceSign svr = HrServices.SvrSalaryLevel.search.callLocal(this, DataRow.of("CalculatePlan_", plan));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataRow fields = svr.dataOut().head();
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryLevel.append");
            // The plan is fixed into the record and shown read-only, so the level is added under
            // the plan picked on the list.
            form.current().setValue("CalculatePlan_", plan);
            new StringField(form, "薪资方案", "CalculatePlan_").setReadonly(true);
            new StringField(form, "等级代码", "Code_");
            new StringField(form, "等级名称", "Name_");
            // One number field is created per enabled column, so the record sent to append carries
            // those column codes with the entered amounts.
            fields.fields().forEach(field -> new DoubleField(form, fields.getString(field.code()), field.code()));
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            // The save button submits the form to this action. Only a request whose opera
            // parameter is append gets saved, so simply opening the page shows the empty form.
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

            if ("append".equals(getRequest().getParameter("opera"))) {
                ServiceSign svr1 = HrServices.SvrSalaryLevel.append.callLocal(this, form.current());
                if (svr1.isFail()) {
                    jspPage.setMessage(svr1.dataOut().message());
                    return jspPage;
                }
                // The success message goes into the buffer because the redirect to the list would
                // otherwise lose it.
                buff.setValue("msg", String.format("等级%s 添加成功！", form.current().getString("Code_")));
                return new RedirectPage(this, "FrmSalaryLevel");
            }
        }
        return jspPage;
    }

    /**
     * Loads one level for editing and saves it when opera is "modify".
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            String code = jspPage.getValue(buff, "code");
            if (Utils.isEmpty(code)) {
                jspPage.setMessage("等级代码不允许为空，请重新进入此页面！");
                return jspPage;
            }
            ServiceSign svr = HrServices.SvrSalaryLevel.download.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryLevel.modify");
            // The loaded row fills the form first, and readAll then lays the submitted values over
            // it, so the modify call below sends the user's edits.
            form.setRecord(dataOut.current());
            new StringField(form, "薪资方案", "CalculatePlan_").setReadonly(true);
            new StringField(form, "等级代码", "Code_").setReadonly(true);
            new StringField(form, "等级名称", "Name_");
            dataOut.head().fields().forEach(field -> new DoubleField(form, dataOut.head().getString(field.code()),
                    field.code()));
            form.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
            footer.addButton("删除", "FrmSalaryLevel.delete?code=" + code);

            // Unlike append, a save here stays on the edit page and shows the result message
            // directly, so the buffer is not used for it.
            if ("modify".equals(getRequest().getParameter("opera"))) {
                ServiceSign svr1 = HrServices.SvrSalaryLevel.modify.callLocal(this, form.current());
                if (svr1.isFail())
                    jspPage.setMessage(svr1.dataOut().message());
                else
                    jspPage.setMessage(String.format("等级%s 修改成功！", code));
            }
        }
        return jspPage;
    }

    /**
     * Deletes the level and returns to the list, which shows the result.
     */
    public IPage delete() {
        // The code comes straight from the request parameter of the edit page's delete link, not
        // through the buffer.
        String code = getRequest().getParameter("code");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalaryLevel")) {
            ServiceSign svr = HrServices.SvrSalaryLevel.delete.callLocal(this, DataRow.of("Code_", code));
            // Success or failure is written to the buffer under msg, because the list this action
            // redirects to is the page that shows it.
            if (svr.isFail())
                buff.setValue("msg", svr.dataOut().message());
            else
                buff.setValue("msg", String.format("等级%s 删除成功！", code));
        }
        return new RedirectPage(this, "FrmSalaryLevel");
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
