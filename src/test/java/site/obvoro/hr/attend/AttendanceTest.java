package site.obvoro.hr.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J26, J28-J31: business trips, clock-ins and attendance totals. */
public class AttendanceTest {
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final String user = ServerConfig.getProperty("session.userCode");
    private final HrClient client = HrClient.signedIn();

    public AttendanceTest() throws Exception {
    }

    private String day(int offset) {
        return new FastDate().inc(Datetime.DateType.Day, offset).getDate();
    }

    private String apply(String from, String to, String cus) throws Exception {
        client.get("/forms/FrmAttendance.append?proposer=" + user);
        var page = client.post("/forms/FrmAttendance.append", "Proposer_", user, "CusCode_", cus, "Reason_", "出差" + from,
                "Plan_", "计划", "StartDate_", from, "EndDate_", to, "opera", "append");
        return page.statusCode() == 302 ? "" : page.body().replaceAll("(?s).*<div class=\"message\">([^<]*).*", "$1");
    }

    @Test
    public void tripsAndTheirDetail() throws Exception {
        // Trips of the user from a random free far-off month on.
        int offset = ThreadLocalRandom.current().nextInt(400, 4000);
        while (Integer.parseInt(day(offset).substring(8)) > 20) // the trips below stay in one month
            offset++;
        HrClient.sql("delete from hr_travelapplication where CorpNo_=? and Proposer_=? and StartDate_>=?", corp, user, day(offset - 40));
        assertEquals("", apply(day(offset), day(offset + 1), "C001"));
        assertEquals("", apply(day(offset + 3), day(offset + 4), ""));
        assertEquals("请输入正确的时间段！", apply(day(offset + 9), day(offset + 8), ""));
        assertEquals("不可申请今天之前的时间段！", apply(day(-1), day(offset + 20), ""));
        assertTrue(apply(day(offset + 4), day(offset + 6), "").startsWith("起始时间已有出差申请"));
        assertEquals("", apply(day(offset + 5), day(offset + 6), ""));
        String next = HrClient.value("select max(UID_) from hr_travelapplication where Proposer_=? and StartDate_=?", user, day(offset + 5));
        client.get("/forms/FrmAttendance.delete?uid=" + next + "&proposer=" + user);
        assertEquals("0/1", HrClient.value("select concat(sum(UID_=?),'/',sum(StartDate_=?)) from hr_travelapplication "
                + "where Proposer_=? and StartDate_>=?", next, day(offset + 3), user, day(offset)));
        String month = day(offset).substring(0, 7).replace("-", "");
        String list = client.post("/forms/FrmAttendance", "submit", "1", "Proposer_", user, "Date", month, "SearchText_", "").body();
        assertTrue(list.contains("出差" + day(offset)));
        // A link naming a person shows that person over the remembered search; a plain visit keeps the search.
        assertTrue(client.get("/forms/FrmAttendance?proposer=X").body().contains("name=\"Proposer_\" value=\"X\""));
        assertTrue(client.get("/forms/FrmAttendance").body().contains("name=\"Proposer_\" value=\"" + user + "\""));
        assertTrue(client.post("/forms/FrmAttendance.record", "submit", "1", "Proposer_", user, "Date", month).body()
                .contains("出差" + day(offset + 3)));

        String uid = HrClient.value("select UID_ from hr_travelapplication where Reason_=?", "出差" + day(offset));
        // Each row's link has its own caption: 内容 for a trip, none for the days without one.
        assertTrue(list.contains("uid=" + uid + "\">内容</a>") && !list.contains("<a href=\"\">内容</a>"), list);
        client.post("/forms/FrmAttendance.attendanceDetail?uid=" + uid, "CusCode_", "C002", "Reason_", "改期", "Plan_", "新计划",
                "opera", "modify");
        assertEquals("改期/C002", HrClient.value("select concat(Reason_,'/',CusCode_) from hr_travelapplication where UID_=?", uid));
        client.get("/forms/FrmAttendance.delete?uid=" + uid + "&proposer=" + user);
        assertEquals(0, HrClient.count("select count(*) from hr_travelapplication where UID_=?", uid));
        HrClient.sql("insert into hr_travelapplication (CorpNo_,Proposer_,Reason_,Plan_,StartDate_,EndDate_) values (?,'X',?,'p',?,?)",
                corp, "他人" + offset, day(offset + 30), day(offset + 31));
        String other = HrClient.value("select UID_ from hr_travelapplication where Reason_=?", "他人" + offset);
        client.get("/forms/FrmAttendance.delete?uid=" + other + "&proposer=X");
        assertTrue(client.get("/forms/FrmAttendance.attendanceDetail?uid=" + other).body().contains("不可删除其他人的出差申请！"));
        // Another person's trip named as one's own is refused, and one's own earlier trip stays.
        client.get("/forms/FrmAttendance.delete?uid=" + other + "&proposer=" + user);
        assertTrue(client.get("/forms/FrmAttendance.attendanceDetail?uid=" + other).body().contains("出差申请不存在！"));
        assertEquals(1, HrClient.count("select count(*) from hr_travelapplication where Proposer_=? and StartDate_=?", user, day(offset + 3)));
    }

