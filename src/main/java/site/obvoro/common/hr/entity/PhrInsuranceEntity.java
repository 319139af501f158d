/*
 * Maps one row of the p_hr_insurance table: the insurance or housing fund figures of one staff
 * member for one month and type, under the four key fields listed in @EntityKey. The class holds
 * data only, through plain getters and setters, and has no insert or update hooks, so callers fill
 * every field, corp_no_ included. Ratios, amounts and subtotals are stored as given and never
 * computed here. type_ is stored as an Integer, and nothing in this class converts it to or from
 * PhrInsuranceEnum.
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
 * The five insurances and the housing fund of an employee for a month, one row per type: the base, and the enterprise's and the person's ratio and amount.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "ym_", "staff_code_", "type_"})
@Table(name = PhrInsuranceEntity.Table)
@Description("五险一金明细")
public class PhrInsuranceEntity extends CustomEntity {
    // Single place for the table name, read by @Table, so queries elsewhere can refer to the same
    // constant.
    public static final String Table = "p_hr_insurance";

    // Generated row id; it is not one of the @EntityKey fields, which name the row by company,
    // month, staff and type instead.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String corp_no_;
    // Kept as a plain Integer; this class sets no format or range on it.
    @Column(name = "年月")
    private Integer ym_;
    @Column(name = "类别")
    private Integer type_;
    @Column(name = "员工代码")
    private String staff_code_;
    @Column(name = "部门代码")
    private String dept_code_;
    // Boxed Double, so an unset base reads back as null rather than 0 and needs a null check
    // before any arithmetic.
    @Column(name = "缴纳基数")
    private Double payment_base_;
    @Column(name = "企业承担比例")
    private Double enterprise_ratio_;
    @Column(name = "企业承担金额")
    private Double enterprise_amount_;
    @Column(name = "个人承担比例")
    private Double personal_ratio_;
    @Column(name = "个人承担金额")
    private Double personal_amount_;
    // Subtotals are stored fields, not derived: nothing here keeps them equal to the enterprise
    // plus the personal parts, so code that writes the ratios or amounts must set these too.
    @Column(name = "小计比例")
    private Double subtotal_ratio_;
    @Column(name = "小计金额")
    private Double subtotal_amount_;

    // Six constants in a fixed declaration order; since type_ is an Integer and no mapping is
    // shown here, any code using ordinal() depends on this order staying as it is.
    public enum PhrInsuranceEnum {
        养老保险, 失业保险, 城市职工医疗保险, 生育险, 工伤险, 住房公积金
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

    public String getStaff_code_() {
        return staff_code_;
    }

    public void setStaff_code_(String staff_code_) {
        this.staff_code_ = staff_code_;
    }

    public String getDept_code_() {
        return dept_code_;
    }

    public void setDept_code_(String dept_code_) {
        this.dept_code_ = dept_code_;
    }

    public Double getPayment_base_() {
        return payment_base_;
    }

    public void setPayment_base_(Double payment_base_) {
        this.payment_base_ = payment_base_;
    }

    public Double getEnterprise_ratio_() {
        return enterprise_ratio_;
    }

    public void setEnterprise_ratio_(Double enterprise_ratio_) {
        this.enterprise_ratio_ = enterprise_ratio_;
    }

    public Double getEnterprise_amount_() {
        return enterprise_amount_;
    }

    public void setEnterprise_amount_(Double enterprise_amount_) {
        this.enterprise_amount_ = enterprise_amount_;
    }

    public Double getPersonal_ratio_() {
        return personal_ratio_;
    }

    public void setPersonal_ratio_(Double personal_ratio_) {
        this.personal_ratio_ = personal_ratio_;
    }

    public Double getPersonal_amount_() {
        return personal_amount_;
    }

    public void setPersonal_amount_(Double personal_amount_) {
        this.personal_amount_ = personal_amount_;
    }

    public Double getSubtotal_ratio_() {
        return subtotal_ratio_;
    }

    public void setSubtotal_ratio_(Double subtotal_ratio_) {
        this.subtotal_ratio_ = subtotal_ratio_;
    }

    public Double getSubtotal_amount_() {
        return subtotal_amount_;
    }

    public void setSubtotal_amount_(Double subtotal_amount_) {
        this.subtotal_amount_ = subtotal_amount_;
    }
}
