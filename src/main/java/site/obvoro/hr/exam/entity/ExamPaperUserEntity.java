/*
 * Maps the MySQL table of answer sheets: one row per paper and mobile code within a corporation,
 * which is the key append checks to refuse a second submission. append writes the row once, after
 * its answer rows, and sets the total score, the audit flag and the timing. modify later edits the
 * name, score, remark and audit state, and delete removes the sheet together with its answer rows
 * in one transaction. search and searchUser read it back for the lists and for the respondent's
 * own view.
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
 * Answer sheets of a paper, one per mobile number, with the total score and the review.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "paper_code_", "code_"})
@Table(name = ExamPaperUserEntity.Table)
@Description("答卷")
public class ExamPaperUserEntity extends CustomEntity {
    // Table name used by @Table; search, searchUser and append also name this table as a literal.
    public static final String Table = "t_exam_paper_user";

    // Generated number of the sheet; the lookups in the service go by paper code and mobile code
    // instead.
    @Id
    @GeneratedValue
    @Column(name = "答卷编号")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    @Column(name = "问卷代码")
    private String paper_code_;
    // The respondent's mobile code, part of the key, so one code can submit each paper only once.
    @Column(name = "手机号码")
    private String code_;
    @Column(name = "姓名")
    private String name_;
    @Column(name = "备注")
    private String remark_;
    // Sum of the answers' tscore_ at submission; modify overwrites it directly without
    // recomputing, and search shows a null as 0 through ifnull.
    @Column(name = "得分")
    private Double score_;
    // Set by append to true only when every non-blank answer was scored automatically; for
    // example, a single 简答 answer leaves it false.
    @Column(name = "已审核")
    private Boolean audit_status_;
    // Filled with the handle's user code only when modify sets the sheet to audited; turning the
    // flag off leaves the previous reviewer in place.
    @Column(name = "审核人")
    private String review_user_;
    // The client's time_ value when given, otherwise the submission time itself, which makes
    // used_time_ zero.
    @Column(name = "开始时间")
    private Datetime begin_time_;
    @Column(name = "提交时间")
    private Datetime submit_time_;
    // Whole minutes from begin to submit, truncated: a begin time of 10:00:50 and a submit time of
    // 10:02:10 give 1.
    @Column(name = "用时（分钟）")
    private Integer used_time_;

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

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getRemark_() {
        return remark_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public Double getScore_() {
        return score_;
    }

    public void setScore_(Double score_) {
        this.score_ = score_;
    }

    public Boolean getAudit_status_() {
        return audit_status_;
    }

    public void setAudit_status_(Boolean audit_status_) {
        this.audit_status_ = audit_status_;
    }

    public String getReview_user_() {
        return review_user_;
    }

    public void setReview_user_(String review_user_) {
        this.review_user_ = review_user_;
    }

    public Datetime getBegin_time_() {
        return begin_time_;
    }

    public void setBegin_time_(Datetime begin_time_) {
        this.begin_time_ = begin_time_;
    }

    public Datetime getSubmit_time_() {
        return submit_time_;
    }

    public void setSubmit_time_(Datetime submit_time_) {
        this.submit_time_ = submit_time_;
    }

    public Integer getUsed_time_() {
        return used_time_;
    }

    public void setUsed_time_(Integer used_time_) {
        this.used_time_ = used_time_;
    }

    // After the base hook runs, replaces whatever corp_no_ the caller set with the handle's
    // corporation.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorp_no_(handle.getCorpNo());
    }
}