    @Test
    public void clockInWithPhotoAndPosition() throws Exception {
        String address = HrClient.uniqueCode("地址");
        String boundary = "----clock";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"Address_\"\r\n\r\n" + address + "\r\n--"
                + boundary + "\r\nContent-Disposition: form-data; name=\"Position_\"\r\n\r\n121.4,31.2\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"FileUrl_\"; filename=\"p.jpg\"\r\n\r\nphoto\r\n--" + boundary + "--\r\n";
        HttpClient http = HttpClient.newBuilder().build();
        String sid = ServerConfig.getProperty("session.token");
        String answer = http.send(HttpRequest.newBuilder(URI.create(HrClient.base() + "/forms/FrmAttendance.clockIn?sid=" + sid))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer.contains("打卡成功！"), answer);
        String noAddress = http.send(HttpRequest.newBuilder(URI.create(HrClient.base() + "/forms/FrmAttendance.clockIn?sid=" + sid))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body.replace(address, ""))).build(), HttpResponse.BodyHandlers.ofString())
                .body();
        assertTrue(noAddress.contains("地址不允许为空！"));

        String uid = HrClient.value("select UID_ from hr_attendance where Address_=?", address);
        assertTrue(client.post("/forms/FrmAttendance.attendance?proposer=" + user, "submit", "1", "Proposer_", user, "Date",
                new FastDate().getYearMonth()).body().contains(address));
        String location = client.get("/forms/FrmAttendance.location?uid=" + uid).body();
        assertTrue(location.contains("121.4,31.2") && location.contains(address));
        String photo = location.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1");
        assertEquals("photo", client.get(photo).body());

        // J28 phone: a trip's clock-in opens its location through the page script's callForm.
        String reason = HrClient.uniqueCode("行程");
        HrClient.sql("insert into hr_travelapplication (CorpNo_,Proposer_,Reason_,Plan_,StartDate_,EndDate_) values (?,?,?,'p',?,?)",
                corp, user, reason, day(0), day(0));
        String phone = client.post("/forms/FrmAttendance?device=phone", "submit", "1", "SearchText_", reason, "Type_", "1",
                "Proposer_", user, "Date", new FastDate().getYearMonth(), "AppDate_", day(0)).body();
        HrClient.sql("delete from hr_travelapplication where Reason_=?", reason);
        assertTrue(phone.contains("href=\"javascript:callForm(&quot;FrmAttendance.location?uid=" + uid + "&quot;)\"")
                && client.get("/js/page.js").body().contains("function callForm("), phone);
    }

    @Test
    public void phoneAndPcViews() throws Exception {
        assertTrue(client.get("/forms/FrmAttendance").body().contains("出差申请"));
        assertTrue(client.get("/forms/FrmAttendance?device=phone").body().contains("clockIn()"));
    }

    @Test
    public void attendanceTotalsOfTheMonth() throws Exception {
        String name = HrClient.uniqueCode("考勤方案");
        client.post("/forms/FrmSalaryCalculatePlan.append", "Name_", name, "IsDefault_", "0", "opera", "append");
        String plan = HrClient.value("select Code_ from t_salary_calculate_plan where CorpNo_=? and Name_=?", corp, name);
        String a = HrClient.uniqueCode("K");
        String b = HrClient.uniqueCode("K");
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_,CalculatePlan_) values (?,?,?,1,?),(?,?,?,1,?)", corp, a, a,
                plan, corp, b, b, plan);
        client.post("/forms/FrmAttendanceType", "submit", "1", "CalculatePlan_", plan, "Enable_", "");
        HrClient.sql("update t_custom_field set Enable_=1 where CorpNo_=? and CalculatePlan_=? and FCode_='Attend01_'", corp, plan);
        HrClient.sql("update t_custom_field set Enable_=1,Formula_='=me(#201)*2',MaxValue_=10 where CorpNo_=? and CalculatePlan_=? "
                + "and FCode_='Attend02_'", corp, plan);
        client.post("/forms/FrmAttendanceTotal", "submit", "1", "CalculatePlan_", plan, "SearchText_", "", "WorkStatus_", "");
        client.post("/forms/FrmAttendanceTotal.hrImport", "opera", plan);
        assertTrue(client.get("/forms/FrmAttendanceTotal").body().contains("人事档案已全部导入成功！"));
        String data = String.format("{\"body\":[{\"HCode_\":\"%s\",\"Attend01_\":\"3\"},{\"HCode_\":\"%s\",\"Attend01_\":\"7\"}]}", a, b);
        client.post("/forms/FrmAttendanceTotal.save", "data", data);
        assertTrue(client.get("/forms/FrmAttendanceTotal").body().contains("保存成功！"));
        assertEquals("3/6", HrClient.value("select concat(cast(Attend01_ as signed),'/',cast(Attend02_ as signed)) from "
                + "t_attendance_total where HCode_=?", a));
        assertEquals("10", HrClient.value("select cast(Attend02_ as signed) from t_attendance_total where HCode_=?", b));
        assertTrue(client.post("/forms/FrmAttendanceTotal.save", "data", "").body()
                .contains("{\"result\":false,\"message\":\"未做任何改动，拒绝处理\""));

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            String[][] rows = {{"员工代码", "薪资方案代码", "考勤项目01", "考勤项目02"}, {a, plan, "4", ""}, {a, plan, "", "5"}};
            var sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(file);
        }
        assertTrue(client.upload("/forms/FrmAttendanceTotal.importExcel", "t.xlsx", file.toByteArray()).body().contains("导入成功！"));
        assertEquals("4/5", HrClient.value("select concat(cast(Attend01_ as signed),'/',cast(Attend02_ as signed)) from "
                + "t_attendance_total where HCode_=?", a));
        String export = client.get("/forms/FrmAttendanceTotal").body()
                .replaceAll("(?s).*href=\"(FrmAttendanceTotal\\.export[^\"]*)\".*", "$1").replace("&amp;", "&");
        assertTrue(client.get("/forms/" + export).headers().firstValue("Content-Type").orElse("").contains("spreadsheetml"));
    }
}
