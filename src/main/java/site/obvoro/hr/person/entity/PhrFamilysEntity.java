/*
 * Maps employees' family and social relations to the MySQL table p_hr_familys, where the framework
 * key is company plus employee code and only UID_ is unique, so one employee can hold many rows.
 * The insert hook stamps the company from the handle, and creator and updater with the current
 * user and time; the update hook refreshes only the updater pair. Apart from getUID_, values enter
 * only through the setters.
 */
package site.obvoro.hr.person.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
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
 * Family and social relations of employees, several per employee code.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "Code_"})
@Table(name = PhrFamilysEntity.Table, indexes = {@Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "Index", columnList = "CorpNo_,Code_")})
@Description("员工社会关系")
public class PhrFamilysEntity extends CustomEntity {
    // Physical table name, also read by the @Table annotation above, so both always name the same
    // table.
    public static final String Table = "p_hr_familys";

    // Generated by the database and covered by the unique PRIMARY index; it is the only column
    // that tells apart two relations of one employee.
    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    // Whatever a caller sets here is replaced on insert by the handle's company.
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    @Column(name = "员工代码", length = 10, nullable = false)
    private String Code_;
    @Column(name = "关系人姓名", length = 50, nullable = false)
    private String Name_;
    @Column(name = "关系", length = 50, nullable = false)
    private String Relation_;
    @Column(name = "年龄", length = 11)
    private Integer Age_;
    @Column(name = "性别", length = 11)
    private Integer Gender_;
    @Column(name = "职业", length = 50)
    private String Duty_;
    @Column(name = "职称", length = 50)
    private String TechName_;
    @Column(name = "备注", length = 255)
    private String Remark_;
    // The updater pair is rewritten by both hooks, so after any save it names the last user and
    // time.
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    // The creator pair is written only in onInsertPost and left alone by onUpdatePost, so it keeps
    // the first save's user and time.
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;

    @Override
    public void onInsertPost(IHandle handle) {
        // The base class's insert handling runs first, and the stamps below then take precedence
        // over any values set through the setters.
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        // Creation and update times start out together, so a row never edited shows its creation
        // as its last update.
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        // Only the updater fields change; CorpNo_ and the creator fields keep their inserted
        // values.
        super.onUpdatePost(handle);
        this.setUpdateUser_(handle.getUserCode());
        this.setUpdateDate_(new Datetime());
    }

    // The only getter, so code holding this entity can read back just the generated key.
    public Integer getUID_() {
        return UID_;
    }

    public void setCorpNo_(String corpNo_) {
        CorpNo_ = corpNo_;
    }

    public void setCode_(String code_) {
        Code_ = code_;
    }

    public void setName_(String name_) {
        Name_ = name_;
    }

    public void setRelation_(String relation_) {
        Relation_ = relation_;
    }

    public void setAge_(Integer age_) {
        Age_ = age_;
    }

    public void setGender_(Integer gender_) {
        Gender_ = gender_;
    }

    public void setDuty_(String duty_) {
        Duty_ = duty_;
    }

    public void setTechName_(String techName_) {
        TechName_ = techName_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public void setUpdateUser_(String updateUser_) {
        UpdateUser_ = updateUser_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        UpdateDate_ = updateDate_;
    }

    public void setAppUser_(String appUser_) {
        AppUser_ = appUser_;
    }

    public void setAppDate_(Datetime appDate_) {
        AppDate_ = appDate_;
    }
}
