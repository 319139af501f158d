/*
 * Covers the employee file pages and services: adding through the form, searching, exporting,
 * changing status, deleting, batch department changes, Excel import, photo upload, and the lookup,
 * probation and position services. The constructor signs in and creates a fresh position through
 * the service. The helpers append, addEmployee and list build the form posts the tests share.
 * addEmployee finds the new employee's code by the random mobile number it sent, since the page's
 * answer is checked only for its success message.
 */
package site.obvoro.hr.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import site.obvoro.hr.HrClient;

/** J01-J07: employee files. */
public class FrmStaffManTest {
    private final HrClient client;
    /**
     * The append form sends the position by this name, while list searches filter by positionCode.
     */
    private final String position = HrClient.uniqueCode("职");
    private final String positionCode = HrClient.uniqueCode("Q");

    public FrmStaffManTest() throws Exception {
        client = HrClient.signedIn();
        client.service("SvrPhrPosition.append", "Code_", positionCode, "Name_", position);
    }

    /**
     * Starts with "1" so the number never has a leading zero; length 11 gives "1" followed by ten
     * random digits. A length of 1 or less still answers "1".
     */
    private static String digits(int length) {
        StringBuilder text = new StringBuilder("1");
        while (text.length() < length)
            text.append(ThreadLocalRandom.current().nextInt(10));
        return text.toString();
    }

    /**
     * Every field besides name, mobile and ID number is fixed, so employees differ only in those
     * three values.
     */
    private String append(String name, String mobile, String idNumber) throws Exception {
        return client.post("/forms/FrmStaffMan.append", "Name_", name, "Mobile_", mobile, "IDNumber_", idNumber,
                "IDAddress_", "北京", "DeptCode_", "D01", "Position_", position, "EntryDate_", "2026-01-05",
                "ChangeDate_", "2026-04-05", "ContractEndDate_", "2029-01-05", "opera", "append").body();
    }

    /** Adds an employee through the page and answers the code it was given. */
    private String addEmployee(String name) throws Exception {
        // The random mobile number is the key used to read back the code the page assigned.
        String mobile = digits(11);
        assertTrue(append(name, mobile, digits(18)).contains("员工资料添加成功"));
        return HrClient.value("select Code_ from p_hr where Mobile_=?", mobile);
    }

    /**
     * Prepends six fixed name/value strings to the caller's pairs. For example,
     * list("SearchText_", n) posts eight values, with WorkStatus_ -1 and an empty ContractType_
     * ahead of the search text.
     */
    private String list(String... pairs) throws Exception {
        String[] all = new String[pairs.length + 6];
        System.arraycopy(new String[]{"submit", "search", "WorkStatus_", "-1", "ContractType_", ""}, 0, all, 0, 6);
        System.arraycopy(pairs, 0, all, 6, pairs.length);
        return client.post("/forms/FrmStaffMan", all).body();
    }

    @Test
    public void appendAndSearch() throws Exception {
        String name = HrClient.uniqueCode("甲");
        String code = addEmployee(name);
        // Codes are P, the two-digit current year and four digits.
        assertTrue(code.matches("P" + new FastDate().format("yy") + "\\d{4}"), code);
        // Adding an employee also writes a t_accounting_obj row under the same code.
        assertEquals(name, HrClient.value("select Name_ from t_accounting_obj where Code_=?", code));
        // This ID number is reused below to check that duplicates are refused.
        String idNumber = HrClient.value("select IDNumber_ from p_hr where Code_=?", code);

        String page = list("SearchText_", name, "Position_", positionCode);
        assertTrue(page.contains("FrmStaffMan.modify?code=" + code) && page.contains(position) && page.contains("行政部"));
        // append sends no gender, so filtering on Gender_ 2 must drop this employee.
        assertTrue(!list("SearchText_", name, "Gender_", "2").contains(code));

        assertTrue(client.post("/forms/FrmStaffMan.append", "Name_", "", "opera", "append").body().contains("姓名不允许为空"));
        // A position name that does not exist is refused with its name in the message.
        assertTrue(client.post("/forms/FrmStaffMan.append", "Name_", "乙", "Position_", "无此职位", "opera", "append").body()
                .contains("职位无此职位 不存在或未启用！"));
        assertTrue(append("丙", digits(11), idNumber).contains("身份证号不允许重复!"));
    }

