/*
 * Checks the social-relation pages of an employee: adding with validation, listing, searching,
 * editing and deleting p_hr_familys records, plus the refusal of a client that is not signed in.
 * Two employees are inserted straight into p_hr. A relation added for the second one lets the test
 * show that the first employee's list and counts exclude it.
 */
package site.obvoro.hr.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J13: employee social relations. */
public class FrmFamilysTest {

    /**
     * Splitting with limit -1 gives one more piece than there are modify links, so subtracting one
     * yields the row count.
     */
    private static int rows(String html) {
        return html.split("FrmFamilys.modify\\?uid=", -1).length - 1;
    }

    @Test
    public void relationsOfAnEmployee() throws Exception {
        String code = HrClient.uniqueCode("T");
        // This second employee exists only to own a relation that must not show up under code.
        String other = HrClient.uniqueCode("T");
        String corp = ServerConfig.getProperty("session.corpNo");
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_) values (?,?,?),(?,?,?)", corp, code, "测试员工" + code, corp,
                other, "另一员工");
        HrClient client = HrClient.signedIn();

        assertTrue(client.post("/forms/FrmFamilys.append", "Code_", code, "Name_", "父亲" + code, "Relation_", "父亲",
                "Age_", "60", "Gender_", "1", "opera", "append").body().contains("添加成功"));
        // Added without Age_; it still counts as one of the two rows for code.
        client.post("/forms/FrmFamilys.append", "Code_", code, "Name_", "母亲" + code, "Relation_", "母亲", "Gender_", "2",
                "opera", "append");
        client.post("/forms/FrmFamilys.append", "Code_", other, "Name_", "配偶" + other, "Relation_", "配偶", "opera",
                "append");
        // An empty name is refused. The count stays 2 because the relation of other is filtered
        // out by Code_.
        String empty = client.post("/forms/FrmFamilys.append", "Code_", code, "Name_", "", "Relation_", "兄", "opera",
                "append").body();
        assertTrue(empty.contains("关系人姓名不能为空！"));
        assertEquals(2, HrClient.count("select count(*) from p_hr_familys where Code_=?", code));

        // The list must show the employee's name as well as each relation's name.
        String list = client.post("/forms/FrmFamilys", "Code_", code, "SearchText_", "", "submit", "search").body();
        assertEquals(2, rows(list));
        assertTrue(list.contains("测试员工" + code) && list.contains("母亲" + code));
        // A search text equal to one relation's name narrows the list to that one row.
        assertEquals(1, rows(client.post("/forms/FrmFamilys", "Code_", code, "SearchText_", "父亲" + code, "submit", "1")
                .body()));

        // find() takes the first modify link in the list.
        Matcher m = Pattern.compile("FrmFamilys.modify\\?uid=(\\d+)").matcher(list);
        assertTrue(m.find());
        String uid = m.group(1);
        String modify = client.get("/forms/FrmFamilys.modify?uid=" + uid).body();
        // The edit page names the signed-in user as the one who created the record.
        assertTrue(modify.contains("建档人员") && modify.contains(ServerConfig.getProperty("session.userName")));
        assertTrue(client.post("/forms/FrmFamilys.modify", "Code_", code, "Name_", "继父" + code, "Relation_", "继父",
                "opera", "modify").body().contains("修改成功！"));
        assertEquals(1, HrClient.count("select count(*) from p_hr_familys where UID_=? and Name_=?", uid, "继父" + code));

        // The delete redirects back to the list, and that list shows the delete message.
        HttpResponse<String> deleted = client.get("/forms/FrmFamilys.delete?uid=" + uid);
        assertTrue(deleted.headers().firstValue("Location").orElse("").endsWith("/forms/FrmFamilys"));
        assertTrue(client.get("/forms/FrmFamilys").body().contains("删除成功"));
        // A second delete of the same uid leaves the edit page reporting a missing record.
        client.get("/forms/FrmFamilys.delete?uid=" + uid);
        assertTrue(client.get("/forms/FrmFamilys.modify?uid=" + uid).body().contains("员工社会关系记录不存在"));
    }

    @Test
    public void guestGetsNoHrPage() throws Exception {
        // A client created without signing in must get 401 and no data grid.
        HttpResponse<String> page = new HrClient().get("/forms/FrmFamilys");
        assertEquals(401, page.statusCode());
        assertFalse(page.body().contains("dbgrid"));
    }
}
