/*
 * Web pages for managing exam questionnaires: a searchable paper list, a create form, a detail
 * page for editing a paper's head and its topic order and scores, a picker for adding topics from
 * the topic bank, topic deletion, a subject picker and a share QR code page. Each page method
 * builds a UICustomPage, reads its inputs through a per-user MemoryBuffer named after the page,
 * calls a local HR service and renders a grid, block list or form from the returned DataSet. Pages
 * hand results to the detail page by writing a "msg" value into the "FrmExamPaper.modify" buffer
 * and then redirecting to it. The detail page shows that message once and clears it. paperCode
 * travels as a redirect or link parameter and is read back through jspPage.getValue with the
 * page's buffer.
 */
package site.obvoro.hr.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.UIDataStyle;
import cn.cerc.ui.grid.UIGridView;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.Original;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.qrcode.UIQrCode;
import site.obvoro.common.ui.qrcode.UISavePicture;
import site.obvoro.hr.HRServiceConfig;
import site.obvoro.hr.exam.entity.ExamPaperHeadEntity;
import site.obvoro.hr.exam.entity.ExamSubjectEntity;
import site.obvoro.hr.exam.entity.ExamTopicEntity;

/**
 * Registers the form as a web page in the hr module behind the hr.other.manage permission;
 * prototype scope gives each request its own instance.
 */
