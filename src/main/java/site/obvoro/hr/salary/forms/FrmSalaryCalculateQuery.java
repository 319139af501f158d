/*
 * Renders the salary summary report, which shows calculated salary rows for a chosen month,
 * employee, plan and contract type. A search form keeps its criteria in a per-user memory buffer.
 * execute fills default criteria, loads the plans in use, reads the request into the criteria row,
 * runs the salary search, then asks which amount fields the chosen plan enables; those fields
 * become extra columns. Phones get stacked card blocks and other clients get a grid. Any failing
 * service call stops the build and returns the page with only that service's message.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.ArrayList;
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
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * Prototype scope makes Spring create a new form instance each time one is requested, so the
 * per-request state built in execute is not shared.
 */
@Webform(module = "McSalary", name = "薪资汇总表", group = MenuGroupEnum.管理报表)
@Description("用于查询薪资计算结果")
@Permission("hr.report.salary.compute")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-10-18")
public class FrmSalaryCalculateQuery extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        // 工具栏
        UIToolbar toolBar = jspPage.getToolBar();

        // 帮助
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("可按薪资年月、员工进行薪资计算结果的查询。");

        // The buffer is keyed by the user code and this class name, giving each user one criteria
        // store for this report; try-with-resources closes it on every exit from the block,
        // including the early returns below.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSalaryCalculateQuery.class.getSimpleName())) {
            //查询条件配置
            DataRow dataRow = new DataRow();
            // Defaults apply before the request is read: the current salary work month, contract
            // type "01" (labour and service contracts together, per the options below) and a cap
            // of 500 rows.
            dataRow.setValue("YM_", SalaryWorkYM.value(this));
            dataRow.setValue("ContractType_", "01");
            dataRow.setValue("MaxRecord_", 500);

            //查询工具栏配置
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmSalaryCalculateQuery.class.getSimpleName());
            int display;
            // On phones the employee and contract-type blocks start hidden and the phone template
            // is used; other clients get the 选择显示 mode and the _pc template, e.g. template id
            // FrmSalaryCalculateQuery_execute_search_pc.
            if (isPhone()) {
                display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search");
            } else {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault style = search.defaultStyle();
            // The salary month is required and picked through a month dialog, and it is paired
            // with the MaxRecord_ cap in the custom search-button block.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    style.getString("薪资年月", "YM_")
                            .dialog(DialogConfig.showYMDialog()).required(true), "MaxRecord_"));
            // 员工
            search.addBlock(style.getCodeName("员工", "HCode_",
                    DialogConfig.showstaffSupDialog()).readonly(true))
                    .display(display);

            //查询薪资计算方案
            DataSet planData;
            // Only plans marked Used_ = 1 are offered as choices.
            ServiceSign svrPlan = HrServices.SvrSalaryCalculatePlan.search.callLocal(this,
                    DataRow.of("Used_", 1));
            if (svrPlan.isFail()) {
                jspPage.setMessage(svrPlan.dataOut().message());
                return jspPage;
            }
            planData = svrPlan.dataOut();
            // The default plan is the Code_ of the plan set's current record; it is set before
            // readAll so a plan sent in the request can still replace it.
            dataRow.setValue("CalculatePlan_", planData.getString("Code_"));
            // 薪资方案
            search.addBlock(style.getString("薪资方案", "CalculatePlan_").toMap(
                            planData.toMap("Code_", "Name_")));

            // 合同类型
            search.addBlock(style.getString("合同类型", "ContractType_")
                            .toMap("", "请选择合同类型")
                            .toMap("0", "劳动合同")
                            .toMap("1", "劳务合同")
                            .toMap("3", "劳务派遣合同")
                            .toMap("2", "其他")
                            .toMap("01", "劳动合同、劳务合同"))
                    .display(display);
            // Stored config is loaded and the request is read only after every block and default
            // exists, so submitted values are written over the defaults already in dataRow.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(getRequest(), "submit");

            //查询数据
            DataSet salaryData;
            // dataRow now carries both the defaults and the submitted criteria, and is passed
            // whole as the query.
            ServiceSign svrSalary = HrServices.SvrSalaryCalculate.search.callLocal(this, dataRow);
            if (svrSalary.isFail()) {
                jspPage.setMessage(svrSalary.dataOut().message());
                return jspPage;
            }
            salaryData = svrSalary.dataOut();

            // 根据计算方案来显示金额字段
            DataSet fieldData;
            // Each returned record names one amount column the selected plan enables: FCode_ is
            // the salaryData field and FName_ its label, so the shown columns change with the
            // plan.
            ServiceSign svrField = HrServices.SvrSalaryCalculate.getEnableField.callLocal(this,
                    DataRow.of("CalculatePlan_", dataRow.getString("CalculatePlan_")));
            if (svrField.isFail()) {
                jspPage.setMessage(svrField.dataOut().message());
                return jspPage;
            }
            fieldData = svrField.dataOut();

            // Both branches bind salaryData; only the layout differs between phone cards and the
            // desktop grid.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                // 设置绑定的 DataSet 源
                chunk.dataSet(salaryData);

                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();

                // 定义单个 Block 模板
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getRowString2("员工名称", "HName_"));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(chunkStyle.getString2("员工工号", "HCode_"));
                block2.slot1(chunkStyle.getString2("部门名称", "DeptName_"));
                block2.slot2(chunkStyle.getString2("职务", "Position_"));

                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(chunkStyle.getString2("入职日期", "EntryDate_"));
                // List order lines up with the contract codes used in the search options (0 劳动合同,
                // 1 劳务合同, 2 其他, 3 劳务派遣合同), so a numeric ContractType_ picks its label by position.
                List<String> list = new ArrayList<>();
                list.add("劳动合同");
                list.add("劳务合同");
                list.add("其他");
                list.add("劳务派遣合同");
                block3.slot1(chunkStyle.getNumber("合同类型", "ContractType_").toList(list));
                block3.slot2(chunkStyle.getString2("薪资等级", "LevelName_"));
                // len is the slot position inside the current three-slot block: 0 opens a new
                // VuiBlock3201, 1 and 2 fill the next slots, and setting it to -1 at slot 2 lets
                // the increment bring it back to 0. Example: five enabled fields give one full
                // block (fields 1–3) and a second holding fields 4 and 5 with slot2 empty.
                int len = 0;
                VuiBlock3201 block4 = null;


                while (fieldData.fetch()) {
                    String fCode = fieldData.getString("FCode_");
                    String fName = fieldData.getString("FName_");
                    switch (len) {
                        case 0:
                            block4 = new VuiBlock3201(chunk);
                            block4.slot0(chunkStyle.getString2(fName, fCode));
                            break;
                        case 1:
                            block4.slot1(chunkStyle.getString2(fName, fCode));
                            break;
                        case 2:
                            block4.slot2(chunkStyle.getString2(fName, fCode));
                            len = -1;
                            break;
                        default:
                            break;
                    }
                    len++;
                }

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString2("备注", "Remark_"));
            } else {
                // Fixed employee columns come first, then one numeric column per enabled field,
                // then the remark column last.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), salaryData);
                ItField it = new ItField(grid);
                it.setWidth(3);
                StringField col1 = new StringField(grid, "员工工号", "HCode_", 6);
                col1.setShortName("");
                StringField col2 = new StringField(grid, "员工名称", "HName_", 6);
                col2.setShortName("");
                new StringField(grid, "部门名称", "DeptName_", 6);
                new StringField(grid, "职务", "Position_", 6);
                new DateField(grid, "入职日期", "EntryDate_", 8);
                RadioField colContractType = new RadioField(grid, "合同类型", "ContractType_", 7);
                // Labels are added in the same code order as the phone list above.
                colContractType.add("劳动合同", "劳务合同", "其他", "劳务派遣合同");
                new StringField(grid, "薪资等级", "LevelName_", 5);

                while (fieldData.fetch()) {
                    String fCode = fieldData.getString("FCode_");
                    String fName = fieldData.getString("FName_");
                    new DoubleField(grid, fName, fCode, 6);
                }

                new StringField(grid, "备注", "Remark_", 12);
            }

            // A message left in the buffer under msg is shown once, then cleared so it does not
            // reappear on the next load.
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
