package site.obvoro.hr.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J38-J42: tax brackets, deduction items, monthly deductions and salary levels. */
public class SalaryDeductTest {
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final HrClient client = HrClient.signedIn();
    private final String staff = HrClient.uniqueCode("D");

    public SalaryDeductTest() throws Exception {
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_,DeptCode_) values (?,?,?,1,'D02')", corp, staff,
                "扣款" + staff);
    }

    private String workMonth() throws Exception {
        String value = HrClient.value("select Value_ from s_vine_options where CorpNo_=? and Code_='SalaryWorkYM'", corp);
        return value.isEmpty() ? new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth() : value;
    }

    private String addItem(String name) throws Exception {
        client.post("/forms/FrmSalaryDeduct.append", "Name_", name, "opera", "append");
        return HrClient.value("select Code_ from t_salary_deduct where CorpNo_=? and Name_=?", corp, name);
    }

    @Test
    public void taxBrackets() throws Exception {
        int level = Integer.parseInt(client.get("/forms/FrmSalaryTaxRate.append").body()
                .replaceAll("(?s).*id=\"Level_\" name=\"Level_\" value=\"(\\d+)\".*", "$1"));
        for (int i = 0; i < 3; i++)
            assertEquals(302, client.post("/forms/FrmSalaryTaxRate.append", "Level_", String.valueOf(level + i), "Amount_",
                    "1000", "DeductAmount_", "10", "TaxRate_", "0.03", "opera", "append").statusCode());
        assertTrue(client.post("/forms/FrmSalaryTaxRate.append", "Level_", String.valueOf(level), "Amount_", "1",
                "opera", "append").body().contains(level + " 已存在，新增失败！"));
        assertTrue(client.get("/forms/FrmSalaryTaxRate").body().contains("FrmSalaryTaxRate.modify?level=" + (level + 2)));
        client.get("/forms/FrmSalaryTaxRate.modify?level=" + (level + 1));
        assertTrue(client.post("/forms/FrmSalaryTaxRate.modify", "Amount_", "5000", "DeductAmount_", "20", "TaxRate_",
                "0.1", "Used_", "2", "opera", "modify").body().contains("修改成功"));
        assertEquals("5000/2", HrClient.value("select concat(cast(Amount_ as signed),'/',Used_) from t_salary_taxrate "
                + "where CorpNo_=? and Level_=?", corp, level + 1));
    }

    @Test
    public void deductionItems() throws Exception {
        String first = addItem(HrClient.uniqueCode("迟到"));
        String second = addItem(HrClient.uniqueCode("补缴"));
        assertTrue(first.matches("G\\d{3}") && second.compareTo(first) > 0);
        String name = HrClient.uniqueCode("重复");
        addItem(name);
        assertTrue(client.post("/forms/FrmSalaryDeduct.append", "Name_", name, "opera", "append").body()
                .contains("项目名称 " + name + " 已存在！"));
        assertTrue(client.get("/forms/FrmSalaryDeduct.modify?code=" + first).body().contains("adjust(me(), " + first + ")"));
        client.post("/forms/FrmSalaryDeduct.modify", "Name_", name + "改", "opera", "modify");
        assertEquals(name + "改", HrClient.value("select Name_ from t_salary_deduct where CorpNo_=? and Code_=?", corp, first));
    }

    @Test
    public void monthlyDeductionsAndApproval() throws Exception {
        String item = addItem(HrClient.uniqueCode("餐费"));
        String ym = workMonth();
        for (String amount : new String[]{"30", "40"})
            assertTrue(client.post("/forms/FrmSalaryMonthDeduct.append", "YM_", ym, "Code_", item, "StaffCode_", staff,
                    "Amount_", amount, "opera", "append").body().contains("新增成功！"));
        assertTrue(client.post("/forms/FrmSalaryMonthDeduct.append", "YM_", ym, "Code_", item, "StaffCode_", staff,
                "Amount_", "", "opera", "append").body().contains("金额不允许为空！"));
        HrClient.sql("update p_hr set ContractType_=3 where CorpNo_=? and Code_=?", corp, staff);
        String list = client.post("/forms/FrmSalaryMonthDeduct", "submit", "1", "YM_", ym, "Used_", "1", "StaffCode_",
                staff).body();
        assertTrue(list.contains("<td>劳务派遣合同</td>"));
        String[] uids = list.replaceAll("(?s)FrmSalaryMonthDeduct.modify\\?uid=", "\u0001").split("\u0001");
        assertEquals(3, uids.length);
        String one = uids[1].replaceAll("(?s)^(\\d+).*", "$1");
        String two = uids[2].replaceAll("(?s)^(\\d+).*", "$1");
        client.get("/forms/FrmSalaryMonthDeduct.modify?uid=" + one);
        client.post("/forms/FrmSalaryMonthDeduct.modify", "YM_", ym, "Code_", item, "StaffCode_", staff, "Amount_", "35",
                "Used_", "1", "opera", "modify");
        assertEquals("35", HrClient.value("select cast(Amount_ as signed) from t_salary_month_deduct where UID_=?", one));

        client.post("/forms/FrmSalaryMonthDeduct.updateFinal", "checkBoxName", one, "checkBoxName", two, "opera", "1");
        assertTrue(client.get("/forms/FrmSalaryMonthDeduct").body().contains("审核成功！"));
        assertEquals(2, HrClient.count("select count(*) from t_salary_month_deduct where StaffCode_=? and Final_=1", staff));
        client.post("/forms/FrmSalaryMonthDeduct.updateFinal", "checkBoxName", one, "opera", "0");
        assertEquals(1, HrClient.count("select count(*) from t_salary_month_deduct where StaffCode_=? and Final_=1", staff));
        client.post("/forms/FrmSalaryMonthDeduct.updateFinal", "opera", "1");
        assertTrue(client.get("/forms/FrmSalaryMonthDeduct").body().contains("您未勾选任何内容，无法执行此操作！"));
    }

    @Test
    public void monthlyDeductionsFromExcel() throws Exception {
        String newItem = HrClient.uniqueCode("新项");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            String[][] rows = {{"薪资年月", "扣补项目", "员工代码", "金额"}, {workMonth(), newItem, staff, "88"}};
            var sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(file);
        }
        assertTrue(client.upload("/forms/FrmSalaryMonthDeduct.importExcel", "d.xlsx", file.toByteArray()).body()
                .contains("导入成功！"));
        String code = HrClient.value("select Code_ from t_salary_deduct where CorpNo_=? and Name_=?", corp, newItem);
        assertEquals("2", HrClient.value("select Source_ from t_salary_month_deduct where StaffCode_=? and Code_=?", staff, code));
        String fileId = HrClient.value("select max(UID_) from t_import_file where CorpNo_=? and MenuCode_='FrmSalaryMonthDeduct'",
                corp);
        client.get("/forms/FrmSalaryMonthDeduct.importExcel?opera=clear&fileId=" + fileId);
        assertEquals(0, HrClient.count("select count(*) from t_salary_month_deduct where StaffCode_=?", staff));
    }

    @Test
    public void salaryLevelsOfEmployees() throws Exception {
        String level = HrClient.uniqueCode("L");
        HrClient.sql("insert into t_salary_level (CorpNo_,Code_,Name_) values (?,?,?)", corp, level, "等级" + level);
        client.post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", staff, "opera", level);
        assertTrue(client.get("/forms/FrmSetSalaryLevel").body().contains("修改成功！"));
        assertEquals(level, HrClient.value("select SalaryLevel_ from p_hr where Code_=?", staff));
        client.get("/forms/FrmSetSalaryLevel.modify?code=" + staff);
        client.post("/forms/FrmSetSalaryLevel.modify", "SalaryLevel_", "", "opera", "modify");
        assertEquals("", HrClient.value("select SalaryLevel_ from p_hr where Code_=?", staff));
        client.post("/forms/FrmSetSalaryLevel.updateSalaryLevel", "items", "NOBODY", "opera", level);
        assertTrue(client.get("/forms/FrmSetSalaryLevel").body().contains("员工NOBODY 不存在，修改薪资等级失败！"));
    }
}