@Description("问卷生成管理")
@Webform(module = "hr", name = "问卷生成管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamPaper extends CustomForm {

    /**
     * List page: the search text is kept in the user's "FrmExamPaper" buffer, the matching paper
     * heads come from SvrExamPaperHead.search, and phones get stacked blocks while other clients
     * get a grid.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        // 设置左侧功能区内容
        UIToolbar toolbar = jspPage.getToolBar(this);
        // Left-hand toolbar link to the summary page.
        var section2 = new UISheetUrl(toolbar);
        section2.addUrl().setName("试卷汇总").setSite("FrmExamSummary");


        // 设置底部功能按钮
        UIFooter footer = jspPage.getFooter();
        // Footer button that opens the create page.
        footer.addButton("增加试卷", "FrmExamPaper.append");

        // The buffer keeps this user's last search and any pending message between requests;
        // try-with-resources closes it before the page is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamPaper")) {

            var search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.strict(false);
            search.action("FrmExamPaper");
            // Template id is the class simple name plus a suffix, giving
            // "FrmExamPaper_execute_search".
            search.templateId(this.getClass().getSimpleName() + "_execute_search");

            var formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            search.loadConfig(this);
            // Config is loaded first, then request values are read, so a submitted search
            // overrides stored ones.
            search.readAll(getRequest(), "submit");

            // The service receives the search row (SearchText_) and returns one row per paper; on
            // failure the service's own message replaces the list.
            var svr = HRServiceConfig.SvrExamPaperHead.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            var dataOut = svr.dataOut();
            if (getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false); // 设置关键字为宽松 strict

                var blockStyle = chunk.defaultStyle();

                var block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString2("问卷代码", "paper_code_").hideTitle(true));
                // The supplier takes no record argument and reads paper_code_ from dataOut's
                // current row, so the link targets whatever row the cursor is on when it is
                // invoked.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExamPaper.modify");
                    url.putParam("paperCode", dataOut.getString("paper_code_"));
                    return url.getUrl();
                }));

                var block11 = new VuiBlock1101(chunk);
                block11.slot0(blockStyle.getRowString2("问卷名称", "name_"));

                var block2 = new VuiBlock1101(chunk);
                block2.slot0(blockStyle.getRowString2("答题时限/分钟", "limit_time_"));

                var block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString2("二维码短码", "short_qrcode"));
            } else {
                // 创建用于显示试卷的表格
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // 序号
                new ItField(grid);
                new StringField(grid, "问卷代码", "paper_code_", 3);
                new StringField(grid, "问卷名称", "name_", 4);
                new StringField(grid, "答题时限/分钟", "limit_time_", 3);
                new StringField(grid, "二维码短码", "short_qrcode", 4);

                /* 操作col */
                var opera = new OperaField(grid);
                // Unlike the phone supplier, this callback receives each row, so every row's link
                // carries its own paper_code_.
                opera.setValue("内容")
                        .createUrl((record, url) -> {
                            url.setSite("FrmExamPaper.modify").putParam("paperCode", record.getString("paper_code_"));
                        });
            }
            // 消息
            String msg = jspPage.getValue(buff, "msg");
            // Showing a stored message and then blanking it makes it appear only once; a later
            // refresh shows nothing.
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
        // 设置页面标题
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新增试卷");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamPaper.append")) {
            // 创建表单
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmExamPaper.append");
            new StringField(form, "问卷名字", "name_");
            // Defaults apply only to the initial render; form.readAll below replaces them with
            // posted values.
            new StringField(form, "参考时间/分钟", "limit_time_").setValue("30");
            new StringField(form, "截止有效期/天", "expiration_time_").setValue("3");
            new StringField(form, "难度系数", "difficulty_degree_").setValue("1");

            // 设置请求的表单数据
            form.readAll();
            // 设置底部附加按钮
            UIFooter footer = jspPage.getFooter();
            // The 'append' argument matches the opera value tested below, which is what turns a
            // button click into a save.
            footer.addButton("生成试卷", String.format("javascript:submitForm('%s','append')", form.getId()));

            // On a first visit there is no opera parameter, so only the empty form is shown.
            var submit = this.getRequest().getParameter("opera");
            // 新增操作执行，跳转修改页面
            if ("append".equals(submit)) {
                // The service gets the whole form row (name_, limit_time_, expiration_time_,
                // difficulty_degree_) and returns the new paper_code_ on success.
                var svr = HRServiceConfig.SvrExamPaperHead.append.callLocal(this, form.current());
                if (svr.isFail()) {
                    return jspPage.setMessage(svr.dataOut().message());
                }
                // The success message is written to the detail page's buffer rather than this
                // page's, because modify is the page that reads and clears it after the redirect.
                try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                        "FrmExamPaper.modify")) {
                    buff2.setValue("msg", "新增成功");
                    return new RedirectPage(this, "FrmExamPaper.modify").put("paperCode",
                            svr.dataOut().getString("paper_code_"));
                }
            }
            var msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("问卷详情页面")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        // 标题设置
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("问卷详情");

        // 底部区域
        UIFooter footer = jspPage.getFooter();

        // 设置左侧菜单
        UIToolbar toolbar = jspPage.getToolBar(this);
        var section1 = toolbar.getSheetHelp();
        // Help text matches the editable head fields; code, short QR code and validity are
        // rendered read-only below.
        section1.addLine("仅允许修改问卷名称和答题时限/分钟");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamPaper.modify")) {
            // paperCode comes from the request or this page's buffer, which lets redirects without
            // a paperCode parameter still reopen the same paper.
            String paperCode = jspPage.getValue(buff, "paperCode");

            var section2 = new UISheetUrl(toolbar);
            // The share link is built before the empty check, so it is present even when the page
            // then stops with a message.
            section2.addUrl().setName("分享试卷").setSite("FrmExamPaper.getQRCode").putParam("paperCode", paperCode);

            // 问卷代码不存在则返回
            if (Utils.isEmpty(paperCode)) {
                jspPage.setMessage("paperCode 不允许为空");
                return jspPage;
            }

            // Loads the head row for this paper; a failure ends the page with the service message.
            var svr = HRServiceConfig.SvrExamPaperHead.download.callLocal(this,
                    DataRow.of("paper_code_", paperCode));

            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }

            UIFormHorizontal search = jspPage.createSearch(buff);
            // Downloaded values are copied in before readAll, so on a save the posted edits
            // overwrite them.
            search.current().copyValues(svr.dataOut().current());
            new StringField(search, "问卷代码", "paper_code_").setReadonly(true);
            new StringField(search, "问卷名称", "name_");
            new StringField(search, "参考时间/分", "limit_time_");
            new StringField(search, "难度系数", "difficulty_degree_");
            new StringField(search, "二维码短码", "short_qrcode").setReadonly(true);
            new StringField(search, "有效期/天", "expiration_time_").setReadonly(true);
            new ButtonField(search.getButtons(), "保存", "submit", "search");
            // 设置请求的表单数据
            search.readAll();

            // 试卷基础信息修改
            var submit = this.getRequest().getParameter("submit");
            // The "保存" button posts submit=search; the outcome goes into the buffer and is shown
            // at the end of this same request.
            if ("search".equals(submit)) {
                var svr2 = HRServiceConfig.SvrExamPaperHead.modify.callLocal(this, search.current());
                if (svr2.isFail()) {
                    buff.setValue("msg", svr2.dataOut().message());
                } else {
                    buff.setValue("msg", "修改成功");
                }
            }

            footer.addButton("添加题目",
                    UrlRecord.builder("FrmExamPaper.appendTopic").put("paperCode", paperCode).build().getUrl());
            // 获取试卷内容
            var svr3 = HRServiceConfig.SvrExamPaperBody.search.callLocal(this,
                    DataRow.of("paper_code_", paperCode));
            // A failed topic query only records its message; rendering continues with whatever
            // dataOut holds.
            if (svr3.isFail()) {
                buff.setValue("msg", svr3.dataOut().message());
            }
            var dataOut = svr3.dataOut();
            // Replaces each numeric type_ with its display name in place, so from here on type_ in
            // this dataset is text for display only.
            while (dataOut.fetch()) {
                dataOut.setValue("type_", ExamTopicEntity.TopicTypeEnums.getName(dataOut.getInt("type_")));
            }
            // The topic grid and its save button appear only when the paper has at least one
            // topic.
            if (dataOut.size() > 0) {
                var dataStyle = new UIDataStyle().setDataSet(dataOut);
                dataStyle.addFieldIt();
                // it_ and franction_ are the only columns set editable, matching the three fields
                // sent to the modify service.
                dataStyle.addField("it_").setName("题号").setReadonly(false).setWidth(2);
                dataStyle.addField("subject_name_").setName("主题").setWidth(4);
                dataStyle.addField("type_").setName("类型");
                dataStyle.addField("difficulty_degree_").setName("难度系数");
                dataStyle.addField("title_").setName("标题").setWidth(4);
                dataStyle.addField("franction_").setName("分值").setWidth(2).setReadonly(false);
                // Each delete link carries paper, topic code and it_ so deleteTopic can name the
                // exact row.
                dataStyle.addField("opera").setName("操作").onGetText(data -> {
                    return UIUrl.html(UrlRecord.builder("FrmExamPaper.deleteTopic")
                            .put("paperCode", paperCode)
                            .put("topicCode", data.source().getString("topic_code_"))
                            .put("it",data.source().getString("it_"))
                            .build().getUrl(), "删除");
                });
                var uiForm = new UIForm(jspPage.getContent());
                new UIGridView(uiForm).setDataStyle(dataStyle);
                uiForm.addSubmit("保存").setId("modify");
                // gatherRequest copies posted grid values back into the dataset and returns a
                // positive count only when the "modify" submit was used.
                if (uiForm.gatherRequest("modify") > 0) {
                    // Builds the service input: paper_code_ in the head, then one row per
                    // displayed topic with topic_code_, it_ and franction_ taken from the edited
                    // grid.
                    var dataIn = new DataSet();
                    dataIn.head().setValue("paper_code_", paperCode);

                    var dataSet = dataStyle.dataSet();
                    dataSet.first();
                    while (dataSet.fetch()) {
                        dataIn.append();
                        dataIn.setValue("topic_code_", dataSet.getString("topic_code_"));
                        dataIn.setValue("it_", dataSet.getString("it_"));
                        dataIn.setValue("franction_", dataSet.getString("franction_"));
                    }
                    var svr4 = HRServiceConfig.SvrExamPaperBody.modify.callLocal(this, dataIn);
                    if (svr4.isFail()) {
                        buff.setValue("msg", svr4.dataOut().message());
                    } else {
                        buff.setValue("msg", "修改成功");
                    }
                    // Redirects after saving so a browser refresh does not repost the grid; no
                    // paperCode is passed, so modify relies on its buffer for it.
                    return new RedirectPage(this, "FrmExamPaper.modify");
                }
            }

            var msg = jspPage.getValue(buff, "msg");
            // Any message from the head save, the topic query or an earlier redirect is shown once
            // and then cleared.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("新增问卷题目")
    public IPage appendTopic() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新增问卷题目");

        UIToolbar toolbar = jspPage.getToolBar(this);

        UIFooter footer = jspPage.getFooter();
        // 设置全选复选框的目标id
        footer.setCheckAllTargetId("item");
        // 设置保存按钮，提交外部表单
        footer.addButton("保存", "javascript:postSubmit()");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamPaper" +
                ".appendTopic")) {

            String paperCode = jspPage.getValue(buff, "paperCode");
            // 试卷代码是否存在
            if (Utils.isEmpty(paperCode)) {
                return jspPage.setMessage("问卷代码不允许为空");
            }
            // Back link to the detail page; the code is URL-encoded so special characters survive
            // the query string.
            header.addLeftMenu(String.format("FrmExamPaper.modify?paperCode=%s",
                    URLEncoder.encode(paperCode, StandardCharsets.UTF_8)), "问卷详情");
            jspPage.addScriptCode(html -> html.print("trCheck();"));
            UIFormHorizontal search = jspPage.createSearch(buff);
            var section1 = toolbar.getSheetHelp();

            // Looks up the paper head entity by its code to show the paper name in the help panel.
            var paperName = EntityQuery.findOne(this, ExamPaperHeadEntity.class, paperCode).get().getName_();
            section1.addLine("问卷代码：%s", paperCode);
            section1.addLine("问卷名称：%s", paperName);
            // 构建选择主题的Map
            var svr = HRServiceConfig.SvrExamSubject.search.callLocal(this);
            Map<String, String> subjectMap = new HashMap<>();
            // The map stays empty when the subject query fails or returns no rows. Each label
            // reads name, tab and count, e.g. name "Java" with total_ 12 gives "Java\t 共12题".
            // Collectors.toMap throws if two rows share a code_.
            if (svr.isOk() && !svr.dataOut().eof()) {
                subjectMap = svr.dataOut().records().stream()
                        .collect(Collectors.toMap(row -> row.getString("code_"),
                                row -> row.getString("name_") + "\t " + "共" + row.getString("total_") + "题"));
            }
            new OptionField(search, "主题选择", "code_").copyValues(subjectMap);
            // An empty key labelled 全部 lets the type filter match every type.
            new OptionField(search, "题目类型", "type_")
                    .put("", "全部")
                    .copyValues(ExamTopicEntity.TopicTypeEnums.values());
            new StringField(search, "查询条件", "SearchText_");
            new StringField(search, "难度等级", "difficulty_degree_");
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            search.readAll();
            // 外部form表单和data
            UIForm form2 = new UIForm(jspPage.getContent());
            // The grid form posts back to this page with paperCode in its action, so the save
            // request keeps the same paper.
            form2.setAction(String.format("FrmExamPaper.appendTopic?paperCode=%s",
                    URLEncoder.encode(paperCode, StandardCharsets.UTF_8)));
            form2.setId("form2");

            // 提交外部表单的脚本
            jspPage.addScriptFunction(html -> {
                html.println("function postSubmit(){");
                html.println("submitForm('%s','append')", form2.getId());
                html.println("}");
            });

            // 查询问卷已有的题目，与查询出的题目比对，已有则Checked勾选
            var svr2 = HRServiceConfig.SvrExamPaperBody.searchBody.callLocal(this,
                    DataRow.of("paper_code_", paperCode));
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.dataOut().message());
                return jspPage;
            }
            var paper = svr2.dataOut();
            var svr3 = HRServiceConfig.SvrExamTopic.search.callLocal(this, search.current());
            if (svr3.isFail()) {
                jspPage.setMessage(svr3.dataOut().message());
                return jspPage;
            }
            DataSet topic = svr3.dataOut();

            // For each bank topic, locate searches the paper's topics by code to set Checked_.
            // type_name_ is added for display while type_ stays numeric, because the checkbox
            // value needs the numeric type.
            while (topic.fetch()) {
                if (paper.locate("topic_code_", topic.getString("topic_code_"))) {
                    topic.setValue("Checked_", true);
                }
                // 设置题目类型
                topic.setValue("type_name_",
                        ExamTopicEntity.TopicTypeEnums.getName(topic.getInt("type_")));
            }
            // 创建显示数据的条目
            DataGrid grid = jspPage.createGrid(form2, topic);
            // 序号列
            var it = new ItField(grid);
            AbstractField fdSelect = new CustomField(grid, "选择", 2);
            fdSelect.setAlign("center").setShortName("").setField("select");
            // Already-included topics render as checked but disabled; browsers do not submit
            // disabled inputs, so only newly ticked topics are posted. Their value is "code`type",
            // e.g. topic T01 of type 2 gives "T01`2".
            fdSelect.createText((record, html) -> {
                boolean checked = record.getBoolean("Checked_");
                if (checked) {
                    html.print(
                            "<input id=\"item\" type=\"checkbox\" checked=\"checked\" disabled=\"disabled\" name=\"item\" value" +
                                    "=\"%s\"/>\n",
                            record.getString("topic_code_"));
                } else {
                    html.print("<input id=\"item\" type=\"checkbox\" name=\"item\" value=\"%s\"/>\n",
                            record.getString("topic_code_") + "`" + record.getString("type_"));
                }
            });


            var col1 = new StringField(grid, "题型", "type_name_", 4);

            var col2 = new TextAreaField(grid, "题目", "title_", 6);
            var col3 = new StringField(grid, "难度系数", "difficulty_degree_", 2);
            col3.setAlign("center");
            var col4 = new StringField(grid, "可选答案", "content_", 4);
            col4.setAlign("center");
            var col5 = new StringField(grid, "参考答案", "answer_", 4);
            var col6 = new StringField(grid, "备注", "remark_", 2);

            var detailOpera = new StringField(grid, "操作", "");
            detailOpera.setShortName("").setAlign("center");
            detailOpera.setWidth(3);
            detailOpera.createText((record, html) -> {
                // The detail link is drawn only for rows that have a topic_code_ and passes the
                // row's subject and topic codes.
                if (record.hasValue("topic_code_")) {
                    html.print(
                            "<a href='FrmExamTopic" +
                                    ".modify?subjectCode=%s&topicCode=%s'>详情</a>", record.getString(
                                    "subject_code_"), record.getString("topic_code_"));
                }
            });
            // 手机端布局
            if (getClient().isPhone()) {
                // Phone layout lines; the fields are regrouped into lines instead of table
                // columns.
                grid.addLine().addItem(it, detailOpera, col1);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
                grid.addLine().addItem(col5).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
            }
            // 判断form表单是否点击了保存按钮
            var submit = this.getRequest().getParameter("opera");
            // A non-empty opera parameter marks a save post rather than a search or first visit.
            if (submit != null && !"".equals(submit)) {
                String[] items = getRequest().getParameterValues("item");
                var dataIn = new DataSet();

                // 将勾选的题目加入数据集
                if (items != null) {
                    for (String item : items) {
                        dataIn.append();
                        // Each posted value must contain a backtick; split("`") on "T01`2" gives
                        // T01 and 2, and a value without one would make split[1] throw.
                        String[] split = item.split("`");
                        dataIn.setValue("topic_code_", split[0]);
                        dataIn.setValue("type_", split[1]);
                    }
                }
                dataIn.head().setValue("paper_code_", paperCode);

                // The confirmation goes to the detail page's buffer, which shows it after the
                // redirect.
                try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamPaper" +
                        ".modify")) {
                    var svr4 = HRServiceConfig.SvrExamPaperBody.append.callLocal(this, dataIn);
                    if (svr4.isFail()) {
                        jspPage.setMessage(svr4.dataOut().message());
                        return jspPage;
                    }
                    buff2.setValue("msg", "问卷题目，设置成功");
                    return new RedirectPage(this, "FrmExamPaper.modify").put("paperCode", paperCode);
                }

            }
            // On phones a further line groups the sequence number, checkbox and title, then
            // difficulty with choices.
            if (getClient().isPhone()) {
                // 手机端布局
                grid.addLine().addItem(it, fdSelect, col2);
                grid.addLine().addItem(col3, col4).setTable(true);
            }


            // 消息
            var msg = jspPage.getValue(buff, "msg");

            // Shows a stored message for this page once and clears it.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Description("删除题目")
    public IPage deleteTopic() {
        String paperCode = this.getRequest().getParameter("paperCode");
        String topicCode = this.getRequest().getParameter("topicCode");
        String it = this.getRequest().getParameter("it");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamPaper.modify")) {
            var svr = HRServiceConfig.SvrExamPaperBody.delete.callLocal(this,
                    DataRow.of("paper_code_", paperCode,"topic_code_",topicCode,"it_",it));
            if (svr.isFail()) {
                // On failure the message is stored and the redirect carries no paperCode, so the
                // detail page falls back to its buffer for the paper.
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmExamPaper.modify");
            }
            // A second buffer on the same key is opened while the first is still open; it writes a
            // message such as "P01 题目删除成功" and the redirect carries paperCode.
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamPaper.modify")) {
                buff2.setValue("msg", String.format("%s 题目删除成功", paperCode));
                return new RedirectPage(this, "FrmExamPaper.modify").put("paperCode", paperCode);
            }


        }
    }

    /**
     * Seeds the subject-choice buffer with a title value and a previous-page marker, then
     * redirects to the subject picker.
     */
    public IPage appendStep1() {
        // 设置缓存信息
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamPaper" +
                ".subjectChoose")) {
            buff.setValue("FrmExamPaper.subjectChoose", "选择主题");
            buff.setValue("proirPage", "FrmExamSubject"); // 上一页的标识
        }
        return new RedirectPage(this, "FrmExamPaper.subjectChoose");
    }

    @Description("主题选择")
    public IPage subjectChoose() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("主题选择");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmExamPaper.subjectChoose")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            new OptionField(search, "主题类型", "type_").copyValues(ExamSubjectEntity.SubjectTypeEnums.values());
            new StringField(search, "查询条件", "SearchText_").setPlaceholder("请输入查询条件");
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            search.readAll();


            // 根据主题类型和查询条件查询
            var svr = HRServiceConfig.SvrExamSubject.search.callLocal(this, search.current());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            var dataOut = svr.dataOut();
            // 创建用于显示主题的表格
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);

            var opera2 = new OperaField(grid);
            // Each 选择 link opens the create page with the subject's code_ as the code parameter.
            opera2.createText((record, html) -> {
                String code = record.getString("code_");
                html.print(
                        "<a href=\"FrmExamPaper.append?code=%s\">选择</a>", code);
            });
            // 序号列
            var it = new ItField(grid);
            var col1 = new StringField(grid, "代码", "code_", 4);
            col1.setShortName("");
            var col3 = new StringField(grid, "名称", "name_", 4);
            var col4 = new DoubleField(grid, "数量", "total_", 4);
            var col5 = new StringField(grid, "备注", "remark_", 4);
            // 手机端布局
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col5).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
            }
            // 消息
            var msg = jspPage.getValue(buff, "msg");
            // Shows a stored message for this page once and clears it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    /**
     * Share page: asks SvrExamPaperHead.buildQrCode for a short code and renders it as a QR image
     * of an install URL, together with the paper name, the optional expiry and a save-as-picture
     * button.
     */
    public IPage getQRCode() {
        UICustomPage page = new UICustomPage(this);
        page.addCssFile("css/FrmCarQrCode.css");
        // 界面的标题设置
        UIHeader header = page.getHeader();
        header.setPageTitle("二维码");

        // paperCode is read from the request only; this page has no buffer to fall back on.
        String paperCode = this.getRequest().getParameter("paperCode");
        // 返回菜单
        header.addLeftMenu(String.format("FrmExamPaper.modify?paperCode=%s",
                URLEncoder.encode(String.valueOf(paperCode), StandardCharsets.UTF_8)), "修改问卷");
        // 问卷代码不存在则返回
        if (Utils.isEmpty(paperCode)) {
            return page.setMessage("paperCode 不允许为空");
        }
        // class_ passes the simple name of FrmPaperDecoder along with the paper code when
        // requesting the QR code.
        var svr = HRServiceConfig.SvrExamPaperHead.buildQrCode.callLocal(this,
                DataRow.of("paper_code_", paperCode, "class_", FrmPaperDecoder.class.getSimpleName()));
        if (svr.isFail()) {
            return page.setMessage(svr.dataOut().message());
        }
        DataRow record = svr.dataOut().current();

        var qrCodeBox = new UIDiv(page.getContent()).setCssClass("qrCodeBox");
        var qrBox = new UIDiv(qrCodeBox).setCssClass("qrBox");
        new UISpan(qrBox).setText(record.getString("name_"));

        var qrcode = svr.dataOut().getString("code_");
        // The install URL joins the external base and "i." plus the code with a slash; a code of
        // ab12 gives base + "/i.ab12".
        String installUrl = String.join("/", Original.external(), "i." + qrcode);
        var qrCode = new UIQrCode(qrBox);
        qrCode.setCode(installUrl);

        // The expiry line is shown only when the service returned a value for it.
        if (record.hasValue("expiration_time_")) {
            new UISpan(qrBox).setText("截止日期：" + record.getString("expiration_time_"));
        }
        UISavePicture saveButton = new UISavePicture(qrCodeBox);
        // The save button captures the element matching .qrBox (name, QR and expiry) and names the
        // image after the paper plus 二维码.
        saveButton.setSelector(".qrBox");
        saveButton.setPictureName(record.getString("name_") + "二维码");
        return page;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
