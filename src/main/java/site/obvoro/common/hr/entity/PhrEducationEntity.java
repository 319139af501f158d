/*
 * Maps one education record per row, holding the school, department, major, enrolment and leaving
 * dates, and a proof flag. The entity stamps its own audit fields: on insert the company, the
 * creator, the updater and both times are taken from the handle, and on update only the updater
 * and the update time change. Its declared key is the company plus the employee code.
 */
package site.obvoro.common.hr.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * Education history of employees, several per employee code.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "Code_"})
@Table(name = PhrEducationEntity.Table)
@Description("员工教育经历")
public class PhrEducationEntity extends CustomEntity {
    // Referenced by the Table annotation, so renaming the table needs a change only to this
    // constant.
    public static final String Table = "p_hr_education";

    // Generated on insert; unlike in PAccessoryEntity, UID_ is not part of the entity key here.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    // Together with CorpNo_, it forms the entity key declared on the class.
    @Column(name = "员工代码")
    private String Code_;
    // EnterDate_ and LeaveDate_ use FastDate, while the audit times use Datetime; this class
    // checks no ordering between the two dates.
    @Column(name = "入校时间")
    private FastDate EnterDate_;
    @Column(name = "离校时间")
    private FastDate LeaveDate_;
    @Column(name = "学校名称")
    private String SchoolName_;
    @Column(name = "学校地址")
    private String SchoolAddress_;
    @Column(name = "院系")
    private String Department_;
    @Column(name = "专业")
    private String Major_;
    // A boxed Boolean, so it can be null as well as true or false.
    @Column(name = "学历证明")
    private Boolean Prove_;
    @Column(name = "备注")
    private String Remark_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // Calls the parent hook first, then overwrites the company and all four audit fields, so
    // values the caller set on those fields before insert are lost. Each date gets a separate new
    // Datetime.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Only the updater and the update time change here; CorpNo_ and the creation stamps keep the
    // values written at insert.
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

    public String getCode_() {
        return Code_;
    }

    public void setCode_(String code_) {
        this.Code_ = code_;
    }

    public FastDate getEnterDate_() {
        return EnterDate_;
    }

    public void setEnterDate_(FastDate enterDate_) {
        this.EnterDate_ = enterDate_;
    }

    public FastDate getLeaveDate_() {
        return LeaveDate_;
    }

    public void setLeaveDate_(FastDate leaveDate_) {
        this.LeaveDate_ = leaveDate_;
    }

    public String getSchoolName_() {
        return SchoolName_;
    }

    public void setSchoolName_(String schoolName_) {
        this.SchoolName_ = schoolName_;
    }

    public String getSchoolAddress_() {
        return SchoolAddress_;
    }

    public void setSchoolAddress_(String schoolAddress_) {
        this.SchoolAddress_ = schoolAddress_;
    }

    public String getDepartment_() {
        return Department_;
    }

    public void setDepartment_(String department_) {
        this.Department_ = department_;
    }

    public String getMajor_() {
        return Major_;
    }

    public void setMajor_(String major_) {
        this.Major_ = major_;
    }

    public Boolean getProve_() {
        return Prove_;
    }

    public void setProve_(Boolean prove_) {
        this.Prove_ = prove_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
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
