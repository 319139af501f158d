/*
 * Maps the MySQL table of questions: each belongs to a subject, has a type, a difficulty, a title,
 * options packed in one string and the right answer. The key is the corporation, the subject code
 * and the topic code. SvrExamUserAnswer.append joins paper lines to this table to fetch answer_.
 * For each submitted answer it then decides from the type whether to score automatically,
 * comparing both answers after ExamUtils.formatAnswer.
 */
package site.obvoro.hr.exam.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * Questions of a subject: the options ("A,text,B,text") and the answer ("A,B").
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "subject_code_", "topic_code_"})
@Table(name = ExamTopicEntity.Table)
@Description("问卷题目")
public class ExamTopicEntity extends CustomEntity {
    // Table name used by @Table; append's join also names it as a literal.
    public static final String Table = "t_exam_topic";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    @Column(name = "主题代码")
    private String subject_code_;
    // append joins on the corporation and this code without the subject, so a topic code is
    // expected to pick out one question within a corporation.
    @Column(name = "题目代码")
    private String topic_code_;
    @Column(name = "题目类型")
    private TopicTypeEnums type_;
    @Column(name = "难度系数")
    private Integer difficulty_degree_;
    @Column(name = "标题")
    private String title_;
    // Packs the options as alternating letters and texts, such as "A,text,B,text".
    @Column(name = "选项")
    private String content_;
    // Compared after ExamUtils.formatAnswer on both sides, so a stored value that fails to format
    // makes every submission score 0 on this question.
    @Column(name = "答案")
    private String answer_;
    @Column(name = "备注")
    private String remark_;

    // append compares stored types with the ordinal of 简答, so reordering or inserting constants
    // changes the meaning of rows already stored.
    public enum TopicTypeEnums {
        单选, 多选, 判断, 简答;

        /** The name of the type whose ordinal is given. */
        public static String getName(int ordinal) {
            // Index into values(): getName(3) gives "简答", and an ordinal outside 0..3 throws
            // ArrayIndexOutOfBoundsException.
            return values()[ordinal].name();
        }
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        this.UID_ = uID_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public String getSubject_code_() {
        return subject_code_;
    }

    public void setSubject_code_(String subject_code_) {
        this.subject_code_ = subject_code_;
    }

    public String getTopic_code_() {
        return topic_code_;
    }

    public void setTopic_code_(String topic_code_) {
        this.topic_code_ = topic_code_;
    }

    public TopicTypeEnums getType_() {
        return type_;
    }

    public void setType_(TopicTypeEnums type_) {
        this.type_ = type_;
    }

    public Integer getDifficulty_degree_() {
        return difficulty_degree_;
    }

    public void setDifficulty_degree_(Integer difficulty_degree_) {
        this.difficulty_degree_ = difficulty_degree_;
    }

    public String getTitle_() {
        return title_;
    }

    public void setTitle_(String title_) {
        this.title_ = title_;
    }

    public String getContent_() {
        return content_;
    }

    public void setContent_(String content_) {
        this.content_ = content_;
    }

    public String getAnswer_() {
        return answer_;
    }

    public void setAnswer_(String answer_) {
        this.answer_ = answer_;
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    // After the base hook runs, replaces whatever corp_no_ the caller set with the handle's
    // corporation.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorp_no_(handle.getCorpNo());
    }
}
