/*
 * Returns the salary calculation rows of one plan for the months from DateFrom_ through the
 * current year-month, newest first, optionally for a single HCode_. Level, person, department and
 * plan names are joined in. After the query, one local call to the salary level service fetches
 * the plan's levels. Each row then gets BaseSalary_ set to the matching level's Total_, or 0 when
 * no level matches.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.HrServices;

@Component
public class SvrSalaryCompare implements IService {

    @DataValidates({@DataValidate(value = "DateFrom_", message = "起始日期不允许为空！"),
            @DataValidate(value = "CalculatePlan_", message = "薪资方案不允许为空！")})
    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.HCode_,c.CalculatePlan_,c.SalaryLevel_,");
        query.add("sl.Name_,cp.Name_,c.HCode_,p.Name_ HName_,c.YM_,c.DeptCode_,");
        query.add("d.Name_ DeptName_,l.Name_,c.PayableSalary_,c.ActualSalary_");
        query.add("from t_salary_calculate c");
        // Each join also matches on CorpNo_, so names come only from the caller's own corporation.
        query.add("left join %s l", "t_salary_level");
        query.add("on c.CorpNo_=l.CorpNo_ and c.SalaryLevel_=l.Code_");
        query.add("left join %s p", "p_hr");
        query.add("on c.CorpNo_=p.CorpNo_ and c.HCode_=p.Code_");
        query.add("left join %s d", "dept");
        query.add("on c.CorpNo_=d.CorpNo_ and c.DeptCode_=d.Code_");
        query.add("left join %s cp", "t_salary_calculate_plan");
        query.add("on c.CorpNo_=cp.CorpNo_ and c.CalculatePlan_=cp.Code_");
        query.add("left join %s sl", "t_salary_level");
        query.add("on c.CorpNo_=sl.CorpNo_ and c.SalaryLevel_=sl.Code_");
        // The month range runs from DateFrom_ up to and including the current year-month, as given
        // by Datetime.getYearMonth.
        SqlWhere where = query.addWhere();
        where.eq("c.CorpNo_", handle.getCorpNo());
        where.eq("c.CalculatePlan_", headIn.getString("CalculatePlan_"));
        where.between("c.YM_", headIn.getString("DateFrom_"), new Datetime().getYearMonth());
        if (headIn.hasValue("HCode_")) {
            where.eq("c.HCode_", headIn.getString("HCode_"));
        }
        where.build();
        query.add("order by YM_ desc");
        query.openReadonly();

        // When no rows match, an empty successful data set is returned and the level service is
        // not called.
        if (query.eof()) {
            return new DataSet().setOk();
        } else {
            // The CalculatePlan_ filter means every row belongs to the requested plan, so the
            // first row's plan is enough for a single level lookup.
            ServiceSign svr = HrServices.SvrSalaryLevel.search.callLocal(handle, DataRow.of("CalculatePlan_", query.getString("CalculatePlan_")));
            // A failed level lookup is raised as a WorkingException carrying the service's
            // message.
            if (svr.isFail()) {
                throw new WorkingException(svr.dataOut().message());
            }
            DataSet dataOut = svr.dataOut();
            while (query.fetch()) {
                String salaryLevel = query.getString("SalaryLevel_");
                double total = 0;
                // Rows whose SalaryLevel_ is not among the plan's levels get a base salary of 0.
                if (dataOut.locate("Code_", salaryLevel)) {
                    total = dataOut.getDouble("Total_");
                }
                query.setValue("BaseSalary_", total);
            }
        }
        // The query itself is returned, with BaseSalary_ added as an extra column.
        return query.setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryCompare.class);
    }
}
