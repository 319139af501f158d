/*
 * Records each Excel import as a row of t_import_file, keyed by company and a generated UID_. A
 * row holds the menu and function that ran the import, the file name and two row counts. Its
 * insert and update hooks stamp the company and the audit columns from the calling handle; the
 * remaining methods only read and write fields.
 */
package site.obvoro.common.core.entity;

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
 * An Excel file imported through a form's import page, with its row counts.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "UID_"})
@Table(name = ImportFileEntity.Table)
@Description("导入文件")
public class ImportFileEntity extends CustomEntity {
    public static final String Table = "t_import_file";

    // Generated on store, so a new entity has it null. With CorpNo_ it is the entity key; neither
    // MenuCode_ nor FileName_ is part of that key, so the same file can be recorded more than
    // once.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "菜单代码")
    private String MenuCode_;
    @Column(name = "功能代码")
    private String FuncCode_;
    @Column(name = "文件名称")
    private String FileName_;
    // Total_ and Success_ are plain counts set by the caller; nothing in this class derives one
    // from the other or checks them.
    @Column(name = "总笔数")
    private Integer Total_;
    @Column(name = "成功笔数")
    private Integer Success_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // Calls the base hook first, then sets the company from the handle and both users to the
    // handle's user, replacing anything the caller set; the two times are separate Datetime
    // objects.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Touches only the update pair, so the record's company, its creator and its creation time
    // stay as inserted.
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

    // Replaced with the handle's company on insert.
    public void setCorpNo_(String corpNo_) {
        this.CorpNo_ = corpNo_;
    }

    public String getMenuCode_() {
        return MenuCode_;
    }

    public void setMenuCode_(String menuCode_) {
        this.MenuCode_ = menuCode_;
    }

    public String getFuncCode_() {
        return FuncCode_;
    }

    public void setFuncCode_(String funcCode_) {
        this.FuncCode_ = funcCode_;
    }

    public String getFileName_() {
        return FileName_;
    }

    public void setFileName_(String fileName_) {
        this.FileName_ = fileName_;
    }

    public Integer getTotal_() {
        return Total_;
    }

    public void setTotal_(Integer total_) {
        this.Total_ = total_;
    }

    public Integer getSuccess_() {
        return Success_;
    }

    public void setSuccess_(Integer success_) {
        this.Success_ = success_;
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
