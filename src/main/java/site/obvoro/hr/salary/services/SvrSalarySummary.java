/*
 * Summarises company social insurance contributions per department for one month and insurance
 * type into t_salary_summary, then turns pending summary rows into an accounting voucher.
 * yearMonthTotal rebuilds a month's rows from p_hr_insurance joined with the department account
 * settings in t_salary_dept_acc, and refuses once any row of that month and type has a voucher.
 * wareToAccBook reads rows without a voucher number, adds a debit and a credit line per row,
 * stamps the rows and saves the voucher in one transaction. search lists summary rows with account
 * and department names added, so yearMonthTotal must run before wareToAccBook.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.core.BuildTBNo;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.finance.FinancialDocument;
import site.obvoro.common.finance.core.AccBaseImpl;
import site.obvoro.common.finance.entity.Acctype2Entity;
import site.obvoro.common.finance.entity.TAccType;
import site.obvoro.common.hr.entity.PhrInsuranceEntity;
import site.obvoro.common.hr.entity.SalarySummaryEntity;

@Component
public class SvrSalarySummary implements IService {

    @Description("资产部门分摊查询")
    public DataSet search(IHandle handle, DataRow headIn) {
        String yearMonth = headIn.getString("YearMonth");
        int type = headIn.getInt("Type");
        // Summary rows are opened by year-month and type, the type converted to a string for the
        // key.
        EntityMany<SalarySummaryEntity> summaries = EntityMany.open(handle, SalarySummaryEntity.class, new String[]{yearMonth, type + ""});
        DataSet dataSet = summaries.dataSet();
        // The dataset is made writable so the name columns below can be set on each row.
        dataSet.setReadonly(false);

        BatchCache<DeptEntity> findDeptBatch = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<Acctype2Entity> findAccBatch = EntityQuery.findBatch(handle, Acctype2Entity.class);
        while (dataSet.fetch()) {
            // Debit and credit names both come from the same account cache, so one lookup table
            // serves both columns.
            String drAccName = findAccBatch.getOrDefault(Acctype2Entity::getName_, dataSet.getString("dr_acc_code_"));
            dataSet.setValue("dr_acc_name_", drAccName);
            String crAccName = findAccBatch.getOrDefault(Acctype2Entity::getName_, dataSet.getString("cr_acc_code_"));
            dataSet.setValue("cr_acc_name_", crAccName);
            String deptName = findDeptBatch.getOrDefault(DeptEntity::getName_, dataSet.getString("dept_code_"));
            dataSet.setValue("dept_name_", deptName);

        }
        return dataSet.setState(1);
    }

    @Description("资产按年月进行薪资汇总")
    public DataSet yearMonthTotal(IHandle handle, DataRow headIn) throws DataValidateException {
        // Deleting the old rows and inserting the new ones share one transaction; a validation
        // stop before commit leaves the previous summary in place.
        try (Transaction tx = new Transaction(handle)) {

            // 薪资汇总年月不允许为空
            DataValidateException.stopRun("薪资汇总年月不允许为空！", !headIn.hasValue("YearMonth"));
            DataValidateException.stopRun("薪资汇总类型不允许为空！", !headIn.hasValue("Type"));
            String yearMonth = headIn.getString("YearMonth");
            int type = headIn.getInt("Type");

            // Both dates are cut to the first of their month and compareTo above -1 means start is
            // not before now, so the current and future months are rejected: run during May, a
            // YearMonth in May fails while April passes.
            Datetime nowYearMonth = new Datetime().toMonthBof();
            Datetime startYearMonth = new Datetime(yearMonth).toMonthBof();
            boolean dataMax = startYearMonth.compareTo(nowYearMonth) > -1;
            DataValidateException.stopRun(String.format(" %s 薪资汇总失败，原因：薪资汇总年月需要小于当前年月 ", yearMonth), dataMax);

            EntityMany<SalarySummaryEntity> summaries = EntityMany.open(handle, SalarySummaryEntity.class, new String[]{yearMonth, type + ""});
            DataSet dsTotal = summaries.dataSet();
            dsTotal.setReadonly(false);
            if (dsTotal.eof()) {
            } else {
                // All rows are checked for to_acc_ equal to 1 before anything is deleted, so a
                // month and type that already produced a voucher is left untouched.
                while (dsTotal.fetch()) {
                    if (dsTotal.getInt("to_acc_") == 1) {
                        DataValidateException.stopRun(String.format("%s已生成会计凭证不允许重新汇总", headIn.getString("YearMonth")), true);
                    }
                }
                dsTotal.first();
                // Existing rows are deleted so the summary is rebuilt from current insurance data.
                while (dsTotal.fetch()) {
                    dsTotal.delete();
                }
            }

            // Contributions are summed per department; the left join keeps departments without
            // account settings, which then get null account codes.
            MysqlQuery ds = new MysqlQuery(handle);
            ds.add("select phri.corp_no_,phri.dept_code_,sum(phri.enterprise_amount_) as enterprise_amount_,");
            ds.add("tsda.dr_acc_code_,tsda.cr_pension_code_,tsda.cr_unemployment_code_,tsda.cr_medical_code_,");
            ds.add("tsda.cr_birth_code_,tsda.cr_Injury_code_,tsda.cr_housing_code_ from %s phri", "p_hr_insurance");
            ds.add("left join %s tsda on phri.corp_no_=tsda.corp_no_ and phri.dept_code_=tsda.dept_code_", "t_salary_dept_acc");
            SqlWhere where = ds.addWhere();
            where.eq("phri.corp_no_", handle.getCorpNo());
            where.eq("phri.ym_", yearMonth);
            where.eq("phri.type_", type);
            where.neq("phri.enterprise_amount_", 0);
            where.build();
            // GROUP BY is appended after the WHERE that build() writes.
            ds.add("group by phri.dept_code_");
            ds.openReadonly();

            while (ds.fetch()) {
                summaries.insert(item -> {
                    item.setCorp_no_(handle.getCorpNo());
                    // ym_ is stored as an integer, so a non-numeric YearMonth makes
                    // Integer.parseInt throw inside the transaction.
                    item.setYm_(Integer.parseInt(yearMonth));
                    item.setType_(type);
                    item.setDept_code_(ds.getString("dept_code_"));
                    item.setEnterprise_amount_(ds.getDouble("enterprise_amount_"));
                    item.setDr_acc_code_(ds.getString("dr_acc_code_"));

                    String crAccCode = "";
                    // The insurance type selects which credit account column of the department
                    // settings is used; a type matching none of these six leaves the credit code
                    // empty.
                    if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.养老保险) {
                        crAccCode = ds.getString("cr_pension_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.失业保险) {
                        crAccCode = ds.getString("cr_unemployment_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.城市职工医疗保险) {
                        crAccCode = ds.getString("cr_medical_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.生育险) {
                        crAccCode = ds.getString("cr_birth_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.工伤险) {
                        crAccCode = ds.getString("cr_Injury_code_");
                    } else if (headIn.getEnum("Type", PhrInsuranceEntity.PhrInsuranceEnum.class) == PhrInsuranceEntity.PhrInsuranceEnum.住房公积金) {
                        crAccCode = ds.getString("cr_housing_code_");
                    }

                    item.setCr_acc_code_(crAccCode);
                    // An empty acc_no_ and to_acc_ 0 mark the row as pending, which is what
                    // wareToAccBook selects.
                    item.setAcc_no_("");
                    item.setTo_acc_(0);
                });
            }
            tx.commit();

        }
        return new DataSet().setState(1);
    }

    @Description("资产按年月生成会计凭证")
    public boolean wareToAccBook(IHandle handle, DataRow headIn) throws ParseException, ServiceException, DataException {
        // 生成会计凭证年月不允许为空
        DataValidateException.stopRun("生成会计凭证年月不允许为空！", !headIn.hasValue("YearMonth"));
        DataValidateException.stopRun("生成会计凭证类型不允许为空！", !headIn.hasValue("Type"));

        String yearMonth = headIn.getString("YearMonth");
        // Type is read as a string here for the WHERE and as an enum further down for the voucher
        // subject.
        String type = headIn.getString("Type");

        Datetime nowYearMonth = new Datetime().toMonthBof();
        Datetime startYearMonth = new Datetime(yearMonth).toMonthBof();
        boolean dataMax = startYearMonth.compareTo(nowYearMonth) > -1;
        DataValidateException.stopRun(String.format("生成 %s 会计凭证失败，原因：生成会计凭证年月需要小于当前年月 ", yearMonth), dataMax);

        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", "t_salary_summary");
        SqlWhere where = ds.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        where.eq("ym_", yearMonth);
        where.eq("type_", type);
        where.build();
        // This condition is appended after the built WHERE, so only rows without a voucher number
        // are picked; a second run after success finds none and stops at the next check.
        ds.add("and (acc_no_='' or acc_no_ is null)");
        // The query is opened writable because each used row is edited and posted below.
        ds.open();

        DataValidateException.stopRun("没有待生成会计凭证的记录", ds.eof());

        Map<String, String> deptNames = new HashMap<>();
        // Department names are loaded once into a map for line descriptions; a code missing from
        // it prints as "null".
        EntityQuery.findMany(handle, DeptEntity.class).forEach(item -> deptNames.put(item.getCode_(), item.getName_()));

        // 开始生成会计凭证记录到book表
        FinancialDocument voucher = Application.getBean(handle, FinancialDocument.class);
        PhrInsuranceEntity.PhrInsuranceEnum value = headIn.getEnum("Type",
                PhrInsuranceEntity.PhrInsuranceEnum.class);
        voucher.setSubject(value.name() + "汇总");

        TBType tbType = TBType.AC;
        // One voucher number is allocated before the loop and shared by every summary row stamped
        // in this run.
        String tbNo = BuildTBNo.CreateOfTB(handle, tbType);
        voucher.setTB(tbType.name());
        voucher.setTBNo(tbNo);
        voucher.setTBDate(new Datetime());

        try (Transaction tx = new Transaction(handle)) {
            while (ds.fetch()) {
                // 如果金额为0不放入凭证
                if (ds.getDouble("enterprise_amount_") == 0) {
                    continue;
                }

                String deptCode = ds.getString("dept_code_");
                // With ym_ 202404 and department D01 named Sales the description becomes
                // "202404-D01-Sales".
                String desc = String.format("%s-%s-%s", ds.getString("ym_"), deptCode, deptNames.get(deptCode));
                // 借科目行
                voucher.addRecordDesc(AccBaseImpl.accDr, ds.getString("dr_acc_code_"), ds.getDouble("enterprise_amount_"), desc);

                // 贷科目行
                voucher.addRecordDesc(AccBaseImpl.accCr, ds.getString("cr_acc_code_"), ds.getDouble("enterprise_amount_"), desc);

                // 修改salary_summary表，增加凭证编号，是否生成会计凭证
                ds.edit();
                // Rows are stamped inside the transaction, so they only count as done when the
                // voucher save below is committed.
                ds.setValue("acc_no_", tbNo);
                ds.setValue("to_acc_", 1);
                ds.post();
            }

            DataRow data = new DataRow();
            // When checkAcc fails, its message is read from Result_ of the row passed in and
            // thrown, leaving the transaction uncommitted.
            boolean checkAcc = voucher.checkAcc(data);
            if (!checkAcc) {
                throw new WorkingException(data.getString("Result_"));
            }

            // 保存凭证
            if (!voucher.saveToBook(1, TAccType.记账凭证))
                return false;
            tx.commit();
            return true;
        }
    }
}
