/*
 * Lets reviewers inspect and score exam answer sheets. execute lists the submitted sheets,
 * filtered by paper and date range, and adds maximum, minimum and average score rows. review lists
 * single answers across papers, so reviewers can change each score and audit status in one grid
 * and save them together. modify edits one sheet's header and its per-question scores, picked by
 * paperCode and userCode. delete removes a sheet. Messages survive redirects in per-user
 * MemoryBuffers keyed by form name: delete writes to the execute and modify buffers, and each page
 * shows its "msg" once, then clears it.
 */
package site.obvoro.hr.exam.forms;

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
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.FieldStyleDefine;
import cn.cerc.ui.grid.UIDataStyle;
import cn.cerc.ui.grid.UIGridView;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIForm;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;
import site.obvoro.common.ui.style.SsrFormStyleExtends;
import site.obvoro.hr.HRServiceConfig;
import site.obvoro.hr.exam.entity.ExamTopicEntity;
import site.obvoro.hr.exam.entity.ExamUserAnswerEntity;
import site.obvoro.hr.exam.utils.ExamUtils;

/**
 * Prototype scope makes Spring build a new form instance each time the bean is fetched, rather
 * than sharing one instance.
 */
@Description("问卷审核管理")
@Webform(module = "hr", name = "答卷审核管理", group = MenuGroupEnum.选购菜单)
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmExamSummary extends CustomForm {

    /**
     * Builds the summary page: the search form, then one answer-service query, then statistic
     * rows, then a chunk list on phones or a grid elsewhere, and at the end any pending message
     * from the buffer.
     */
    @Description("问卷汇总")
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        UISheetUrl sheetUrl = new UISheetUrl(jspPage.getToolBar());
        // Toolbar link to the review page, which edits scores for single answers across papers.
        sheetUrl.addUrl().setName("未审核答案管理").setSite("FrmExamSummary.review");

        // This buffer uses the key "FrmExamSummary", the same key delete uses for its success
        // message, so that message appears here after delete redirects.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary")) {
            // 搜索表单
            VuiForm search = new VuiForm(jspPage.getContent());
            DataRow dataIn = new DataRow();
            // The default range runs from 30 days ago to today. readAll below replaces these
            // defaults with any values from the request.
            dataIn.setValue("dateFrom", new FastDate().inc(Datetime.DateType.Day, -30).getDate());
            dataIn.setValue("dateTo", new FastDate().getDate());
            search.dataRow(dataIn);

            // Ties the form to the per-user buffer opened above, which is closed when the try
            // block ends.
            search.buffer(buff);
            // 关闭严格模式
            search.strict(false);
            search.action("FrmExamSummary");

            // 移动端隐藏查询条件
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // 非移动端默认显示
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();

            // 搜索框
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));

            // 问卷
            ServiceSign paperSvr = HRServiceConfig.SvrExamPaperHead.search.callLocal(this);
            // name为问卷名称，用map集合封装问卷的code和名称
            Map<String, String> items = new HashMap<>();
            // Maps paper code to paper name for the dropdown. A HashMap gives no fixed option
            // order, and if a code repeats, the last record's name wins.
            paperSvr.dataOut().records().forEach(record -> {
                items.put(record.getString("paper_code_"), record.getString("name_"));
            });
            // The empty key adds an "all papers" choice, which leaves paper_code_ blank in the
            // query row.
            search.addBlock(formStyle.getString("选择问卷", "paper_code_")
                    .toMap("", "所有问卷").toMap(items)
            ).display(display);

            // 设置日期范围
            search.addBlock(formStyle.getDateRange("日期范围", "dateFrom", "dateTo")
                    .patten("\\d{4}-\\d{2}-\\d{2}")
                    .placeholder("yyyy-MM-dd")
                    .required(true)
            ).display(ViewDisplay.强制显示.ordinal());

            // 填充搜索框的元素的值
            search.loadConfig(this);
            // 读取请求中各个搜索框的值
            search.readAll(getRequest(), "submit");

            // Sends the search row as filled in by readAll, so the query uses the submitted
            // filters, or the defaults if nothing was submitted.
            ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                // On failure, only the service message is shown. No list is built and the buffered
                // message is not read.
                return jspPage.setMessage(svr.dataOut().message());
            }

            DataSet dataOut = svr.dataOut();
            // Statistic rows are added only when at least one sheet was found, so an empty result
            // stays empty and gets no rows of zeros.
            if (!dataOut.eof()) {
                while (dataOut.fetch()) {
                    // The reviewer's display name is looked up only when a reviewer code is set.
                    // Rows without one leave review_user_name_ unset.
                    if (!Utils.isEmpty(dataOut.getString("review_user_"))) {
                        dataOut.setValue("review_user_name_", UserList.getName(dataOut.getString("review_user_")));
                    }
                }
                // 添加最高分
                double max = dataOut.records().stream().mapToDouble(x -> x.getDouble("score_")).max().orElse(0.0);
                // custom_ marks this as a statistic row. The operation and audit cells check it
                // and render nothing for such rows.
                dataOut.append().setValue("custom_", true).setValue("paper_name_", "最高分").setValue("score_", max);
                // 添加最低分
                double min = dataOut.records().stream().mapToDouble(x -> x.getDouble("score_")).min().orElse(0.0);
                dataOut.append().setValue("custom_", true).setValue("paper_name_", "最低分").setValue("score_", min);
                // 添加平均分，不计入已追加的统计行
                double average = dataOut.records().stream().filter(x -> !x.getBoolean("custom_"))
                        .mapToDouble(x -> x.getDouble("score_")).average().orElse(0.0);
                // The average skips custom_ rows. For scores 60, 70 and 95 it is 75, while
                // counting the appended 95 and 60 rows as well would give 380/5 = 76.
                dataOut.append().setValue("custom_", true).setValue("paper_name_", "平均分").setValue("score_", average);
            }

            if (this.getClient().isPhone()) {
                // Phone layout: one block per record, built from rows of slots.
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);
                // 第一种表单类型
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();
                // 第二种表单类型 通过 extends
                SsrChunkStyleCommon chunkStyle = new SsrChunkStyleCommon();
                // 第一行 ::> 序号 操作
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString2("试卷名称", "paper_name_").hideTitle(true));
                // This supplier reads dataOut's current record, so it is evaluated per record
                // while the chunk renders. Statistic rows get an empty string instead of a link.
                block1.slot2(chunkStyle.getCustomHideTitle("操作", "opera_", () -> {
                    if (!dataOut.getBoolean("custom_")) {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmExamSummary.modify");
                        url.putParam("paperCode", dataOut.getString("paper_code_"));
                        url.putParam("userCode", dataOut.getString("code_"));
                        // The link opens modify in a new tab, with the paper code and the
                        // candidate's code_ (shown as phone number) passed as userCode.
                        return String.format("<a href='%s' target='_blank'>审核</a>", url.getUrl());
                    }
                    return "";
                }));
                VuiBlock1101 block11 = new VuiBlock1101(chunk);
                block11.slot0(blockStyle.getRowString2("手机号码", "code_"));
                // 第二行 ::> 考生 分数
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(blockStyle.getRowString2("考生姓名", "userName_"));
                block2.slot1(blockStyle.getRowNumber("分数", "score_"));
                // 第三行 ::> 时间 用时
                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(blockStyle.getRowString2("提交时间", "submit_time_"));
                block3.slot1(blockStyle.getRowString2("答题耗时/分钟", "used_time_"));
                // 第四行 ::> 审核人员 是否已审核
                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(blockStyle.getRowString2("审卷人员", "review_user_name_"));
                block4.slot1(blockStyle.getRowBoolean("已审核", "audit_status_"));
                // 第五行 ::> 备注
                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(blockStyle.getRowString2("备注", "remark_"));
            } else {
                // Desktop layout: a grid over the same dataOut, including the appended statistic
                // rows.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, "试卷名称", "paper_name_", 4);
                new StringField(grid, "手机号码", "code_", 4);
                new StringField(grid, "考生姓名", "userName_", 4);
                new DoubleField(grid, "分数", "score_", 4);
                new DateField(grid, "提交时间", "submit_time_", 4);
                new StringField(grid, "答题耗时/分钟", "used_time_", 4);
                new StringField(grid, "备注", "remark_", 4);

                StringField auditStatusField = new StringField(grid, "已审核", "audit_status_", 4);
                // Shows 是 or 否 for real sheets and leaves the cell blank on statistic rows.
                auditStatusField.createText((ds, html) -> {
                    if (!ds.getBoolean("custom_")) {
                        if (ds.getBoolean("audit_status_")) {
                            html.print("是");
                        } else {
                            html.print("否");
                        }
                    }
                });

                new StringField(grid, "审卷人员", "review_user_name_", 4);

                // The operation column builds the same modify link as the phone layout, again
                // skipped for custom_ rows.
                OperaField opera = new OperaField(grid);
                opera.createText((ds, text) -> {
                    if (!ds.getBoolean("custom_")) {
                        UrlRecord url = UrlRecord.builder("FrmExamSummary.modify")
                                .put("paperCode", ds.getString("paper_code_"))
                                .put("userCode", ds.getString("code_"))
                                .build();
                        text.print("<a href='%s' target='_blank'>审核</a>", url.getUrl());
                    }
                });
            }

            // Shows a message left by an earlier request, such as delete's success text, then
            // clears it so it appears only once.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Lists single answers for a date range, paper and audit status, and lets the reviewer change
     * score and audit status for every listed row, then save them all in one call.
     */
    @Description("审核所有未审核的题目")
    public IPage review() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("未审核管理");

        // 查询所有的问卷
        ServiceSign paperSvr = HRServiceConfig.SvrExamPaperHead.search.callLocal(this);

        // 搜索表单
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary.review")) {
            // This form uses its own buffer key "FrmExamSummary.review", separate from execute's.
            VuiForm search = new VuiForm(jspPage.getContent());

            DataRow dataRow = new DataRow();
            // 默认查询期间
            dataRow.setValue("dateFrom", new FastDate().inc(Datetime.DateType.Day, -30));
            dataRow.setValue("dateTo", new FastDate());
            search.dataRow(dataRow);
            search.buffer(buff);
            search.strict(false);

            // 设置模板id
            int display = ViewDisplay.默认隐藏.ordinal();
            // Same phone/desktop split as execute: hidden filters and the phone template on
            // phones, selectable display and "_pc" template elsewhere.
            search.templateId(this.getClass().getSimpleName() + "_review_search");
            // 非移动端默认显示
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_review_search_pc");
            }

            SsrFormStyleDefault style = search.defaultStyle();
            SsrFormStyleExtends extendsStyle = new SsrFormStyleExtends();
            // 日期搜索框
            search.addBlock(extendsStyle.getCustomSearchButton(
                    style.getDateRange("日期范围", "dateFrom", "dateTo")
                            .placeholder("yyyy-MM-dd")
                            .patten("\\d{4}-\\d{2}-\\d{2}")
                            .required(true)
            ));

            // 问卷
            Map<String, String> items = new HashMap<>();
            // Same code-to-name map as in execute, with the same unordered options and last-wins
            // on duplicate codes.
            paperSvr.dataOut().records().forEach(record -> {
                items.put(record.getString("paper_code_"), record.getString("name_"));
            });
            search.addBlock(style.getString("选择问卷", "paper_code_")
                    .toMap("", "所有问卷").toMap(items)
            ).display(display);

            // 审核状态
            Map<String, String> auditStatusMap = new LinkedHashMap<>();
            // Status options are keyed by the enum ordinal as text, for example "0" for the first
            // constant. The LinkedHashMap keeps declaration order, and there is no "all" entry.
            for (ExamUserAnswerEntity.AuditStatuBodyEnum item : ExamUserAnswerEntity.AuditStatuBodyEnum.values()) {
                auditStatusMap.put(item.ordinal() + "", item.name());
            }
            search.addBlock(style.getString("选择状态", "audit_status_")
                    .toMap(auditStatusMap)
            ).display(display);

            // 填充搜索框的元素的值
            search.loadConfig(this);
            // 读取请求中各个搜索框的值
            search.readAll(getRequest(), "submit");

            // Loads answer rows that match the submitted filters. On failure, the service message
            // replaces the whole page body.
            ServiceSign answerSvr = HRServiceConfig.SvrExamPaperReview.loadAnswer.callLocal(this, search.dataRow());
            if (answerSvr.isFail()) {
                return jspPage.setMessage(answerSvr.dataOut().message());
            }
            DataSet userAnswers = answerSvr.dataOut();

            // 循环遍历赋值
            while (userAnswers.fetch()) {
                // Replaces the numeric type_ with its display name. Later code on this page only
                // displays it and never reads it back as a number.
                userAnswers.setValue("type_", ExamTopicEntity.TopicTypeEnums.getName(userAnswers.getInt("type_")));
                // locate moves the paper dataset's cursor. If a row's paper code is not found, its
                // paper_name_ stays unset.
                if (paperSvr.dataOut().locate("paper_code_", userAnswers.getString("paper_code_"))) {
                    userAnswers.setValue("paper_name_", paperSvr.dataOut().getString("name_"));
                }
            }

            // With no rows, the page holds only the search form. No grid or save button is built,
            // and the buffered message is neither shown nor cleared.
            if (userAnswers.size() <= 0) {
                return jspPage;
            }

            UIDataStyle dataStyle = new UIDataStyle().setDataSet(userAnswers);
            dataStyle.addField("paper_name_").setName("问卷名称");
            dataStyle.addField("it_").setName("题号");
            dataStyle.addField("type_").setName("类型");
            dataStyle.addField("title_").setName("题目");
            // content_ is split by ExamUtils.format into key/value pairs. Each pair is
            // HTML-escaped and shown as "key,value" with a line break after it.
            FieldStyleDefine contentField = dataStyle.addField("content_").setName("题目选项");
            contentField.onGetText(data -> {
                String content = data.getString();
                StringBuilder sb = new StringBuilder();
                if (!Utils.isEmpty(content)) {
                    Map<String, String> map = ExamUtils.format(content);
                    map.forEach((k, v) -> {
                        sb.append(String.format("%s,%s<br/>", escapeHtml(k), escapeHtml(v)));
                    });
                }
                return sb.toString();
            });
            dataStyle.addField("difficulty_degree_").setName("难度系数");
            dataStyle.addField("real_answer_").setName("参考答案");
            dataStyle.addField("franction_").setName("分数");

            dataStyle.addField("name_").setName("用户姓名");
            dataStyle.addField("answer_").setName("用户答案");
            // Only score and audit status are editable. The other columns are display-only.
            dataStyle.addField("tscore_").setName("得分").setReadonly(false).setWidth(2);
            dataStyle.addField("audit_status_")
                    .setName("审核状态")
                    .setReadonly(false)
                    .onGetText(dataStyle.getEnum(ExamUserAnswerEntity.AuditStatuBodyEnum.class));

            UIForm uiForm = new UIForm(jspPage.getContent());
            // The grid and save button sit in their own form, apart from the search form above.
            uiForm.setId("form2");

            // 网格视图 ::通过uiForm创建表单项
            new UIGridView(uiForm).setDataStyle(dataStyle);

            UIButton addSubmit = uiForm.addSubmit("保存");
            addSubmit.setId("modify");
            // A positive count from gatherRequest for the "modify" submit means a save was posted.
            // Every row of the grid's dataset is then copied into dataIn, keyed by paper,
            // candidate and question number.
            if (uiForm.gatherRequest("modify") > 0) {
                DataSet dataIn = new DataSet();
                DataSet dataSet = dataStyle.dataSet();
                dataSet.first();
                while (dataSet.fetch()) {
                    dataIn.append();
                    // 问卷代码
                    dataIn.setValue("paper_code_", dataSet.getString("paper_code_"));
                    // 答题者手机号
                    dataIn.setValue("code_", dataSet.getString("code_"));
                    // 题号
                    dataIn.setValue("it_", dataSet.getString("it_"));
                    // 分数
                    dataIn.setValue("tscore_", dataSet.getString("tscore_"));
                    // 是否审核
                    dataIn.setValue("audit_status_", dataSet.getInt("audit_status_"));
                }
                // On success the message goes to this page's buffer, and the redirect reloads the
                // list with fresh data. On failure the message is shown at once, without a
                // redirect.
                ServiceSign scoreSvr = HRServiceConfig.SvrExamPaperReview.modifyScore.callLocal(this, dataIn);
                if (scoreSvr.isFail()) {
                    return jspPage.setMessage(scoreSvr.dataOut().message());
                } else {
                    buff.setValue("msg", "修改成功");
                    return new RedirectPage(this, "FrmExamSummary.review");
                }
            }

            // Shows the buffered message once, for example "修改成功" after the redirect, then clears
            // it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Edits one answer sheet chosen by paperCode and userCode. The upper form saves the sheet
     * header. The lower grid saves per-question score and audit status. Both save paths leave a
     * message in the buffer keyed "FrmExamSummary.modify".
     */
    @Description("修改页面")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("问卷审核");


        // 让 select标签 定义一个可供js获取的值，再通过jquery对象的val函数设置选中项
        jspPage.addScriptCode(result -> {
            // The status selects built below carry their value in a select-val attribute and have
            // no selected option. This script copies that attribute into each select's value after
            // the page loads.
            result.print("""
                        let arr = $("select[name='audit_status_']");
                        for (let index = 0; index < arr.length; index++) {
                        let jselect = $(arr[index]);
                        let val = jselect.attr('select-val');
                        jselect.val(val);
                    }
                    """);
        });

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary.modify")) {
            // Both codes are read through the page with this buffer. After a successful header
            // save they are written back into it.
            String userCode = jspPage.getValue(buff, "userCode");
            if (Utils.isEmpty(userCode)) {
                // A missing code stops the page with a message before any service is called.
                return jspPage.setMessage("userCode 不允许为空");
            }
            String paperCode = jspPage.getValue(buff, "paperCode");
            if (Utils.isEmpty(paperCode)) {
                return jspPage.setMessage("paperCode 不允许为空");
            }
            // Loads the sheet's header record, such as name, total score and time used, for the
            // upper form.
            ServiceSign downloadSvr = HRServiceConfig.SvrExamUserAnswer.downloadPaper.callLocal(this, DataRow.of(
                    "paper_code_", paperCode,
                    "code_", userCode
            ));
            if (downloadSvr.isFail()) {
                return jspPage.setMessage(downloadSvr.dataOut().message());
            }
            DataSet dataUserAnswer = downloadSvr.dataOut();
            // 基础表单框
            UIFormHorizontal form = jspPage.createSearch();
            // 将答卷数据复制给表单
            form.current().copyValues(dataUserAnswer.current());
            form.setAction("FrmExamSummary.modify");
            new StringField(form, "试卷名称", "paper_name_").setReadonly(true);
            new StringField(form, "手机号码", "code_");
            new StringField(form, "考生姓名", "userName_");
            new StringField(form, "总分", "score_");
            new StringField(form, "答题耗时", "used_time_").setReadonly(true);
            new StringField(form, "备注", "remark_");
            new BooleanField(form, "已审核", "audit_status_");
            new ButtonField(form.getButtons(), "保存", "submit", "search");
            // Submitted field values then overwrite the copied ones. On a save, the posted edits
            // are what gets sent.
            form.readAll();
            String submit = getRequest().getParameter("submit");
            // Only the "保存" button submits "search", so only that button triggers the header save.
            if ("search".equals(submit)) {
                ServiceSign modifySvr = HRServiceConfig.SvrExamUserAnswer.modify.callLocal(this, form.current());
                if (modifySvr.isFail()) {
                    buff.setValue("msg", modifySvr.dataOut().message());
                } else {
                    buff.setValue("userCode", userCode);
                    buff.setValue("paperCode", paperCode);
                    buff.setValue("msg", "修改成功");
                }
            }
            // 获取试题选项
            ServiceSign bodySvr = HRServiceConfig.SvrExamPaperBody.search.callLocal(this, DataRow.of(
                    "paper_code_", paperCode
            ));
            // A failure here only records the message. Processing continues with whatever dataOut
            // holds, so the question grid may be empty.
            if (bodySvr.isFail()) {
                buff.setValue("msg", bodySvr.dataOut().message());
            }
            DataSet dataOut = bodySvr.dataOut();

            // 获取回答的问题
            ServiceSign answerSvr = HRServiceConfig.SvrExamUserAnswer.download.callLocal(this, DataRow.of(
                    "paper_code_", paperCode,
                    "code_", userCode
            ));
            if (answerSvr.isFail()) {
                buff.setValue("msg", answerSvr.dataOut().message());
            }
            DataSet userAnswerData = answerSvr.dataOut();

            // userAnswer_ 的内容来自于 userAnswerData 中的 answer_

            // 遍历dataOut 写入用户答案、得分以及审核状态
            while (dataOut.fetch()) {
                // Replaces the numeric question type with its display name, for display only.
                dataOut.setValue("type_", ExamTopicEntity.TopicTypeEnums.getName(dataOut.getInt("type_")));

                // 考虑到可能存在用户有的问题暂时没有回答
                if (userAnswerData.locate("it_", dataOut.getString("it_"))) {
                    // Copies the user's answer, score and audit status onto the question row with
                    // the same it_.
                    dataOut.setValue("userAnswer_", userAnswerData.getString("answer_"));
                    dataOut.setValue("tscore_", userAnswerData.getString("tscore_"));
                    // Integer.valueOf throws NumberFormatException if audit_status_ is empty or
                    // not a whole number.
                    dataOut.setValue("audit_status_", Integer.valueOf(userAnswerData.getString("audit_status_")));
                } else {
                    // "未填写" marks unanswered questions. The status cell renderer and the save loop
                    // both check for this exact text.
                    dataOut.setValue("userAnswer_", "未填写");
                }
            }
            // The question grid and its save button are built only when the paper has question
            // rows.
            if (dataOut.size() > 0) {
                UIDataStyle dataStyle = new UIDataStyle().setDataSet(dataOut);
                dataStyle.addField("it_").setName("题号");
                dataStyle.addField("type_").setName("类型");
                dataStyle.addField("title_").setName("标题");
                FieldStyleDefine contentField = dataStyle.addField("content_").setName("选项");
                contentField.onGetText(data -> {
                    String content = data.getString();
                    StringBuilder sb = new StringBuilder();
                    if (!Utils.isEmpty(content)) {
                        Map<String, String> map = ExamUtils.format(content);
                        map.forEach((k, v) -> {
                            sb.append(String.format("%s,%s<br/>", escapeHtml(k), escapeHtml(v)));
                        });
                    }
                    return sb.toString();
                });
                dataStyle.addField("real_answer_").setName("参考答案");
                dataStyle.addField("franction_").setName("分数");

                dataStyle.addField("userAnswer_").setName("用户答案");
                dataStyle.addField("difficulty_degree_").setName("难度系数");
                FieldStyleDefine tscore = dataStyle.addField("tscore_").setName("得分").setReadonly(false)
                        .setWidth(2);
                // An empty score renders as a hidden input with value 0. Otherwise the cell is an
                // editable text box holding the escaped score.
                tscore.onGetText(data -> {
                    if (Utils.isEmpty(data.getString())) {
                        return "<input style='display:none;' name='tscore_' value='0' />";
                    }
                    return String.format("<input autocomplete='off' name='tscore_' style='width: 28px' id='tscore_' type='text' value='%s'></input>", escapeHtml(data.getString()));
                });

                FieldStyleDefine auditStatus = dataStyle.addField("audit_status_")
                        .setName("审核状态")
                        .setReadonly(false)
                        .onGetText(dataStyle.getEnum(ExamUserAnswerEntity.AuditStatuBodyEnum.class));
                // Unanswered rows render a hidden status input with value 0 instead of a dropdown.
                // Answered rows get a select whose select-val holds the current status, for
                // example 2, which the load script turns into 人工审核.
                auditStatus.onGetText(data -> {
                    // 如果没有填写答案，则不展示下拉框
                    if ("未填写".equals(data.source().getString("userAnswer_"))) {
                        return "<input style='display:none;' name='audit_status_' value='0' />";
                    }
                    return String.format("""
                            <select id="audit_status_" name="audit_status_" select-val=%d><option value="0">未审核</option>
                            <option value="1">自动审核</option>
                            <option value="2">人工审核</option>
                            </select>""", data.getInt());
                });

                // The question grid gets its own form, separate from the header form above.
                UIForm uiForm = new UIForm(jspPage.getContent());
                // 网格视图 ::通过uiForm创建表单项
                new UIGridView(uiForm).setDataStyle(dataStyle);

                uiForm.addSubmit("保存").setId("modify");

                // On save, the head row carries paper and candidate codes. Each answered question
                // adds a row with it_, tscore_ and audit_status_, and rows marked "未填写" are
                // skipped.
                if (uiForm.gatherRequest("modify") > 0) {
                    DataSet dataIn = new DataSet();
                    DataSet dataSet = dataStyle.dataSet();
                    dataIn.head().setValue("paper_code_", paperCode);
                    dataIn.head().setValue("code_", userCode);
                    dataSet.first();
                    while (dataSet.fetch()) {
                        if ("未填写".equals(dataSet.getString("userAnswer_"))) {
                            continue;
                        }
                        dataIn.append();
                        // 题号
                        dataIn.setValue("it_", dataSet.getString("it_"));
                        // 分数
                        dataIn.setValue("tscore_", dataSet.getString("tscore_"));
                        // 是否审核
                        dataIn.setValue("audit_status_", dataSet.getInt("audit_status_"));
                    }
                    ServiceSign scoreSvr = HRServiceConfig.SvrExamUserAnswer.modifyScore.callLocal(this, dataIn);
                    if (scoreSvr.isFail()) {
                        buff.setValue("msg", scoreSvr.dataOut().message());
                    } else {
                        buff.setValue("msg", "修改成功");
                    }
                    // Redirects with both codes whether the save worked or failed, so the page
                    // reloads the same sheet and shows the buffered message.
                    return new RedirectPage(this, "FrmExamSummary.modify")
                            .put("paperCode", paperCode)
                            .put("userCode", userCode);
                }
            }
            // Shows the pending message once, then clears it so a plain reload does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Escapes the five HTML-significant characters. The ampersand goes first, so entities added by
     * later replacements are not escaped again: "<a>" becomes "&lt;a&gt;", whereas replacing "&"
     * last would turn it into "&amp;lt;a&amp;gt;". String.valueOf turns a null argument into the
     * text "null".
     */
    private static String escapeHtml(String text) {
        return String.valueOf(text)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Deletes one answer sheet chosen by the paperCode and userCode request parameters.
     */
    @Description("删除答卷")
    public IPage delete() {
        String paperCode = getRequest().getParameter("paperCode");
        String userCode = getRequest().getParameter("userCode");

        // Failure messages go into modify's buffer, because a failure redirects back to that
        // sheet's modify page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary.modify")) {
            ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.delete.callLocal(this, DataRow.of(
                    "paper_code_", paperCode,
                    "code_", userCode
            ));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmExamSummary.modify")
                        .put("paperCode", paperCode)
                        .put("userCode", userCode);
            }
            // Success writes to execute's buffer key. With paperCode P01 and userCode U01, the
            // summary page then shows "P01 题库，U01 选项删除成功".
            try (MemoryBuffer successBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary")) {
                successBuff.setValue("msg", String.format("%s 题库，%s 选项删除成功", paperCode, userCode));
                return new RedirectPage(this, "FrmExamSummary");
            }
        }
    }
}
