/*
 * Serves answer sheets to two kinds of caller. Guests may look up their own sheet and its answers,
 * and append submits a sheet: inside one transaction it scores each answer against the paper's
 * lines, writes the answer rows and then the sheet with the total. Managers list sheets with the
 * paper name and filters, fetch one sheet, edit it, hand score changes to SvrExamPaperReview, and
 * delete a sheet with its answers. The guest methods take the corporation from corp_no_ in the
 * input when present, and fall back to the handle's corporation otherwise.
 */
package site.obvoro.hr.exam.services;

import java.time.Duration;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.hr.exam.entity.ExamPaperUserEntity;
import site.obvoro.hr.exam.entity.ExamTopicEntity;
import site.obvoro.hr.exam.entity.ExamUserAnswerEntity;
import site.obvoro.hr.exam.entity.ExamUserAnswerEntity.AuditStatuBodyEnum;
import site.obvoro.hr.exam.utils.ExamUtils;

/**
 * 用户答卷：答题者交卷，管理者查询、审核、评分与删除
 */
@Component
public class SvrExamUserAnswer implements IService {

    /**
     * Always filters by the handle's corporation; the left join keeps sheets whose paper head is
     * missing, and their paper_name_ comes back null.
     */
    @Description("查询答卷列表")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select u.paper_code_,h.name_ paper_name_,u.code_,u.name_ userName_,ifnull(u.score_,0) score_,");
        dataOut.add("u.submit_time_,u.used_time_,u.remark_,u.audit_status_,u.review_user_ from %s u", "t_exam_paper_user");
        dataOut.add("left join %s h on h.corp_no_=u.corp_no_ and h.paper_code_=u.paper_code_", "t_exam_paper_head");
        SqlWhere where = dataOut.addWhere();
        where.eq("u.corp_no_", handle.getCorpNo());
        if (headIn.hasValue("paper_code_"))
            where.eq("u.paper_code_", headIn.getString("paper_code_"));
        // Adds a like match of the search text against either the respondent's name or the mobile
        // code.
        if (headIn.hasValue("SearchText_"))
            where.AND().like("u.name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                    .like("u.code_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
        // The range applies only when both ends are given, and it is widened to whole days: from
        // the start of dateFrom's day to the end of dateTo's day.
        if (headIn.hasValue("dateFrom") && headIn.hasValue("dateTo"))
            where.between("u.submit_time_", headIn.getDatetime("dateFrom").toDayStart(),
                    headIn.getDatetime("dateTo").toDayEnd());
        where.build();
        // Added after build() so the ordering follows the where clause; the newest submissions
        // come first.
        dataOut.add("order by u.submit_time_ desc");
        dataOut.openReadonly();
        return dataOut.setState(1);
    }

