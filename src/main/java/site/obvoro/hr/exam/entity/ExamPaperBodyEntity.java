/*
 * Maps the MySQL table of a paper's lines: each row places one topic in a paper at a sequence
 * number, with its type and its score. The key is the corporation, the paper code and the topic
 * code. SvrExamUserAnswer.append reads these rows joined with the topics, matches submitted
 * answers to them by it_ and awards franction_ for a correct answer.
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
import site.obvoro.hr.exam.entity.ExamTopicEntity.TopicTypeEnums;

/**
 * The questions of a paper, in order, with their scores.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "paper_code_", "topic_code_"})
@Table(name = ExamPaperBodyEntity.Table)
@Description("问卷题目明细")
public class ExamPaperBodyEntity extends CustomEntity {
    // Table name used by @Table.
    public static final String Table = "t_exam_paper_body";

    // Generated surrogate key, kept apart from the business key declared in @EntityKey.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    @Column(name = "问卷代码")
    private String paper_code_;
    // Sequence number of the question in the paper; append matches each submitted answer's it_
    // against this value, so a renumbering here breaks the link with answers already stored.
    @Column(name = "序号")
    private Integer it_;
    // append reads this column as an int and compares it with the ordinal of 简答, so the stored
    // form is the enum's ordinal.
    @Column(name = "题目类型")
    private TopicTypeEnums type_;
    @Column(name = "题目代码")
    private String topic_code_;
    // Awarded in full when the answer matches; append gives no partial credit, so a wrong answer
    // scores 0.
    @Column(name = "分值")
    private Double franction_;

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

    public String getPaper_code_() {
        return paper_code_;
    }

    public void setPaper_code_(String paper_code_) {
        this.paper_code_ = paper_code_;
    }

    public Integer getIt_() {
        return it_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public TopicTypeEnums getType_() {
        return type_;
    }

    public void setType_(TopicTypeEnums type_) {
        this.type_ = type_;
    }

    public String getTopic_code_() {
        return topic_code_;
    }

    public void setTopic_code_(String topic_code_) {
        this.topic_code_ = topic_code_;
    }

    public Double getFranction_() {
        return franction_;
    }

    public void setFranction_(Double franction_) {
        this.franction_ = franction_;
    }

    // After the base hook runs, replaces whatever corp_no_ the caller set with the handle's
    // corporation.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorp_no_(handle.getCorpNo());
    }
}
