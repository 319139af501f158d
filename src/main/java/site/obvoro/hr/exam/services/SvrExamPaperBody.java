/*
 * Serves the topic lines of an exam paper: it lists them with their topic and subject data, reads
 * one line by sequence, changes sequences and scores, appends topics and deletes a line. Every
 * query filters by corp number and paper code, and each write runs inside a Transaction. `append`
 * and `modify` first check that the paper head exists. The sequence `it_` is rewritten by three
 * methods: `append` renumbers the whole paper, `delete` shifts later lines down by one, and
 * `modify` sets it to whatever the caller sends.
 */
package site.obvoro.hr.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.hr.exam.entity.ExamPaperBodyEntity;
import site.obvoro.hr.exam.entity.ExamPaperHeadEntity;
import site.obvoro.hr.exam.entity.ExamTopicEntity;

@Component
public class SvrExamPaperBody implements IService {

    @Description("根据条件查询（维护端） 问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery queryIn = new MysqlQuery(handle);
        // Topic columns come through `t.*`, while the body's sequence, paper code and score are
        // selected explicitly. The topic answer is also exposed a second time under the name
        // `real_answer_`.
        queryIn.add("select t.*,s.name_ subject_name_, b.it_,b.paper_code_,b.franction_,t.answer_ real_answer_ from %s b", "t_exam_paper_body");
        queryIn.add("inner join %s t on b.topic_code_ = t.topic_code_", "t_exam_topic");
        queryIn.add("inner join %s s on s.code_ = t.subject_code_", "t_exam_subject");
        SqlWhere sqlWhere = queryIn.addWhere();
        // The corp is always the session's corp here, unlike `searchBody` and `download`, which
        // accept `corp_no_` from the input.
        sqlWhere.eq("b.corp_no_", handle.getCorpNo())
                .eq("b.paper_code_", headIn.getString("paper_code_"))
                .build();
        queryIn.add("order by b.it_ asc ");
        queryIn.openReadonly();
        return queryIn.setOk();
    }

    @Description("修改问卷题目")
    @DataValidate(value = "paper_code_", name = "问卷代码")
    public DataSet modify(IHandle handle, DataSet dataIn) throws ServiceExecuteException, DataValidateException {

        // The paper head must exist before any row is touched; otherwise a `DataValidateException`
        // is thrown and nothing is written.
        String paperCode = dataIn.head().getString("paper_code_");
        EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode).isEmptyThrow(() -> new DataValidateException("该试卷编码不存在"));

