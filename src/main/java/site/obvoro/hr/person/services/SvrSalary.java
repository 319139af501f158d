/*
 * Maintains monthly salary records in p_salary for employees of the caller's corporation. search
 * lists records with employee names, filtered by pay-month and base-pay ranges. append opens a
 * record for the current month and carries the base pay over from the previous month. modify
 * rewrites a record inside a transaction and, when the base pay changed, writes a memo through
 * SvrMemorandum, while delete removes one record.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidateException;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;

@Description("薪资管理")
@Component
@Scope("prototype")
public class SvrSalary extends CustomService {

    /**
     * A filter is added only for each head field that is present; SearchText matches the employee
     * name only, whereas the memo search also covers titles.
     */
    public boolean search() {
        DataRow headIn = this.dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("a.CorpNo_", getCorpNo());
        if (headIn.hasValue("SearchText")) {
            f.byLink(new String[]{"h.Name_"}, headIn.getString("SearchText"));
        }
        if (headIn.hasValue("UID_")) {
            f.byField("a.UID_", headIn.getString("UID_"));
        }
        // DateFrom and DateTo are read as integers and compared with ProvideMonth_, so callers
        // pass year-month numbers rather than dates, and either bound may be given alone.
        if (headIn.hasValue("DateFrom")) {
            if (headIn.hasValue("DateTo")) {
                f.byBetween("a.ProvideMonth_", headIn.getInt("DateFrom"), headIn.getInt("DateTo"));
            } else {
                f.byParam(String.format("a.ProvideMonth_ >= %s", headIn.getInt("DateFrom")));
            }
        } else if (headIn.hasValue("DateTo")) {
            f.byParam(String.format("a.ProvideMonth_ <= %s", headIn.getInt("DateTo")));
        }
        // The base-pay bounds follow the same pattern: with only BasicTo set, records with base
        // pay up to and including that amount are returned.
        if (headIn.hasValue("BasicFrom")) {
            if (headIn.hasValue("BasicTo")) {
                f.byBetween("a.Basic_", headIn.getDouble("BasicFrom"), headIn.getDouble("BasicTo"));
            } else {
                f.byParam(String.format("a.Basic_ >= %s", headIn.getDouble("BasicFrom")));
            }
        } else if (headIn.hasValue("BasicTo")) {
            f.byParam(String.format("a.Basic_ <= %s", headIn.getDouble("BasicTo")));
        }
        f.add("select a.UID_,h.Name_,a.HCode_,a.ProvideMonth_,a.Basic_,a.Predict_,a.Performance_,a.Reality_,a.Other_,a.Remark_ from %s a",
                "p_salary");
        f.add("inner join %s h on h.CorpNo_=a.CorpNo_ and h.Code_=a.HCode_", "p_hr");
        f.setOrderText("order by a.ProvideMonth_ desc");
        MysqlQuery cdsTmp = f.open();
        this.dataOut().appendDataSet(cdsTmp);
        return true;
    }

    /**
     * Creates the current month's record for HCode_, seeding Basic_ from the previous month's
     * record and setting the other amounts to zero.
     */
    public boolean append() throws WorkingException {
        if (!"".equals(this.getCorpNo())) {
            DataRow headIn = this.dataIn().head();
            MysqlQuery sql = new MysqlQuery(this);
            sql.add("select Basic_ from %s ", "p_salary");
            sql.addWhere().eq("CorpNo_", this.getCorpNo()).eq("HCode_", headIn.getString("HCode_")).build();
            // The previous month is found by stepping today's date back one month and then taking
            // its year-month.
            sql.add("and ProvideMonth_ = %s", new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth());
            sql.open();
            // With no previous-month record, Basic_ starts at 0; if several match, the first row
            // read is used.
            double basic = 0.0D;
            if (!sql.eof()) {
                basic = sql.getDouble("Basic_");
            }

            // This query is opened only so that a new row can be appended and posted; UID_ is read
            // back after the post and returned in the output head.
            MysqlQuery cdsTmp = new MysqlQuery(this);
            cdsTmp.add("select * from %s ", "p_salary");
            cdsTmp.open();
            cdsTmp.append();
            cdsTmp.setValue("CorpNo_", this.getCorpNo());
            cdsTmp.setValue("HCode_", headIn.getString("HCode_"));
            cdsTmp.setValue("ProvideMonth_", new FastDate().getYearMonth());
            cdsTmp.setValue("Basic_", basic);
            cdsTmp.setValue("Predict_", 0.0D);
            cdsTmp.setValue("Performance_", 0.0D);
            cdsTmp.setValue("Reality_", 0.0D);
            cdsTmp.setValue("Other_", 0.0D);
            cdsTmp.setValue("UpdateUser_", this.getUserCode());
            cdsTmp.setValue("UpdateDate_", new Datetime());
            cdsTmp.setValue("AppUser_", this.getUserCode());
            cdsTmp.setValue("AppDate_", new Datetime());
            cdsTmp.post();
            this.dataOut().head().setValue("UID_", cdsTmp.getValue("UID_"));
            return true;
        } else {
            throw new WorkingException("企业编码不可以为空！");
        }
    }

    /**
     * Everything runs inside one Transaction, and commit is reached only after the update and any
     * memo append have succeeded; an exception thrown before that point skips the commit.
     */
    public boolean modify() throws DataValidateException, WorkingException {
        try (Transaction tx = new Transaction(this)) {
            if (!"".equals(this.getCorpNo())) {
                DataRow headIn = this.dataIn().head();
                // The month and all five amounts must be present, while Remark_ is optional and is
                // written exactly as given.
                DataValidateException.stopRun("发薪年月不允许为空", !headIn.hasValue("ProvideMonth_"));
                DataValidateException.stopRun("基本工资不允许为空", !headIn.hasValue("Basic_"));
                DataValidateException.stopRun("应发工资不允许为空", !headIn.hasValue("Predict_"));
                DataValidateException.stopRun("绩效工资不允许为空", !headIn.hasValue("Performance_"));
                DataValidateException.stopRun("实发工资不允许为空", !headIn.hasValue("Reality_"));
                DataValidateException.stopRun("其他加扣不允许为空", !headIn.hasValue("Other_"));
                MysqlQuery cdsTmp = new MysqlQuery(this);
                cdsTmp.add("select * from %s", "p_salary");
                cdsTmp.addWhere().eq("CorpNo_", this.getCorpNo()).eq("UID_", headIn.getString("UID_")).build();
                cdsTmp.open();
                if (cdsTmp.eof()) {
                    throw new WorkingException("薪资记录不存在！");
                }
                // The old base pay and the memo texts are captured before edit, so the memo
                // reports the stored value alongside the new value from the input. The employee
                // name in the memo comes from the input head, not from p_hr.
                double basic = cdsTmp.getDouble("Basic_");
                String title = this.getSession().getUserName() + "在" + new FastDate().getDate() + "调整了" + headIn.getString("Name_") + "在" + cdsTmp.getString("ProvideMonth_") + "的基本工资";
                String content = this.getSession().getUserName() + "将" + headIn.getString("Name_") + "的薪资由" + cdsTmp.getString("Basic_") + "变更为" + headIn.getString("Basic_");
                cdsTmp.edit();
                cdsTmp.setValue("ProvideMonth_", headIn.getString("ProvideMonth_"));
                cdsTmp.setValue("Basic_", headIn.getDouble("Basic_"));
                cdsTmp.setValue("Predict_", headIn.getDouble("Predict_"));
                cdsTmp.setValue("Performance_", headIn.getDouble("Performance_"));
                cdsTmp.setValue("Reality_", headIn.getDouble("Reality_"));
                cdsTmp.setValue("Other_", headIn.getDouble("Other_"));
                cdsTmp.setValue("Remark_", headIn.getString("Remark_"));
                cdsTmp.setValue("UpdateUser_", this.getUserCode());
                cdsTmp.setValue("UpdateDate_", new Datetime());
                cdsTmp.post();
                // A memo of type 3 is appended only when the base pay actually changed: going from
                // 5000 to 5200 logs one, while editing only Performance_ logs none.
                // SvrMemorandum.append stamps that memo with its own current time.
                if (basic != headIn.getDouble("Basic_")) {
                    SvrMemorandum sm = Application.getBean(this, SvrMemorandum.class);
                    sm.dataIn().head().setValue("HCode_", headIn.getString("HCode_"));
                    sm.dataIn().head().setValue("Title_", title);
                    sm.dataIn().head().setValue("Type_", 3);
                    sm.dataIn().head().setValue("Content_", content);
                    sm.append();
                }

                tx.commit();
                return true;
            } else {
                throw new WorkingException("企业编码不可以为空！");
            }
        }
    }

    /**
     * Deletes the single record matched by corporation and UID_, and fails when none exists.
     */
    public boolean delete() throws WorkingException {
        MysqlQuery cdsTmp = new MysqlQuery(this);
        cdsTmp.add("select * from %s", "p_salary");
        cdsTmp.addWhere().eq("CorpNo_", this.getCorpNo()).eq("UID_", this.dataIn().head().getString("UID_")).build();
        cdsTmp.open();
        if (cdsTmp.eof()) {
            throw new WorkingException("薪资记录不存在！");
        } else {
            cdsTmp.delete();
            return true;
        }
    }

}
