/*
 * A staff picker: lists employees with WorkStatus_ 1 that match a search text and an optional
 * department, and each row's select link opens the page named by selectTarget with the row's Code_
 * as workerCode. The target page and the page title both come from the per-user buffer keyed
 * SelectStaff, which this class reads but never writes. After one SvrStaffMan.search call the rows
 * are drawn as blocks on phones or as a grid elsewhere, and any buffered msg is shown once and
 * cleared.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * Any user holding the users permission may open the picker; a new instance is made on each
 * lookup.
 */
@Permission("users")
@Component
@Scope("prototype")
public class SelectStaff extends AbstractForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("选择员工信息页面");

        UISheetUrl section2 = new UISheetUrl(toolbar);
        section2.addUrl().setName("员工管理").setSite("FrmStaffMan");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                SelectStaff.class.getSimpleName())) {

            // The expiry is set on the buffer as soon as it is opened, before anything is read
            // from it.
            buff.setExpires(259200L);
            // Adds two script calls to the page, the second naming SearchText_, the field the
            // search box binds to.
            jspPage.addScriptCode(html -> {
                html.println("clearNearHidden();");
                html.println("setFocusSelect('SearchText_');");
            });
            // The title is whatever the buffer holds under selectTitle, so it is empty when
            // nothing was stored.
            header.setPageTitle(buff.getString("selectTitle"));

            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).action(SelectStaff.class.getSimpleName()).dataRow(new DataRow()).strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // 查询按鈕
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            // 所属部门
            search.addBlock(style
                    .getCodeName("所属部门", "DeptCode_", new String[]{DialogConfig.showDepartmentDialog()})
                    .placeholder("请点击选择获取部门").readonly(true));

            // 加载表单配置
            search.loadConfig(this);
            // 从请求中读取查询条件
            search.readAll(this.getRequest(), "submit");

            // 检索条件
            DataRow headIn = new DataRow();
            // The search values are copied so that forcing WorkStatus_ to 1 changes only the
            // service input, not the form's own row.
            headIn.copyValues(search.dataRow());
            // 在职状态
            headIn.setValue("WorkStatus_", 1);
            // 构建服务参数和调用服务
            ServiceSign svr = HrServices.SvrStaffMan.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            //判断是否手机还是电脑，显示相关模板信息
            String selectTarget = buff.getString("selectTarget");
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock310101 block11 = new VuiBlock310101(chunk);
                block11.slot0(chunkStyle.getIt());
                block11.slot1(chunkStyle.getString2("姓名", "Name_").hideTitle(true));
                // The select link is built from dataOut's current row, giving each block the Code_
                // of the employee it shows.
                block11.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite(selectTarget);
                    url.putParam("workerCode", dataOut.getString("Code_"));
                    return url.getUrl();
                }).text("选择"));
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(chunkStyle.getRowString2("职位", "Position_"));
                block2.slot1(chunkStyle.getRowString2("部门", "DeptName_"));
                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(chunkStyle.getRowString2("手机", "Mobile_"));
            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                OperaField opera = new OperaField(grid);
                opera.setValue("选择").setShortName("");
                // Desktop select links take Code_ from the record being drawn and pass it as
                // workerCode to the target page.
                opera.createUrl((record, url) -> {
                    String hCode = record.getString("Code_");
                    url.setSite(selectTarget);
                    url.putParam("workerCode", hCode);
                });
                new ItField(grid);
                new StringField(grid, "姓名", "Name_", 6);
                new StringField(grid, "职位", "Position_", 6);
                new StringField(grid, "部门", "DeptName_", 6);
                new StringField(grid, "手机", "Mobile_", 6);
            }
            // A pending message is shown once, then replaced by an empty string.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Function codes are dispatched through the base form's default handling.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