        // All row updates share one transaction, and commit is reached only after every input row
        // has been processed.
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow dataRow : dataIn) {
                String topicCode = dataRow.getString("topic_code_");
                int it = dataRow.getInt("it_");
                Double franction = dataRow.getDouble("franction_");

                // Each line is located by paper code and topic code. The input `it_` is the new
                // sequence to store, not part of the lookup key.
                EntityOne<ExamPaperBodyEntity> one = EntityOne.open(handle, ExamPaperBodyEntity.class, sqlWhere -> {
                    sqlWhere.eq("paper_code_", paperCode).eq("topic_code_", topicCode);
                });

                one.update(item -> {
                    item.setIt_(it);
                    item.setFranction_(franction);
                });
            }

            tx.commit();
        }

        return new DataSet().setState(1);
    }

    @Permission("guest")
    @Description("根据条件查询（维护端） 问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet searchBody(IHandle handle, DataRow headIn) {

        // A caller without a session corp, since this is a guest method, can name the corp through
        // `corp_no_`. When it is absent the session's corp is used.
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select * from %s", "t_exam_paper_body");
        SqlWhere sqlWhere = dataOut.addWhere();
        sqlWhere.eq("corp_no_", corpNo)
                .eq("paper_code_", headIn.getString("paper_code_"))
                .build();
        dataOut.add("order by it_ asc");
        dataOut.open();
        return dataOut.setState(1);
    }

    @Description("根据条件查询用户答卷明细")
    @DataValidates({
            @DataValidate(value = "paper_code_", name = "试卷代码"),
            @DataValidate(value = "code_", name = "用户代码")
    })
    public DataSet searchUserAnswer(IHandle handle, DataRow headIn) {
        // Returns the answer rows of one user (`code_`) for one paper.
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select * from %s", "t_exam_user_answer");
        SqlWhere sqlWhere = dataOut.addWhere();
        sqlWhere.eq("corp_no_", handle.getCorpNo())
                .eq("paper_code_", headIn.getString("paper_code_"))
                .eq("code_", headIn.getString("code_"))
                .build();
        dataOut.add("order by paper_code_ asc ");
        dataOut.open();
        return dataOut.setState(1);
    }

    @Permission("guest")
    @Description("获取一条问卷题目信息")
    @DataValidates({
            @DataValidate(value = "paper_code_", name = "问卷代码"),
            @DataValidate(value = "it_", name = "序")
    })
    public DataSet download(IHandle handle, DataRow headIn) {
        // Reads a single line selected by sequence, with its topic type, title and content. The
        // sequence is passed through as a string.
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        String paperCode = headIn.getString("paper_code_");
        String it = headIn.getString("it_");
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select b.it_,t.type_,t.title_,t.content_ from %s b", "t_exam_paper_body");
        dataOut.add("inner join t_exam_topic t on t.topic_code_=b.topic_code_");
        SqlWhere sqlWhere = dataOut.addWhere();
        sqlWhere.eq("b.corp_no_", corpNo).eq("b.paper_code_", paperCode).eq("b.it_", it).build();
        dataOut.add("order by b.it_ asc");
        dataOut.openReadonly();
        return dataOut.setState(1);
    }


    @Description("新增问卷题目（单身）")
    @DataValidate(value = "paper_code_", name = "问卷代码")
    public DataSet append(IHandle handle, DataSet dataIn) throws ServiceExecuteException, DataValidateException {

        // The paper head must exist, as in `modify`.
        String paperCode = dataIn.head().getString("paper_code_");
        EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode).isEmptyThrow(() -> new DataValidateException("该试卷编码不存在"));
        // Loads the paper's current lines so their topic codes can be used to reject duplicates.
        EntityMany<ExamPaperBodyEntity> entityMany = EntityMany.open(handle, ExamPaperBodyEntity.class, sqlWhere -> sqlWhere.eq("paper_code_", paperCode));
        MysqlQuery dataOut = new MysqlQuery(handle);
        // An aggregate without GROUP BY yields one row even when the paper has no lines; `max_it_`
        // is then null and the `hasValue` guard keeps `maxIt` at 0.
        dataOut.add("select max(it_) max_it_ from %s", "t_exam_paper_body");
        SqlWhere sqlWhere = dataOut.addWhere();
        sqlWhere.eq("corp_no_", handle.getCorpNo()).eq("paper_code_", paperCode).build();
        dataOut.add("order by it_ desc ");
        dataOut.open();
        int maxIt = 0;
        if (!dataOut.eof()) {
            if (dataOut.current().hasValue("max_it_"))
                maxIt = dataOut.getInt("max_it_");
        }

        // `Set.add` returns false for a code already present. That single check skips topics
        // already on the paper and also topics repeated within the input.
        Set<String> topicCodes = entityMany.stream().map(b -> b.getTopic_code_()).collect(Collectors.toSet());

        try (Transaction tx = new Transaction(handle)) {

            List<ExamPaperBodyEntity> addList = new ArrayList<>();
            for (DataRow it : dataIn) {
                String topicCode = it.getString("topic_code_");
                ExamTopicEntity.TopicTypeEnums typeEnums = it.getEnum("type_", ExamTopicEntity.TopicTypeEnums.class);
                // Rows with an empty topic code are ignored.
                if (Utils.isEmpty(topicCode) || !topicCodes.add(topicCode))
                    continue;

                ExamPaperBodyEntity bodyEntity = new ExamPaperBodyEntity();
                bodyEntity.setIt_(++maxIt);
                bodyEntity.setPaper_code_(paperCode);
                bodyEntity.setType_(typeEnums);
                bodyEntity.setTopic_code_(topicCode);
                // Every appended topic starts with a score of 10; it can later be changed through
                // `modify`.
                bodyEntity.setFranction_(10d);
                addList.add(bodyEntity);
            }

            // The new lines are committed before renumbering, so the second transaction sees them.
            entityMany.insert(addList);
            tx.commit();
        }
        // All lines of the paper are renumbered 1..n, ordered by type and then by old sequence.
        // For example, A(type 2, it 1), B(type 1, it 2) and new C(type 1, it 3) become B=1, C=2,
        // A=3.
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery queryOut = new MysqlQuery(handle);
            queryOut.add("select * from %s", "t_exam_paper_body")
                    .addWhere()
                    .eq("corp_no_", handle.getCorpNo())
                    .eq("paper_code_", paperCode).build();
            queryOut.add("order by type_ asc, it_ asc ");
            queryOut.open();
            int i = 0;
            while (queryOut.fetch()) {
                queryOut.edit();
                queryOut.setValue("it_", ++i);
                queryOut.post();
            }

            tx.commit();
        }

        return new DataSet().setState(1);
    }

    @Description("删除问卷题目")
    @DataValidates({
            @DataValidate(value = "paper_code_", name = "试卷代码"),
            @DataValidate(value = "topic_code_", name = "题目代码"),
            @DataValidate(value = "it_", name = "序")
    })
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {

        // All three keys must match a single line, so a stale sequence or topic code fails instead
        // of deleting the wrong row.
        String paperCode = headIn.getString("paper_code_");
        String topicCode = headIn.getString("topic_code_");
        int it = headIn.getInt("it_");

        try (Transaction tx = new Transaction(handle)) {

            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "t_exam_paper_body");
            SqlWhere sqlWhere = query.addWhere();

            sqlWhere.eq("corp_no_", handle.getCorpNo())
                    .eq("paper_code_", paperCode)
                    .eq("topic_code_", topicCode)
                    .eq("it_", it)
                    .build();
            query.add("order by it_ desc ");
            query.open();

            // Throws before any change when no line matches.
            if (query.eof())
                throw new DataValidateException(String.format("%d 题目不存在", it));
            // Deletes the matched record in the open query.
            query.delete();

            // Closes the gap left by the deleted line. Deleting sequence 2 of 1..4 turns 3 into 2
            // and 4 into 3, inside the same transaction as the delete.
            EntityMany<ExamPaperBodyEntity> bodies = EntityMany.open(handle, ExamPaperBodyEntity.class, paperCode);
            if (!bodies.isEmpty()) {
                bodies.updateAll(b -> {
                    if (b.getIt_() > it)
                        b.setIt_(b.getIt_() - 1);
                });
            }

            tx.commit();
        }


        return true;
    }

    /**
     * Runs `ServiceSign.buildSourceCode` for this service class.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamPaperBody.class);
    }
}
