/*
 * Drives the salary module of the HR application through a signed-in HrClient, covering plans,
 * plan defaults, plan search, per-plan user rights, custom field definitions with their Excel
 * export and import, and function columns. Each test creates its own plans, users or companies,
 * with names and codes from HrClient.uniqueCode. It acts through form posts and service calls and
 * reads the outcome back by SQL through HrClient.value. Tests that change the session.superUser or
 * session.corpNo system property clear it in finally, so a failed assertion cannot leave it set
 * for tests that run later in the same JVM.
 */
package site.obvoro.hr.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J27, J32-J34, J36, J46: the salary module, its plans and the field definitions. */
public class SalarySetupTest {
    /**
     * The company number that every SQL check filters on. It is read when the instance is built,
     * before any test body runs, so setting session.corpNo inside a test does not change it.
     */
    private final String corp = ServerConfig.getProperty("session.corpNo");
    /**
     * Signed in once when the instance is built; a test that needs another company signs in a
     * separate client instead.
     */
    private final HrClient client = HrClient.signedIn();

    /**
     * Java lets field initializers call methods that throw checked exceptions only when every
     * constructor declares them, which is why this explicit constructor exists.
     */
    public SalarySetupTest() throws Exception {
    }

    /**
     * Adds a plan that is not the default and returns the plan code the server generated. The code
     * is looked up by company and name, so the name must be new to the company, or the select may
     * return another plan's code; callers pass uniqueCode names for that reason.
     */
    private String addPlan(String name) throws Exception {
        client.post("/forms/FrmSalaryCalculatePlan.append", "Name_", name, "IsDefault_", "0", "opera", "append");
        return HrClient.value("select Code_ from t_salary_calculate_plan where CorpNo_=? and Name_=?", corp, name);
    }

    @Test
    public void moduleShowsItsForms() throws Exception {
        String page = client.get("/forms/McSalary").body();
        assertTrue(page.contains("提供员工薪资计算功能"));
        // The plan form must be listed before the result-field form on the module page.
        assertTrue(page.indexOf("FrmSalaryCalculatePlan") < page.indexOf("FrmSalaryResultField"));
    }

    @Test
    public void plansAndTheirDefault() throws Exception {
        String first = addPlan(HrClient.uniqueCode("甲方案"));
        String second = addPlan(HrClient.uniqueCode("乙方案"));
        // Generated codes are "P" followed by at least three digits, and two appends never share a
        // code.
        assertTrue(first.matches("P\\d{3,}") && !first.equals(second));
        assertTrue(client.post("/forms/FrmSalaryCalculatePlan.append", "Name_", "", "opera", "append").body()
                .contains("方案名称不允许为空！"));
        // With an empty search text, the list of plans in use shows a link for each new plan.
        String used = client.post("/forms/FrmSalaryCalculatePlan", "submit", "1", "Used_", "1", "SearchText_", "").body();
        assertTrue(used.contains("code=" + first) && used.contains("code=" + second));
        // A search text keeps to the company's plans and to the state asked for.
        String other = HrClient.uniqueCode("A"), stopped = HrClient.uniqueCode("A");
        // Both inserted names contain the second plan's code. Only the company filter (T15 is
        // another company) and the Used_ filter can therefore keep them out of the search below.
        HrClient.sql("insert into t_salary_calculate_plan (CorpNo_,Code_,Name_,Used_) values ('T15',?,?,1),(?,?,?,0)",
                other, "他" + second, corp, stopped, "停" + second);
        String found = client.post("/forms/FrmSalaryCalculatePlan", "submit", "1", "Used_", "1", "SearchText_", second).body();
        assertTrue(found.contains("code=" + second) && !found.contains("code=" + other) && !found.contains("code=" + stopped));

        // The GET selects which plan the following modify post changes, because the post itself
        // carries no code.
        client.get("/forms/FrmSalaryCalculatePlan.modify?code=" + first);
        client.post("/forms/FrmSalaryCalculatePlan.modify", "Name_", "改名", "Used_", "1", "IsDefault_", "1", "opera", "modify");
        client.get("/forms/FrmSalaryCalculatePlan.modify?code=" + second);
        client.post("/forms/FrmSalaryCalculatePlan.modify", "Name_", "默认", "Used_", "1", "IsDefault_", "1", "opera", "modify");
        // After both plans are marked default, only the second one stays default. The select
        // expects exactly one row with IsDefault_=1 for the company.
        assertEquals(second, HrClient.value("select Code_ from t_salary_calculate_plan where CorpNo_=? and IsDefault_=1", corp));

        System.setProperty("session.superUser", "false");
        try {
            client.get("/forms/FrmSalaryCalculatePlan.modify?code=" + first);
            // Once superUser is false, opening a plan for modification sends the message that only
            // a super administrator may modify it to the list page.
            assertTrue(client.get("/forms/FrmSalaryCalculatePlan").body().contains("仅超级管理员可修改！"));
        } finally {
            System.clearProperty("session.superUser");
        }
    }