    @Test
    public void exportGivesTheSearchRows() throws Exception {
        String name = HrClient.uniqueCode("丁");
        addEmployee(name);
        // The export link is taken from the search page's href. &amp; is turned back into &
        // because the href is HTML-escaped.
        String link = list("SearchText_", name).replaceAll("(?s).*href=\"(FrmStaffMan\\.export[^\"]*)\".*", "$1")
                .replace("&amp;", "&");
        var file = client.get("/forms/" + link);
        assertEquals(200, file.statusCode());
        assertTrue(file.headers().firstValue("Content-Type").orElse("").contains("spreadsheetml"));
        // An unknown exportKey answers a message instead of a file.
        assertTrue(client.get("/forms/FrmStaffMan.export?service=SvrStaffMan.search&exportKey=gone").body()
                .contains("导出条件已失效，请重新查询后再导出！"));
    }

    @Test
    public void modifyWritesMemoOnStatusChange() throws Exception {
        String code = addEmployee(HrClient.uniqueCode("戊"));
        // CalculatePlan_ is copied from the stored row, so the post sends the value the employee
        // already has.
        String[] fields = {"Name_", "戊改", "Mobile_", digits(11), "IDNumber_", digits(18), "IDAddress_", "上海",
                "DeptCode_", "D02", "Position_", positionCode, "EntryDate_", "2026-01-05", "ChangeDate_", "2026-04-05",
                "ContractEndDate_", "2029-01-05", "CalculatePlan_",
                HrClient.value("select CalculatePlan_ from p_hr where Code_=?", code), "opera", "modify"};
        // The GET selects the employee that the following modify posts change.
        client.get("/forms/FrmStaffMan.modify?code=" + code);
        // copyOf adds two empty slots at the end, which are filled with WorkStatus_ and its value.
        String[] leave = java.util.Arrays.copyOf(fields, fields.length + 2);
        leave[fields.length] = "WorkStatus_";
        leave[fields.length + 1] = "2";
        // Status 2 without a leave date is refused.
        assertTrue(client.post("/forms/FrmStaffMan.modify", leave).body().contains("离职需填写离职日期！"));
        leave[fields.length + 1] = "3";
        // Status 3 is accepted with a redirect, and the success message shows on the next edit
        // page.
        assertEquals(302, client.post("/forms/FrmStaffMan.modify", leave).statusCode());
        assertTrue(client.get("/forms/FrmStaffMan.modify?code=" + code).body().contains("修改成功"));
        assertEquals("D02", HrClient.value("select DeptCode_ from p_hr where Code_=?", code));
        // The status change leaves one Type_ 5 memorandum, and that memo is what blocks the delete
        // below.
        assertEquals(1, HrClient.count("select count(*) from p_memorandum where HCode_=? and Type_=5", code));

        // J04: an employee with a memo stays, one without is deleted.
        client.get("/forms/FrmStaffMan.delete?code=" + code);
        assertTrue(client.get("/forms/FrmStaffMan.modify?code=" + code).body().contains("备忘录信息不为空删除失败"));
        // A freshly added employee with no memo can be deleted outright.
        String plain = addEmployee(HrClient.uniqueCode("己"));
        client.get("/forms/FrmStaffMan.delete?code=" + plain);
        assertTrue(client.get("/forms/FrmStaffMan").body().contains("删除成功"));
        assertEquals(0, HrClient.count("select count(*) from p_hr where Code_=?", plain));
    }

    @Test
    public void batchChangeOfTickedEmployees() throws Exception {
        String first = addEmployee(HrClient.uniqueCode("庚"));
        String second = addEmployee(HrClient.uniqueCode("辛"));
        // The first post, with opera 1, sends the ticked codes and the second, with opera save,
        // applies the change to them. Both must come in this order, and the message then counts
        // two employees.
        client.post("/forms/FrmStaffMan.updateStaffMan", "checkBoxName", first, "checkBoxName", second, "opera", "1");
        client.post("/forms/FrmStaffMan.updateStaffMan", "DeptCode_", "D02", "Position_", "", "opera", "save");
        assertTrue(client.get("/forms/FrmStaffMan").body().contains("已变更了共计2个员工的职位或所属部门！"));
        assertEquals(2, HrClient.count("select count(*) from p_hr where Code_ in (?,?) and DeptCode_='D02'", first, second));
        // opera 1 with nothing ticked yields the prompt to select employees first.
        client.post("/forms/FrmStaffMan.updateStaffMan", "opera", "1");
        assertTrue(client.get("/forms/FrmStaffMan").body().contains("请您先选择您需要修改档案的员工！"));
    }

