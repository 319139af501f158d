/*
 * Serves the questionnaire topic pages for one subject: execute lists the subject's topics through
 * SvrExamTopic.search with a type and text filter, append and modify render forms that post back
 * to themselves and call the append or modify service, and delete calls the delete service and
 * then redirects. Every entry point needs a subjectCode, and modify and delete also need a
 * topicCode, passed along in the URLs each page builds. Status messages travel between requests
 * under the key msg in per-user MemoryBuffer entries named after the target form: a method writes
 * msg before redirecting, and the target reads it once, shows it and clears it.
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
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;

import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.hr.HRServiceConfig;
import site.obvoro.hr.exam.entity.ExamTopicEntity;
import site.obvoro.hr.exam.utils.ExamUtils;

/**
 * 试题管理
 */
@Description("问卷题目管理")
@Webform(module = "hr", name = "问卷题目管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamTopic extends CustomForm {

    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        // 标题
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExamSubject", "问卷题库管理");

        // 工具栏右上角
        UIToolbar toolbar = jspPage.getToolBar(this);

        // 右上角帮助说明
        UISheetHelp section1 = toolbar.getSheetHelp();
        section1.addLine("1、输入查询条件可以直接搜索指定的题库");
        section1.addLine("2、点击选择类型可查询相同类型的题库");
        UISheetUrl section2 = new UISheetUrl(toolbar);
        section2.addUrl().setName("问卷生成管理").setSite("FrmExamPaper");

        // The buffer is named FrmExamTopic, the same name that append and delete write to before
        // redirecting here, so their msg is picked up at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamTopic")) {
            UIFooter footer = jspPage.getFooter();
            String subjectCode = jspPage.getValue(buff, "subjectCode");
            // Without a subject the grid has nothing to list and the add buttons would carry no
            // subject, so the page stops here with a message.
            if (Utils.isEmpty(subjectCode)) {
                return jspPage.setMessage("subjectCode 不允许为空");
            }
            section1.addLine(String.format("主题代码：%s", subjectCode));
            // Each add button passes the topic type as its enum ordinal in decimal text; append
            // parses it back with Integer.valueOf and compares it against the same ordinals.
            footer.addButton("增加单选",
                    UrlRecord.builder("FrmExamTopic.append").put("subjectCode", subjectCode)
                            .put("type", String.valueOf(ExamTopicEntity.TopicTypeEnums.单选.ordinal())).build().getUrl()
            );
            footer.addButton("增加多选",
                    UrlRecord.builder("FrmExamTopic.append").put("subjectCode", subjectCode)
                            .put("type", String.valueOf(ExamTopicEntity.TopicTypeEnums.多选.ordinal())).build().getUrl()
            );
            footer.addButton("增加判断",
                    UrlRecord.builder("FrmExamTopic.append").put("subjectCode", subjectCode)
                            .put("type", String.valueOf(ExamTopicEntity.TopicTypeEnums.判断.ordinal())).build().getUrl()
            );
            footer.addButton("增加简答",
                    UrlRecord.builder("FrmExamTopic.append").put("subjectCode", subjectCode)
                            .put("type", String.valueOf(ExamTopicEntity.TopicTypeEnums.简答.ordinal())).build().getUrl()
            );
            // 设置查询条件
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmExamTopic");
            // The empty key lets the user search across every topic type; copyValues then adds one
            // option per TopicTypeEnums constant.
            OptionField typeField = new OptionField(search, "题库类型", "type_");
            typeField.put("", "全部");
            ExamTopicEntity.TopicTypeEnums[] typeEnums = ExamTopicEntity.TopicTypeEnums.values();
            typeField.copyValues(typeEnums);
            new StringField(search, "查询条件", "SearchText_").setPlaceholder("请输入查询条件");
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            search.readAll();
            // This is set after readAll, so the search service is always scoped to the current
            // subject whatever the search form posted.
            search.current().setValue("subject_code_", subjectCode);

            // 调用服务 获取题库列表
            ServiceSign svr = HRServiceConfig.SvrExamTopic.search.callLocal(this, search.current());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }

            // 业务数据
            DataSet dataOut = svr.dataOut();
            // 拼装表页
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            // item列
            ItField it = new ItField(grid);
            // 标题
            TextAreaField titleField = new TextAreaField(grid, "标题", "title_", 6);
            // 难度系数
            StringField degreeField = new StringField(grid, "难度系数等级", "difficulty_degree_", 2);
            // 可选答案
            StringField contentField = new StringField(grid, "可选答案", "content_", 4);
            // content_ holds the option list in its stored text format; ExamUtils.format turns it
            // into key/value pairs, and each pair is printed as key,value on its own line with
            // both halves escaped, since they come from text entered on the append and modify
            // forms.
            contentField.createText((record, html) -> {
                if (!Utils.isEmpty(record.getString("content_"))) {
                    Map<String, String> map = ExamUtils.format(record.getString("content_"));
                    map.forEach((k, v) -> {
                        html.print("%s,%s<br/>", escapeHtml(k), escapeHtml(v));
                    });
                }
            });
            // 参考答案
            StringField answerField = new StringField(grid, "参考答案", "answer_", 4);
            // 备注
            StringField remarkField = new StringField(grid, "备注", "remark_", 2);
            // 操作
            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            // Each row links to modify with both codes, which modify needs to load the topic
            // through the download service.
            opera.createUrl((dataRow, ui) -> {
                ui.setSite("FrmExamTopic.modify").putParam("subjectCode", subjectCode)
                        .putParam("topicCode", dataRow.getString("topic_code_"));
            });
            // 表格显示
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, titleField, opera);
                grid.addLine().addItem(degreeField).setTable(true);
                grid.addLine().addItem(remarkField).setTable(true);
                grid.addLine().addItem(contentField).setTable(true);
                grid.addLine().addItem(answerField).setTable(true);
            }

            // A message left by append or delete is shown once and then blanked, so reloading the
            // list does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 增加页面
     */
    @Description("增加页面")
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        // 标题
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExamSubject", "问卷题库管理");
        header.addLeftMenu("FrmExamTopic", "问卷题目管理");
        header.setPageTitle("新增题目");

        // Both subjectCode and type are required; type must be an ordinal in decimal text, because
        // Integer.valueOf below throws on anything non-numeric.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamTopic.append")) {
            String subjectCode = jspPage.getValue(buff, "subjectCode");
            if (Utils.isEmpty(subjectCode)) {
                return jspPage.setMessage("subjectCode 不允许为空");
            }
            String type = jspPage.getValue(buff, "type");
            if (Utils.isEmpty(type)) {
                return jspPage.setMessage("type 不允许为空");
            }

            UIToolbar toolbar = jspPage.getToolBar(this);

            // 右上角帮助说明
            UISheetHelp section1 = toolbar.getSheetHelp();
            section1.addLine("1、难度系数（1-5）：数字越大难度越高");
            // 简答可以不用写选项格式
            if (ExamTopicEntity.TopicTypeEnums.简答.ordinal() != Integer.valueOf(type)) {
                section1.addLine("1、答题选项格式：选项序,选项描述;");
                section1.addLine("2、参考答案格式：选项序1,选项序2");
            }

            // 表单设置
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamTopic.append");
            // 题目类型只读
            OptionField typeField = new OptionField(form, "类型", "type_");
            ExamTopicEntity.TopicTypeEnums[] typeEnums = ExamTopicEntity.TopicTypeEnums.values();
            typeField.copyValues(typeEnums);
            typeField.setReadonly(true);
            // 获取点击的题目类型
            form.current().setValue("type_", type);

            // 题目标题
            TextAreaField title = new TextAreaField(form, "标题", "title_");
            title.setShowStar(true);

            // 难度系数
            new StringField(form, "难度系数", "difficulty_degree_").setValue("1");
            // 备注
            new StringField(form, "备注", "remark_");
            // 选择题处理
            if (ExamTopicEntity.TopicTypeEnums.判断.ordinal() == Integer.valueOf(type)) {
                // 可选答案
                new TextAreaField(form, "答题选项", "content_").
                        setPlaceholder("请按照指定格式录入").
                        setRows(5).
                        setCols(3).
                        setValue("1,正确,2,错误");
                // 参考答案
                new StringField(form, "参考答案", "answer_").setPlaceholder("请按照指定格式录入").setValue("1");
            } else if (ExamTopicEntity.TopicTypeEnums.简答.ordinal() != Integer.valueOf(type)) {
                // 可选答案
                new TextAreaField(form, "答题选项", "content_").
                        setPlaceholder("请按照指定格式录入").
                        setRows(5).
                        setCols(3);
                // 参考答案
                new TextAreaField(form, "参考答案", "answer_").setPlaceholder("请按照指定格式录入").setRows(5).setCols(3);
            } else {
                // 简答没有选项，只需要填写参考答案
                // 参考答案
                new TextAreaField(form, "参考答案", "answer_").
                        setPlaceholder("请按照指定格式录入").
                        setRows(5).
                        setCols(3);
            }

            UIFooter footer = jspPage.getFooter();
            // The button submits the form with the value append, which readAll returns below and
            // which selects the save branch; a request without that value only renders the form.
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

            String submit = form.readAll();
            if ("append".equals(submit)) {
                // subject_code_ goes in first, then every form field is copied on top of it.
                DataRow headIn = DataRow.of("subject_code_", subjectCode);
                headIn.copyValues(form.current());
                // 调用服务 执行新增
                ServiceSign svr = HRServiceConfig.SvrExamTopic.append.callLocal(this, headIn);
                if (!svr.isFail()) {
                    // On success the message is written to the list page's buffer rather than this
                    // one, because the redirect lands on FrmExamTopic, whose execute shows and
                    // clears it; the subject code comes from the service's reply.
                    try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamTopic")) {
                        buff1.setValue("msg", "新增成功");
                        return new RedirectPage(this, "FrmExamTopic").put("subjectCode", svr.dataOut().getString("subject_code_"));
                    }
                } else {
                    // On failure the message stays in this form's buffer and is read back a few
                    // lines below within the same request.
                    buff.setValue("msg", svr.dataOut().message());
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

    /**
     * 修改页面
     */
    @Description("修改页面")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        // 标题
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExamSubject", "问卷题库管理");
        header.addLeftMenu("FrmExamTopic", "问卷题目管理");
        header.setPageTitle("修改题目");
        UIFooter footer = jspPage.getFooter();
        UIToolbar toolbar = jspPage.getToolBar(this);

        // topicCode and subjectCode arrive from the list row's link, or from this page's own
        // redirect after a save.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamTopic.modify")) {
            // 获取题目编码
            String topicCode = jspPage.getValue(buff, "topicCode");
            // 获取主题代码
            String subjectCode = jspPage.getValue(buff, "subjectCode");

            // 新增删除题目按钮
            // 删除题目
            UISheetUrl section2 = new UISheetUrl(toolbar);
            // The delete link is built from the same two codes and points at delete, which comes
            // back here only when deletion fails.
            section2.addUrl().setName("删除题目").setSite("FrmExamTopic.delete")
                    .putParam("subjectCode", subjectCode)
                    .putParam("topicCode", topicCode);

            if (Utils.isEmpty(topicCode)) {
                jspPage.setMessage("topicCode 不允许为空");
                return jspPage;
            }

            // 加载服务 获取题目内容展示页面
            ServiceSign svr1 = HRServiceConfig.SvrExamTopic.download
                    .callLocal(this, DataRow.of("topic_code_", topicCode, "subject_code_", subjectCode));

            // 表示错误
            if (svr1.isFail()) {
                // If the topic cannot be loaded, the page shows the service's message and no form.
                return jspPage.setMessage(svr1.dataOut().message());
            }

            // 表单设置
            UIFormVertical form = jspPage.createForm();
            // The loaded row is copied into the form before any field exists and before readAll,
            // so a GET shows the stored values while a POST overlays the posted ones; the option
            // field is added only when the stored content_ is non-empty.
            form.setAction("FrmExamTopic.modify");

            // 载入数据
            form.current().copyValues(svr1.dataOut().current());
            // 题目类型不能修改
            OptionField typeField = new OptionField(form, "题目类型", "type_");
            typeField.copyValues(ExamTopicEntity.TopicTypeEnums.values());
            typeField.setReadonly(true);
            // 主键字段设置的只读
            new StringField(form, "题目代码", "topic_code_").setReadonly(true);
            // 难度系数
            new StringField(form, "难度系数", "difficulty_degree_");
            // 题目标题
            new TextAreaField(form, "题目标题", "title_");
            // 备注
            new StringField(form, "备注", "remark_");
            // 可选答案不为空时才显示
            if (!Utils.isEmpty(svr1.dataOut().current().getString("content_"))) {
                // 可选答案
                new TextAreaField(form, "可选答案", "content_");
            }
            // 参考答案
            new TextAreaField(form, "参考答案", "answer_");
            form.readAll();

            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            // 载入修改后的数据
            DataRow headIn = DataRow.of("subject_code_", subjectCode, "topic_code_", topicCode);
            // The two codes seed the row, then the form's fields are copied over them, so the
            // value of the read-only topic_code_ field is what the service receives.
            headIn.copyValues(form.current());
            // 获取执行类型
            String submit = getRequest().getParameter("opera");
            // The save branch runs only when the request's opera parameter equals modify, not on
            // the value returned by readAll.
            if ("modify".equals(submit)) {
                // 调用服务执行修改
                ServiceSign svr2 = HRServiceConfig.SvrExamTopic.modify.callLocal(this, headIn);
                if (!svr2.isFail()) {
                    // Success writes the message into this form's own buffer and redirects back to
                    // the same page with both codes, which then shows the message once.
                    buff.setValue("msg", "修改成功");
                    return new RedirectPage(this, "FrmExamTopic.modify").
                            put("subjectCode", subjectCode).
                            put("topicCode", topicCode);
                } else {
                    buff.setValue("msg", svr2.dataOut().message());
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 删除题目
     */
    @Description("删除题目")
    public IPage delete() {
        // 获取题目编码及主题代码
        String topicCode = this.getRequest().getParameter("topicCode");
        // Both codes are taken straight from the request, as set on the modify page's delete link.
        String subjectCode = this.getRequest().getParameter("subjectCode");
        // 重定向至修改页面
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamTopic.modify")) {

            // 执行删除操作
            ServiceSign svr = HRServiceConfig.SvrExamTopic.delete.callLocal(this,
                    DataRow.of("subject_code_", subjectCode, "topic_code_", topicCode));
            // 失败错误显示
            if (svr.isFail()) {
                // On failure the message goes into the modify buffer and the user is sent back to
                // modify with the subject code.
                buff1.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmExamTopic.modify").put("subjectCode", subjectCode);
            }
            // On success the message goes into the list page's buffer, so execute shows it after
            // the redirect.
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmExamTopic")) {
                // 重定向至简单查询
                buff2.setValue("msg", String.format("%s 题目删除成功", subjectCode));
                return new RedirectPage(this, "FrmExamTopic").put("subjectCode", subjectCode);
            }
        }
    }

    /**
     * Escapes the five HTML-special characters and returns null for null. Example: a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&' -> sb.append("&amp;");
            case '<' -> sb.append("&lt;");
            case '>' -> sb.append("&gt;");
            case '"' -> sb.append("&quot;");
            case '\'' -> sb.append("&#39;");
            default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reports whether any character occurs more than once by comparing its first and last index:
     * for "abca", 'a' is found at 0 and at 3, so it returns true, while "abc", null and the empty
     * string all give false. Each check scans the string, so the cost grows with the square of its
     * length.
     */
    public static boolean containRepeatChar(String str) {
        if (str == null || str.isEmpty())
            return false;
        char[] elements = str.toCharArray();
        for (char e : elements) {
            if (str.indexOf(e) != str.lastIndexOf(e))
                return true;
        }
        return false;
    }

    /**
     * Delegates each funcId to the parent's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
