/*
 * Maps one row of t_custom_field, a column that a company defines for a table, to a persistent
 * entity keyed by the company and a generated UID_. The insert and update hooks fill the company
 * and the audit columns from the calling handle, so callers set only the business fields. The
 * getters and setters only read and write the fields.
 */
package site.obvoro.common.admin.entity;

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
 * The columns of a table as a company defines them for a salary plan: name, order, state, formula and limits.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "UID_"})
@Table(name = CustomFieldEntity.Table)
@Description("自定义栏位")
public class CustomFieldEntity extends CustomEntity {
    // Used by the @Table annotation, so the table name is written in one place.
    public static final String Table = "t_custom_field";

    // Generated when the row is stored, so it is null on a new entity. With CorpNo_ it forms the
    // entity key; TCode_ and FCode_ are not part of that key, so the key alone does not keep them
    // unique.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // On every insert, onInsertPost overwrites this with the handle's company, whatever the caller
    // set.
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "表代码")
    private String TCode_;
    @Column(name = "表名称")
    private String TName_;
    @Column(name = "栏位代码")
    private String FCode_;
    @Column(name = "栏位名称")
    private String FName_;
    @Column(name = "系统栏位编号")
    private Integer Col_;
    @Column(name = "排序")
    private Integer It_;
    @Column(name = "薪资方案")
    private String CalculatePlan_;
    @Column(name = "最大值")
    private Double MaxValue_;
    @Column(name = "加减项目")
    private Integer Symbol_;
    @Column(name = "启用状态")
    private Integer Enable_;
    @Column(name = "属性")
    private Integer Property_;
    @Column(name = "计算公式")
    private String Formula_;
    @Column(name = "绑定日期")
    private Integer BindingDate_;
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

    // Runs the base hook first, then stamps the row: the company comes from the handle, and the
    // creating and updating users are both the handle's user. The two times are separate Datetime
    // objects, so they can differ by the few milliseconds between the calls.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Only the update pair changes here; AppUser_, AppDate_ and CorpNo_ keep the values written at
    // insert.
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

    // A value set here matters only for reads and updates, because an insert replaces it with the
    // handle's company.
    public void setCorpNo_(String corpNo_) {
        this.CorpNo_ = corpNo_;
    }

    public String getTCode_() {
        return TCode_;
    }

    public void setTCode_(String tCode_) {
        this.TCode_ = tCode_;
    }

    public String getTName_() {
        return TName_;
    }

    public void setTName_(String tName_) {
        this.TName_ = tName_;
    }

    public String getFCode_() {
        return FCode_;
    }

    public void setFCode_(String fCode_) {
        this.FCode_ = fCode_;
    }

    public String getFName_() {
        return FName_;
    }

    public void setFName_(String fName_) {
        this.FName_ = fName_;
    }

    public Integer getCol_() {
        return Col_;
    }

    public void setCol_(Integer col_) {
        this.Col_ = col_;
    }

    public Integer getIt_() {
        return It_;
    }

    public void setIt_(Integer it_) {
        this.It_ = it_;
    }

    public String getCalculatePlan_() {
        return CalculatePlan_;
    }

    public void setCalculatePlan_(String calculatePlan_) {
        this.CalculatePlan_ = calculatePlan_;
    }

    public Double getMaxValue_() {
        return MaxValue_;
    }

    public void setMaxValue_(Double maxValue_) {
        this.MaxValue_ = maxValue_;
    }

    public Integer getSymbol_() {
        return Symbol_;
    }

    public void setSymbol_(Integer symbol_) {
        this.Symbol_ = symbol_;
    }

    public Integer getEnable_() {
        return Enable_;
    }

    public void setEnable_(Integer enable_) {
        this.Enable_ = enable_;
    }

    public Integer getProperty_() {
        return Property_;
    }

    public void setProperty_(Integer property_) {
        this.Property_ = property_;
    }

    public String getFormula_() {
        return Formula_;
    }

    public void setFormula_(String formula_) {
        this.Formula_ = formula_;
    }

    public Integer getBindingDate_() {
        return BindingDate_;
    }

    public void setBindingDate_(Integer bindingDate_) {
        this.BindingDate_ = bindingDate_;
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

    // Both hooks set this, so a value given by the caller is replaced on insert and again on every
    // update.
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

    // Only onInsertPost sets this, and updates leave it unchanged.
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