    @Test
    public void plansOfACompanyWithOnePlanInUse() throws Exception {
        String own = HrClient.uniqueCode("C");
        // The new company starts with P001 in use and default, and P002 out of use and not
        // default.
        HrClient.sql("insert into t_salary_calculate_plan (CorpNo_,Code_,Name_,Used_,IsDefault_) values (?,'P001','在用',1,1),"
                + "(?,'P002','停用',0,0)", own, own);
        // Set before the new client signs in below, so that client works inside the new company.
        System.setProperty("session.corpNo", own);
        try {
            HrClient user = HrClient.signedIn();
            // A search text that matches no plan in use finds nothing and adds no default plan.
            user.post("/forms/FrmSalaryCalculatePlan", "submit", "1", "Used_", "1", "SearchText_", "无此方案");
            // Searching for text that matches no plan in use returns an empty set from the
            // service.
            assertEquals(0, user.service("SvrSalaryCalculatePlan.searchUpdatePlan", "SearchText_", "无此方案").size());
            // count(*) gives 2, and max over IsDefault_ gives P001 because '' sorts before 'P001'.
            // "2/P001" therefore means no plan was added and the default did not move.
            assertEquals("2/P001", HrClient.value("select concat(count(*),'/',max(if(IsDefault_=1,Code_,''))) from "
                    + "t_salary_calculate_plan where CorpNo_=?", own));
            // The plan out of use can be edited while the other one stays in use.
            user.get("/forms/FrmSalaryCalculatePlan.modify?code=P002");
            user.post("/forms/FrmSalaryCalculatePlan.modify", "Name_", "已改", "Used_", "0", "IsDefault_", "0", "opera", "modify");
            // A plan out of use can still be renamed while saved as out of use.
            assertEquals("已改", HrClient.value("select Name_ from t_salary_calculate_plan where CorpNo_=? and Code_='P002'", own));
        } finally {
            System.clearProperty("session.corpNo");
        }
    }

    @Test
    public void planUsers() throws Exception {
        String plan = addPlan(HrClient.uniqueCode("丙方案"));
        String one = HrClient.uniqueCode("U");
        String two = HrClient.uniqueCode("U");
        for (String user : new String[]{one, two})
            HrClient.sql("insert into s_userinfo (CorpNo_,Code_,Name_,SuperUser_,Enabled_) values (?,?,?,0,1)", corp, user, user);
        String page = client.get("/forms/FrmSalaryCalculatePlan.planPermission?code=" + plan).body();
        assertTrue(page.contains("value=\"" + one + "\"") && page.contains("value=\"" + two + "\""));
        client.post("/forms/FrmSalaryCalculatePlan.savePermission", "code", plan, "checkBoxName", one, "checkBoxName", two);
        assertTrue(client.get("/forms/FrmSalaryCalculatePlan.planPermission").body().contains("保存成功"));
        // Saving again with only the second user must replace the earlier list. If it added to it,
        // group_concat would return both codes separated by a comma instead of just the second.
        client.post("/forms/FrmSalaryCalculatePlan.savePermission", "code", plan, "checkBoxName", two);
        assertEquals(two, HrClient.value("select group_concat(user_code_) from t_salary_calculate_plan_permission "
                + "where calculate_code_=? and corp_no_=?", plan, corp));
    }

