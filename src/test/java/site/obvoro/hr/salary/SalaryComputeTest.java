/*
 * Tests the salary side of the system against a calculation plan created for each test instance.
 * The constructor adds a salary level, a position and two employees: one in service and one on
 * probation with a 200 probation deduction. The tests set the work month to the previous month,
 * enable custom fields and formulas for the plan, import and compute salaries, and check the
 * stored results and the query, compare, grant and dashboard pages. The formula and value helpers
 * edit the plan's t_salary_calculate fields and read one computed field as a whole number.
 */
package site.obvoro.hr.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J35, J37, J42-J45, J47-J51: the work month, salary basis, salary levels, computed salaries and their reports. */
public class SalaryComputeTest {
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final HrClient client = HrClient.signedIn();
    /**
     * The previous month in yyyyMM. Every test sets this as the salary work month before working
     * on it.
     */
    private final String ym = new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth();
    private final String plan;
    private final String a = HrClient.uniqueCode("A");
    private final String b = HrClient.uniqueCode("B");
    /**
     * This unique value is used as the position's name, while a's code doubles as the position's
     * code, so pages showing a's position show this text.
     */
    private final String post = HrClient.uniqueCode("岗");

    public SalaryComputeTest() throws Exception {
        String name = HrClient.uniqueCode("算薪");
        // The plan is created through the form, and its generated code is then looked up by the
        // unique name.
        client.post("/forms/FrmSalaryCalculatePlan.append", "Name_", name, "IsDefault_", "0", "opera", "append");
        plan = HrClient.value("select Code_ from t_salary_calculate_plan where CorpNo_=? and Name_=?", corp, name);
        String level = HrClient.uniqueCode("L");
        // The level pays 3000 + 500 = 3500, which is the Salary02_ figure expected in
        // computedSalariesAndReports.
        HrClient.sql("insert into t_salary_level (CorpNo_,Code_,Name_,CalculatePlan_,Level01_,Level02_) values (?,?,?,?,3000,500)",
                corp, level, level, plan);
        HrClient.sql("insert into p_hr_position (CorpNo_,Code_,Name_) values (?,?,?)", corp, a, post);
        // One multi-row insert: a is in service in D01 with position a and no probation deduction;
        // b has WorkStatus_ 3 in D02 with a 200 probation deduction and no position.
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_,DeptCode_,CalculatePlan_,SalaryLevel_,ProbationDudect_,"
                + "Education_,Position_) values (?,?,?,1,'D01',?,?,0,'本科',?),(?,?,?,3,'D02',?,?,200,'大专',null)", corp, a, "甲" + a,
                plan, level, a, corp, b, "乙" + b, plan, level);
    }

    /**
     * Enables one salary field of this plan and sets its formula and It_.
     */
    private void formula(String field, String formula, int it) throws Exception {
        HrClient.sql("update t_custom_field set Enable_=1,Formula_=?,It_=? where CorpNo_=? and CalculatePlan_=? and "
                + "TCode_='t_salary_calculate' and FCode_=?", formula, it, corp, plan, field);
    }

    private String value(String staff, String field) throws Exception {
        // Reads one computed field of one staff member for the month, cast to a whole number.
        return HrClient.value("select cast(" + field + " as signed) from t_salary_calculate where YM_=? and HCode_=?", ym, staff);
    }

    @Test
    public void workMonth() throws Exception {
        assertTrue(client.post("/forms/FrmSalaryCalculate.setSalaryWorkYm", "SalaryWorkYM", ym, "opera", "append").body()
                .contains("修改成功！"));
        assertTrue(client.get("/forms/FrmSalaryCalculate.setSalaryWorkYm").body().contains("value=\"" + ym + "\""));
        assertTrue(client.get("/forms/FrmSalaryBasis").body().contains("value=\"" + ym + "\""));
    }

    @Test
    public void salaryBasisOfTheMonth() throws Exception {
        client.post("/forms/FrmSalaryCalculate.setSalaryWorkYm", "SalaryWorkYM", ym, "opera", "append");
        // Opens the basis field list for the plan before Basis01_ is enabled for it in the table.
        client.post("/forms/FrmSalaryBasisField", "submit", "1", "CalculatePlan_", plan, "Enable_", "");
        HrClient.sql("update t_custom_field set Enable_=1 where CorpNo_=? and CalculatePlan_=? and FCode_='Basis01_'", corp, plan);
        client.post("/forms/FrmSalaryBasis.importAll", "opera", plan);
        assertTrue(client.get("/forms/FrmSalaryBasis").body().contains("导入成功！"));
        assertTrue(client.post("/forms/FrmSalaryBasis", "submit", "1", "CalculatePlan_", plan, "StaffCode_", a, "Final_", "")
                .body().contains(post));
        assertTrue(client.get("/forms/FrmSalaryBasis.modify?ym=" + ym + "&staffCode=" + a + "&plan=" + plan).body().contains(post));
        String data = String.format("{\"body\":[{\"YM_\":\"%s\",\"StaffCode_\":\"%s\",\"Basis01_\":\"800\"}]}", ym, a);
        assertTrue(client.post("/forms/FrmSalaryBasis.save", "data", data).body().contains("保存成功！"));
        assertTrue(client.post("/forms/FrmSalaryBasis.save", "data", "").body().contains("未做任何改动，拒绝处理"));
        // The check-box value is ym_staff. opera 1 approves the row, so the next save is refused;
        // opera 0 releases it again.
        client.post("/forms/FrmSalaryBasis.updateFinal", "checkBoxName", ym + "_" + a, "opera", "1");
        assertTrue(client.post("/forms/FrmSalaryBasis.save", "data", data.replace("800", "1")).body()
                .contains("已审核的记录无法再修改"));
        client.post("/forms/FrmSalaryBasis.updateFinal", "checkBoxName", ym + "_" + a, "opera", "0");
        // Final_+0 prints the flag as a number, so the saved 800 with the approval removed reads
        // "800/0".
        assertEquals("800/0", HrClient.value("select concat(cast(Basis01_ as signed),'/',Final_+0) from t_salary_basis "
                + "where YM_=? and StaffCode_=?", ym, a));
    }

    @Test
    public void salaryLevelsOfThePlan() throws Exception {
        client.post("/forms/FrmSalaryCalculate.setSalaryWorkYm", "SalaryWorkYM", ym, "opera", "append");
        client.post("/forms/FrmSalaryResultField", "submit", "1", "CalculatePlan_", plan, "Enable_", "", "Symbol_", "");
        client.post("/forms/FrmSalaryLevelField", "submit", "1", "CalculatePlan_", plan, "Enable_", "", "Symbol_", "");
        HrClient.sql("update t_custom_field set Enable_=1 where CorpNo_=? and CalculatePlan_=? and FCode_ in ('Level01_','Level02_')",
                corp, plan);
        String one = HrClient.uniqueCode("L"), two = HrClient.uniqueCode("L");
        // Level one pays 1000 + 200 = 1200. Level two starts at 2000, and the modify below sets
        // its Level02_ to 500, so it pays 2500.
        client.post("/forms/FrmSalaryLevel.append?plan=" + plan, "Code_", one, "Name_", "一级", "Level01_", "1000", "Level02_",
                "200", "opera", "append");
        client.post("/forms/FrmSalaryLevel.append", "Code_", two, "Name_", "二级", "Level01_", "2000", "opera", "append");
        // Appending the same code again is refused with a message naming the code.
        assertTrue(client.post("/forms/FrmSalaryLevel.append", "Code_", two, "Name_", "x", "opera", "append").body()
                .contains(two + " 已存在，新增失败！"));
        client.get("/forms/FrmSalaryLevel.modify?code=" + two);
        // This POST carries no code, so it edits the level opened by the GET above.
        client.post("/forms/FrmSalaryLevel.modify", "Name_", "二级", "Level02_", "500", "opera", "modify");
        String list = client.post("/forms/FrmSalaryLevel", "submit", "1", "CalculatePlan_", plan).body();
        assertTrue(list.contains(">1200<") && list.contains(">2500<"), list);

        client.post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", a, "opera", one);
        client.post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", b, "opera", two);
        formula("Salary02_", "level(me())", 2);
        client.post("/forms/FrmSalaryCalculate.importAll", "opera", plan);
        client.get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan);
        // a gets level one, 1200. b gets level two less the 200 probation deduction: 2500 − 200 =
        // 2300.
        assertEquals("1200/2300", value(a, "Salary02_") + "/" + value(b, "Salary02_"));
        client.get("/forms/FrmSalaryLevel.delete?code=" + one);
        // The level is deleted even though employee a still refers to it.
        assertEquals(0, HrClient.count("select count(*) from t_salary_level where Code_=?", one));
    }

    @Test
    public void computedSalariesAndReports() throws Exception {
        client.post("/forms/FrmSalaryCalculate.setSalaryWorkYm", "SalaryWorkYM", ym, "opera", "append");
        client.post("/forms/FrmSalaryResultField", "submit", "1", "CalculatePlan_", plan, "Enable_", "");
        client.post("/forms/FrmSalaryLevelField", "submit", "1", "CalculatePlan_", plan, "Enable_", "", "Symbol_", "");
        HrClient.sql("update t_custom_field set Enable_=1 where CorpNo_=? and CalculatePlan_=? and FCode_ in ('Level01_','Level02_')",
                corp, plan);
        String item = HrClient.uniqueCode("扣");
        client.post("/forms/FrmSalaryDeduct.append", "Name_", item, "opera", "append");
        String code = HrClient.value("select Code_ from t_salary_deduct where CorpNo_=? and Name_=?", corp, item);
        // An approved and used deduction of 50 for a in the work month, which the adjust formula
        // picks up.
        HrClient.sql("insert into t_salary_month_deduct (CorpNo_,YM_,StaffCode_,Code_,Amount_,Final_,Used_) values (?,?,?,?,50,1,1)",
                corp, ym, a, code);
        // A type 0 insurance row with a personal amount of 100 for a, which the insurance formula
        // picks up.
        HrClient.sql("insert into p_hr_insurance (corp_no_,ym_,type_,staff_code_,personal_amount_) values (?,?,0,?,100)", corp, ym, a);
        formula("Salary01_", "days()", 1);
        formula("Salary02_", "level(me())", 2);
        formula("Salary03_", "insurance(me(),1)", 3);
        formula("Salary04_", "adjust(me()," + code + ")", 4);
        formula("PayableSalary_", "=me(#412)-me(#414)", 88);
        formula("ActualSalary_", "=me(#402)-me(#413)-tax(me(#402),me(#413))", 188);

        client.post("/forms/FrmSalaryCalculate.importAll", "opera", plan);
        assertTrue(client.get("/forms/FrmSalaryCalculate").body().contains("人事档案已全部导入到了薪资系统中！"));
        assertTrue(client.post("/forms/FrmSalaryCalculate", "submit", "1", "CalculatePlan_", plan, "WorkStatus_", "31",
                "ContractType_", "", "HCode_", "").body().contains("薪资项目04"));
        assertTrue(client.get("/forms/FrmSalaryCalculate.computeAll?plan=" + plan).body().contains("薪资计算成功！"));
        // Day of the month's last date, for example "29" for 202402, which is what days() is
        // expected to give.
        String days = new Datetime(ym).toMonthEof().format("d");
        // a's asserted figures fit together: 3000 + 500 = 3500, 3500 − 50 = 3450 and 3450 − 100 =
        // 3350.
        assertEquals(days + "/3500/100/50/3450/3350", String.join("/", value(a, "Salary01_"), value(a, "Salary02_"),
                value(a, "Salary03_"), value(a, "Salary04_"), value(a, "PayableSalary_"), value(a, "ActualSalary_")));
        // b has no deduction or insurance row, so 3500 − 200 = 3300 appears both as level pay and
        // as actual pay.
        assertEquals("3300/3300", value(b, "Salary02_") + "/" + value(b, "ActualSalary_"));

        HrClient.sql("update t_salary_month_deduct set Amount_=80 where StaffCode_=?", a);
        client.get("/forms/FrmSalaryCalculate.modify?ym=" + ym + "&hCode=" + a + "&plan=" + plan);
        // A TEST run of one cell reports the new amount of 80 but does not store it; the saved
        // value stays 50.
        assertTrue(client.get("/forms/FrmSalaryCalculate.computerOneRow?codes=" + a + "~Salary04_&type=TEST").body()
                .contains("计算成功！结果为80"));
        assertEquals("50", value(a, "Salary04_"));
        formula("Salary05_", "adjust(me())", 5);
        // adjust without an item code is reported as a parameter error.
        assertTrue(client.get("/forms/FrmSalaryCalculate.computerOneRow?codes=" + a + "~Salary05_&type=TEST").body()
                .contains("参数异常"));

        // J47, J48: the month in the query and the history of one employee.
        assertTrue(client.post("/forms/FrmSalaryCalculateQuery", "submit", "1", "YM_", ym, "CalculatePlan_", plan,
                "ContractType_", "", "HCode_", a).body().contains("3350"));
        // The compare page refuses an empty employee.
        assertTrue(client.post("/forms/FrmSalaryCompare", "submit", "1", "DateFrom_", ym, "CalculatePlan_", plan, "HCode_", "")
                .body().contains("员工名称不允许为空！"));
        assertTrue(client.post("/forms/FrmSalaryCompare", "submit", "1", "DateFrom_", ym, "CalculatePlan_", plan, "HCode_", a)
                .body().contains("3450"));

        // J49, J50: payout of ticked rows and the totals by department.
        client.post("/forms/FrmSalaryGrant.updatePayoff", "checkBoxName", ym + "_" + a, "checkBoxName", ym + "_" + b, "opera", "1");
        // Both ticked rows, given as ym_staff values, are marked as paid out.
        assertTrue(client.get("/forms/FrmSalaryGrant").body().contains("确认发放成功！"));
        assertEquals(2, HrClient.count("select count(*) from t_salary_calculate where HCode_ in (?,?) and Payoff_=1", a, b));
        // With no rows ticked, the request only reports that nothing was selected.
        client.post("/forms/FrmSalaryGrant.updatePayoff", "opera", "0");
        assertTrue(client.get("/forms/FrmSalaryGrant").body().contains("没有勾选数据！"));
        String grant = client.post("/forms/FrmSalaryGrant", "submit", "1", "YM_", ym, "CalculatePlan_", plan, "ContractType_", "",
                "HCode_", a, "DeptCode_", "").body();
        assertTrue(grant.contains(post) && client.get("/forms/FrmSalaryGrant.modify?ym=" + ym + "&hCode=" + a).body().contains(post));
        // Takes the export link out of the grant listing and turns &amp; back into &.
        String export = grant.replaceAll("(?s).*href=\"(FrmSalaryGrant\\.export[^\"]*)\".*", "$1").replace("&amp;", "&");
        assertTrue(client.get("/forms/" + export).headers().firstValue("Content-Type").orElse("").contains("spreadsheetml"));
        // The department totals for D02 show that department's name.
        assertTrue(client.post("/forms/FrmSalaryGrant.deptByCount", "submit", "1", "DateFrom_", ym, "DateTo_", ym, "DeptCode_",
                "D02").body().contains("生产部"));

        // J51: the dashboard figures of the previous month.
        assertTrue(client.service("SvrMcSalaryStatis.getData").locate("code_", "education_1_"));
        // The line-chart service returns at least one row.
        assertTrue(client.service("SvrMcSalaryStatis.getLineData1").size() > 0);
    }
}
