/*
 * Checks the HR report card services against direct counts of in-service and probation staff: by
 * gender, by work status and by department. It also checks that a card with sample data stored in
 * s_sys_menu returns that sample instead.
 */
package site.obvoro.hr.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J52: the HR report cards count the staff in service and on probation, or show sample data. */
public class ReportCardTest {
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final HrClient client = HrClient.signedIn();

    public ReportCardTest() throws Exception {
    }

    /**
     * Counts this company's staff with WorkStatus_ 1 or 3, plus the extra SQL condition passed in.
     * "1=1" applies no extra filter.
     */
    private int staff(String where) throws Exception {
        return HrClient.count("select count(*) from p_hr where CorpNo_=? and WorkStatus_ in (1,3) and " + where, corp);
    }

    @Test
    public void cardsCountTheStaff() throws Exception {
        String staffCode = HrClient.uniqueCode("R");
        // The new employee has gender 2 and status 3, so both of those counts include at least one
        // person.
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,Gender_,WorkStatus_) values (?,?,?,2,3)", corp, staffCode,
                staffCode);

        DataSet gender = client.service("SvrCardHrGenderSummary");
        // Records are read by position: index 0 holds gender 1 and index 1 holds gender 2.
        assertEquals(staff("Gender_=1"), gender.records().get(0).getInt("value_"));
        assertEquals(staff("Gender_=2"), gender.records().get(1).getInt("value_"));

        DataSet status = client.service("SvrCardHrWorkStatusSummary");
        // The first status record is the total of both statuses, and the third record is status 3.
        assertEquals(staff("1=1"), status.records().get(0).getInt("value_"));
        assertEquals(staff("WorkStatus_=3"), status.records().get(2).getInt("value_"));

        // Staff without a department are counted last, as 未知部门.
        DataSet dept = client.service("SvrCardHrDeptCount");
        assertEquals("未知部门", dept.records().get(dept.size() - 1).getString("key_"));
        // Department values are summed as doubles and cast to int, to match the total headcount.
        assertEquals(staff("1=1"), (int) dept.records().stream().mapToDouble(row -> row.getDouble("value_")).sum());

        HrClient.sql("insert into s_sys_menu (Code_,SampleData_) values ('CardHrEducationRound',?)",
                "{\"body\":[{\"key_\":\"示例\",\"value_\":9}]}");
        // The finally block deletes the sample row even when the assertion fails, so it cannot
        // affect later runs.
        try {
            assertEquals("示例", client.service("SvrCardHrEducationRound").records().get(0).getString("key_"));
        } finally {
            HrClient.sql("delete from s_sys_menu where Code_='CardHrEducationRound'");
        }
    }
}
