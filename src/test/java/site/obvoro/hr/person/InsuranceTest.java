/*
 * Drives the HR web forms for employee attachments, insurance details and the monthly insurance
 * summary with its accounting voucher, sending requests through a signed-in HrClient and checking
 * results both in the returned pages and directly in the database. Each test instance inserts a
 * fresh employee in its constructor, using a unique code, a payment base of 8000 and an ID number
 * built from that code, so the tests share no employee rows. The two helpers read the salary work
 * month and reduce one stored insurance row to a "base/enterprise/personal" string for compact
 * assertions.
 */
package site.obvoro.hr.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J17, J20-J23: attachments, insurances and their voucher. */
public class InsuranceTest {
    /**
     * Company number from the server configuration; every insert and query in this class is scoped
     * to it.
     */
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final HrClient client = HrClient.signedIn();
    private final String code = HrClient.uniqueCode("I");
    /**
     * The ID number is the code without its first character, with a leading 9 and ten digits
     * appended, for example "I42" becomes "9421234567890". The Excel import below finds the
     * employee by this value.
     */
    private final String idNumber = "9" + code.substring(1) + "1234567890";

    public InsuranceTest() throws Exception {
        // Inserts the employee with WorkStatus_ 1, department D01 and a payment base of 8000. The
        // importAll call later copies this base into the insurance row.
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_,DeptCode_,IDNumber_,PaymentBase_) "
                + "values (?,?,?,1,'D01',?,8000)", corp, code, "保险" + code, idNumber);
    }

    private String workMonth() throws Exception {
        String value = HrClient.value("select Value_ from s_vine_options where CorpNo_=? and Code_='SalaryWorkYM'", corp);
        // Falls back to the month before today as yyyyMM when the SalaryWorkYM option comes back
        // empty.
        return value.isEmpty() ? new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth() : value;
    }

    /**
     * Joins base, enterprise amount and personal amount, each cast to a whole number, into a
     * string such as "9000/1440/720" for one staff member, month and insurance type.
     */
    private String amount(String ym, int type) throws Exception {
        return HrClient.value("select concat(cast(payment_base_ as signed),'/',cast(enterprise_amount_ as signed),'/',"
                + "cast(personal_amount_ as signed)) from p_hr_insurance where ym_=? and type_=? and staff_code_=?", ym, type,
                code);
    }

    @Test
    public void attachmentOfAnEmployee() throws Exception {
        var upload = client.upload("/forms/FrmAttachment.uploadsImg?SupCode_=" + code + "&FileType_=1", "id.jpg",
                "scan".getBytes());
        // A successful upload answers with a redirect (302), not with a page.
        assertEquals(302, upload.statusCode());
        String uid = HrClient.value("select UID_ from p_hr_accessory where HCode_=?", code);
        String page = client.get("/forms/FrmAttachment.modify?uid=" + uid).body();
        assertTrue(page.contains("附件新增成功"));
        // (?s) lets .* cross line breaks, so the hidden HCode_ field holding this employee's code
        // must be followed somewhere later by a file input.
        assertTrue(page.matches("(?s).*name=\"HCode_\" value=\"" + code + "\".*type=\"file\".*"));
        // The reluctant .*? stops at the first img tag, so this takes the first image source on
        // the page.
        String url = page.replaceAll("(?s).*?<img src=\"([^\"]*)\".*", "$1");
        assertEquals("scan", client.get(url).body());
        // Deleting the image keeps the attachment record: the modify page still opens, but the
        // file URL then answers 404.
        client.get("/forms/FrmAttachment.deleteImage?uid=" + uid);
        assertTrue(client.get("/forms/FrmAttachment.modify?uid=" + uid).body().contains("文件刪除成功"));
        assertEquals(404, client.get(url).statusCode());
        client.get("/forms/FrmAttachment.delete?uid=" + uid);
        assertEquals(0, HrClient.count("select count(*) from p_hr_accessory where HCode_=?", code));
        // An upload with an empty file name and no bytes leaves its prompt message for the next
        // page, which the append form then shows.
        client.upload("/forms/FrmAttachment.uploadsImg?SupCode_=" + code, "", new byte[0]);
        assertTrue(client.get("/forms/FrmAttachment.append").body().contains("请选择需要上传的文件"));
    }

    @Test
    public void insuranceDetailOfAType() throws Exception {
        String ym = workMonth();
        assertTrue(client.get("/forms/FrmInsuranceDetail.importAll?type=0").statusCode() == 302);
        // Importing type 0 copies the employee's base of 8000, but both amounts stay 0 because no
        // ratios are set yet.
        assertEquals("8000/0/0", amount(ym, 0));
        String data = String.format("{\"body\":[{\"ym_\":\"%s\",\"type_\":\"0\",\"staff_code_\":\"%s\","
                + "\"payment_base_\":\"9000\",\"enterprise_ratio_\":\"0.16\",\"personal_ratio_\":\"0.08\"}]}", ym, code);
        assertTrue(client.post("/forms/FrmInsuranceDetail.save", "data", data).body().contains("保存成功！"));
        // Saving ratios 0.16 and 0.08 on a base of 9000 gives 9000 × 0.16 = 1440 and 9000 × 0.08 =
        // 720.
        assertEquals("9000/1440/720", amount(ym, 0));
        // Saving with empty data is refused as "no changes" instead of clearing the rows.
        assertTrue(client.post("/forms/FrmInsuranceDetail.save", "data", "").body().contains("未做任何改动，拒绝处理"));
        assertTrue(client.get("/forms/FrmInsuranceDetail.detail?type=0").body().contains("保险" + code));

        String last = new Datetime(ym).inc(Datetime.DateType.Month, -1).getYearMonth();
        // Seeds a type 2 row for the previous month with base 5000 and ratios 0.1 and 0.02.
        // Importing the last month into the work month then yields 5000 × 0.1 = 500 and 5000 ×
        // 0.02 = 100.
        HrClient.sql("insert into p_hr_insurance (corp_no_,ym_,type_,staff_code_,dept_code_,payment_base_,"
                + "enterprise_ratio_,personal_ratio_) values (?,?,2,?,'D01',5000,0.1,0.02)", corp, last, code);
        client.get("/forms/FrmInsuranceDetail.importLastMonth?type=2");
        assertEquals("5000/500/100", amount(ym, 2));

        // Builds an xlsx workbook in memory with a header row and two data rows: one matches this
        // employee by ID number, the other uses ID "000", which belongs to nobody.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            String[][] rows = {{"姓名", "身份证号", "年月", "类别", "企业承担比例", "个人承担比例"},
                    {"保险", idNumber, ym, "5", "0.12", "0.12"}, {"无人", "000", ym, "5", "0.1", "0.1"}};
            var sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(file);
        }
        String result = client.upload("/forms/FrmInsuranceDetail.importExcel", "ins.xlsx", file.toByteArray()).body();
        // The import reports success for the matching row and an error for the unknown ID in the
        // same response. The body is passed as the failure message.
        assertTrue(result.contains("导入成功！") && result.contains("身份证号 000 的员工不存在"), result);
        // The type 5 row now exists for the employee, with base and both amounts at 0.
        assertEquals("0/0/0", amount(ym, 5));
    }

    @Test
    public void summaryAndVoucherOfAPastMonth() throws Exception {
        // A random month from 1950 to 2019 in yyyyMM form, for example 1987 and 3 give "198703".
        // It is always earlier than the current month, which the summary requires.
        String ym = String.format("%d%02d", ThreadLocalRandom.current().nextInt(1950, 2020),
                ThreadLocalRandom.current().nextInt(1, 13));
        // Removes summary rows left from an earlier run in the same month, so the counts below
        // start from zero.
        HrClient.sql("delete from t_salary_summary where corp_no_=? and ym_=?", corp, ym);
        HrClient.sql("insert into p_hr_insurance (corp_no_,ym_,type_,staff_code_,dept_code_,payment_base_,"
                + "enterprise_ratio_,enterprise_amount_) values (?,?,3,?,'D01',1000,0.1,100)", corp, ym, code);
        String list = client.post("/forms/FrmInsuranceDetail", "submit", "1", "start_ym_", ym, "end_ym_", ym,
                "dept_code_", "").body();
        assertTrue(list.contains("保险" + code));
        // Takes the export link out of the listing and turns &amp; back into & so it can be
        // requested directly.
        String export = list.replaceAll("(?s).*href=\"(FrmInsuranceDetail\\.export[^\"]*)\".*", "$1").replace("&amp;", "&");
        assertTrue(client.get("/forms/" + export).headers().firstValue("Content-Type").orElse("").contains("spreadsheetml"));

        // Builds the type 3 summary for the month. Its result message appears on the next
        // FrmSalarySummary page.
        client.get("/forms/FrmSalarySummary.yearMonthTotal?YearMonth=" + ym + "&Type=3");
        String summary = client.post("/forms/FrmSalarySummary", "submit", "1", "Date", ym, "Type_", "3").body();
        assertTrue(summary.contains("五险一金汇总成功") && summary.contains("行政部") && summary.contains("ym_\">" + ym), summary);
        // Asking for the current month is refused, and the page then no longer lists the past
        // month's row.
        client.get("/forms/FrmSalarySummary.yearMonthTotal?YearMonth=" + new FastDate().getYearMonth() + "&Type=3");
        summary = client.get("/forms/FrmSalarySummary").body();
        assertTrue(summary.contains("需要小于当前年月") && !summary.contains("ym_\">" + ym));

        // A summary row for department NOACC with no account codes blocks the whole voucher: no
        // row is marked to_acc_=1.
        HrClient.sql("insert into t_salary_summary (corp_no_,ym_,type_,dept_code_,enterprise_amount_) values (?,?,3,'NOACC',5)", corp, ym);
        client.get("/forms/FrmSalarySummary.totalCreateAcc?YearMonth=" + ym + "&Type=3");
        assertTrue(client.get("/forms/FrmSalarySummary").body().contains("没有设置会计科目"));
        assertEquals(0, HrClient.count("select count(*) from t_salary_summary where corp_no_=? and ym_=? and to_acc_=1", corp, ym));
        // With the blocking row removed, the same request now creates the voucher.
        HrClient.sql("delete from t_salary_summary where corp_no_=? and ym_=? and dept_code_='NOACC'", corp, ym);
        client.get("/forms/FrmSalarySummary.totalCreateAcc?YearMonth=" + ym + "&Type=3");
        summary = client.get("/forms/FrmSalarySummary").body();
        assertTrue(summary.contains("生成会计凭证成功") && summary.contains("ym_\">" + ym), summary);
        String tbNo = HrClient.value("select acc_no_ from t_salary_summary where corp_no_=? and ym_=?", corp, ym);
        // The voucher number stored on the summary row leads to exactly two voucher lines.
        assertEquals(2, HrClient.count("select count(*) from t_acc_book_body where TBNo_=?", tbNo));
        // A row of another type stays out of this type's voucher.
        HrClient.sql("insert into t_salary_summary (corp_no_,ym_,type_,dept_code_,enterprise_amount_,dr_acc_code_,cr_acc_code_) "
                + "values (?,?,2,'D01',7,'5001','2201')", corp, ym);
        client.get("/forms/FrmSalarySummary.totalCreateAcc?YearMonth=" + ym + "&Type=3");
        // Every type 3 row already has its voucher, so nothing is left to generate.
        assertTrue(client.get("/forms/FrmSalarySummary").body().contains("没有待生成会计凭证的记录"));
        assertEquals(0, HrClient.count("select count(*) from t_salary_summary where corp_no_=? and ym_=? and to_acc_=1 "
                + "and type_=2", corp, ym));
    }
}
