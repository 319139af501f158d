/*
 * Supports reviewing stored exam answers. loadAnswer reads answers joined with the answering
 * user's name and, for each answer, adds the matching paper item and topic details to the row.
 * modifyScore applies reviewer edits one input row at a time: it updates the answer, then
 * recomputes that user's paper total and overall review flag. Both methods work only through the
 * database tables and keep no state between calls. main only generates service signing source for
 * the class.
 */
package site.obvoro.hr.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.hr.exam.entity.ExamPaperUserEntity;
import site.obvoro.hr.exam.entity.ExamUserAnswerEntity;

/**
 * 问卷用户答案明细审核
 */
@Component
public class SvrExamPaperReview implements IService {

    @Description("查询所有未审核的用户答案明细")
    public DataSet loadAnswer(IHandle handle, DataRow headIn) {
        // The corp number scopes both the answer query and the paper-body query below.
        String corpNo = handle.getCorpNo();
        MysqlQuery userAnswers = new MysqlQuery(handle);
        // Only answer columns are selected here; the topic details are added to each row later in
        // the fetch loop.
        userAnswers.add("select a.paper_code_,a.code_,u.name_,a.it_,a.answer_,a.tscore_,a.audit_status_ from %s a",
                "t_exam_user_answer");
        userAnswers.add("inner join %s u on a.paper_code_ = u.paper_code_ and a.code_ = u.code_",
                "t_exam_paper_user");
        SqlWhere where = userAnswers.addWhere();
        where.eq("a.corp_no_", corpNo);
        // Every filter is optional. When audit_status_ is not supplied, answers with any status
        // are returned.
        if (headIn.hasValue("audit_status_")) {
            where.eq("a.audit_status_", headIn.getString("audit_status_"));
        }
        if (headIn.hasValue("paper_code_")) {
            where.eq("a.paper_code_", headIn.getString("paper_code_"));
        }

        // The date range applies only when both bounds are present; a single bound is ignored.
        // toDayStart and toDayEnd widen the range to whole days, so equal dateFrom and dateTo
        // cover that entire day.
        if (headIn.hasValue("dateFrom") && headIn.hasValue("dateTo")) {
            where.between("a.create_time_", headIn.getDatetime("dateFrom").toDayStart(), headIn.getDatetime("dateTo").toDayEnd());
        }

        where.build();
        // Sorting by paper and item number keeps each paper's answers together and in question
        // order.
        userAnswers.add("order by a.paper_code_, a.it_");
        userAnswers.openReadonly();
        // An empty result is returned with state 0 and a message, so callers can tell "no data"
        // apart from success.
        if (userAnswers.eof()) {
            return userAnswers.setMessage("没有查到数据").setState(0);
        }

        // Paper bodies for the corp, or for one paper when paper_code_ is given, are loaded once
        // and matched in memory rather than queried per answer.
        MysqlQuery papers = new MysqlQuery(handle);
        papers.add("select b.paper_code_,b.it_,b.type_,t.title_,t.content_,t.answer_,t.difficulty_degree_,b.franction_ from %s b", "t_exam_paper_body");
        papers.add("inner join %s t on t.topic_code_ =b.topic_code_", "t_exam_topic");
        SqlWhere where2 = papers.addWhere();
        where2.eq("b.corp_no_", corpNo);
        if (headIn.hasValue("paper_code_")) {
            where2.eq("b.paper_code_", headIn.getString("paper_code_"));
        }

        where2.build();
        papers.openReadonly();
        while (userAnswers.fetch()) {
            // Answers are matched on paper code plus item number. Rows with no matching body keep
            // the added fields unset.
            if (papers.locate("paper_code_;it_", userAnswers.getString("paper_code_"), userAnswers.getString("it_"))) {
                userAnswers.setValue("type_", papers.getString("type_"));
                userAnswers.setValue("content_", papers.getString("content_"));
                userAnswers.setValue("title_", papers.getString("title_"));
                userAnswers.setValue("real_answer_", papers.getString("answer_"));
                userAnswers.setValue("difficulty_degree_", papers.getString("difficulty_degree_"));
                // franction_ is copied as a string, like the other added fields.
                userAnswers.setValue("franction_", papers.getString("franction_"));
            }
        }
        return userAnswers.setState(1);
    }