    @Test
    public void importFromExcel() throws Exception {
        String name = HrClient.uniqueCode("壬");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            var sheet = book.createSheet();
            // Header row, one valid row and one row with an empty name. The import must succeed
            // for the first and report the second.
            String[][] rows = {{"姓名", "职位", "手机", "部门", "入职日期", "转正日期", "合同结束", "身份证号", "身份证地址"},
                    {name, position, digits(11), "D01", "2026-02-01", "2026-05-01", "2028-02-01", digits(18), "广州"},
                    {"", position, digits(11), "D01", "2026-02-01", "2026-05-01", "2028-02-01", digits(18), "广州"}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(file);
        }
        // opera=template answers a spreadsheet file.
        assertTrue(client.get("/forms/FrmStaffMan.importExcel?opera=template").headers().firstValue("Content-Type")
                .orElse("").contains("spreadsheetml"));
        String result = client.upload("/forms/FrmStaffMan.importExcel", "staff.xlsx", file.toByteArray()).body();
        assertTrue(result.contains("导入成功！") && result.contains("姓名不允许为空"), result);
        assertEquals(1, HrClient.count("select count(*) from p_hr where Name_=?", name));
        // The imported employee is also linked from t_import_file_data through DataUID_.
        assertEquals(1, HrClient.count("select count(*) from t_import_file_data d join p_hr h on h.UID_=d.DataUID_ "
                + "where h.Name_=?", name));
    }

    @Test
    public void photoGallery() throws Exception {
        // Uploads three bytes as a picture; the page reports one uploaded image.
        String page = client.upload("/forms/FrmStaffMan.getImages", "photo.png", new byte[]{1, 2, 3}).body();
        assertTrue(page.contains("已上传 1 张图片"));
        // The lazy pattern captures the first img src, and fetching it must give back the three
        // bytes.
        String url = page.replaceAll("(?s).*?<img src=\"([^\"]*)\".*", "$1");
        assertEquals(3, client.get(url).body().length());
    }

    @Test
    public void servicesOfEmployeesAndPositions() throws Exception {
        String name = HrClient.uniqueCode("癸");
        String code = addEmployee(name);
        // J09 quick lookup by name.
        DataSet found = client.service("SvrStaffManBaseSearch", "Name_", name);
        assertEquals(1, found.size());
        assertEquals(code, found.getString("Code_"));
        // J10 probation list.
        assertEquals("转正截止日期不允许为空！", client.service("SvrStaffMan.searchProbation").message());
        // Setting WorkStatus_ 3 with today's change date places the employee inside the probation
        // range up to 2099-12-31.
        HrClient.sql("update p_hr set WorkStatus_=3, ChangeDate_=? where Code_=?", new FastDate().toString(), code);
        assertTrue(client.service("SvrStaffMan.searchProbation", "ChangeDateTo_", "2099-12-31").locate("Code_", code));
        // J18 positions: a position in use cannot be disabled, an unused one can.
        assertEquals("该职位正在使用，无法停用！",
                client.service("SvrPhrPosition.updateEnable", "Code_", positionCode, "Enable_", "0").message());
        String spare = HrClient.uniqueCode("Q");
        client.service("SvrPhrPosition.append", "Code_", spare, "Name_", HrClient.uniqueCode("闲"));
        // The unused spare position is disabled, and a search for enabled positions must then
        // leave it out.
        assertEquals(1, client.service("SvrPhrPosition.updateEnable", "Code_", spare, "Enable_", "0").state());
        assertTrue(!client.service("SvrPhrPosition.search", "Enable_", "1").locate("Code_", spare));
    }
}
