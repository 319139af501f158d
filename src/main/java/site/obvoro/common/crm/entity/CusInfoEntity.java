/*
 * Maps a customer row of the MySQL table cusinfo to a bean with a generated UID_, the company, the
 * code, the name and the short name. The framework's entity helpers read and write it through its
 * getters and setters. EntityKey makes CorpNo_ plus Code_ the lookup key, with the company taken
 * from the caller.
 */
package site.obvoro.common.crm.entity;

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
 * Customers of the CRM module.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "Code_"})
@Table(name = CusInfoEntity.Table)
@Description("客户资料")
public class CusInfoEntity extends CustomEntity {
    // Referenced by @Table, so this constant alone decides the table name.
    public static final String Table = "cusinfo";

    // Filled by the database on insert, so it stays null on a new bean until it is saved.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    // Unique only together with CorpNo_, so the same code may exist for different companies.
    @Column(name = "客户代码")
    private String Code_;
    @Column(name = "客户名称")
    private String Name_;
    @Column(name = "客户简称")
    private String ShortName_;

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

    public String getShortName_() {
        return ShortName_;
    }

    public void setShortName_(String shortName_) {
        this.ShortName_ = shortName_;
    }
}
