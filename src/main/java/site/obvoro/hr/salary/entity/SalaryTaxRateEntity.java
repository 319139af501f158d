/*
 * Maps a MySQL table of per-company income tax brackets: each row holds a level, an income amount,
 * a deduction amount and a rate, plus a usage status and creator/updater stamps. The entity key is
 * company plus level, which matches the unique index "Index", and it is cached at Redis level.
 * onInsertPost fills the company, status and all four stamps from the session handle. onUpdatePost
 * refreshes only the updater stamps, so the creator fields keep the values written at insert.
 */
package site.obvoro.hr.salary.entity;

import cn.cerc.db.core.CacheLevelEnum;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Describe;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, cache = CacheLevelEnum.Redis, fields = {"CorpNo_", "Level_"})
@Table(name = SalaryTaxRateEntity.Table, indexes = {@Index(name = "PRIMARY", columnList = "UID_", unique = true), //
        @Index(name = "Index", columnList = "CorpNo_,Level_", unique = true)})
@Description("个人所得税率设置表")
public class SalaryTaxRateEntity extends CustomEntity {
    // Table name constant that the @Table annotation reads; other code naming this table should
    // use it too.
    public static final String Table = "t_salary_taxrate";

    @Id
    @GeneratedValue
    @Column(name = "主键", length = 11, nullable = false)
    private Integer UID_;
    @Column(name = "公司别", length = 10, nullable = false)
    private String CorpNo_;
    // Level_ must be unique within a company; inserting a second row with the same CorpNo_ and
    // Level_ breaks unique index "Index".
    @Column(name = "等级", length = 11, nullable = false)
    private Integer Level_;
    @Column(name = "所得金额", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double Amount_;
    @Column(name = "扣除额", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double DeductAmount_;
    @Column(name = "税率", precision = 18, scale = 4, nullable = false)
    @Describe(def = "0.0000")
    private Double TaxRate_;
    // Used_ is the one nullable numeric column; its declared default is 1, and onInsertPost sets 1
    // whatever the caller supplied.
    @Column(name = "使用状态")
    @Describe(remark = "（0未使用 1使用中 2已停用）", def = "1")
    private Integer Used_;
    @Column(name = "备注", length = 100)
    private String Remark_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;

    @Override
    public void onInsertPost(IHandle handle) {
        // The parent hook runs first, so the fields set below override any value it assigns to
        // them.
        super.onInsertPost(handle);
        // The company comes from the session handle, so a CorpNo_ set by the caller is replaced;
        // this ties each new row to the current company and its key.
        this.setCorpNo_(handle.getCorpNo());
        this.setUsed_(1);
        this.setAppUser_(handle.getUserCode());
        // Both updater and creator are filled on insert because UpdateUser_ and UpdateDate_ are
        // non-null columns.
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Only the updater stamps change here; AppUser_, AppDate_ and Used_ keep their stored
        // values.
        this.setUpdateUser_(handle.getUserCode());
        this.setUpdateDate_(new Datetime());
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        UID_ = uID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public void setCorpNo_(String corpNo_) {
        CorpNo_ = corpNo_;
    }

    public Integer getLevel_() {
        return Level_;
    }

    public void setLevel_(Integer level_) {
        Level_ = level_;
    }

    public Double getAmount_() {
        return Amount_;
    }

    public void setAmount_(Double amount_) {
        Amount_ = amount_;
    }

    public Double getDeductAmount_() {
        return DeductAmount_;
    }

    public void setDeductAmount_(Double deductAmount_) {
        DeductAmount_ = deductAmount_;
    }

    public Double getTaxRate_() {
        return TaxRate_;
    }

    public void setTaxRate_(Double taxRate_) {
        TaxRate_ = taxRate_;
    }

    public Integer getUsed_() {
        return Used_;
    }

    public void setUsed_(Integer used_) {
        Used_ = used_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String updateUser_) {
        UpdateUser_ = updateUser_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        UpdateDate_ = updateDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String appUser_) {
        AppUser_ = appUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime appDate_) {
        AppDate_ = appDate_;
    }

}
