/*
 * Maps a row of s_userinfo to an entity whose key is the user code alone, with no company, so a
 * code is looked up across all companies; UserList opens it that way with no handle and caches one
 * result per code. No hook fills any field, so the caller sets every column.
 */
package site.obvoro.common.admin.entity;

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
 * Users of the system, one per user code.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(fields = {"Code_"})
@Table(name = UserInfoEntity.Table)
@Description("用户")
public class UserInfoEntity extends CustomEntity {
    public static final String Table = "s_userinfo";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // A plain column outside the key, so it does not narrow a lookup by Code_.
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "用户代码")
    private String Code_;
    // UserList.getName reads this as the display name; when no user is found for a code, that code
    // itself is shown.
    @Column(name = "用户名称")
    private String Name_;
    @Column(name = "手机")
    private String Mobile_;
    // Stored as a Boolean while Enabled_ below is an Integer, so code that reads the two must use
    // the matching getter types.
    @Column(name = "超级用户")
    private Boolean SuperUser_;
    @Column(name = "启用")
    private Integer Enabled_;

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

    public String getMobile_() {
        return Mobile_;
    }

    public void setMobile_(String mobile_) {
        this.Mobile_ = mobile_;
    }

    public Boolean getSuperUser_() {
        return SuperUser_;
    }

    public void setSuperUser_(Boolean superUser_) {
        this.SuperUser_ = superUser_;
    }

    public Integer getEnabled_() {
        return Enabled_;
    }

    public void setEnabled_(Integer enabled_) {
        this.Enabled_ = enabled_;
    }
}
