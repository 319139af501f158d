/*
 * Drives the position pages through add, search, rename and disable. The append form must pre-fill
 * the code answered by SvrPhrPosition.getCode, and a duplicate name is refused. Search filters by
 * name and enable state, and a position held by an employee cannot be disabled while an unused one
 * can.
 */
package site.obvoro.hr.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J18: positions on the page FrmPhrPosition. */
public class FrmPhrPositionTest {

    @Test
    public void addRenameAndStopPositions() throws Exception {
        HrClient client = HrClient.signedIn();
        String next = client.service("SvrPhrPosition.getCode").getString("Code_");
        // The empty append form shows the next code from the service as its input value.
        assertTrue(client.get("/forms/FrmPhrPosition.append").body().contains("value=\"" + next + "\""));

        String used = HrClient.uniqueCode("Q"), spare = HrClient.uniqueCode("Q"), name = HrClient.uniqueCode("岗");
        assertTrue(client.post("/forms/FrmPhrPosition.append", "Code_", used, "Name_", name, "PostCoefficient_", "1.5",
                "opera", "append").body().contains("添加成功"));
        client.post("/forms/FrmPhrPosition.append", "Code_", spare, "Name_", "闲" + spare, "opera", "append");
        // A fresh code with an already used name is still refused, so names must be unique.
        assertTrue(client.post("/forms/FrmPhrPosition.append", "Code_", HrClient.uniqueCode("Q"), "Name_", name,
                "opera", "append").body().contains(name + " 已存在！"));

        String list = client.post("/forms/FrmPhrPosition", "submit", "search", "SearchText_", name, "Enable_", "").body();
        // Exactly one position matches the name, and its row shows the coefficient 1.5.
        assertEquals(1, list.split("FrmPhrPosition.modify\\?code=", -1).length - 1);
        assertTrue(list.contains("FrmPhrPosition.modify?code=" + used) && list.contains("1.5"));

        assertTrue(client.get("/forms/FrmPhrPosition.modify?code=" + spare).body()
                .contains("建档人员 " + ServerConfig.getProperty("session.userName")));
        // The modify post carries no code; the GET of spare's edit page above selects the
        // position, and the result message appears on the next edit-page GET.
        client.post("/forms/FrmPhrPosition.modify", "Name_", "新" + spare, "opera", "modify");
        assertTrue(client.get("/forms/FrmPhrPosition.modify").body().contains("修改成功！"));
        assertEquals("新" + spare, HrClient.value("select Name_ from p_hr_position where Code_=?", spare));

        // Giving an employee Position_ = used makes that position in use, so the disable below
        // must fail.
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,Position_) values (?,?,?,?)",
                ServerConfig.getProperty("session.corpNo"), used, "职员" + used, used);
        // The refusal message appears on the position's edit page, and the final count shows
        // Enable_ still at 1.
        client.get("/forms/FrmPhrPosition.updateEnable?code=" + used + "&enable=0");
        assertTrue(client.get("/forms/FrmPhrPosition.modify?code=" + used).body().contains("该职位正在使用，无法停用！"));
        // spare is held by no employee, so it is disabled and listed under Enable_ 0.
        client.get("/forms/FrmPhrPosition.updateEnable?code=" + spare + "&enable=0");
        assertTrue(client.post("/forms/FrmPhrPosition", "submit", "search", "SearchText_", spare, "Enable_", "0").body()
                .contains("FrmPhrPosition.modify?code=" + spare));
        assertEquals(1, HrClient.count("select count(*) from p_hr_position where Code_=? and Enable_=1", used));
    }
}
