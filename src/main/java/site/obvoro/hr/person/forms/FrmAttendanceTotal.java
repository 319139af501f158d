/*
 * Builds the attendance total maintenance page for the current salary work year-month and a
 * selected salary calculation plan. The search result's head row lists the attendance columns,
 * which become editable number columns in a grid on PC or paired card blocks on phones. Every
 * entry point opens a per-user MemoryBuffer named "FrmAttendanceTotal" to share state. execute
 * stores YM_ and CalculatePlan_ there and shows any pending "msg", which hrImport and save leave
 * for it. save needs CalculatePlan_ in that buffer, so a user must open execute before saving.
 * Excel import lists fixed and head-driven columns in importExcel, then importExecute appends each
 * file row to the current year-month.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

@Webform(module = "McAttend", name = "考勤总表维护", group = MenuGroupEnum.日常操作)
@Description("维护员工考勤信息，可进行查询、导入、修改、删除等操作")
@Permission("hr.report.attendance.total")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-09-11")
public class FrmAttendanceTotal extends CustomForm implements IimportExcel {

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine("注：每次只能导入同一相同考勤年月的记录");
        helpSection.addLine("重复上传相同员工编号的的记录，默认会覆盖上一次的记录");
        helpSection.addLine("若Excel文件中存在相同员工编号的多条记录，则自动合并");
        // The buffer is keyed by user code and form name, so values written here are read back by
        // hrImport, save and importExcel in later requests.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendanceTotal")) {
            jspPage.addScriptFile("js/salary/FrmSalaryBasis.js");

            // 考勤年月
            var dateYM = SalaryWorkYM.value(this);
            // The year-month always comes from SalaryWorkYM, never from the request; the read-only
            // field below only shows it.
            buff.setValue("YM_", dateYM);
            DataRow dataRow = new DataRow();
            dataRow.setValue("YM_", dateYM);
            // The 500-row default is bound to the search button block through
            // maxRecord("MaxRecord_").
            dataRow.setValue("MaxRecord_", 500);
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.dataRow(dataRow);
            search.action(FrmAttendanceTotal.class.getSimpleName());
            // 移动端默认隐藏
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                // PC端默认显示
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault style = search.defaultStyle();

            search.addBlock(style.getSearchTextButton().field("SearchText_").maxRecord("MaxRecord_"));
            search.addBlock(style.getString("工作年月", "YM_").readonly(true)).display(0);
            // 薪资方案
            ServiceSign planSvr = HrServices.SvrSalaryCalculatePlan.search.callLocal(this, DataRow.of("Used_", 1));
            // 如果查询薪资方案失败，则停止执行
            if (planSvr.isFail()) {
                jspPage.setMessage(planSvr.dataOut().message());
                return jspPage;
            }
            var planData = planSvr.dataOut();
            // The default plan is the Code_ of the plan dataset's current record; all plan records
            // become Code_→Name_ options.
            dataRow.setValue("CalculatePlan_", planData.getString("Code_"));
            search.addBlock(style.getString("薪资方案", "CalculatePlan_").toMap(planData.toMap("Code_", "Name_"))).display(display);
            // The buffer's plan is only filled when jspPage.getValue finds none, so an earlier
            // choice is not overwritten by the default.
            if (Utils.isEmpty(jspPage.getValue(buff, "CalculatePlan_")))
                buff.setValue("CalculatePlan_", dataRow.getString("CalculatePlan_"));
            // 员工名称
            search.addBlock(style.getCodeName("员工名称", "HCode_", DialogConfig.showstaffSupDialog()).readonly(true)).display(display);
            // 部门
            search.addBlock(style.getCodeName("部门名称", "DeptCode_", "showDepartmentDialog").readonly(true)).display(display);
            // 职位状态
            search.addBlock(style.getString("职位状态", "WorkStatus_")
                    .toMap("", "全部")
                    .toMap("0", "未入职")
                    .toMap("3", "试用期")
                    .toMap("1", "在职中")
                    .toMap("2", "已离职")
            ).display(display);
            // Config and request values must be read into dataRow before the search call below,
            // otherwise the query would run with only the defaults set above.
            search.loadConfig(this);
            search.strict(false);
            search.readAll(getRequest(), "submit");
            // 查询
            var svr = HrServices.SvrAttendanceTotal.search.callLocal(this, dataRow);
            // 如果查询失败，则停止执行
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form2");

            DataSet dataOut = svr.dataOut();
            // The head row maps each attendance column code to its display name; body rows carry
            // the values under the same codes.
            DataRow aFields = svr.dataOut().head();
            //使用表体字段生成列
            List<DoubleField> cols = new ArrayList<>();

            // 底部按钮
            UIFooter footer = jspPage.getFooter();
            // 保存按钮
            footer.addButton("保存", "javascript:updateData('FrmAttendanceTotal.save')");

            // 初始化填充向导
            UISheetUrl urlSection = new UISheetUrl(toolbar);
            urlSection.addUrl().setName("从Excel导入").setSite("FrmAttendanceTotal.importExcel");
            // hrImport receives the plan through the "opera" request parameter rather than from
            // the buffer.
            urlSection.addUrl().setName("导入人事档案").setSite("javascript:staffManImportAll('form2','CalculatePlan_','FrmAttendanceTotal.hrImport')");
            // 导出向导
            PassportRecord ps = new PassportRecord(this, "hr.report.attendance.total");
            // The export link appears only when the passport allows output, and carries this
            // search's service id and export key to export.
            if (ps.isOutput()) {
                UISheetExportUrl exportSection = new UISheetExportUrl(toolbar);
                exportSection.addUrl()
                        .setName("导出到Excel")
                        .setSite("FrmAttendanceTotal.export")
                        .putParam("service", svr.id())
                        .putParam("exportKey", svr.getExportKey());
            }

            // 在工具条中加入考勤项目设定
            UISheetUrl typeSection = new UISheetUrl(toolbar);
            UrlRecord typeUrl = typeSection.addUrl();
            typeUrl.setName("考勤栏位定义");
            typeUrl.setSite("FrmAttendanceType");

            // 设置薪资年月
            UISheetUrl salarySection = new UISheetUrl(toolbar);
            UrlRecord salaryUrl = salarySection.addUrl();
            salaryUrl.setName("设置薪资年月");
            salaryUrl.setSite("FrmSalaryCalculate.setSalaryWorkYm");

            // A message left by save or hrImport is shown once and then cleared, so a reload does
            // not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            // 定义grid对象
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                var blockStyle = chunk.defaultStyle();
                var block1 = new VuiBlock2101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getString2("员工编号", "HCode_").hideTitle(true));
                var block2 = new VuiBlock2101(chunk);
                block2.slot0(blockStyle.getRowString2("员工名称", "HName_"));
                block2.slot1(blockStyle.getRowString2("部门名称", "DeptName_"));
                var block3 = new VuiBlock2101(chunk);
                block3.slot0(blockStyle.getRowString2("职位", "Position_"));
                block3.slot1(blockStyle.getRowString2("备注", "Remark_"));
                var block4 = new VuiBlock1101(chunk);
                // The list order maps by index onto status codes 0–3, matching the search map: 0
                // not hired, 1 employed, 2 resigned, 3 probation.
                block4.slot0(blockStyle.getNumber("职位状态：", "WorkStatus_")
                        .toList("未入职", "在职中", "已离职", "试用期")
                );
                // 将表头字段转为代码与名称对
                List<ArrayList<String>> rows = new ArrayList<>();
                // Each head field becomes a [code, name] pair so the loop below can lay them out
                // two per block.
                aFields.fields().forEach(item -> {
                    var row = new ArrayList<String>();
                    row.add(item.code());
                    row.add(aFields.getString(item.code()));
                    rows.add(row);
                });
                // 每次给两列，如果最后剩单独一列，则新增一个单独块
                for (int i = 0; i < rows.size(); i++) {
                    var pair = rows.get(i);
                    i++;
                    if (i == rows.size()) {
                        var block01 = new VuiBlock1201(chunk);
                        block01.slot0(blockStyle.getString2(pair.get(1), pair.get(0)));
                    } else {
                        var pairNext = rows.get(i);
                        var block01 = new VuiBlock2201(chunk);
                        block01.slot0(blockStyle.getString2(pair.get(1), pair.get(0)));
                        block01.slot1(blockStyle.getString2(pairNext.get(1), pairNext.get(0)));
                    }
                }
            } else {
                // On PC, code, name and status columns are fixed; the attendance columns follow
                // from the head row.
                DataGrid grid = jspPage.createGrid(form, dataOut);
                ItField it = new ItField(grid);
                it.setStickyRow(AbstractField.StickyRow.left);
                // 员工编号
                StringField col1 = new StringField(grid, "员工编号", "HCode_", 6);
                col1.setShortName("");
                col1.setStickyRow(AbstractField.StickyRow.left);
                // 员工名称
                StringField col2 = new StringField(grid, "员工名称", "HName_", 5);
                col2.setStickyRow(AbstractField.StickyRow.left);
                // 部门名称
                new StringField(grid, "部门名称", "DeptName_", 6);
                // 职位状态
                var radioCol = new RadioField(grid, "职位状态", "WorkStatus_", 6);
                // Labels are listed in code order 0–3, the same order as the phone status list.
                radioCol.add("未入职", "在职中", "已离职", "试用期");
                // 职位
                new StringField(grid, "职位", "Position_", 8);
                // One editable DoubleField per head field, titled with the head value and bound to
                // the field code. The order follows aFields.fields().
                aFields.fields().forEach(item -> {
                    String fieldCode = item.code();
                    String name = aFields.getString(fieldCode);
                    var col = new DoubleField(grid, name, fieldCode, 6);
                    col.setReadonly(false);
                    cols.add(col);
                });
                // 备注
                StringField remarkCol = new StringField(grid, "备注", "Remark_", 12);
                // Apart from the attendance columns, the remark is the only editable column.
                remarkCol.setReadonly(false);
            }
        }
        return jspPage;
    }

    // 导出
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this).export("FrmAttendanceTotal", "FrmAttendanceTotal.export");
    }

    /**
     * 导入人事档案
     *
     * @return 返回页面
     */
    public IPage hrImport() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendanceTotal")) {
            var ym = SalaryWorkYM.value(this);
            var plan = getRequest().getParameter("opera");
            var svr = HrServices.SvrAttendanceTotal.hrImport.callLocal(this, DataRow.of("YM_", ym, "CalculatePlan_", plan));
            if (svr.isFail())
                buff.setValue("msg", svr.dataOut().message());
            else
                buff.setValue("msg", "人事档案已全部导入成功！");
        }
        return new RedirectPage(this, "FrmAttendanceTotal");
    }

    public void save() throws IOException {
        ResultMessage result = new ResultMessage();
        // "data" holds the JSON of the rows posted by the page script.
        String val = getRequest().getParameter("data");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendanceTotal")) {
            var plan = buff.getString("CalculatePlan_");
            // The plan comes from the buffer that execute filled; without it the later
            // recalculation would have no plan, so saving stops first.
            if (Utils.isEmpty(plan))
                throw new WorkingException("薪资方案为不允许为空!");
            DataSet dataSet = new DataSet();
            dataSet.setJson(val);
            // An empty posted dataset means nothing was changed; it is rejected rather than
            // recalculating for nothing.
            if (dataSet.eof())
                throw new WorkingException("未做任何改动，拒绝处理");
            // 保存
            HrServices.SvrAttendanceTotal.save.callLocal(this, dataSet).isOkElseThrow();
            // 计算薪资
            HrServices.SvrAttendanceTotal.computerAll.callLocal(this, DataRow.of("YM_", SalaryWorkYM.value(this), "CalculatePlan_", plan)).isOkElseThrow();
            result.setResult(true);
            result.setUrl("FrmAttendanceTotal");
            // The success message waits in the buffer for the redirected execute page to show.
            buff.setValue("msg", "保存成功！");
            getResponse().getWriter().print(result);
        } catch (Exception e) {
            result.setResult(false);
            result.setMessage(e.getMessage());
            getResponse().getWriter().print(result);
        }
    }

    /**
     * Named calls are routed through the parent's default dispatch.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");
        // 准备要导入的列
        page.addColumn("HCode_", "员工代码");
        page.addColumn("HName_", "员工名称");
        page.addColumn("DeptName_", "部门名称");
        page.addColumn("Position_", "职位");
        page.addColumn("CalculatePlan_", "薪资方案代码");
        page.addColumn("Remark_", "备注");

        // 读取当前薪资方案
        String plan = null;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendanceTotal")) {
            plan = buff.getString("CalculatePlan_");
        }
        //请求服务，获取非变量的元数据
        ServiceSign svr = HrServices.SvrAttendanceTotal.search.callLocal(this, DataRow.of("YM_", SalaryWorkYM.value(this), "CalculatePlan_", plan));
        if (svr.isFail()) {
            throw new RuntimeException(svr.dataOut().message());
        }
        DataRow aFields = svr.dataOut().head();

        //以不可变元数据作为非变量的数值跟列字段
        aFields.fields().forEach(item -> {
            String aName = item.code();
            page.addColumn(aName, aFields.getString(aName));
        });

        return page.show();
    }

    @Override
    public void importBefore(IHandle handle) throws Exception {
    }

    @Override
    public ImportResult importExecute(IHandle handle, DataRow current) {
        // Each imported row is sent alone as a one-row dataset. The head's YM_ is the current
        // salary work year-month, whatever month the file holds.
        DataSet dataSet = new DataSet();
        dataSet.append();
        dataSet.current().copyValues(current);
        String ym = SalaryWorkYM.value(handle);
        dataSet.head().setValue("YM_", ym);
        ServiceSign svr = HrServices.SvrAttendanceTotal.append.callLocal(handle, dataSet);
        if (svr.isFail()) {
            // A failed row reports count 0 with the service message; a successful one counts 1.
            return new ImportResult(false, 0, svr.dataOut().message());
        }
        return new ImportResult(true, 1, "导入成功！");
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage resultMessage) throws Exception {
    }
}