    @Description("修改分数")
    public DataSet modifyScore(IHandle handle, DataSet dataIn) throws DataValidateException {

        // Each input row is handled on its own with no surrounding transaction. An exception on
        // one row stops the loop, but rows already handled stay posted.
        while (dataIn.fetch()) {
            DataRow row = dataIn.current();
            String paperCode = dataIn.getString("paper_code_");
            String code = dataIn.getString("code_");
            float tscore = row.getFloat("tscore_");
            ExamUserAnswerEntity.AuditStatuBodyEnum auditStatus = row.getEnum("audit_status_", ExamUserAnswerEntity.AuditStatuBodyEnum.class);
            int it = row.getInt("it_");

            // The answer is located by paper, user code and item number; if none exists, the
            // exception names the item number.
            EntityOne<ExamUserAnswerEntity> entity = EntityOne.open(handle, ExamUserAnswerEntity.class, (SqlWhere wh) -> {
                wh.eq("paper_code_", paperCode).eq("code_", code).eq("it_", it);
            }).isEmptyThrow(() -> new DataValidateException(String.format("%s 题不存在", it)));
            ExamUserAnswerEntity answerEntity = entity.get();

            //修改分数
            if (answerEntity.getTscore_().compareTo(tscore) != 0) {
                // A changed score takes priority. The new score is stored and the status is forced
                // to 人工审核, whatever audit_status_ was submitted. For example, a stored 5.0 with a
                // submitted 4.5 posts 4.5 as a manual review.
                answerEntity.setTscore_(tscore);
                answerEntity.setAudit_status_(ExamUserAnswerEntity.AuditStatuBodyEnum.人工审核);
                answerEntity.post();
            } else if (answerEntity.getAudit_status_() != auditStatus) {
                //修改审核状态
                answerEntity.setAudit_status_(auditStatus);
                // This branch runs only when the score is unchanged and the status differs. If
                // neither differs, the answer is not posted, but the totals below are still
                // recomputed.
                answerEntity.post();
            }

            //更新总分
            MysqlQuery queryScore = new MysqlQuery(handle);
            // The sum covers all of this user's answers on the paper. It runs after the post
            // above, so a new score is included.
            queryScore.add("select sum(tscore_) sum from %s u", "t_exam_user_answer")
                    .addWhere()
                    .eq("corp_no_", handle.getCorpNo())
                    .eq("u.paper_code_", paperCode).eq("u.code_", code)
                    .build();
            // The aggregate yields a single row, and its sum field is read when the paper-user
            // record is updated.
            queryScore.openReadonly();

            //判断审核状态
            EntityMany<ExamUserAnswerEntity> many = EntityMany.open(handle, ExamUserAnswerEntity.class, paperCode, code)
                    .isEmptyThrow(() -> new DataValidateException(String.format("%s 问卷编码不存在", paperCode)));
            many.dataSet();

            //所有题都已经审核评分
            boolean allAudited = many.stream().noneMatch(item -> ExamUserAnswerEntity.AuditStatuBodyEnum.未审核.equals(item.getAudit_status_()));

            //更新审核状态
            EntityOne<ExamPaperUserEntity> entity1 = EntityOne.open(handle, ExamPaperUserEntity.class, paperCode, code)
                    .isEmptyThrow(() -> new DataValidateException(String.format("%s 问卷编码不存在", paperCode)));
            // The paper-user record for the same paper and user code receives the total; a missing
            // record raises an error.
            ExamPaperUserEntity paperUser = entity1.get();
            // With answer scores of 3.0, 4.5 and 2, the score becomes 9.5.
            paperUser.setScore_(queryScore.getDouble("sum"));
            // allAudited is true only when no answer is still 未审核, so answers marked 人工审核 count as
            // reviewed. While any answer is still unreviewed, the flag is false and the reviewer
            // is left unchanged.
            if (allAudited) {
                paperUser.setAudit_status_(true);
                //审核人信息
                paperUser.setReview_user_(handle.getUserCode());
            } else
                paperUser.setAudit_status_(false);
            // When several input rows share a paper and user, the total and flag are rewritten for
            // each row, and the last write reflects all of them.
            paperUser.post();
        }
        return new DataSet().setState(1);
    }

    /**
     * Generates service signing source for this class; none of the service methods call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamPaperReview.class);
    }
}
