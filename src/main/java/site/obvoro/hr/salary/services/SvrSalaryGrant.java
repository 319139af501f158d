/*
 * Reads and updates t_salary_calculate rows for one company at a time, always filtered by the
 * handle's CorpNo_. search joins each row to the employee (p_hr, required) and department (dept,
 * optional) and swaps the stored position for its name; updatePayoff flips Payoff_ for a list of
 * YM_/HCode_ keys inside one transaction; getDeptByCount groups the rows by month and department
 * for a range of months. The three methods share no state and can be called in any order.
 */
package site.obvoro.hr.salary.services;

import static cn.cerc.mis.core.DataValidateException.stopRun;

import java.util.List;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrPositionEntity;

/**
 * The payout of computed salaries (t_salary_calculate) with the employees' bank data, and the
 * salaries per department and month.
 */
@Component
public class SvrSalaryGrant implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.*,p.Name_ as HName_,p.Mobile_,p.ChangeDate_,p.BankName_,p.AccountBank_,p.AccountNo_,");
        query.add("d.Name_ as DeptName_ from t_salary_calculate c");
        query.add("inner join p_hr p on p.CorpNo_=c.CorpNo_ and p.Code_=c.HCode_");
        query.add("left join dept d on d.CorpNo_=c.CorpNo_ and d.Code_=c.DeptCode_");
        SqlWhere where = query.addWhere().eq("c.CorpNo_", handle.getCorpNo());
        // Each of these filters is added only when the head carries a value, and is compared as
        // text against the same column of c.
        for (String field : new String[]{"YM_", "CalculatePlan_", "DeptCode_", "HCode_"})
            if (headIn.hasValue(field))
                where.eq("c." + field, headIn.getString(field));
        // The text "01" is a combined choice: it matches contract types 0 and 1 together; any
        // other value is read as a number and matched exactly, e.g. "2" gives ContractType_ = 2.
        if ("01".equals(headIn.getString("ContractType_")))
            where.in("c.ContractType_", List.of(0, 1));
        else if (headIn.hasValue("ContractType_"))
            where.eq("c.ContractType_", headIn.getInt("ContractType_"));
        where.build();
        query.add("order by c.YM_ desc,c.HCode_");
        // Without MaxRecord_ the query keeps its default maximum.
        if (headIn.hasValue("MaxRecord_"))
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        // Each fetched row's Position_ is replaced from a batch cache of position entities keyed
        // by the stored value, so the grid shows a name rather than a code.
        BatchCache<PhrPositionEntity> pp = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        while (query.fetch())
            query.setValue("Position_", pp.getOrDefault(PhrPositionEntity::getName_, query.getString("Position_")));
        return query.setState(1);
    }

    /** Marks the rows YM_ and HCode_ paid (Payoff_ 1) or not. */
    public DataSet updatePayoff(IHandle handle, DataSet dataIn) throws WorkingException {
        // One flag from the head applies to every key row in dataIn.
        boolean payoff = dataIn.head().getBoolean("Payoff_");
        // A missing key throws before commit, so no change from earlier keys in the same call is
        // committed.
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow key : dataIn) {
                MysqlQuery row = new MysqlQuery(handle);
                row.add("select * from t_salary_calculate");
                row.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("YM_", key.getString("YM_"))
                        .eq("HCode_", key.getString("HCode_")).build();
                row.open();
                if (row.eof())
                    throw new WorkingException(String.format("%s %s 的薪资记录不存在", key.getString("YM_"), key.getString("HCode_")));
                // Every row that matches the YM_ and HCode_ pair is set, not just the first.
                while (row.fetch()) {
                    row.edit();
                    row.setValue("Payoff_", payoff);
                    row.post();
                }
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /** Per month and department: the head count (Total_), the actual salaries' sum and average. */
    public DataSet getDeptByCount(IHandle handle, DataRow headIn) throws DataValidateException {
        // Both ends are required because they bound the month range below.
        stopRun("起始日期不允许为空！", !headIn.hasValue("DateFrom_"));
        stopRun("截止日期不允许为空！", !headIn.hasValue("DateTo_"));
        MysqlQuery query = new MysqlQuery(handle);
        // The DeptCode_ column returns the department's name, or the raw code when no dept row
        // matches; grouping still uses the code.
        query.add("select c.YM_,ifnull(d.Name_,c.DeptCode_) as DeptCode_,count(*) as Total_,sum(c.ActualSalary_) as Sum_,");
        query.add("avg(c.ActualSalary_) as Avg_ from t_salary_calculate c");
        query.add("left join dept d on d.CorpNo_=c.CorpNo_ and d.Code_=c.DeptCode_");
        // The dates are read as integers and compared with YM_ inclusively, so they are year-month
        // numbers, e.g. 202401 to 202403 covers January to March.
        SqlWhere where = query.addWhere().eq("c.CorpNo_", handle.getCorpNo()).between("c.YM_", headIn.getInt("DateFrom_"),
                headIn.getInt("DateTo_"));
        if (headIn.hasValue("DeptCode_"))
            where.eq("c.DeptCode_", headIn.getString("DeptCode_"));
        where.build();
        query.add("group by c.YM_,c.DeptCode_ order by c.YM_,c.DeptCode_");
        query.openReadonly();
        return query.setState(1);
    }
}
