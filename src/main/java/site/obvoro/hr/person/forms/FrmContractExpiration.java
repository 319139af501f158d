/*
 * Builds a report page that lists employees whose labour contracts end within a chosen date range.
 * execute adds a help note to the toolbar and builds a search form. The form's values are tied to
 * a memory buffer keyed by the user code and this form's name. The form's data row is passed to a
 * local staff service. The returned dataset is rendered as stacked blocks for phone clients and as
 * a two-line grid for other clients. If the service fails, only its message is shown.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@Webform(module = "hr", name = "劳动合同到期查询", group = MenuGroupEnum.管理报表)
@Description("用于查询劳动合同即将到期的员工信息")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmContractExpiration extends CustomForm {

    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        // 工具栏
        UIToolbar toolbar = jspPage.getToolBar(this);
        // 帮助
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("默认查询下一个月劳动合同到期的员工");

        // The try-with-resources closes the buffer whenever execute leaves, including the early
        // return after a failed service call.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmContractExpiration")) {
            // 搜索条件
            VuiForm search = new VuiForm(jspPage.getContent());
            // 提交到 FrmContractExpiration
            search.action("FrmContractExpiration");
            // 初始数据
            DataRow dataIn = new DataRow();
            // The default range is the whole of next month: for a date in March, inc moves it to
            // April, toMonthBof gives 1 April here, and toMonthEof on the next line gives 30
            // April.
            dataIn.setValue("ContractEndDateFrom_", new FastDate().inc(Datetime.DateType.Month, 1).toMonthBof().getDate());
            dataIn.setValue("ContractEndDateTo_", new FastDate().inc(Datetime.DateType.Month, 1).toMonthEof().getDate());

            // The buffer and the default row are attached before any block is added, so the blocks
            // and the later readAll work against this same row.
            search.buffer(buff).dataRow(dataIn).strict(false);

            // The department filter starts hidden on phones. On other clients it becomes
            // selectable and the form uses the template id with the _pc suffix.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            var formStyle = search.defaultStyle();
            var formStyle2 = new SsrFormStyleExtends();
            // 行1
            search.addBlock(formStyle2.getCustomSearchButton(
                    formStyle.getCodeName("员工查询", "Code_", DialogConfig.showstaffSupDialog())
                            .readonly(true)));
            // The date range is forced visible on every client, and its pattern only accepts input
            // shaped like yyyy-MM-dd.
            search.addBlock(formStyle.getDateRange("合同起止", "ContractEndDateFrom_", "ContractEndDateTo_")
                            .placeholder("yyyy-MM-dd")
                            .patten("\\d{4}-\\d{2}-\\d{2}"))
                    .display(ViewDisplay.强制显示.ordinal());
            search.addBlock(formStyle.getCodeName("所属部门", "DeptCode_", DialogConfig.showDepartmentDialog()).readonly(true))
                    .display(display);

            // readAll runs after all blocks are added and before the service call, so the request
            // values are in search.dataRow() when it is sent as the query input.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // 生成明细
            ServiceSign svr = HrServices.SvrStaffMan.searchContractExpiration.callLocal(this, search.dataRow());

            // On failure the page is returned with the service message and with no detail area.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                // 明细区
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);

                SsrBlockStyleDefault style = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                // The url supplier reads Code_ from dataOut's current record each time it is
                // called, so each name links to the staff edit page for its own row.
                block1.slot1(style.getString2("", "Name_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString2("职位", "Position_"));
                block2.slot1(style.getString2("部门", "DeptName_"));
                block2.slot2(style.getString2("入职日期", "EntryDate_"));

                VuiBlock3201 block3 = new VuiBlock3201(chunk);
                block3.slot0(style.getString2("手机", "Mobile_"));
                block3.slot1(style.getString2("合同结束", "ContractEndDate_"));
                // WorkStatus_ is mapped to a label by position: 0 shows 未入职, 1 shows 在职中 and 2
                // shows 已离职. The grid's RadioField below uses the same order.
                block3.slot2(style.getNumber("在职状态", "WorkStatus_").toList("未入职", "在职中", "已离职"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(style.getRowString2("备注", "Remark_"));
            } else {
                // 构建布局
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);

                StringField col1 = new StringField(grid, "姓名", "Name_", 4);
                col1.setShortName("");
                // The grid link builds the same staff edit URL as the phone view, taking Code_
                // from each rendered record.
                col1.createUrl((record, url1) -> {
                    url1.setSite("FrmStaffMan.modify");
                    url1.putParam("code", record.getString("Code_"));
                });
                new StringField(grid, "职位", "Position_", 4);
                new StringField(grid, "部门", "DeptName_", 6);
                new StringField(grid, "手机", "Mobile_", 6);

                DateField col5 = new DateField(grid, "入职日期", "EntryDate_");
                col5.setAlign("center").setShortName("入职");

                DateField col7 = new DateField(grid, "合同结束", "ContractEndDate_");
                col7.setAlign("center");

                RadioField col8 = new RadioField(grid, "在职状态", "WorkStatus_", 4);
                col8.add("未入职", "在职中", "已离职");

                // The second grid line puts an empty filler cell under the first column, then the
                // remark. Cell 1 spans every remaining master column: with the eight master fields
                // added above, the span is 8 - 1 = 7.
                AbstractGridLine line1 = grid.getLine(1);
                new StringField(line1, "", "_blank");
                new StringField(line1, "备注", "Remark_");
                line1.getCell(1)
                        .setColSpan(grid.getMasterLine().getFields().size() - 1);
                // The remark line is hidden for any record whose Remark_ is empty, so only rows
                // with a remark take two lines.
                grid.setBeforeOutput(line -> line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_"))));
            }
        }
        return jspPage;
    }

    /**
     * Function codes are dispatched through the base class's default handling.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
