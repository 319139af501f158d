/*
 * Maps the MySQL table of subjects: one row per subject code within a corporation, with a name, a
 * type from SubjectTypeEnums, a question count and a remark. Topics point back to a subject
 * through their subject_code_. The generated UID_ stands apart from the business key, and an
 * insert stamps the row with the handle's corporation. None of the service code shown reads or
 * writes this table.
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
 * Subjects of questionnaires, each holding questions.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "code_"})
@Table(name = ExamSubjectEntity.Table)
@Description("问卷主题")
public class ExamSubjectEntity extends CustomEntity {
    // Table name used by @Table.
    public static final String Table = "t_exam_subject";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    // With corp_no_ it forms the key; topics refer to a subject by this code.
    @Column(name = "主题代码")
    private String code_;
    @Column(name = "主题名称")
    private String name_;
    @Column(name = "主题类型")
    private SubjectTypeEnums type_;
    // Stored as given; nothing in the service shown updates it when topics are added or removed.
    @Column(name = "题目数")
    private Integer total_;
    @Column(name = "备注")
    private String remark_;

    // Its three constants are the only values the type_ field can hold.
    public enum SubjectTypeEnums {
        问卷调查, 考试测评, 其他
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

    public SubjectTypeEnums getType_() {
        return type_;
    }

    public void setType_(SubjectTypeEnums type_) {
        this.type_ = type_;
    }

    public Integer getTotal_() {
        return total_;
    }

    public void setTotal_(Integer total_) {
        this.total_ = total_;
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