    @Permission("guest")
    @Description("查询答题者")
    @DataValidates({ @DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "code_", name = "手机号码") })
    public DataSet searchUser(IHandle handle, DataRow headIn) {
        // Guests may name the corporation in corp_no_, since a guest handle may not carry the one
        // that owns the paper.
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select * from %s", "t_exam_paper_user");
        // The key fields pin at most one sheet, and the result is empty when the code has not
        // submitted.
        dataOut.addWhere().eq("corp_no_", corpNo).eq("paper_code_", headIn.getString("paper_code_"))
                .eq("code_", headIn.getString("code_")).build();
        dataOut.openReadonly();
        return dataOut.setState(1);
    }

    @Permission("guest")
    @Description("查询答题者的答案")
    @DataValidates({ @DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "code_", name = "手机号码") })
    public DataSet download(IHandle handle, DataRow headIn) {
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select it_,answer_,tscore_,audit_status_ from %s", "t_exam_user_answer");
        dataOut.addWhere().eq("corp_no_", corpNo).eq("paper_code_", headIn.getString("paper_code_"))
                .eq("code_", headIn.getString("code_")).build();
        // Ordered by question number so rows line up with the paper's sequence.
        dataOut.add("order by it_");
        dataOut.openReadonly();
        return dataOut.setState(1);
    }

    @Description("获取一份答卷")
    @DataValidates({ @DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "code_", name = "手机号码") })
    public DataSet downloadPaper(IHandle handle, DataRow headIn) throws DataValidateException {
        // Reuses search limited to one paper, so the result holds every sheet of that paper with
        // the cursor moved by locate to the requested code; callers read the current row.
        DataSet dataOut = search(handle, DataRow.of("paper_code_", headIn.getString("paper_code_")));
        if (!dataOut.locate("code_", headIn.getString("code_")))
            throw new DataValidateException(String.format("%s 答卷不存在", headIn.getString("code_")));
        return dataOut;
    }

    @Permission("guest")
    @Description("交卷")
    public DataSet append(IHandle handle, DataSet dataIn) throws DataValidateException {
        DataRow head = dataIn.head();
        String corpNo = head.hasValue("corp_no_") ? head.getString("corp_no_") : handle.getCorpNo();
        String paperCode = head.getString("paper_code_");
        String code = head.getString("code_");
        // stopRun throws with the message when its condition is true, so both codes must be
        // non-empty before any query runs.
        DataValidateException.stopRun("问卷代码不允许为空", paperCode.isEmpty());
        DataValidateException.stopRun("手机号码不允许为空", code.isEmpty());
        // Refuses a second submission for the same paper and code; this check runs before the
        // transaction opens.
        EntityOne.open(handle, ExamPaperUserEntity.class, paperCode, code)
                .isPresentThrow(() -> new DataValidateException("你已经回答过当前问卷了"));

        // Loads each paper line's number, type and score, together with the topic's right answer,
        // so that each answer can be scored by locating its it_.
        MysqlQuery topics = new MysqlQuery(handle);
        topics.add("select b.it_,b.type_,b.franction_,t.answer_ from %s b", "t_exam_paper_body");
        topics.add("inner join %s t on t.corp_no_=b.corp_no_ and t.topic_code_=b.topic_code_", "t_exam_topic");
        topics.addWhere().eq("b.corp_no_", corpNo).eq("b.paper_code_", paperCode).build();
        topics.openReadonly();

        Datetime now = new Datetime();
        // Without time_ the begin time equals now, which makes used_time_ 0.
        Datetime begin = head.hasValue("time_") ? new Datetime(head.getString("time_")) : now;
        // The answer rows and the sheet are posted inside this block and become durable together
        // at commit.
        try (Transaction tx = new Transaction(handle)) {
            double score = 0;
            boolean audited = true;
            EntityMany<ExamUserAnswerEntity> answers = EntityMany.open(handle, ExamUserAnswerEntity.class, paperCode, code);
            for (DataRow row : dataIn.records()) {
                String answer = row.getString("answer_");
                // Blank answers get no row and do not clear the audited flag, so a sheet whose
                // only 简答 answer is blank still counts as audited.
                if (answer.isEmpty())
                    continue;
                ExamUserAnswerEntity item = answers.newEntity();
                item.setCorp_no_(corpNo);
                item.setPaper_code_(paperCode);
                item.setCode_(code);
                item.setIt_(row.getInt("it_"));
                item.setAnswer_(answer);
                item.setCreate_time_(now);
                item.setTscore_(0f);
                // An unknown question number or a 简答 question scores 0 and waits for review; any
                // other question is scored automatically with full marks or 0.
                if (!topics.locate("it_", row.getInt("it_"))
                        || topics.getInt("type_") == ExamTopicEntity.TopicTypeEnums.简答.ordinal()) {
                    item.setAudit_status_(AuditStatuBodyEnum.未审核);
                    audited = false;
                } else {
                    if (sameAnswer(answer, topics.getString("answer_")))
                        item.setTscore_((float) topics.getDouble("franction_"));
                    item.setAudit_status_(AuditStatuBodyEnum.自动审核);
                }
                score += item.getTscore_();
                answers.post(item);
            }
            ExamPaperUserEntity user = new ExamPaperUserEntity();
            user.setCorp_no_(corpNo);
            user.setPaper_code_(paperCode);
            user.setCode_(code);
            user.setName_(head.getString("name_"));
            user.setRemark_(head.getString("remark_"));
            user.setScore_(score);
            user.setAudit_status_(audited);
            user.setBegin_time_(begin);
            user.setSubmit_time_(now);
            // toMinutes truncates, so 79 seconds gives 1 minute.
            user.setUsed_time_((int) Duration.between(begin.asLocalDateTime(), now.asLocalDateTime()).toMinutes());
            // Posted only after all the answers, inside the same transaction.
            EntityMany.open(handle, ExamPaperUserEntity.class, paperCode, code).post(user);
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * True when both answers are equal after formatting; any RuntimeException thrown while
     * formatting either value counts as a mismatch, so the submission carries on with 0 for that
     * question.
     */
    private static boolean sameAnswer(String answer, String realAnswer) {
        try {
            return ExamUtils.formatAnswer(answer).equals(ExamUtils.formatAnswer(realAnswer));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Takes the name from userName_, the alias search returns, and sets the score as given without
     * recomputing it from the answer rows.
     */
    @Description("修改答卷")
    @DataValidates({ @DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "code_", name = "手机号码") })
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        String code = headIn.getString("code_");
        EntityOne.open(handle, ExamPaperUserEntity.class, paperCode, code)
                .isEmptyThrow(() -> new DataValidateException(String.format("%s 答卷不存在", code)))
                .update(item -> {
                    item.setName_(headIn.getString("userName_"));
                    item.setScore_(headIn.getDouble("score_"));
                    item.setRemark_(headIn.getString("remark_"));
                    item.setAudit_status_(headIn.getBoolean("audit_status_"));
                    // A reviewer is recorded only when the sheet is marked audited; clearing the
                    // flag keeps the previous reviewer.
                    if (headIn.getBoolean("audit_status_"))
                        item.setReview_user_(handle.getUserCode());
                });
        return new DataSet().setState(1);
    }

    /**
     * Copies the head's paper and mobile codes onto every row, so each row carries the full key,
     * then hands the rows to SvrExamPaperReview.modifyScore.
     */
    @Description("修改得分")
    public DataSet modifyScore(IHandle handle, DataSet dataIn) throws DataValidateException {
        String paperCode = dataIn.head().getString("paper_code_");
        String code = dataIn.head().getString("code_");
        for (DataRow row : dataIn.records()) {
            row.setValue("paper_code_", paperCode);
            row.setValue("code_", code);
        }
        return new SvrExamPaperReview().modifyScore(handle, dataIn);
    }

    /**
     * Throws when the sheet is missing, before any answer row is touched; the sheet and its
     * answers are removed in one transaction.
     */
    @Description("删除答卷")
    @DataValidates({ @DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "code_", name = "手机号码") })
    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String paperCode = headIn.getString("paper_code_");
        String code = headIn.getString("code_");
        try (Transaction tx = new Transaction(handle)) {
            EntityOne.open(handle, ExamPaperUserEntity.class, paperCode, code)
                    .isEmptyThrow(() -> new DataValidateException(String.format("%s 答卷不存在", code))).delete();
            EntityMany.open(handle, ExamUserAnswerEntity.class, paperCode, code).deleteAll();
            tx.commit();
        }
        return new DataSet().setState(1);
    }
}
