/*
 * Maps one monthly deduction row: an amount of one item code charged to an employee and department
 * for a year-month. The entity layer keys it by company and the generated UID_. Because employee,
 * month and item are not part of that key, several rows may share them. onInsertPost stamps the
 * company and creator from the session handle and defaults Used_ to 1, while onUpdatePost
 * refreshes only the updater stamps.
 */
package site.obvoro.hr.salary.entity;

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
 * Deductions of employees for a month, each of one item; approved rows count in the salary.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "UID_"})
@Table(name = SalaryMonthDeductEntity.Table)
@Description("月度扣款")
public class SalaryMonthDeductEntity extends CustomEntity {
    // Kept as a constant so the @Table mapping refers to one name.
    public static final String Table = "t_salary_month_deduct";

    // Generated surrogate key that is also part of the EntityKey, so each row is addressed by
    // company and this number.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    // Year and month are held together as one Integer rather than as a date.
    @Column(name = "年月")
    private Integer YM_;
    @Column(name = "员工代码")
    private String StaffCode_;
    @Column(name = "部门代码")
    private String DeptCode_;
    @Column(name = "项目代码")
    private String Code_;
    @Column(name = "金额")
    private Double Amount_;
    @Column(name = "审核")
    private Boolean Final_;
    @Column(name = "扣税")
    private Boolean IsDeductTax_;
    // Stored as an Integer, not a Boolean. onInsertPost sets it to 1 when no value was given.
    @Column(name = "使用状态")
    private Integer Used_;
    @Column(name = "管理编号")
    private String ManageNo_;
    @Column(name = "备注")
    private String Remark_;
    // Records which of the three entry paths in DataSourcesEnum created the row. The hooks leave
    // it as the caller set it.
    @Column(name = "来源")
    private DataSourcesEnum Source_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // The three ways a deduction can enter: page entry, interface import and Excel import. The
    // constants are Chinese identifiers and are used as written.
    public enum DataSourcesEnum {
        页面录入, 接口导入, Excel导入
    }

    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        // The company is taken from the handle and overrides any value the caller set.
        this.setCorpNo_(handle.getCorpNo());
        // Only a missing value gets the default: a caller that passes 0 keeps 0, while null
        // becomes 1.
        if (this.getUsed_() == null)
            this.setUsed_(1);
        // Creator and updater start as the same user, so a fresh row shows no separate edit.
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Update leaves AppUser_ and AppDate_ alone and moves only the updater stamps.
        this.setUpdateUser_(handle.getUserCode());
        this.setUpdateDate_(new Datetime());
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        this.UID_ = uID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public void setCorpNo_(String corpNo_) {
        this.CorpNo_ = corpNo_;
    }

    public Integer getYM_() {
        return YM_;
    }

    public void setYM_(Integer yM_) {
        this.YM_ = yM_;
    }

    public String getStaffCode_() {
        return StaffCode_;
    }

    public void setStaffCode_(String staffCode_) {
        this.StaffCode_ = staffCode_;
    }

    public String getDeptCode_() {
        return DeptCode_;
    }

    public void setDeptCode_(String deptCode_) {
        this.DeptCode_ = deptCode_;
    }

    public String getCode_() {
        return Code_;
    }

    public void setCode_(String code_) {
        this.Code_ = code_;
    }

    public Double getAmount_() {
        return Amount_;
    }

    public void setAmount_(Double amount_) {
        this.Amount_ = amount_;
    }

    public Boolean getFinal_() {
        return Final_;
    }

    public void setFinal_(Boolean final_) {
        this.Final_ = final_;
    }

    public Boolean getIsDeductTax_() {
        return IsDeductTax_;
    }

    public void setIsDeductTax_(Boolean isDeductTax_) {
        this.IsDeductTax_ = isDeductTax_;
    }

    public Integer getUsed_() {
        return Used_;
    }

    public void setUsed_(Integer used_) {
        this.Used_ = used_;
    }

    public String getManageNo_() {
        return ManageNo_;
    }

    public void setManageNo_(String manageNo_) {
        this.ManageNo_ = manageNo_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
    }

    public DataSourcesEnum getSource_() {
        return Source_;
    }

    public void setSource_(DataSourcesEnum source_) {
        this.Source_ = source_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String updateUser_) {
        this.UpdateUser_ = updateUser_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        this.UpdateDate_ = updateDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String appUser_) {
        this.AppUser_ = appUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime appDate_) {
        this.AppDate_ = appDate_;
    }
}
