/*
 * Maps one attachment record per row, keyed by company and generated UID_. The entity fills its
 * own audit fields: an insert stamps the company, the creator and the updater along with both
 * times, while an update restamps only the updater and the update time.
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
 * Attachments of employees: a stored file with its type and description.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "UID_"})
@Table(name = PAccessoryEntity.Table)
@Description("员工附件")
public class PAccessoryEntity extends CustomEntity {
    // Referenced by the Table annotation, so the mapped table name and this constant cannot drift
    // apart.
    public static final String Table = "p_hr_accessory";

    // Generated on insert; together with CorpNo_ it forms the entity key declared on the class.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // Overwritten from the handle on every insert, so a value the caller sets before saving does
    // not survive.
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "员工代码")
    private String HCode_;
    @Column(name = "文件名称")
    private String FileName_;
    @Column(name = "文件地址")
    private String FileUrl_;
    // Kept as a raw Integer; no enum or range check is applied to it in this class.
    @Column(name = "文件类型")
    private Integer FileType_;
    @Column(name = "描述信息")
    private String Describe_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // Runs the parent hook first and then sets the company and audit fields, so these values
    // replace whatever the parent or the caller left there. Each of the two dates gets its own
    // newly built Datetime.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Leaves CorpNo_, AppUser_ and AppDate_ untouched, so the creation stamps written on insert
    // persist across later edits.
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

    public String getFileName_() {
        return FileName_;
    }

    public void setFileName_(String fileName_) {
        this.FileName_ = fileName_;
    }

    public String getFileUrl_() {
        return FileUrl_;
    }

    public void setFileUrl_(String fileUrl_) {
        this.FileUrl_ = fileUrl_;
    }

    public Integer getFileType_() {
        return FileType_;
    }

    public void setFileType_(Integer fileType_) {
        this.FileType_ = fileType_;
    }

    public String getDescribe_() {
        return Describe_;
    }

    public void setDescribe_(String describe_) {
        this.Describe_ = describe_;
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
