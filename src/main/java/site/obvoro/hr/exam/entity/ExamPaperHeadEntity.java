/*
 * Maps the MySQL table of paper heads: one row per paper code within a corporation, holding its
 * name, difficulty, time limit, expiry time and a short code. SvrExamUserAnswer.search left-joins
 * this table on the corporation and the paper code to show each sheet's paper name as paper_name_.
 * The generated UID_ stands apart from that key. Like the other entities here, an insert stamps
 * the row with the handle's corporation.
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
 * Questionnaire papers: name, time limit, expiry and the short code that shares them.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "paper_code_"})
@Table(name = ExamPaperHeadEntity.Table)
@Description("问卷")
public class ExamPaperHeadEntity extends CustomEntity {
    // Table name used by @Table; the service's join writes the same name as a literal, so a rename
    // must change both.
    public static final String Table = "t_exam_paper_head";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    // With corp_no_ it is the key of the head, and it is also the column that body lines, sheets
    // and answers use to refer to this paper.
    @Column(name = "问卷代码")
    private String paper_code_;
    // Returned by search as paper_name_; it is null for a sheet whose paper head is missing, since
    // that join is a left join.
    @Column(name = "问卷名称")
    private String name_;
    @Column(name = "难度系数")
    private Integer difficulty_degree_;
    @Column(name = "限时（分钟）")
    private Integer limit_time_;
    // Held as the framework's Datetime, the same type append uses for the submission times.
    @Column(name = "过期时间")
    private Datetime expiration_time_;
    @Column(name = "二维码短码")
    private String short_qrcode;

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

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public Integer getDifficulty_degree_() {
        return difficulty_degree_;
    }

    public void setDifficulty_degree_(Integer difficulty_degree_) {
        this.difficulty_degree_ = difficulty_degree_;
    }

    public Integer getLimit_time_() {
        return limit_time_;
    }

    public void setLimit_time_(Integer limit_time_) {
        this.limit_time_ = limit_time_;
    }

    public Datetime getExpiration_time_() {
        return expiration_time_;
    }

    public void setExpiration_time_(Datetime expiration_time_) {
        this.expiration_time_ = expiration_time_;
    }

    public String getShort_qrcode() {
        return short_qrcode;
    }

    public void setShort_qrcode(String short_qrcode) {
        this.short_qrcode = short_qrcode;
    }

    // After the base hook runs, replaces whatever corp_no_ the caller set with the handle's
    // corporation.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorp_no_(handle.getCorpNo());
    }
}
