/*
 * Exercises the daily achievements form by adding, rejecting, editing and deleting one employee's
 * rows. It then runs the day's bulk update, checks the statistics page and its script, and counts
 * the month's rows returned by the service.
 */
package site.obvoro.hr.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J24, J25: the staff's R&D achievements, one row a day, and their statistics view. */
public class StaffAchievementsTest {
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final HrClient client = HrClient.signedIn();

    public StaffAchievementsTest() throws Exception {
    }

    /**
     * The greedy leading .* makes this capture the text of the last message div, up to the next
     * tag. If the page has no message div, the whole body comes back unchanged.
     */
    private static String message(HttpResponse<String> page) {
        return page.body().replaceAll("(?s).*<div class=\"message\">([^<]*).*", "$1");
    }

    /**
     * Posts one day's row with close_issue_ fixed at 1 and returns the page message, so callers
     * can compare it with the exact text expected.
     */
    private String append(String staff, String date, String open) throws Exception {
        return message(client.post("/forms/FrmStaffAchievements.append", "staff_code_", staff, "date_", date,
                "open_issue_", open, "close_issue_", "1", "opera", "append"));
    }

    @Test
    public void dailyAchievements() throws Exception {
        String staff = HrClient.uniqueCode("A");
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_) values (?,?,?,1)", corp, staff, "绩效" + staff);
        assertEquals("添加成功，您可以继续添加或返回！", append(staff, "2031-03-03", "5"));
        assertEquals("添加成功，您可以继续添加或返回！", append(staff, "2031-03-04", "2"));
        // A second row for the same staff member and date is refused, and the message names both
        // the staff code and the date.
        assertEquals(staff + " 在 2031-03-04 的绩效已存在，不允许重复登记", append(staff, "2031-03-04", "9"));
        assertEquals("员工姓名不能为空", append("", "2031-03-04", "9"));
        String list = client.post("/forms/FrmStaffAchievements", "submit", "search", "staff_code_", staff,
                "dateFrom_", "2031-03-03", "dateTo_", "2031-03-09").body();
        assertTrue(list.contains("绩效" + staff) && list.contains("2031-03-04"));

        // The POST below carries no staff code, so it has to follow this GET, which opens the
        // 03-03 record.
        client.get("/forms/FrmStaffAchievements.modify?date=2031-03-03&staffCode=" + staff);
        client.post("/forms/FrmStaffAchievements.modify", "date_", "2031-03-03", "open_issue_", "8", "close_issue_", "6",
                "opera", "modify");
        assertEquals("8:6", HrClient.value("select concat(open_issue_,':',close_issue_) from t_staff_achievements "
                + "where staff_code_=? and date_='2031-03-03'", staff));
        client.get("/forms/FrmStaffAchievements.delete?date=2031-03-04&staffCode=" + staff);
        // Only the 03-03 row is left after 03-04 is deleted.
        assertEquals(1, HrClient.count("select count(*) from t_staff_achievements where staff_code_=?", staff));

        // The day's update gives every employee in service the day's row.
        client.post("/forms/FrmStaffAchievements.updateInfluence", "date_", "2031-03-05", "opera", "update");
        // The result of the update appears as the message on the next list page.
        assertEquals("手动更新今日绩效成功！", message(client.get("/forms/FrmStaffAchievements")));
        assertEquals(1, HrClient.count("select count(*) from t_staff_achievements where staff_code_=? and date_=?",
                staff, "2031-03-05"));

        // The statistics view loads ECharts from this machine and the period's rows from the service.
        String stt = client.get("/forms/FrmStaffAchievementsStt").body();
        assertTrue(stt.contains("/vender/echarts/dist/echarts.min.js") && stt.contains("FrmStaffAchievementsStt.js"));
        assertEquals(200, client.get("/vender/echarts/dist/echarts.min.js").statusCode());
        // March holds the edited 03-03 row and the 03-05 row from the update, giving 2 records.
        assertEquals(2, client.service("SvrStaffAchievements.search", "staff_code_", staff, "dateFrom_", "2031-03-01",
                "dateTo_", "2031-03-31").size());
    }
}
