/*
 * Maps one memo kept on an employee in the p_memorandum table, keyed by CorpNo_ and the generated
 * UID_. Each memo has a title, a time, an Integer type and content. The insert and update hooks
 * stamp the company, users and times from the IHandle in the same way as the position entity.
 * Date_, Title_, Type_, Content_ and HCode_ are left entirely to the caller.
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
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * Memos kept on employees: remarks, file changes, reviews, pay and position changes.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "UID_"})
@Table(name = PmemorandumEntity.Table)
@Description("员工备忘录")
public class PmemorandumEntity extends CustomEntity {
    // Single place for the table name, read by @Table.
    public static final String Table = "p_memorandum";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    // Not part of the key, so one employee code can have any number of memos.
    @Column(name = "员工代码")
    private String HCode_;
    @Column(name = "标题")
    private String Title_;
    // The time of the memo itself; neither hook sets it, unlike AppDate_ and UpdateDate_.
    @Column(name = "时间")
    private Datetime Date_;
    // Plain Integer with no enum or mapping in this class; its meaning is up to the code that
    // reads it.
    @Column(name = "备忘类型")
    private Integer Type_;
    @Column(name = "备忘内容")
    private String Content_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // Replaces any caller-set CorpNo_ with the handle's company. It records the handle's user as
    // both creator and updater, each with a fresh Datetime.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Refreshes only the updater and update time; the creator, creation time and company stay as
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

    public String getHCode_() {
        return HCode_;
    }

    public void setHCode_(String hCode_) {
        this.HCode_ = hCode_;
    }

    public String getTitle_() {
        return Title_;
    }

    public void setTitle_(String title_) {
        this.Title_ = title_;
    }

    public Datetime getDate_() {
        return Date_;
    }

    public void setDate_(Datetime date_) {
        this.Date_ = date_;
    }

    public Integer getType_() {
        return Type_;
    }

    public void setType_(Integer type_) {
        this.Type_ = type_;
    }

    public String getContent_() {
        return Content_;
    }

    public void setContent_(String content_) {
        this.Content_ = content_;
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
