/*
 * Maps t_salary_calculate_plan_permission, one grant per company, plan code and user code
 * according to EntityKey, with a generated UID_. The insert hook sets only the company, and there
 * are no audit columns or update hook.
 */
package site.obvoro.hr.salary.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

/**
 * The users granted a salary plan.
 */
@SqlServer(type = SqlServerType.Mysql)
@Component
@Entity
@EntityKey(corpNo = true, fields = {"corp_no_", "calculate_code_", "user_code_"})
@Table(name = SalaryCalculatePlanPermissionEntity.Table)
@Description("薪资方案权限")
public class SalaryCalculatePlanPermissionEntity extends CustomEntity {
    // The table name is used by the Table annotation and is available to code that queries grants
    // directly.
    public static final String Table = "t_salary_calculate_plan_permission";

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // The fields use lower-case underscore names, and the EntityKey fields match them exactly.
    @Column(name = "公司别")
    private String corp_no_;
    // Holds the plan code, the same value as the plan entity's Code_.
    @Column(name = "方案代码")
    private String calculate_code_;
    @Column(name = "用户代码")
    private String user_code_;

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer uID_) {
        this.UID_ = uID_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public String getCalculate_code_() {
        return calculate_code_;
    }

    public void setCalculate_code_(String calculate_code_) {
        this.calculate_code_ = calculate_code_;
    }

    public String getUser_code_() {
        return user_code_;
    }

    public void setUser_code_(String user_code_) {
        this.user_code_ = user_code_;
    }

    // The super hook runs, then the company is replaced with the handle's company, so a grant is
    // always stored under the company of the current handle.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        this.setCorp_no_(handle.getCorpNo());
    }
}
