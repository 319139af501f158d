/*
 * Maps the employee file, keyed by company and employee code, with personal details, position and
 * dates, the payment bases, salary plan and level, bank account and contract type. Gender and
 * contract type are stored as enums, while work status stays an Integer that getWorkStatusEnum_
 * turns into a WorkStatusEnum by position. The insert and update hooks stamp the company and audit
 * fields from the handle.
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
 * Employee files, one per company and employee code.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"CorpNo_", "Code_"})
@Table(name = PhrEntity.Table)
@Description("员工档案")
public class PhrEntity extends CustomEntity {
    // Referenced by the Table annotation, so the mapped table name and this constant stay the
    // same.
    public static final String Table = "p_hr";

    // Generated on insert but not part of the key; the declared entity key is CorpNo_ with Code_.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "公司别")
    private String CorpNo_;
    @Column(name = "员工代码")
    private String Code_;
    @Column(name = "姓名")
    private String Name_;
    @Column(name = "手机")
    private String Mobile_;
    // Held directly as a GenderEnum, unlike WorkStatus_ and IsMarry_, which are plain Integers.
    @Column(name = "性别")
    private GenderEnum Gender_;
    @Column(name = "职位")
    private String Position_;
    @Column(name = "部门")
    private String DeptCode_;
    // The five date fields here are all Datetime values, BirthDate_ included; this class enforces
    // no order among entry, change, contract end and quit dates.
    @Column(name = "入职日期")
    private Datetime EntryDate_;
    @Column(name = "转正日期")
    private Datetime ChangeDate_;
    @Column(name = "合同结束日期")
    private Datetime ContractEndDate_;
    @Column(name = "离职日期")
    private Datetime QuitDate_;
    @Column(name = "出生日期")
    private Datetime BirthDate_;
    // Stored as an Integer index into WorkStatusEnum rather than as the enum itself;
    // getWorkStatusEnum_ does the conversion.
    @Column(name = "职位状态")
    private Integer WorkStatus_;
    // A boxed Boolean, so null is possible alongside true and false.
    @Column(name = "仅系统管理员可见")
    private Boolean SeniorManage_;
    @Column(name = "身份证号")
    private String IDNumber_;
    @Column(name = "身份证地址")
    private String IDAddress_;
    @Column(name = "现居住地址")
    private String Address_;
    @Column(name = "民族")
    private String Nation_;
    @Column(name = "文化程度")
    private String Education_;
    @Column(name = "婚姻状况")
    private Integer IsMarry_;
    @Column(name = "紧急联系人")
    private String Contact_;
    @Column(name = "联系人电话")
    private String ContactNumber_;
    @Column(name = "备注")
    private String Remark_;
    // Age_ and WorkAge_ are stored values; nothing in this class derives them from BirthDate_ or
    // EntryDate_.
    @Column(name = "年龄")
    private Integer Age_;
    @Column(name = "工龄")
    private Double WorkAge_;
    // This field and the six payment-base fields after it are boxed Doubles, so each can be null,
    // and amounts are subject to floating-point rounding.
    @Column(name = "试用期薪资（扣除）")
    private Double ProbationDudect_;
    @Column(name = "养老保险缴纳基数")
    private Double PaymentBase_;
    @Column(name = "失业保险缴纳基数")
    private Double UnEmployPaymentBase_;
    @Column(name = "城市职工医疗保险缴纳基数")
    private Double MedicalPaymentBase_;
    @Column(name = "生育险缴纳基数")
    private Double BirthPaymentBase_;
    @Column(name = "工伤险缴纳基数")
    private Double JobInjuryPaymentBase_;
    @Column(name = "住房公积金缴纳基数")
    private Double AccumulationPaymentBase_;
    @Column(name = "薪资方案")
    private String CalculatePlan_;
    @Column(name = "薪资等级")
    private String SalaryLevel_;
    @Column(name = "参保状态")
    private String InsuranceStatus_;
    @Column(name = "银行名称")
    private String BankName_;
    @Column(name = "开户行名称")
    private String AccountBank_;
    @Column(name = "银行账号")
    private String AccountNo_;
    // Stored as a ContractTypeEnum, whose four constants take ordinals 0 to 3 in declaration
    // order.
    @Column(name = "合同类型")
    private ContractTypeEnum ContractType_;
    @Column(name = "员工系数")
    private Double Coefficient_;
    @Column(name = "核算对象代码")
    private String ObjCode_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间")
    private Datetime AppDate_;

    // The constants take ordinals 0, 1 and 2 in the order they are declared.
    public enum GenderEnum {
        未知, 男, 女
    }

    // Order matters here: getWorkStatusEnum_ maps WorkStatus_ by index, so 0 gives the first
    // constant and 3 gives the fourth, 试用. Inserting or reordering constants would change what
    // every stored number means.
    public enum WorkStatusEnum {
        未入职, 在职, 离职, 试用
    }

    public enum ContractTypeEnum {
        劳动合同, 劳务合同, 其他, 劳务派遣合同
    }

    // Calls the parent hook first, then sets the company, both user stamps and both times, so
    // caller-set values in those fields are replaced on insert. Each date gets its own new
    // Datetime.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorpNo_(handle.getCorpNo());
        this.setAppUser_(handle.getUserCode());
        this.setUpdateUser_(handle.getUserCode());
        this.setAppDate_(new Datetime());
        this.setUpdateDate_(new Datetime());
    }

    // Restamps only the updater and the update time; the company and creation stamps written at
    // insert are kept.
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

    public String getMobile_() {
        return Mobile_;
    }

    public void setMobile_(String mobile_) {
        this.Mobile_ = mobile_;
    }

    public GenderEnum getGender_() {
        return Gender_;
    }

    public void setGender_(GenderEnum gender_) {
        this.Gender_ = gender_;
    }

    public String getPosition_() {
        return Position_;
    }

    public void setPosition_(String position_) {
        this.Position_ = position_;
    }

    public String getDeptCode_() {
        return DeptCode_;
    }

    public void setDeptCode_(String deptCode_) {
        this.DeptCode_ = deptCode_;
    }

    public Datetime getEntryDate_() {
        return EntryDate_;
    }

    public void setEntryDate_(Datetime entryDate_) {
        this.EntryDate_ = entryDate_;
    }

    public Datetime getChangeDate_() {
        return ChangeDate_;
    }

    public void setChangeDate_(Datetime changeDate_) {
        this.ChangeDate_ = changeDate_;
    }

    public Datetime getContractEndDate_() {
        return ContractEndDate_;
    }

    public void setContractEndDate_(Datetime contractEndDate_) {
        this.ContractEndDate_ = contractEndDate_;
    }

    public Datetime getQuitDate_() {
        return QuitDate_;
    }

    public void setQuitDate_(Datetime quitDate_) {
        this.QuitDate_ = quitDate_;
    }

    public Datetime getBirthDate_() {
        return BirthDate_;
    }

    public void setBirthDate_(Datetime birthDate_) {
        this.BirthDate_ = birthDate_;
    }

    // Returns null when WorkStatus_ is null and otherwise indexes values() with it, so 1 yields
    // 在职; any value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    public WorkStatusEnum getWorkStatusEnum_() {
        return WorkStatus_ == null ? null : WorkStatusEnum.values()[WorkStatus_];
    }

    // Returns the raw number with no range check; a caller that wants the enum goes through
    // getWorkStatusEnum_.
    public Integer getWorkStatus_() {
        return WorkStatus_;
    }

    // Accepts any Integer; a value outside 0 to 3 is stored as given and fails only when
    // getWorkStatusEnum_ is called.
    public void setWorkStatus_(Integer workStatus_) {
        this.WorkStatus_ = workStatus_;
    }

    public Boolean getSeniorManage_() {
        return SeniorManage_;
    }

    public void setSeniorManage_(Boolean seniorManage_) {
        this.SeniorManage_ = seniorManage_;
    }

    public String getIDNumber_() {
        return IDNumber_;
    }

    public void setIDNumber_(String iDNumber_) {
        this.IDNumber_ = iDNumber_;
    }

    public String getIDAddress_() {
        return IDAddress_;
    }

    public void setIDAddress_(String iDAddress_) {
        this.IDAddress_ = iDAddress_;
    }

    public String getAddress_() {
        return Address_;
    }

    public void setAddress_(String address_) {
        this.Address_ = address_;
    }

    public String getNation_() {
        return Nation_;
    }

    public void setNation_(String nation_) {
        this.Nation_ = nation_;
    }

    public String getEducation_() {
        return Education_;
    }

    public void setEducation_(String education_) {
        this.Education_ = education_;
    }

    // A plain Integer with no enum mapping in this class, unlike Gender_ and ContractType_.
    public Integer getIsMarry_() {
        return IsMarry_;
    }

    public void setIsMarry_(Integer isMarry_) {
        this.IsMarry_ = isMarry_;
    }

    public String getContact_() {
        return Contact_;
    }

    public void setContact_(String contact_) {
        this.Contact_ = contact_;
    }

    public String getContactNumber_() {
        return ContactNumber_;
    }

    public void setContactNumber_(String contactNumber_) {
        this.ContactNumber_ = contactNumber_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        this.Remark_ = remark_;
    }

    public Integer getAge_() {
        return Age_;
    }

    public void setAge_(Integer age_) {
        this.Age_ = age_;
    }

    public Double getWorkAge_() {
        return WorkAge_;
    }

    public void setWorkAge_(Double workAge_) {
        this.WorkAge_ = workAge_;
    }

    public Double getProbationDudect_() {
        return ProbationDudect_;
    }

    public void setProbationDudect_(Double probationDudect_) {
        this.ProbationDudect_ = probationDudect_;
    }

    public Double getPaymentBase_() {
        return PaymentBase_;
    }

    public void setPaymentBase_(Double paymentBase_) {
        this.PaymentBase_ = paymentBase_;
    }

    public Double getUnEmployPaymentBase_() {
        return UnEmployPaymentBase_;
    }

    public void setUnEmployPaymentBase_(Double unEmployPaymentBase_) {
        this.UnEmployPaymentBase_ = unEmployPaymentBase_;
    }

    public Double getMedicalPaymentBase_() {
        return MedicalPaymentBase_;
    }

    public void setMedicalPaymentBase_(Double medicalPaymentBase_) {
        this.MedicalPaymentBase_ = medicalPaymentBase_;
    }

    public Double getBirthPaymentBase_() {
        return BirthPaymentBase_;
    }

    public void setBirthPaymentBase_(Double birthPaymentBase_) {
        this.BirthPaymentBase_ = birthPaymentBase_;
    }

    public Double getJobInjuryPaymentBase_() {
        return JobInjuryPaymentBase_;
    }

    public void setJobInjuryPaymentBase_(Double jobInjuryPaymentBase_) {
        this.JobInjuryPaymentBase_ = jobInjuryPaymentBase_;
    }

    public Double getAccumulationPaymentBase_() {
        return AccumulationPaymentBase_;
    }

    public void setAccumulationPaymentBase_(Double accumulationPaymentBase_) {
        this.AccumulationPaymentBase_ = accumulationPaymentBase_;
    }

    public String getCalculatePlan_() {
        return CalculatePlan_;
    }

    public void setCalculatePlan_(String calculatePlan_) {
        this.CalculatePlan_ = calculatePlan_;
    }

    public String getSalaryLevel_() {
        return SalaryLevel_;
    }

    public void setSalaryLevel_(String salaryLevel_) {
        this.SalaryLevel_ = salaryLevel_;
    }

    public String getInsuranceStatus_() {
        return InsuranceStatus_;
    }

    public void setInsuranceStatus_(String insuranceStatus_) {
        this.InsuranceStatus_ = insuranceStatus_;
    }

    public String getBankName_() {
        return BankName_;
    }

    public void setBankName_(String bankName_) {
        this.BankName_ = bankName_;
    }

    public String getAccountBank_() {
        return AccountBank_;
    }

    public void setAccountBank_(String accountBank_) {
        this.AccountBank_ = accountBank_;
    }

    public String getAccountNo_() {
        return AccountNo_;
    }

    public void setAccountNo_(String accountNo_) {
        this.AccountNo_ = accountNo_;
    }

    public ContractTypeEnum getContractType_() {
        return ContractType_;
    }

    public void setContractType_(ContractTypeEnum contractType_) {
        this.ContractType_ = contractType_;
    }

    public Double getCoefficient_() {
        return Coefficient_;
    }

    public void setCoefficient_(Double coefficient_) {
        this.Coefficient_ = coefficient_;
    }

    public String getObjCode_() {
        return ObjCode_;
    }

    public void setObjCode_(String objCode_) {
        this.ObjCode_ = objCode_;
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
