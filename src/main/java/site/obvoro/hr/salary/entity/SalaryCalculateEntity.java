/*
 * Maps t_salary_calculate, where EntityKey makes company, plan code, month and employee code the
 * business key instead of the generated UID_. The insert and update hooks stamp the company and
 * the audit fields from the handle, so callers need not set them. Every column is a nullable
 * wrapper type, so a field stays null until it is set or loaded.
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
 * The salary of an employee for a month and plan: the employee's data of that month and the columns the plan's formulas fill.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "CalculatePlan_", "YM_", "HCode_"})
@Table(name = SalaryCalculateEntity.Table)
@Description("薪资计算表")
public class SalaryCalculateEntity extends CustomEntity {
    // The table name is used both by the Table annotation and by code that builds SQL against this
    // table.
    public static final String Table = "t_salary_calculate";

    // The generated UID_ identifies a stored row, while lookups by the EntityKey fields use
    // company, plan, month and employee code.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // On insert the company is always replaced by the handle's company, whatever the caller set.
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "薪资方案")
    private String CalculatePlan_;
    // The month is stored as an integer and is one of the key fields, together with the plan and
    // employee code.
    @Column(name = "年月")
    private Integer YM_;
    @Column(name = "员工代码")
    private String HCode_;
    @Column(name = "部门代码")
    private String DeptCode_;
    @Column(name = "职位")
    private String Position_;
    @Column(name = "薪资等级")
    private String SalaryLevel_;
    @Column(name = "入职日期")
    private Datetime EntryDate_;
    @Column(name = "合同类型")
    private Integer ContractType_;
    @Column(name = "在职状态")
    private Integer WorkStatus_;
    // A nullable Boolean, so it holds null until it is set or loaded.
    @Column(name = "已发放")
    private Boolean Payoff_;
    @Column(name = "序号")
    private Integer Index_;
    @Column(name = "备注")
    private String Remark_;
    // Payable, actual, deduction total and addition total are stored as doubles, with no totals
    // worked out in this class.
    @Column(name = "应发工资")
    private Double PayableSalary_;
    @Column(name = "实发工资")
    private Double ActualSalary_;
    @Column(name = "扣款合计")
    private Double ReduceAll_;
    @Column(name = "加项合计")
    private Double AddAll_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // The super hook runs first. After it, the company, both user codes and both timestamps are
    // overwritten from the handle and the current time, so values set by the caller for these
    // fields do not survive an insert.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Only the updating user and time change here. The creator fields set at insert are left as
    // they were.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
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

    public String getCalculatePlan_() {
        return CalculatePlan_;
    }

    public void setCalculatePlan_(String calculatePlan_) {
        this.CalculatePlan_ = calculatePlan_;
    }

    public Integer getYM_() {
        return YM_;
    }

    public void setYM_(Integer yM_) {
        this.YM_ = yM_;
    }

    public String getHCode_() {
        return HCode_;
    }

    public void setHCode_(String hCode_) {
        this.HCode_ = hCode_;
    }

    public String getDeptCode_() {
        return DeptCode_;
    }

    public void setDeptCode_(String deptCode_) {
        this.DeptCode_ = deptCode_;
    }

    public String getPosition_() {
        return Position_;
    }

    public void setPosition_(String position_) {
        this.Position_ = position_;
    }

    public String getSalaryLevel_() {
        return SalaryLevel_;
    }

    public void setSalaryLevel_(String salaryLevel_) {
        this.SalaryLevel_ = salaryLevel_;
    }

    public Datetime getEntryDate_() {
        return EntryDate_;
    }

    public void setEntryDate_(Datetime entryDate_) {
        this.EntryDate_ = entryDate_;
    }

    public Integer getContractType_() {
        return ContractType_;
    }

    public void setContractType_(Integer contractType_) {
        this.ContractType_ = contractType_;
    }

    public Integer getWorkStatus_() {
        return WorkStatus_;
    }

    public void setWorkStatus_(Integer workStatus_) {
        this.WorkStatus_ = workStatus_;
    }

    public Boolean getPayoff_() {
        return Payoff_;
    }

    public void setPayoff_(Boolean payoff_) {
        this.Payoff_ = payoff_;
    }

    public Integer getIndex_() {
        return Index_;
    }

    public void setIndex_(Integer index_) {
        this.Index_ = index_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
    }

    public Double getPayableSalary_() {
        return PayableSalary_;
    }

    public void setPayableSalary_(Double payableSalary_) {
        this.PayableSalary_ = payableSalary_;
    }

    public Double getActualSalary_() {
        return ActualSalary_;
    }

    public void setActualSalary_(Double actualSalary_) {
        this.ActualSalary_ = actualSalary_;
    }

    public Double getReduceAll_() {
        return ReduceAll_;
    }

    public void setReduceAll_(Double reduceAll_) {
        this.ReduceAll_ = reduceAll_;
    }

    public Double getAddAll_() {
        return AddAll_;
    }

    public void setAddAll_(Double addAll_) {
        this.AddAll_ = addAll_;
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
