/*
 * Maps employees' earlier jobs (company, address, title, pay, start and leave dates) to the MySQL
 * table p_hr_workrecord, keyed for the framework by company plus employee code, so one employee
 * can have many rows told apart by the generated UID_. Unlike the family entity, its columns
 * declare no lengths, nullability or indexes, and every field has both a getter and a setter. The
 * insert hook sets the company from the handle and both audit pairs to the current user and time.
 * The update hook refreshes only the updater pair.
 */
package site.obvoro.hr.person.entity;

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
 * Work history of employees, several per employee code.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "Code_"})
@Table(name = PhrWorkrecordEntity.Table)
@Description("员工工作履历")
public class PhrWorkrecordEntity extends CustomEntity {
    // Physical table name, also read by the @Table annotation, so the mapping and any query built
    // from the constant use the same name.
    public static final String Table = "p_hr_workrecord";

    // Generated on insert; as the only per-row unique value it is what distinguishes one
    // employee's jobs.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // Replaced on insert by the handle's company, so a caller cannot file a record under another
    // company this way.
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "员工代码")
    private String Code_;
    // Start and leave dates are independent nullable values; nothing in this class requires
    // LeaveDate_ to follow InDate_.
    @Column(name = "入职日期")
    private Datetime InDate_;
    @Column(name = "离职日期")
    private Datetime LeaveDate_;
    @Column(name = "公司名称")
    private String Name_;
    @Column(name = "公司地址")
    private String Address_;
    @Column(name = "职称")
    private String TechName_;
    // A Double wrapper, so an unknown pay stays null instead of reading as 0.
    @Column(name = "薪资")
    private Double Pay_;
    @Column(name = "备注")
    private String Remark_;
    // Rewritten by both hooks, so after any save it names the user who saved last.
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    // Set only when the row is first inserted; updates leave the creator pair as it was.
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // Runs on insert after the base handling: company, creator and updater, and both times are
    // overwritten here, so values set earlier through the setters are lost.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        // Both times are taken at insert, so an unedited row reports its creation as its last
        // update.
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Only the updater pair is refreshed; company and creator keep their inserted values.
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

    public Datetime getInDate_() {
        return InDate_;
    }

    public void setInDate_(Datetime inDate_) {
        this.InDate_ = inDate_;
    }

    public Datetime getLeaveDate_() {
        return LeaveDate_;
    }

    public void setLeaveDate_(Datetime leaveDate_) {
        this.LeaveDate_ = leaveDate_;
    }

    public String getName_() {
        return Name_;
    }

    public void setName_(String name_) {
        this.Name_ = name_;
    }

    public String getAddress_() {
        return Address_;
    }

    public void setAddress_(String address_) {
        this.Address_ = address_;
    }

    public String getTechName_() {
        return TechName_;
    }

    public void setTechName_(String techName_) {
        this.TechName_ = techName_;
    }

    public Double getPay_() {
        return Pay_;
    }

    public void setPay_(Double pay_) {
        this.Pay_ = pay_;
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