    @Test
    public void fieldDefinitionsOfThePlan() throws Exception {
        String plan = addPlan(HrClient.uniqueCode("丁方案"));
        for (String form : new String[]{"FrmSalaryBasisField", "FrmAttendanceType", "FrmSalaryLevelField",
                "FrmSalaryResultField"})
            assertTrue(client.post("/forms/" + form, "submit", "1", "CalculatePlan_", plan, "Enable_", "", "SearchText_", "")
                    .body().contains(form + ".modify?fCode="), form);
        // The GET picks field Basis02_ of this plan for the modify posts that follow.
        client.get("/forms/FrmSalaryBasisField.modify?fCode=Basis02_&plan=" + plan);
        assertTrue(client.post("/forms/FrmSalaryBasisField.modify", "FName_", "", "It_", "1", "Enable_", "1", "opera",
                "modify").body().contains("项目名称不允许为空！"));
        client.post("/forms/FrmSalaryBasisField.modify", "FName_", "岗位津贴", "It_", "3", "Enable_", "1", "Remark_", "r",
                "opera", "modify");
        // One concat compares name, It_ and Enable_ at once, for example "岗位津贴/3/1".
        assertEquals("岗位津贴/3/1", HrClient.value("select concat(FName_,'/',It_,'/',Enable_) from t_custom_field where "
                + "CorpNo_=? and CalculatePlan_=? and FCode_='Basis02_'", corp, plan));
        String taken = HrClient.value("select FName_ from t_custom_field where CorpNo_=? and CalculatePlan_=? and "
                + "FCode_='Basis01_'", corp, plan);
        client.get("/forms/FrmSalaryBasisField.modify?fCode=Basis02_");
        // Renaming Basis02_ to the name Basis01_ already has must be refused.
        assertTrue(client.post("/forms/FrmSalaryBasisField.modify", "FName_", taken, "It_", "3", "Enable_", "1", "opera",
                "modify").body().contains("已有相同栏位名称，栏位名称不能重复！"));
        // A name taken in another plan is free in this one.
        String other = addPlan(HrClient.uniqueCode("戊方案")), name = HrClient.uniqueCode("补贴");
        client.post("/forms/FrmSalaryBasisField", "submit", "1", "CalculatePlan_", other, "Enable_", "", "SearchText_", "");
        client.get("/forms/FrmSalaryBasisField.modify?fCode=Basis04_&plan=" + other);
        client.post("/forms/FrmSalaryBasisField.modify", "FName_", name, "It_", "4", "Enable_", "1", "opera", "modify");
        client.get("/forms/FrmSalaryBasisField.modify?fCode=Basis05_&plan=" + plan);
        client.post("/forms/FrmSalaryBasisField.modify", "FName_", name, "It_", "5", "Enable_", "1", "opera", "modify");
        // The same name, saved first in the other plan and then in this one, must be kept for this
        // plan.
        assertEquals(name, HrClient.value("select FName_ from t_custom_field where CorpNo_=? and CalculatePlan_=? and "
                + "FCode_='Basis05_'", corp, plan));

        String list = client.post("/forms/FrmSalaryBasisField", "submit", "1", "CalculatePlan_", plan, "Enable_", "1",
                "SearchText_", "").body();
        // The leading (?s).* is greedy, so the last export link on the page is the one taken.
        // &amp; is then turned back into & so the link can be requested.
        String export = list.replaceAll("(?s).*href=\"(FrmSalaryBasisField\\.export[^\"]*)\".*", "$1").replace("&amp;", "&");
        // "spreadsheetml" is part of the content type of .xlsx files.
        assertTrue(client.get("/forms/" + export).headers().firstValue("Content-Type").orElse("").contains("spreadsheetml"));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            // A header row, then one row naming a real field (Basis03_) and one naming a field
            // that does not exist (Nope_).
            String[][] rows = {{"序号", "薪资方案", "表代码", "栏位代码", "栏位名称", "启用否（0未启用 1已启用 2已停用）"},
                    {"4", plan, "t_salary_basis", "Basis03_", "交通补贴", "1"}, {"5", plan, "t_salary_basis", "Nope_", "x", "1"}};
            var sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(file);
        }
        String result = client.upload("/forms/FrmSalaryBasisField.importExcel", "f.xlsx", file.toByteArray()).body();
        // The import must report success for the valid row and "栏位不存在！" for the unknown one in the
        // same response. The body is the assertion message.
        assertTrue(result.contains("导入成功！") && result.contains("栏位不存在！"), result);
        // The valid row was written even though another row in the same file failed.
        assertEquals("交通补贴", HrClient.value("select FName_ from t_custom_field where CorpNo_=? and CalculatePlan_=? "
                + "and FCode_='Basis03_'", corp, plan));
    }

    @Test
    public void functionColumns() throws Exception {
        String name = HrClient.uniqueCode("餐补");
        client.post("/forms/FrmSalaryResultField", "submit", "1", "CalculatePlan_", addPlan(name), "Enable_", "");
        // The name serves both as the new plan's name and as the function column's name. State 1
        // means the service accepted the change.
        assertEquals(1, client.service("SvrSalaryFuncColDefine.modify", "Col_", "430", "FName_", name).state());
        // The plan of the company's earliest Col_=430 row, by UID_. The search below uses this
        // plan, not necessarily the one just added.
        String plan = HrClient.value("select CalculatePlan_ from t_custom_field where CorpNo_=? and Col_=430 order by UID_ "
                + "limit 1", corp);
        DataSet found = client.service("SvrSalaryFuncColDefine.search", "TCode_", "t_salary_calculate", "CalculatePlan_",
                plan, "SearchText_", name);
        // Exactly one field of that plan matches the name, and it is expected under the code
        // Salary20_.
        assertEquals(1, found.size());
        assertEquals("Salary20_", found.getString("FCode_"));
        // Called without TCode_, the service must answer with the empty-table-code message.
        assertEquals("表代码不允许为空！", client.service("SvrSalaryFuncColDefine.getEnableFields").message());
        // For t_salary_calculate, the head of the result must include PayableSalary_.
        assertTrue(client.service("SvrSalaryFuncColDefine.getEnableFields", "TCode_", "t_salary_calculate").head()
                .has("PayableSalary_"));
    }
}
