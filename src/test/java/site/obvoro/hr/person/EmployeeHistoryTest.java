/*
 * Tests the work-record, education, memorandum, salary, birthday and contract-expiry features
 * against one employee row that the constructor inserts straight into p_hr. Each test drives the
 * forms with GET and POST requests, or calls services, through a signed-in HrClient. It then
 * checks both the returned HTML or service message and the database, using SQL counts and values.
 * JUnit builds a new instance for every test method, so each test gets its own employee code and
 * client session. Records in a list page are counted by splitting the HTML on each record's modify
 * link.
 */
package site.obvoro.hr.person;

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

/** J11, J12, J14, J15, J16, J19: histories and reminders of employees. */
public class EmployeeHistoryTest {
    /**
     * Built per instance, so every test method works in its own session. Pages that show a message
     * after a delete read it from a later GET through this same client.
     */
    private final HrClient client = HrClient.signedIn();
    /**
     * Used as the employee code, as a suffix of the name, and as DeptCode_. Birthday and contract
     * searches filtered by DeptCode_ = code can therefore only match this employee.
     */
    private final String code = HrClient.uniqueCode("H");

    public EmployeeHistoryTest() throws Exception {
        // The mid-June birth date and the March 2099 contract end are what
        // birthdaysAndContractsInRange searches around. WorkStatus_ 1 matches the WorkStatus_
        // filter used there.
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_,DeptCode_,BirthDate_,ContractEndDate_) "
                + "values (?,?,?,1,?,'1990-06-15','2099-03-10')", ServerConfig.getProperty("session.corpNo"), code,
                "履历" + code, code);
    }

    /**
     * Counts how often the regex link occurs. The split limit -1 keeps trailing empty strings, so
     * a page that ends right after a match still gives n+1 pieces; two links give three pieces and
     * the result 2. The link is a regex, which is why callers escape the question mark.
     */
    private static int rows(String html, String link) {
        return html.split(link, -1).length - 1;
    }

    @Test
    public void workRecords() throws Exception {
        // Two records, in 2015 and 2019, so a search starting in 2018 keeps only the second one.
        for (String year : new String[]{"2015", "2019"})
            assertTrue(client.post("/forms/FrmWorkRecord.append", "Code_", code, "InDate_", year + "-03-01", "LeaveDate_",
                    year + "-12-31", "Name_", "公司" + year, "Pay_", "100", "opera", "append").body().contains("添加成功"));
        // An empty Code_ must be refused before anything is stored.
        assertTrue(client.post("/forms/FrmWorkRecord.append", "Code_", "", "InDate_", "2020-01-01", "LeaveDate_",
                "2020-02-01", "opera", "append").body().contains("员工代码不能为空"));
        // This date range covers both records, so both modify links must appear.
        String all = client.post("/forms/FrmWorkRecord", "submit", "1", "Code_", code, "DateFrom", "2010-01-01",
                "DateTo", "2030-01-01").body();
        assertEquals(2, rows(all, "FrmWorkRecord.modify\\?uid="));
        String later = client.post("/forms/FrmWorkRecord", "submit", "1", "Code_", code, "DateFrom", "2018-01-01",
                "DateTo", "2030-01-01").body();
        assertEquals(1, rows(later, "FrmWorkRecord.modify\\?uid="));
        // The greedy (?s).* before the link captures the last uid on the page; with the single
        // 2019 row left in this list, that is the 2019 record.
        String uid = later.replaceAll("(?s).*FrmWorkRecord.modify\\?uid=(\\d+).*", "$1");
        // The modify post below carries no uid, so this GET is what selects the record to change.
        client.get("/forms/FrmWorkRecord.modify?uid=" + uid);
        assertTrue(client.post("/forms/FrmWorkRecord.modify", "Code_", code, "InDate_", "2019-04-01", "LeaveDate_",
                "2019-12-31", "Name_", "改名公司", "opera", "modify").body().contains("修改成功！"));
        // After this delete, only the 2015 record is left for the employee.
        client.get("/forms/FrmWorkRecord.delete?uid=" + uid);
        assertEquals(1, HrClient.count("select count(*) from p_hr_workrecord where Code_=?", code));
        // The delete message shows on the next list page and not on the one after, as the two
        // checks require.
        assertTrue(client.get("/forms/FrmWorkRecord").body().contains("删除成功"));
        assertTrue(!client.get("/forms/FrmWorkRecord").body().contains("删除成功"));
        // Deleting the same uid a second time is harmless, and opening it afterwards reports that
        // the record is gone.
        client.get("/forms/FrmWorkRecord.delete?uid=" + uid);
        assertTrue(client.get("/forms/FrmWorkRecord.modify?uid=" + uid).body().contains("员工履历记录不存在！"));
        // The list opened without a search shows earlier records.
        String left = HrClient.value("select UID_ from p_hr_workrecord where Code_=?", code);
        // The closing quote in the expected text stops a uid that is a prefix of a longer uid from
        // matching.
        assertTrue(client.get("/forms/FrmWorkRecord?from=menu").body().contains("FrmWorkRecord.modify?uid=" + left + "\""));
    }

    @Test
    public void educationWithImport() throws Exception {
        // One record added through the form; the import below must bring the total to two.
        assertTrue(client.post("/forms/FrmPhrEducation.append", "Code_", code, "EnterDate_", "2008-09-01", "LeaveDate_",
                "2012-07-01", "SchoolName_", "学校" + code, "SchoolAddress_", "北京", "opera", "append").body()
                .contains("添加成功"));
        // The sheet has a header row, one valid row, a row for an unknown employee, and a row with
        // an empty leave date. Only the valid row should be imported.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            String[][] rows = {{"员工编号", "入校时间", "离校时间", "学校名称", "学校地址"},
                    {code, "2012-09-01", "2015-07-01", "研究院" + code, "上海"},
                    {"NOBODY", "2012-09-01", "2015-07-01", "研究院", "上海"}, {code, "2016-09-01", "", "无离校", "上海"}};
            var sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(file);
        }
        String result = client.upload("/forms/FrmPhrEducation.importExcel", "edu.xlsx", file.toByteArray()).body();
        // The second argument prints the whole reply when the check fails.
        assertTrue(result.contains("员工编号NOBODY不存在，无法添加") && result.contains("入校时间或离校时间不能为空"), result);
        // Searches by SearchText_ with an empty Code_. The list must then hold the form-added
        // record plus the one imported row.
        String list = client.post("/forms/FrmPhrEducation", "submit", "1", "SearchText_", code, "Code_", "").body();
        assertEquals(2, rows(list, "FrmPhrEducation.modify\\?UID="));
        // The lazy .*? captures the first UID on the page, unlike the greedy pattern used for work
        // records.
        String uid = list.replaceAll("(?s).*?FrmPhrEducation.modify\\?UID=(\\d+).*", "$1");
        // As with work records, the modify post sends no UID, so this GET picks the record.
        client.get("/forms/FrmPhrEducation.modify?UID=" + uid);
        assertTrue(client.post("/forms/FrmPhrEducation.modify", "EnterDate_", "2008-09-01", "LeaveDate_", "2012-07-01",
                "SchoolName_", "新校" + code, "SchoolAddress_", "天津", "opera", "modify").body().contains("修改成功"));
        client.get("/forms/FrmPhrEducation.delete?UID=" + uid);
        assertEquals(1, HrClient.count("select count(*) from p_hr_education where Code_=?", code));
    }

    @Test
    public void memoThroughThePicker() throws Exception {
        // Step 1 is requested before the picker. The picker's result must then link each employee
        // it finds into FrmMemorandum.append.
        client.get("/forms/FrmMemorandum.appendStep1");
        String picker = client.post("/forms/SelectStaff", "submit", "1", "SearchText_", code).body();
        assertTrue(picker.contains("FrmMemorandum.append?workerCode=" + code));
        // The append answers with a redirect. The later modify posts carry no employee code, yet
        // the memo ends up under HCode_ = code, as the final count shows.
        assertEquals(302, client.get("/forms/FrmMemorandum.append?workerCode=" + code).statusCode());
        String today = new FastDate().toString();
        // Date_ here holds only a day, and the empty title is what gets refused.
        assertTrue(client.post("/forms/FrmMemorandum.modify", "Title_", "", "Date_", today, "Type_", "2", "Content_", "x",
                "opera", "modify").body().contains("标题不允许为空"));
        assertTrue(client.post("/forms/FrmMemorandum.modify", "Title_", "考评" + code, "Date_", new Datetime().toString(),
                "Type_", "2", "Content_", "优秀", "opera", "modify").body().contains("修改成功！"));
        // Search by title, today's range and Type 2 must find exactly the memo just saved.
        String list = client.post("/forms/FrmMemorandum", "submit", "1", "SearchText", "考评" + code, "DateFrom", today,
                "DateTo", today, "Type", "2").body();
        assertEquals(1, rows(list, "FrmMemorandum.modify\\?uid="));
        // An empty DateFrom still finds the memo, so an open start of the range is accepted.
        assertEquals(1, rows(client.post("/forms/FrmMemorandum", "submit", "1", "SearchText", "考评" + code, "DateFrom", "",
                "DateTo", today, "Type", "2").body(), "FrmMemorandum.modify\\?uid="));
        // The greedy pattern takes the last uid on the page, which is the only one here.
        String uid = list.replaceAll("(?s).*FrmMemorandum.modify\\?uid=(\\d+).*", "$1");
        client.get("/forms/FrmMemorandum.delete?uid=" + uid);
        assertEquals(0, HrClient.count("select count(*) from p_memorandum where HCode_=?", code));
    }

    @Test
    public void monthlySalaryCarriesLastMonth() throws Exception {
        // Seeds last month's salary row with Basic_ 3000, so the append below has a previous month
        // to carry from.
        HrClient.sql("insert into p_salary (CorpNo_,HCode_,ProvideMonth_,Basic_) values (?,?,?,3000)",
                ServerConfig.getProperty("session.corpNo"), code,
                new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth());
        // The append is given only HCode_; its head answers the new UID_.
        String uid = client.service("SvrSalary.append", "HCode_", code).head().getString("UID_");
        // cast as signed turns the stored amount into an integer string, so the compare is against
        // "3000" and not a decimal form.
        assertEquals("3000", HrClient.value("select cast(Basic_ as signed) from p_salary where UID_=?", uid));
        // A modify without Basic_ is refused with this message.
        assertEquals("基本工资不允许为空", client.service("SvrSalary.modify", "UID_", uid, "ProvideMonth_", "202601").message());
        // state() 1 is the success result of the service call.
        assertEquals(1, client.service("SvrSalary.modify", "UID_", uid, "HCode_", code, "Name_", "x", "ProvideMonth_",
                new FastDate().getYearMonth(), "Basic_", "3500", "Predict_", "0", "Performance_", "0", "Reality_", "0",
                "Other_", "0").state());
        // Saving the modified salary leaves exactly one Type_ 3 memorandum for the employee.
        assertEquals(1, HrClient.count("select count(*) from p_memorandum where HCode_=? and Type_=3", code));
        // Search by the employee's name returns both rows: last month's seeded row and this
        // month's modified one.
        assertEquals(2, client.service("SvrSalary.search", "SearchText", "履历" + code).size());
        client.service("SvrSalary.delete", "UID_", uid);
        // Deleting the same UID again reports that the salary record does not exist.
        assertEquals("薪资记录不存在！", client.service("SvrSalary.delete", "UID_", uid).message());
    }

    @Test
    public void birthdaysAndContractsInRange() throws Exception {
        // A 2026 June range contains the 06-15 birthday of a person born in 1990, so the match
        // goes by month and day. The page must echo the begin date into a required input and post
        // back to itself.
        String birthdays = client.post("/forms/FrmStaffBirthday", "submit", "1", "BeginDate_", "2026-06-01", "EndDate_",
                "2026-06-30", "DeptCode_", code, "WorkStatus_", "1").body();
        assertTrue(birthdays.contains("履历" + code) && birthdays.contains("value=\"2026-06-01\" required")
                && birthdays.contains("action=\"FrmStaffBirthday\""));
        // July holds no birthday for this department, so the empty-list text appears.
        assertTrue(client.post("/forms/FrmStaffBirthday", "submit", "1", "BeginDate_", "2026-07-01", "EndDate_",
                "2026-07-31", "DeptCode_", code, "WorkStatus_", "1").body().contains("近期无员工生日名单"));
        // An empty begin date is refused even though an end date is given.
        assertTrue(client.post("/forms/FrmStaffBirthday", "submit", "1", "BeginDate_", "", "EndDate_", "2026-07-31")
                .body().contains("生日起始时间不允许为空！"));

        // 2099-03-10 lies inside the March 2099 range, and the row links to the employee's file.
        assertTrue(client.post("/forms/FrmContractExpiration", "submit", "1", "ContractEndDateFrom_", "2099-03-01",
                "ContractEndDateTo_", "2099-03-31", "DeptCode_", code).body().contains("FrmStaffMan.modify?code=" + code));
        // A range whose end comes before its start is refused.
        assertTrue(client.post("/forms/FrmContractExpiration", "submit", "1", "ContractEndDateFrom_", "2099-03-31",
                "ContractEndDateTo_", "2099-03-01").body().contains("截止日期不能在起始日期之前"));
    }
}
