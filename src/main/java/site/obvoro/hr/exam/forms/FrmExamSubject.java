/*
 * Serves the survey subject pages: a searchable list, an add form, an edit form and a delete
 * action, each backed by the SvrExamSubject service called locally. Pages pass status text to each
 * other through per-user MemoryBuffer entries named msg. Append and a successful delete write into
 * the list's buffer, named after the class, before redirecting to the list. Modify and a failed
 * delete write into the modify buffer and redirect to the edit page. Each page that reads msg
 * shows it once and then clears it.
 */
package site.obvoro.hr.exam.forms;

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
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.hr.HRServiceConfig;
import site.obvoro.hr.exam.entity.ExamSubjectEntity;

/**
 * 问卷题库管理
 */
@Description("问卷题库管理")
@Webform(module = "hr", name = "问卷题库管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamSubject extends CustomForm {

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("1、输入查询条件可以直接搜索指定的主题");
        section.addLine("2、点击选择类型可选相同类型的主题");

        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加主题", "FrmExamSubject.append");

        // The buffer is keyed by user code and the class simple name, which is the same buffer
        // append and delete write their msg into, so their messages show up on this list.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmExamSubject.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmExamSubject");
            search.buffer(buff);
            search.strict(false);
            // On phones the type filter starts hidden and the mobile template is used; other
            // clients get a selectable filter and the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }


            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            // Keys are enum ordinals as strings and values are enum names, in declaration order.
            // For example, the first constant maps "0" to its name, and the empty key added before
            // these means no type filter.
            Map<String, String> subjectMap = new LinkedHashMap<>();
            for (Enum<ExamSubjectEntity.SubjectTypeEnums> item : ExamSubjectEntity.SubjectTypeEnums.values()) {
                subjectMap.put("" + item.ordinal(), item.name());
            }
            search.addBlock(formStyle.getString("主题类型", "type_").toMap("", "全部").toMap(subjectMap)).display(display);

            // The node's custom configuration is loaded before readAll, so the request values read
            // next are applied to the configured form.
            search.loadConfig(this);//加载节点自定义配置
            search.readAll(getRequest(), "submit");

            //获取查询内容
            DataSet dataOut;
            // The search row, filled from the request, is sent as-is to the search service; on
            // failure only the service message is shown and no list is built.
            ServiceSign svr = HRServiceConfig.SvrExamSubject.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            dataOut = svr.dataOut();

            if (getClient().isPhone()) {
                //手机端表格
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString2("名称", "name_"));
                // The supplier reads code_ from dataOut's current record when it runs, not when it
                // is created, so the link follows whichever row is being rendered.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExamSubject.modify");
                    url.putParam("code", dataOut.getString("code_"));
                    return url.getUrl();
                }));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                // The count links to FrmExamTopic filtered by this subject's code, giving a
                // drill-down into the subject's topics.
                block2.slot0(blockStyle.getRowNumber("数量", "total_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExamTopic").putParam("subjectCode", dataOut.getString("code_"));
                    return url.getUrl();
                }));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString2("备注", "remark_"));

            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                //主题名称
                StringField col2 = new StringField(grid, "名称", "name_", 4);
                col2.setShowStar(true);
                //数量
                DoubleField col4 = new DoubleField(grid, "数量", "total_", 4);
                col4.createUrl((record1, url) -> {
                    url.setSite("FrmExamTopic").putParam("subjectCode", record1.getString("code_"));
                });
                //备注
                new StringField(grid, "备注", "remark_", 4);
                //修改
                OperaField opera = new OperaField(grid);
                // With an empty short name the operation column shows no caption; its link opens
                // the edit page for the row's code.
                opera.setShortName("");
                opera.createUrl((record1, url) -> {
                    url.setSite("FrmExamSubject.modify").putParam("code", record1.getString("code_"));
                });
            }
            // This shows a message left by append or delete once, then blanks it so a reload does
            // not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("增加页面")
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新增主题");
        // This buffer only holds messages for the add page itself; a successful add reports
        // through the list's buffer instead.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSubject.append");) {
            // 主单区域
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamSubject.append");
            //主题类型
            new OptionField(form, "类型", "type_").copyValues(ExamSubjectEntity.SubjectTypeEnums.values());
            //主题名字
            new StringField(form, "名字", "name_");
            // 备注
            new StringField(form, "备注", "remark_");
            // The request values are read into the form before the save check, so on a failed save
            // the page is shown again with what the user entered.
            form.readAll();

            // 增加下面按钮事件
            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

            // The service is called only when the opera parameter is exactly "append"; any other
            // value, or none, just renders the empty form.
            String submit = getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                ServiceSign svr = HRServiceConfig.SvrExamSubject.append.callLocal(this, form.current());
                if (svr.isFail()) {
                    return jspPage.setMessage(svr.dataOut().message());
                }
                // "FrmExamSubject" matches the list's buffer name, so "新增成功" appears on the list
                // after the redirect. The buffer is closed by try-with-resources before the
                // redirect is returned.
                try (MemoryBuffer buff_ = new MemoryBuffer(BufferType.getUserForm,
                        getUserCode(), "FrmExamSubject");) {
                    buff_.setValue("msg", "新增成功");
                    return new RedirectPage(this, "FrmExamSubject");
                }
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("修改页面")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改主题");
        UIFooter footer = jspPage.getFooter();
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = toolbar.getSheetHelp();
        section.addLine("仅允许修改主题备注和名称");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSubject.modify");) {
            // getValue is given this page's buffer. The redirects back to FrmExamSubject.modify
            // pass no code, so the code on those visits has to come through this call.
            String code = jspPage.getValue(buff, "code");
            UISheetUrl section1 = new UISheetUrl(toolbar);
            // The delete link is added before the empty-code check, so it is on the toolbar even
            // when the page stops with the code error.
            section1.addUrl().setName("删除主题")
                    .setSite("FrmExamSubject.delete")
                    .putParam("subjectCode", code);

            if (Utils.isEmpty(code)) {
                jspPage.setMessage("code 不允许为空");
                return jspPage;
            }

            // The stored subject is fetched first; its current row seeds the form before any
            // posted values are applied.
            ServiceSign svr = HRServiceConfig.SvrExamSubject.download.callLocal(this, DataRow.of("code_", code));
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamSubject.modify");
            /*current相当于主表的行*/
            form.current().copyValues(svr.dataOut().current());

            //主题类型
            new OptionField(form, "主题类型", "type_")
                    .copyValues(ExamSubjectEntity.SubjectTypeEnums.values()).setReadonly(true);
            //主题代码
            new StringField(form, "主题代码", "code_").setReadonly(true);
            //主题名称
            new StringField(form, "主题名称", "name_");
            //备注
            new StringField(form, "备注", "remark_");

            // readAll runs after the stored values are copied in, so posted edits to name and
            // remark override them. type_ and code_ are read-only, matching the help line.
            form.readAll();
            // 增加下面按钮事件
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            String submit = getRequest().getParameter("opera");
            // Whether the save succeeds or fails, the result goes into the modify buffer and the
            // browser is redirected back, so the message appears once on the next load of this
            // page.
            if ("modify".equals(submit)) {
                ServiceSign svr1 = HRServiceConfig.SvrExamSubject.modify.callLocal(this, form.current());

                if (svr1.isFail()) {
                    buff.setValue("msg", svr1.dataOut().message());
                } else {
                    buff.setValue("msg", "修改成功");
                }
                return new RedirectPage(this, "FrmExamSubject.modify");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("删除页面")
    public IPage delete() {
        // The code comes straight from the request parameter set by the edit page's delete link.
        String subjectCode = getRequest().getParameter("subjectCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamSubject.modify")) {
            ServiceSign svr = HRServiceConfig.SvrExamSubject.delete.callLocal(this, DataRow.of("code_", subjectCode));
            // On failure the message goes to the modify buffer, so it is shown on the edit page
            // the user came from.
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmExamSubject.modify");
            }
            try (MemoryBuffer buff_ = new MemoryBuffer(BufferType.getUserForm,
                    getUserCode(), FrmExamSubject.class.getSimpleName())) {
                // For example, a subjectCode of S01 gives the message "S01 主题删除成功" on the list
                // page.
                buff_.setValue("msg", String.format("%s 主题删除成功", subjectCode));
                return new RedirectPage(this, FrmExamSubject.class.getSimpleName());
            }
        }
    }

    /**
     * Function ids such as append, modify and delete that arrive here are handed to the inherited
     * callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
