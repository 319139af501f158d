/*
 * Maps a short-code row of s_qrcode to an entity keyed by the short code alone, with no company in
 * the key, so each code is unique across the whole server. Each row holds its payload in Data_,
 * the page that reads it in Class_, and an expiry time; the entity only stores these values and
 * checks none of them.
 */
package site.obvoro.common.admin.qrcode.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * Short codes of the central server: the data, the decoding page and the expiry of each.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(fields = {"Code_"})
@Table(name = QRCodeEntity.Table)
@Description("二维码短码")
public class QRCodeEntity extends CustomEntity {
    public static final String Table = "s_qrcode";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // Recorded with the row but not part of the key, so a lookup by Code_ finds the code whichever
    // company made it.
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "短码")
    private String Code_;
    @Column(name = "数据")
    private String Data_;
    @Column(name = "名称")
    private String Name_;
    // May be null on a new entity; nothing in this class compares it with the current time.
    @Column(name = "过期时间")
    private Datetime ExpirationTime_;
    // Holds the name of the page that reads Data_, kept as plain text rather than as a class
    // reference.
    @Column(name = "解码页面")
    private String Class_;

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

    public String getData_() {
        return Data_;
    }

    public void setData_(String data_) {
        this.Data_ = data_;
    }

    public String getName_() {
        return Name_;
    }

    public void setName_(String name_) {
        this.Name_ = name_;
    }

    public Datetime getExpirationTime_() {
        return ExpirationTime_;
    }

    public void setExpirationTime_(Datetime expirationTime_) {
        this.ExpirationTime_ = expirationTime_;
    }

    public String getClass_() {
        return Class_;
    }

    public void setClass_(String class_) {
        this.Class_ = class_;
    }
}
