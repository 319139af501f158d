/*
 * Shows a month's summarised social-insurance and housing-fund amounts and lets the user trigger
 * summarising or voucher creation for a chosen month and type. execute builds a search form, calls
 * the search service, and renders the rows as a card list on phones or a grid elsewhere, with a
 * total and a footer. The footer buttons call yearMonthTotal and totalCreateAcc through a page
 * script. Both write the month and a result message into a per-user memory buffer keyed by this
 * form's name, then redirect back to execute. execute then shows the message once and clears it.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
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
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UITextBox;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@Webform(module = "hr", name = "五险一金汇总", group = MenuGroupEnum.日常操作)
@Description("根据每个月五险一金，汇总之后抛转会计凭证")
@Permission("hr.data.maintain")
@Component
@Scope("prototype")
public class FrmSalarySummary extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        // 使用模板页面输出
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("五险一金汇总");
        // 列表的工具栏
        UIToolbar toolbar = jspPage.getToolBar(this);
        {// 帮助说明
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine("根据每个月五险一金，汇总之后抛转会计凭证");
        }

        // The footer buttons rely on this script: it reads the YearMonth text box built in the
        // footer and the element with id Type_. It then navigates to the given route with both
        // values as query parameters.
        jspPage.addScriptFunction(html -> {
            html.println("function total(url){");
            html.println("    var ym = $('#YearMonth').val();");
            html.println("    var type = $('#Type_').val();");
            html.println("    location.href=url + '?YearMonth=' + ym + '&Type=' + type;");
            html.println("}");
        });

        // 历史查询条件
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalarySummary")) {
            jspPage.addScriptCode(html -> html.println("clearNearHidden();"));
            // 获取上一次查询的年月
            String yearMonth = jspPage.getValue(buff, "YearMonth");
            // With no remembered month, the default is one month before today, in yyyyMM form.
            if (Utils.isEmpty(yearMonth))
                yearMonth = new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth();
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSalarySummary");
            DataRow dataIn = new DataRow();
            dataIn.setValue("Date", yearMonth);
            // Type_ starts at 0, the first entry in the type map below, unless the buffer or
            // request overrides it.
            dataIn.setValue("Type_", 0);
            search.buffer(buff).dataRow(dataIn).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // The phone template id is set first and replaced when the client is not a phone.
            if (!isPhone()) {
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString("年月", "Date")
                    .dialog(DialogConfig.showYMDialog()).placeholder("yyyyMM").patten("\\d{4}\\d{2}")));
            search.addBlock(formStyle.getString("类型", "Type_").toMap("0", "养老保险").toMap("1", "失业保险")
                    .toMap("2", "城市职工医疗保险").toMap("3", "生育险").toMap("4", "工伤险").toMap("5", "住房公积金"))
                    .display(ViewDisplay.强制显示.ordinal());

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            // Reread after readAll so a value submitted with the request wins over the buffered or
            // default month.
            yearMonth = search.dataRow().getString("Date");

            ServiceSign svr = FinanceServices.SvrSalarySummary.search.callLocal(header,
                    DataRow.of("YearMonth", yearMonth, "Type", search.dataRow().getString("Type_")));
            svr.dataIn().head().copyValues(search.dataRow());

            // On failure only the header, toolbar help and message are rendered; no list, total or
            // footer is built.
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();

                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getString2("年月：", "ym_"));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                // The URL supplier reads dept_code_ from dataOut's current record when it is
                // invoked, not from a captured value.
                block2.slot0(style.getString2("部门", "dept_name_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmDeptInfo.deptAcc");
                    url.putParam("deptCode", dataOut.getString("dept_code_"));
                    return url.getUrl();
                }));
                block2.slot1(style.getString2("借方科目", "dr_acc_name_"));
                block2.slot2(style.getString2("贷方科目", "cr_acc_name_"));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString2("金额", "enterprise_amount_"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                // to_acc_ maps 0 to 未结转 and 1 to 已结转 by list position.
                block4.slot0(style.getNumber("已转否：", "to_acc_").toList("未结转", "已结转"));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(style.getString2("凭证单号：", "acc_no_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmAccBook.modify");
                    // The voucher link appends "-1" to the stored number, e.g. acc_no_ "X100"
                    // opens tbNo "X100-1"; the grid link below does the same.
                    url.putParam("tbNo", dataOut.getString("acc_no_") + "-1");
                    return url.getUrl();
                }));
            } else {
                // 显示数据
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, "年月", "ym_", 4);
                StringField deptName = new StringField(grid, "部门", "dept_name_", 6);
                deptName.createUrl((record, url) -> {
                    url.setSite("TFrmDeptInfo.deptAcc");
                    url.putParam("deptCode", record.getString("dept_code_"));
                    url.setTarget("TFrmDeptInfo.deptAcc");
                });
                new StringField(grid, "借方科目", "dr_acc_name_", 6);
                new StringField(grid, "贷方科目", "cr_acc_name_", 6);
                new StringField(grid, "金额", "enterprise_amount_", 4);
                RadioField toAcc = new RadioField(grid, "已转否", "to_acc_", 3);
                toAcc.add("未结转", "已结转");
                StringField accNo = new StringField(grid, "凭证单号", "acc_no_", 3);
                accNo.setAlign("center");
                accNo.createUrl((record, url) -> {
                    url.setSite("TFrmAccBook.modify");
                    url.putParam("tbNo", record.getString("acc_no_") + "-1");
                    url.setTarget("TFrmAccBook.modify");
                });
                AbstractGridLine remarkLine = grid.getLine(1);
                new StringField(remarkLine, "", "blank");
                new StringField(remarkLine, "备注", "Remark_", 12);
                remarkLine.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);
                grid.setBeforeOutput(line -> {
                    // 有备注时才显示备注行
                    String remark = line.dataSet().getString("Remark_");
                    // The remark line is hidden only when Remark_ is exactly the empty string.
                    line.setVisible(!"".equals(remark));
                });
            }
            //合计栏
            double totalAmount = 0;
            // The total is the sum of enterprise_amount_ over the fetched records and stays 0 when
            // the service returns none. It runs after the phone and grid setup, so it reflects the
            // same dataOut.
            dataOut.first();
            while (dataOut.fetch()) {
                totalAmount += dataOut.getDouble("enterprise_amount_");
            }

            // 显示合计栏
            {
                UISheetLine section = new UISheetLine(toolbar);
                section.setCaption("数据合计");
                new StrongItem(section).setName("汇总总数").setValue(totalAmount);
            }

            // 操作按钮区
            UIFooter footer = jspPage.getFooter();
            new UIText(footer.getOperation()).setText("年月：");
            UITextBox text1 = new UITextBox(footer.getOperation());
            text1.setId("YearMonth");
            // The footer box starts with the resolved month, so the buttons act on the month being
            // viewed unless the user picks another.
            text1.setValue(yearMonth);
            text1.setOnclick(DialogConfig.getDialog(DialogConfig.showYMDialog(), "YearMonth"));
            footer.addButton("五险一金汇总", "javascript:total('FrmSalarySummary.yearMonthTotal')");
            footer.addButton("生成会计凭证", "javascript:total('FrmSalarySummary.totalCreateAcc')");

            // 展示信息内容
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Runs the summary for the YearMonth and Type in the query string. It records the month and
     * success or failure in the shared user buffer, then redirects to execute, which lists that
     * month and shows the message.
     */
    public IPage yearMonthTotal() {
        // Request parameters are passed to the service unchanged; if one is absent getParameter
        // returns null and that null is what gets sent.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalarySummary")) {
            String yearMonth = getRequest().getParameter("YearMonth");
            String type = getRequest().getParameter("Type");
            ServiceSign svr = FinanceServices.SvrSalarySummary.yearMonthTotal.callLocal(this,
                    DataRow.of("YearMonth", yearMonth, "Type", type));
            // Stored under Date, the same key the search form uses for its month field.
            buff.setValue("Date", yearMonth);

            if (svr.isFail())
                buff.setValue("msg", svr.message());
            else
                buff.setValue("msg", "五险一金汇总成功");
        }
        // The redirect happens after the try block, so the buffer is closed with the new month and
        // message before execute reads them.
        return new RedirectPage(this, "FrmSalarySummary");
    }

    /**
     * Does the same as yearMonthTotal, but calls the voucher-creation service instead of the
     * summary service and stores its own success text. The month and outcome are written to the
     * shared buffer before redirecting to execute.
     */
    public IPage totalCreateAcc() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSalarySummary")) {
            String yearMonth = getRequest().getParameter("YearMonth");
            String type = getRequest().getParameter("Type");
            ServiceSign svr = FinanceServices.SvrSalarySummary.wareToAccBook.callLocal(this,
                    DataRow.of("YearMonth", yearMonth, "Type", type));
            // Keeps the list on the month just processed after the redirect.
            buff.setValue("Date", yearMonth);

            if (svr.isFail())
                buff.setValue("msg", svr.message());
            else
                buff.setValue("msg", "生成会计凭证成功");
        }
        return new RedirectPage(this, "FrmSalarySummary");
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Routing by function id is left entirely to the base class's default dispatch.
        return super.callDefault(funcId);
    }
}
