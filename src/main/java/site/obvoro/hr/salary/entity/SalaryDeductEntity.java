/*
 * Maps t_salary_deduct, one deduction item per company and item code according to EntityKey, with
 * a generated UID_. As with the salary plans, the insert hook fills in the company, the use state
 * and the audit fields, and the update hook refreshes the updating user and time.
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
 * Deduction items of salaries, one per company and item code. New items start in use.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "Code_"})
@Table(name = SalaryDeductEntity.Table)
@Description("扣款项目")
public class SalaryDeductEntity extends CustomEntity {
    // The table name is used by the Table annotation and is available to code that builds SQL
    // against this table.
    public static final String Table = "t_salary_deduct";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    // Together with the company, the item code forms the key, so codes are unique only within one
    // company.
    @Column(name = "项目代码")
    private String Code_;
    @Column(name = "项目名称")
    private String Name_;
    // An integer holding the ordering value that its column label names. Nothing in this class
    // sets it.
    @Column(name = "排序")
    private Integer It_;
    // Stored as an integer state. Inserts force it to 1, and any other value comes from later
    // updates.
    @Column(name = "使用状态")
    private Integer Used_;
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

    // The super hook runs first. The company, use state, creator, updater and both timestamps are
    // then overwritten from the handle and the current time, replacing what the caller set.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setUsed_(1);
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Only the updating user and time change on update, and the creator fields and use state stay
    // as stored.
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

    public String getName_() {
        return Name_;
    }

    public void setName_(String name_) {
        this.Name_ = name_;
    }

    public Integer getIt_() {
        return It_;
    }

    public void setIt_(Integer it_) {
        this.It_ = it_;
    }

    public Integer getUsed_() {
        return Used_;
    }

    public void setUsed_(Integer used_) {
        this.Used_ = used_;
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
