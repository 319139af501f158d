/*
 * Manages question-bank topics that belong to subjects. It covers search, append with a generated
 * topic code, download, modify and delete, plus the static helpers buildCode and verify. append
 * and delete run inside a Transaction and keep the owning subject's total_ in step: it goes up by
 * one on insert and down by one on delete, and the subject is created with 1 or 0 if it does not
 * exist. Content and answers pass through ExamUtils formatting before they are stored. A topic
 * code is the current date in yyyyMMdd followed by a sequence number of at least three digits, one
 * past the corp's highest existing code.
 */
package site.obvoro.hr.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.hr.exam.entity.ExamPaperBodyEntity;
import site.obvoro.hr.exam.entity.ExamSubjectEntity;
import site.obvoro.hr.exam.entity.ExamTopicEntity;
import site.obvoro.hr.exam.utils.ExamUtils;

/**
 * 问卷题库类型
 */
@Component
public class SvrExamTopic implements IService {

    //根据条件查询问卷题库信息
    @Description("根据条件查询问卷题库信息")
    public DataSet search(IHandle handle, DataRow headIn) {
        // Every search is limited to the caller's corp.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_exam_topic");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());

        if (headIn.hasValue("subject_code_")) {
            where.eq("subject_code_", headIn.getString("subject_code_"));
        }

        // code_ also filters on subject_code_, so it works as another name for the subject filter.
        // If both are given, both equality conditions apply.
        if (headIn.hasValue("code_")) {
            where.eq("subject_code_", headIn.getString("code_"));
        }

        // The difficulty level is compared as a string.
        if (headIn.hasValue("difficulty_degree_")) {
            where.eq("difficulty_degree_", headIn.getString("difficulty_degree_"));
        }

        if (headIn.hasValue("type_")) {
            where.eq("type_", headIn.getString("type_"));
        }

        if (headIn.hasValue("SearchText_")) {
            where.like("title_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
        }

        where.build();
        // Topic codes begin with their creation date, so ascending code order follows creation
        // order.
        query.add("order by topic_code_ asc");
        query.openReadonly();
        return query.setState(1);
    }

    @Description("新增题库")
    @DataValidates({
            @DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "type_", name = "类型"),
            @DataValidate(value = "title_", name = "标题")
    })
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // Only the upper bound of 5 is checked here.
        if (headIn.getInt("difficulty_degree_") > 5)
            throw new WorkingException("难度系数不可大于5");

        ExamTopicEntity.TopicTypeEnums typeEnums = headIn.getEnum("type_", ExamTopicEntity.TopicTypeEnums.class);

        //标准化内容
        if (!Utils.isEmpty(headIn.getString("content_"))) {
            ExamUtils.formatContent(headIn.getString("content_"));
        }

        String subjectCode = headIn.getString("subject_code_");

        //获取本帐套最大topic_code_
        MysqlQuery query = new MysqlQuery(handle);
        // The maximum is taken across the whole corp, not per subject or per day.
        query.add("select max(topic_code_) max_topic_code_ from %s", "t_exam_topic");
        query.addWhere()
                .eq("corp_no_", handle.getCorpNo())
                .build();

        query.open();
        // This default is used when the corp has no topics yet. substring(8) of it gives "0", so
        // the first code is today's date followed by 001.
        String maxTopicCode = "000000000";

        // An empty result, or a null max, keeps the default.
        if (!query.eof() && query.current().hasValue("max_topic_code_"))
            maxTopicCode = query.getString("max_topic_code_");

        // Everything after the first eight characters is parsed as the last sequence number. A
        // maximum ending in 007 after its date gives 7, so the new code is today's yyyyMMdd
        // followed by 008. The sequence continues across days instead of restarting.
        String topicCode = buildCode(new Datetime().format("yyyyMMdd"), Integer.valueOf(maxTopicCode.substring(8)));

        // Topics are keyed by subject code plus topic code, and an existing pair is rejected.
        EntityOne<ExamTopicEntity> entity = EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                .isPresentThrow(() -> new WorkingException(String.format("%s 主题已存在 %s 题库，不允许重复登记", subjectCode, topicCode)));

