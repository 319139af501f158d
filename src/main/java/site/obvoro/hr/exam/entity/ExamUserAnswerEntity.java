/*
 * Maps the MySQL table of a sheet's answers: one row per question number per paper and mobile code
 * within a corporation. append writes each non-blank answer with the score it earned and an audit
 * state that tells automatic scoring from questions left for review. download returns these rows
 * in it_ order, and delete removes them with the sheet. An insert stamps the row with the handle's
 * corporation.
 */
package site.obvoro.hr.exam.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * The answers of a sheet, one per question of the paper, with the score each got.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "paper_code_", "code_", "it_"})
@Table(name = ExamUserAnswerEntity.Table)
@Description("答卷明细")
public class ExamUserAnswerEntity extends CustomEntity {
    // Table name used by @Table; download names it as a literal too.
    public static final String Table = "t_exam_user_answer";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    @Column(name = "问卷代码")
    private String paper_code_;
    @Column(name = "手机号码")
    private String code_;
    // Matches the it_ of a paper line; it is part of the key, so one sheet holds at most one
    // answer per question number.
    @Column(name = "题号")
    private Integer it_;
    @Column(name = "答案")
    private String answer_;
    // A Float, while the line's franction_ is a Double; append narrows it with a cast, so a value
    // such as 2.5 survives exactly but others may lose precision.
    @Column(name = "得分")
    private Float tscore_;
    // append sets 未审核 for 简答 questions and for unknown numbers, and 自动审核 for the rest; 人工审核 is
    // never set by the service shown.
    @Column(name = "审核状态")
    private AuditStatuBodyEnum audit_status_;
    // All answers of one submission share the same instant, the sheet's submit time.
    @Column(name = "答题时间")
    private Datetime create_time_;

    // The three audit states an answer can be in.
    public enum AuditStatuBodyEnum {
        未审核, 自动审核, 人工审核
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

    public String getPaper_code_() {
        return paper_code_;
    }

    public void setPaper_code_(String paper_code_) {
        this.paper_code_ = paper_code_;
    }

    public String getCode_() {
        return code_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public Integer getIt_() {
        return it_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public String getAnswer_() {
        return answer_;
    }

    public void setAnswer_(String answer_) {
        this.answer_ = answer_;
    }

    public Float getTscore_() {
        return tscore_;
    }

    public void setTscore_(Float tscore_) {
        this.tscore_ = tscore_;
    }

    public AuditStatuBodyEnum getAudit_status_() {
        return audit_status_;
    }

    public void setAudit_status_(AuditStatuBodyEnum audit_status_) {
        this.audit_status_ = audit_status_;
    }

    public Datetime getCreate_time_() {
        return create_time_;
    }

    public void setCreate_time_(Datetime create_time_) {
        this.create_time_ = create_time_;
    }

    // After the base hook runs, replaces whatever corp_no_ the caller set with the handle's
    // corporation.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorp_no_(handle.getCorpNo());
    }
}
