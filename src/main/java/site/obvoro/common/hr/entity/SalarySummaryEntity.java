/*
 * Maps one row of the t_salary_summary table: an enterprise amount for a company, month, type and
 * department, with the debit and credit account codes, a voucher number and a transferred flag.
 * The class holds data only, with plain getters and setters and no hooks, so corp_no_ and every
 * other field must be set by the caller. Nothing here sums the amounts or checks them against the
 * detail rows.
 */
package site.obvoro.common.hr.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * The enterprise's insurance amounts of a month and type summed per department, with the accounts of the voucher that takes them.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "ym_", "type_"})
@Table(name = SalarySummaryEntity.Table)
@Description("五险一金汇总")
public class SalarySummaryEntity extends CustomEntity {
    // Single place for the table name, read by @Table.
    public static final String Table = "t_salary_summary";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    @Column(name = "年月")
    private Integer ym_;
    @Column(name = "类别")
    private Integer type_;
    @Column(name = "部门代码")
    private String dept_code_;
    // Stored as given; this class does no summing or rounding.
    @Column(name = "企业承担金额")
    private Double enterprise_amount_;
    // Account codes are free strings here; they are not checked against any account list.
    @Column(name = "借方科目")
    private String dr_acc_code_;
    @Column(name = "贷方科目")
    private String cr_acc_code_;
    // Voucher number; null or empty until some other code fills it in.
    @Column(name = "凭证单号")
    private String acc_no_;
    // An Integer flag rather than a Boolean; this class does not define which values it takes.
    @Column(name = "已转否")
    private Integer to_acc_;
    @Column(name = "备注")
    private String Remark_;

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

    public Integer getYm_() {
        return ym_;
    }

    public void setYm_(Integer ym_) {
        this.ym_ = ym_;
    }

    public Integer getType_() {
        return type_;
    }

    public void setType_(Integer type_) {
        this.type_ = type_;
    }

    public String getDept_code_() {
        return dept_code_;
    }

    public void setDept_code_(String dept_code_) {
        this.dept_code_ = dept_code_;
    }

    public Double getEnterprise_amount_() {
        return enterprise_amount_;
    }

    public void setEnterprise_amount_(Double enterprise_amount_) {
        this.enterprise_amount_ = enterprise_amount_;
    }

    public String getDr_acc_code_() {
        return dr_acc_code_;
    }

    public void setDr_acc_code_(String dr_acc_code_) {
        this.dr_acc_code_ = dr_acc_code_;
    }

    public String getCr_acc_code_() {
        return cr_acc_code_;
    }

    public void setCr_acc_code_(String cr_acc_code_) {
        this.cr_acc_code_ = cr_acc_code_;
    }

    public String getAcc_no_() {
        return acc_no_;
    }

    public void setAcc_no_(String acc_no_) {
        this.acc_no_ = acc_no_;
    }

    public Integer getTo_acc_() {
        return to_acc_;
    }

    public void setTo_acc_(Integer to_acc_) {
        this.to_acc_ = to_acc_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
    }
}