        // The topic insert and the subject count update are committed together; commit is reached
        // only after both succeed.
        try (Transaction tx = new Transaction(handle)) {
            entity.orElseInsert(
                    item -> {
                        item.setSubject_code_(subjectCode);
                        item.setTopic_code_(topicCode);
                        item.setType_(typeEnums);
                        item.setDifficulty_degree_(headIn.getInt("difficulty_degree_"));

                        // Content and answer are formatted only when supplied; otherwise they are
                        // left unset on the new topic.
                        if (headIn.hasValue("content_")) {
                            item.setContent_(ExamUtils.formatContent(headIn.getString("content_")));
                        }

                        if (headIn.hasValue("answer_")) {
                            item.setAnswer_(ExamUtils.formatAnswer(headIn.getString("answer_")));
                        }

                        item.setTitle_(headIn.getString("title_"));
                        item.setRemark_(headIn.getString("remark_"));
                    }
            );

            //该主题下的总数量+1
            EntityOne.open(handle, ExamSubjectEntity.class, subjectCode)
                    .update(item -> {
                        // The subject's count goes up by one. If the subject does not exist, it is
                        // created with a total_ of 1 and no other fields set.
                        item.setTotal_(item.getTotal_() + 1);
                    })
                    .orElseInsert(item -> {
                        item.setTotal_(1);
                    });
            tx.commit();
        }
        // The inserted topic is returned with state 1.
        return entity.dataSet().setState(1);
    }

    @Description("获取题库信息")
    @DataValidates({
            @DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "topic_code_", name = "题库代码")
    })
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        // Both key parts are required by the validations above.
        String topicCode = headIn.getString("topic_code_");
        String subjectCode = headIn.getString("subject_code_");
        return EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 题目代码不存在", topicCode))).dataSet().setState(1);
    }

    @Description("修改题库信息")
    @DataValidates({
            @DataValidate(value = "topic_code_", name = "题库代码"),
            @DataValidate(value = "subject_code_", name = "主题代码"),
            @DataValidate(value = "title_", name = "标题"),
    })
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String topicCode = headIn.getString("topic_code_");
        String subjectCode = headIn.getString("subject_code_");

        //标准化内容
        if (headIn.hasValue("content_")) {
            // Values are normalized in headIn before the update, so the formatted text is what
            // gets stored.
            headIn.setValue("content_", ExamUtils.formatContent(headIn.getString("content_")));
        }
        if (headIn.hasValue("answer_")) {
            headIn.setValue("answer_", ExamUtils.formatAnswer(headIn.getString("answer_")));
        }

        return EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 题库编号不存在", topicCode)))
                .update(
                        item -> {
                            // All four fields are always written from headIn, whether or not they
                            // were supplied.
                            item.setTitle_(headIn.getString("title_"));
                            item.setAnswer_(headIn.getString("answer_"));
                            item.setContent_(headIn.getString("content_"));
                            item.setRemark_(headIn.getString("remark_"));
                        }
                )
                .dataSet().setState(1);
    }

    @Description("删除题库信息")
    // 如果题库在问卷中已经存在，则不允许删除
    @DataValidates({
            @DataValidate(value = "topic_code_", name = "题库代码"),
            @DataValidate(value = "subject_code_", name = "主题代码")
    })
    public boolean delete(IHandle handle, DataRow headIn) throws WorkingException {
        // The subject code is needed both to find the topic and to decrement its subject's count.
        String topicCode = headIn.getString("topic_code_");
        String subjectCode = headIn.getString("subject_code_");

        try (Transaction tx = new Transaction(handle)) {
            //问卷存在该题目 不可删除
            EntityMany.open(handle, ExamPaperBodyEntity.class,
                    (SqlWhere wh) -> {
                        // Any paper body row carrying this topic_code_ blocks deletion; the filter
                        // uses only the topic code.
                        wh.eq("topic_code_", topicCode);
                    }).isPresentThrow(() -> new WorkingException(String.format("有问卷存在该题目，不可删除", topicCode)));

            // The topic must exist under this subject before it is deleted.
            EntityOne.open(handle, ExamTopicEntity.class, subjectCode, topicCode)
                    .isEmptyThrow(() -> new WorkingException(String.format("%s 题库编号不存在", topicCode)))
                    .delete();

            //该主题下的总数量-1
            EntityOne.open(handle, ExamSubjectEntity.class, subjectCode)
                    .update(item ->
                            item.setTotal_(item.getTotal_() - 1)
                    )
                    .orElseInsert(item -> item.setTotal_(0));
            // The paper check, the topic delete and the count decrement commit together. A missing
            // subject is created with a total_ of 0.
            tx.commit();
        }
        return true;
    }

    /**
     * 生成题目代码
     *
     * @param date   日期
     * @param lastNo 上一个序号
     * @return 生成的题目代码
     */
    public static String buildCode(String date, int lastNo) {
        // The next sequence number is padded to at least three digits: 7 becomes 008 and 99
        // becomes 100. Numbers of 1000 and above are left unpadded, which makes the code longer.
        String value = Utils.intToStr(lastNo + 1);
        if (value.length() == 1)
            value = "00" + value;
        else if (value.length() == 2)
            value = "0" + value;
        // The date prefix and the sequence are joined with no separator.
        return String.join("", date, value);
    }

    public static void main(String[] args) {

    }

    /**
     * 验证参考答案
     *
     * @param answer 参考答案
     * @param type   类型
     * @throws WorkingException 异常
     */
    public static boolean verify(String answer, ExamTopicEntity.TopicTypeEnums type) throws WorkingException {
        // A null or empty answer is always rejected.
        if (answer == null || answer.isEmpty()) {
            throw new WorkingException("参考答案不允许为空");
        }
        switch (type) {
            case 单选:
                // A single-choice answer must be exactly one character.
                if (answer.length() > 1)
                    throw new WorkingException("单选答案只允许一个");
                break;
            // True/false and short-answer answers get no further checks.
            case 判断:
                break;
            case 简答:
                break;
            case 多选:
                // 不允许有重复字母
                char[] elements = answer.toCharArray();
                // A character whose first and last positions differ occurs more than once. "ABA"
                // fails on 'A', while "ABC" passes. The comparison is case-sensitive, so "Aa"
                // passes.
                for (char e : elements) {
                    if (answer.indexOf(e) != answer.lastIndexOf(e)) {
                        throw new WorkingException("参考答案重复");
                    }
                }
                break;
            // Any other enum constant is rejected as an invalid type.
            default:
                throw new WorkingException("类型输入错误");
        }
        // The method either returns true or throws; it never returns false.
        return true;
    }
}
