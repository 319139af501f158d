/*
 * Builds the pages for assigning salary levels to staff. execute shows a filter form and the
 * matching staff, as cards on a phone or as a grid with a remark row otherwise, plus a hidden
 * dialog for picking one level. updateSalaryLevel applies one level code to every selected staff
 * code, stores the result message in the per-user buffer, and redirects back to execute, which
 * shows that message once and then clears it. modify shows one staff record read-only except the
 * salary level. On submit it saves that level and redirects to itself. A failed service call stops
 * rendering and shows the service's message.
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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * Prototype scope makes Spring create a new instance each time the bean is requested, so request
 * data held by the form is not shared between requests.
 */
@Webform(module = "McSalary", name = "设置员工薪资等级", group = MenuGroupEnum.基本设置)
@Description("用于设置员工的薪资等级")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
@LastModified(name = "王小明", date = "2023-10-18")
public class FrmSetSalaryLevel extends CustomForm {

    /**
     * Builds the filter row with defaults, then lets the request overwrite them. It passes every
     * filter value to the staff search and renders the result.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // 工具栏
        UIToolbar toolbar = jspPage.getToolBar(this);

        // 帮助说明
        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine("用于设置员工薪资等级。");

        // The buffer is keyed by user code and "FrmSetSalaryLevel", the same key updateSalaryLevel
        // writes its message under. This page reads that message near the end. The buffer is also
        // handed to the search form.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSetSalaryLevel");) {
            jspPage.addScriptFile("js/salary/FrmSetSalaryLevel.js");
            jspPage.addScriptCode(html -> {
                // Calls trCheck from the script file added just above, so that file has to be on
                // the page for this code to run.
                html.print("trCheck();");
            });

            // 模板引擎：查询工具
            DataRow dataRow = new DataRow();
            // These are only starting values: WorkStatus_ "1" preselects 在职中, and an empty
            // ContractType_ matches the 全部 option. readAll later replaces them with any submitted
            // values.
            dataRow.setValue("WorkStatus_", "1"); // 默认选中：在职中
            dataRow.setValue("ContractType_", "");
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action(FrmSetSalaryLevel.class.getSimpleName());
            search.buffer(buff);
            // On a phone, the optional filters use 默认隐藏 with the plain template. Elsewhere they
            // use 选择显示 with the "_pc" template. Every filter block below except the search box and
            // plan uses this display value.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.dataRow(dataRow);

            // 默认样式
            SsrFormStyleDefault style = search.defaultStyle();

            search.addBlock(style.getSearchTextButton() //
                    .field("SearchText_") //
                    .autofocus(true) //
                    .title("请输入员工名字"));//

            // 获取员工薪资方案，下拉框显示
            {
                // Only plans with Used_ = 1 are offered. CalculatePlan_ is preset to the Code_ at
                // the returned dataset's current row, so the staff search always carries a plan
                // unless the request supplies another one.
                ServiceSign svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                        new DataRow().setValue("Used_", 1));
                if (svrPlan.isFail()) {
                    jspPage.setMessage(svrPlan.dataOut().message());
                    return jspPage;
                } else {
                    DataSet planData = svrPlan.dataOut();
                    dataRow.setValue("CalculatePlan_", planData.getString("Code_"));
                    search.addBlock( //
                            style.getString("薪资方案", "CalculatePlan_") //
                                    .toMap(planData.toMap("Code_", "Name_")) //
                    ).display(0);
                }
            }

            // 获取员工职位，下拉框显示
            {
                // Only positions with Enable_ = 1 are offered. A failure here ends the page with
                // the service message, the same as the plan lookup.
                ServiceSign svrPosition = HrServices.SvrPhrPosition.search.callLocal(this,
                        new DataRow().setValue("Enable_", 1));
                if (svrPosition.isFail()) {
                    return jspPage.setMessage(svrPosition.dataOut().message());
                } else {
                    // The empty key comes first, so by default no position is chosen and the
                    // search is not narrowed by position.
                    search.addBlock( //
                                    style.getString("职位", "Position_") //
                                            .toMap("", "请选择") //
                                            .toMap(svrPosition.dataOut().toMap("Code_", "Name_")) //
                            ) //
                            .display(display);//
                }
            }

            // 在职状态
            search.addBlock(style.getString("在职状态", "WorkStatus_") //
                            .toMap("-1", "全部") //
                            .toMap("0", "未入职") //
                            .toMap("3", "试用期") //
                            .toMap("1", "在职中") //
                            .toMap("2", "已离职") //
                    ) //
                    .display(display);//

            // 所属部门
            search.addBlock( //
                            style.getCodeName("所属部门", "DeptCode_", "showDepartmentDialog") //
                                    .readonly(true) //
                                    .placeholder("请点击选择获取部门")) //
                    .display(display);//

            // 合同类型
            search.addBlock(style.getString("合同类型", "ContractType_") //
                    .toMap("", "全部") //
                    .toMap("0", "劳动合同") //
                    .toMap("1", "劳务合同") //
                    .toMap("3", "劳务派遣合同") //
                    .toMap("2", "其他")) //
                    .display(display);//

            // Runs after every block is added, so all filter fields exist when the request values
            // are read into dataRow. strict(false) skips the form's validity checks.
            search.loadConfig(this);
            search.strict(false);// 不严格检查合法性要求
            search.readAll(getRequest(), "submit");

            // 将查询栏数据拷贝至查询参数
            DataRow headIn = new DataRow();
            // Copies every filter value into a separate row so the service input is built from
            // dataRow without passing dataRow itself.
            headIn.copyValues(dataRow);
            ServiceSign svrStaff = HrServices.SvrStaffMan.search.callLocal(this, headIn);
            if (svrStaff.isFail()) {
                jspPage.setMessage(svrStaff.dataOut().message());
                return jspPage;
            }
            // 表单
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form2");

            DataSet staffData = svrStaff.dataOut();

            // The phone branch renders one card per staff row. The other branch renders a two-line
            // grid. Both read the same staffData.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(staffData);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                // H2:员工姓名|TagIt
                VuiBlock310101 p3 = new VuiBlock310101(chunk);
                p3.slot0(chunkStyle.getIt());
                p3.slot1(chunkStyle.getRowString2("员工姓名", "Name_"));
                // Code_ is read from staffData's current row when the supplier runs, not when the
                // link is defined. The link opens modify for that staff member.
                p3.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSetSalaryLevel.modify");
                    url.putParam("code", staffData.getString("Code_"));
                    return url.getUrl();
                }));

                // S3:部门|职位|在职状态
                VuiBlock3201 bk3 = new VuiBlock3201(chunk);
                bk3.slot0(chunkStyle.getString2("部门", "DeptName_"));
                bk3.slot1(chunkStyle.getString2("职位", "Position_"));
                // The list index is the stored value. For example, WorkStatus_ 3 displays 试用期
                // because it is the fourth entry. This order differs from the search form's
                // display order but agrees with its codes.
                List<String> statusList = new ArrayList<>();
                statusList.add("未入职");
                statusList.add("在职中");
                statusList.add("已离职");
                statusList.add("试用期");
                bk3.slot2(chunkStyle.getNumber("在职状态", "WorkStatus_") //
                        .toList(statusList) //
                );// 在职状态:0未入职 1在职中 2已离职 3试用期

                // S3:合同类型|工龄|薪资等级
                VuiBlock3201 bk4 = new VuiBlock3201(chunk);
                // The index-to-label order is 0 劳动合同, 1 劳务合同, 2 其他, 3 劳务派遣合同, which matches the
                // codes the search filter uses.
                List<String> contractTypeList = new ArrayList<>();
                contractTypeList.add("劳动合同");
                contractTypeList.add("劳务合同");
                contractTypeList.add("其他");
                contractTypeList.add("劳务派遣合同");
                bk4.slot0(chunkStyle.getNumber("合同类型", "ContractType_") //
                        .toList(contractTypeList) //
                );
                bk4.slot1(chunkStyle.getString2("工龄", "WorkAge_"));
                bk4.slot2(chunkStyle.getString2("薪资等级", "SalaryLevel_"));

                // 备注
                VuiBlock1101 p2 = new VuiBlock1101(chunk);
                p2.slot0(chunkStyle.getRowString2("备注", "Remark_"));
            } else {
                // 数据表格
                DataGrid grid = jspPage.createGrid(form, staffData);
                new ItField(grid);
                new StringField(grid, "员工姓名", "Name_", 4);
                new StringField(grid, "部门", "DeptName_", 6);
                new StringField(grid, "职位", "Position_", 4);

                // Labels are added in code order, 0 to 3, like the phone card list, so the stored
                // number selects the label.
                RadioField fdWorkStatus = new RadioField(grid, "在职状态", "WorkStatus_", 4);
                fdWorkStatus.add("未入职", "在职中", "已离职", "试用期");
                fdWorkStatus.setAlign("center");

                // Same order as the contract list on the phone card: 0, 1, 2, 3.
                RadioField fdType = new RadioField(grid, "合同类型", "ContractType_", 5);
                fdType.add("劳动合同", "劳务合同", "其他", "劳务派遣合同");
                fdType.setAlign("center");

                new StringField(grid, "工龄", "WorkAge_", 2);
                new StringField(grid, "薪资等级", "SalaryLevel_", 4);
                // 操作功能
                AbstractField opera = new OperaField(grid).setShortName("");
                // The URL is built from each row's own record, so every row links to modify with
                // its own Code_.
                opera.createUrl((record, url) -> {
                    url.setSite("FrmSetSalaryLevel.modify");
                    url.putParam("code", record.getString("Code_"));
                });

                // 第二行
                AbstractGridLine line = grid.getLine(1);
                // The second grid line starts with a blank cell under the first column. The remark
                // cell then covers the remaining columns.
                new StringField(line, "", "_blank");

                new StringField(line, "备注", "Remark_");

                // The span is the master field count minus one. With nine master fields (It, seven
                // data columns, and the operation column), the remark spans 8 cells, so blank plus
                // remark fill all 9 columns.
                line.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                // Hides the remark line for rows whose Remark_ is empty, so only staff with a
                // remark take two lines.
                grid.setBeforeOutput(myline -> myline.setVisible(!Utils.isEmpty(myline.dataSet().getString("Remark_"))));
            }

            // 弹出框
            jspPage.appendContent(out -> {
                // Hidden dialog markup for bulk changes. showSalaryLevel fills the hidden code
                // field and the visible name field, and the hidden action field names
                // updateSalaryLevel as the target.
                out.println("<div id='updateSalaryLevel' style='display: none;'>");
                out.println("<div>");
                out.println("<br/>");
                out.println("<input type='hidden' id='salaryLevel' name='salaryLevel'/>");
                out.println("<input type='hidden' id='action' name='action' value='FrmSetSalaryLevel.updateSalaryLevel'/>");
                out.println("薪资等级：<input id='salaryLevelName' name='salaryLevelName'");
                out.println("readonly='readonly' placeholder='点击选择获取薪资等级' style=\"width:10rem;\"/>");
                out.println("<span>");
                out.println("<a href=\"javascript:showSalaryLevel('salaryLevel,salaryLevelName')\">");
                out.println("<img src=\"%s\">", ImageConfig.SEARCH_ICON());
                out.println("</a>");
                out.println("</span>");
                out.println("</div>");
                out.println("<div style='margin: 0.5em;'>");
                // Empty placeholder the script writes validation messages into.
                out.println("<p style='color:red;' id='checkSalaryLevelMsg'></p>"); // 高亮提示
                out.println("<button onclick='submitSalaryLevel();'>确认</button>");
                out.println("</div>");
                out.println("</div>");
            });

            // 相关链接
            final UISheetUrl urlSection = new UISheetUrl(toolbar);
            // Links to the page that maintains the salary levels this page assigns.
            urlSection.addUrl().setSite("FrmSalaryLevel").setName("薪资等级维护");

            // Shows a message left by updateSalaryLevel only once, by blanking it in the buffer
            // after display.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Loads one staff record by code. The form is built with all fields read-only except the
     * salary level picker. When the request carries opera = modify, the chosen level is saved.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");
        // 工具栏
        UIToolbar toolbar = jspPage.getToolBar(this);
        //表单
        UIFormVertical form = jspPage.createForm();
        // The form posts back to this same method, so one handler both displays and saves.
        form.setAction("FrmSetSalaryLevel.modify");
        // 底部按钮
        UIFooter footer = jspPage.getFooter();
        // The 'modify' argument is the value the opera check further down compares against.
        footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

        // A separate buffer key keeps this page's code and message apart from the list page's
        // buffer.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSetSalaryLevel.modify")) {
            jspPage.addScriptFile("js/salary/FrmSetSalaryLevel.js");
            // The same code is used both to load the staff row and as the only StaffCode_ when
            // saving.
            String code = jspPage.getValue(buff, "code");

            // 查询员工资料
            DataRow headIn = new DataRow();
            headIn.setValue("Code_", code);
            // download returns the staff record in the dataset head, which fills every form field
            // below.
            ServiceSign svrStaff = HrServices.SvrStaffMan.download.callLocal(this, headIn);
            if (svrStaff.isFail()) {
                jspPage.setMessage(svrStaff.dataOut().message());
                return jspPage;
            }
            DataRow record = svrStaff.dataOut().head();
            form.setRecord(record);

            // 说明段落
            UISheetHelp helpSection = new UISheetHelp(toolbar);
            // Each link uses the user code as the URL parameter and the name as the visible text.
            helpSection.addLine("建档人员：<a href=\"UserInfo?code=%s\">%s</a>", //
                    record.getString("AppUser_"), record.getString("AppName"));
            helpSection.addLine("建档时间：" + record.getString("AppDate_"));
            helpSection.addLine("更新人员：<a href=\"UserInfo?code=%s\">%s</a>", //
                    record.getString("UpdateUser_"), record.getString("UpdateName"));
            helpSection.addLine("更新时间：" + record.getString("UpdateDate_"));

            // 显示员工代码字段（只读）
            new StringField(form, "员工代码", "Code_").setReadonly(true);

            // 显示员工姓名字段
            StringField fdName = new StringField(form, "员工姓名", "Name_");
            fdName.setRequired(true);
            fdName.setAutofocus(true);
            fdName.setPlaceholder("不能为空");
            // The field is required but read-only, so the loaded value is shown and the user
            // cannot clear it.
            fdName.setReadonly(true);

            // 显示性别字段
            OptionField fdGender = new OptionField(form, "性别", "Gender_");
            fdGender.put("0", "未知");
            fdGender.put("1", "男");
            fdGender.put("2", "女");
            fdGender.setReadonly(true);

            // 显示手机字段
            StringField fdMobile = new StringField(form, "手机", "Mobile_");
            fdMobile.setRequired(true); // 设置为必填项
            fdMobile.setReadonly(true);
            fdMobile.setPlaceholder("手机号码不允许为空");

            // 显示部门字段
            CodeNameField fdDept = new CodeNameField(form, "部门", "DeptCode_");
            fdDept.setNameField("DeptName_");
            fdDept.setReadonly(true);

            // 显示职位字段
            OptionField fdPosition = new OptionField(form, "职位", "Position_");
            fdPosition.setReadonly(true);

            // 获取职位，下拉框显示
            ServiceSign svrPosition = HrServices.SvrPhrPosition.search.callLocal(this,
                    new DataRow().setValue("Enable_", 1));
            if (svrPosition.isFail()) {
                jspPage.setMessage(svrPosition.dataOut().message());
                return jspPage;
            } else {
                DataSet positionData = svrPosition.dataOut();
                // Each enabled position becomes an option, so the stored Position_ code displays
                // as its name.
                while (positionData.fetch()) {
                    fdPosition.put(positionData.getString("Code_"), positionData.getString("Name_"));
                }
            }

            // 显示在职状态字段
            OptionField fdWorkStatus = new OptionField(form, "职位状态", "WorkStatus_");
            fdWorkStatus.put("0", "未入职");
            fdWorkStatus.put("3", "试用期");
            fdWorkStatus.put("1", "在职中");
            fdWorkStatus.put("2", "已离职");
            fdWorkStatus.setReadonly(true);

            // 显示入职日期字段
            StringField fdEntryDate = new StringField(form, "入职日期", "EntryDate_");
            fdEntryDate.setReadonly(true);

            // 显示转正日期字段
            StringField fdChangeDate = new StringField(form, "转正日期", "ChangeDate_");
            fdChangeDate.setReadonly(true);

            // 显示合同结束字段
            StringField fdContractEndDate = new StringField(form, "合同结束", "ContractEndDate_");
            fdContractEndDate.setReadonly(true);

            // 显示工龄字段
            new StringField(form, "工龄", "WorkAge_").setReadonly(true);

            // 显示合同类型字段
            OptionField fdContractType = new OptionField(form, "合同类型", "ContractType_");
            fdContractType.put("0", "劳动合同");
            fdContractType.put("1", "劳务合同");
            fdContractType.put("3", "劳务派遣合同");
            fdContractType.put("2", "其他");
            fdContractType.setReadonly(true);

            // 显示薪资等级字段
            CodeNameField fdSalaryLevel = new CodeNameField(form, "薪资等级", "SalaryLevel_");
            fdSalaryLevel.setNameField("SalaryName_");
            fdSalaryLevel.setReadonly(true);
            fdSalaryLevel.setPlaceholder("请点击获取薪资等级");
            // This is the only field the user can change: the dialog picks a level. The
            // CalculatePlan_ value is passed to the dialog, which ties the choice to the staff
            // member's plan.
            fdSalaryLevel.setDialog("showSalaryLevel", "CalculatePlan_");

            // 显示薪资方案字段
            OptionField fdCalculatePlan = new OptionField(form, "薪资方案", "CalculatePlan_");
            // 获取员工薪资方案，下拉框显示
            {
                ServiceSign svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                        new DataRow().setValue("Used_", 1));
                if (svrPlan.isFail()) {
                    jspPage.setMessage(svrPlan.dataOut().message());
                    return jspPage;
                } else {
                    DataSet planData = svrPlan.dataOut();
                    // Fills plan options from every plan with Used_ = 1 before the field is made
                    // read-only.
                    while (planData.fetch()) {
                        fdCalculatePlan.put(planData.getString("Code_"), planData.getString("Name_"));
                    }
                    fdCalculatePlan.setReadonly(true);
                }
            }

            // Must run after every field is created, so the submitted salary level reaches
            // fdSalaryLevel before it is read below.
            form.readAll();

            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {

                // The service input puts the level in the head and one StaffCode_ per detail row.
                // This is the same shape updateSalaryLevel builds, here with a single row.
                DataSet dataSet = new DataSet();
                dataSet.head().setValue("SalaryLevel_", fdSalaryLevel.getString());
                dataSet.append();
                dataSet.setValue("StaffCode_", code);
                ServiceSign svrModify = HrServices.SvrSetSalaryLevel.modifySalaryLevel.callLocal(this, dataSet);
                if (svrModify.isFail()) {
                    jspPage.setMessage(svrModify.dataOut().message());
                    return jspPage;
                } else {
                    buff.setValue("msg", "修改成功");
                    // Redirecting with the code makes a reload show the saved record rather than
                    // resubmit. The message travels through the buffer.
                    return new RedirectPage(this, String.format("FrmSetSalaryLevel.modify?code=%s", code));
                }
            }

            // Shows the save message once after the redirect, then blanks it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 批量更新所选员工的薪资等级
    public IPage updateSalaryLevel() {
        // items holds the staff codes posted from the list page. The level code is taken from the
        // opera parameter.
        String[] items = getRequest().getParameterValues("items");
        String salaryCode = getRequest().getParameter("opera");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSetSalaryLevel");) {

            DataSet dataSet = new DataSet();
            // One level in the head applies to every staff row appended below. For example, two
            // selected items produce two detail rows sharing that level.
            dataSet.head().setValue("SalaryLevel_", salaryCode);
            for (String item : items) {
                dataSet.append();
                dataSet.setValue("StaffCode_", item);
            }


            ServiceSign svr = HrServices.SvrSetSalaryLevel.modifySalaryLevel.callLocal(this, dataSet);
            if (svr.isFail()) {
                // The result is stored under the list page's buffer key, so execute displays it
                // after the redirect.
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", "修改成功！");
            }
        }

        //处理完后，返回列表页
        return new RedirectPage(this, "FrmSetSalaryLevel");
    }

    /**
     * Dispatches the requested function name through the parent's default handling.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }


}
