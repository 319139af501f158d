/*
 * Checks that the staff picker, after a search by employee code, links back to the page stored for
 * the signed-in user in Redis, with the found employee's code as the workerCode parameter.
 */
package site.obvoro.hr.person;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.ServerConfig;
import site.obvoro.hr.HrClient;

/** J08: the staff picker leads back to the calling page with the chosen employee. */
public class SelectStaffTest {

    @Test
    public void pickLeadsToTheCallingPage() throws Exception {
        String code = HrClient.uniqueCode("S");
        HrClient.sql("insert into p_hr (CorpNo_,Code_,Name_,WorkStatus_) values (?,?,?,1)",
                ServerConfig.getProperty("session.corpNo"), code, "选人" + code);
        // The Redis hash key includes the signed-in user's code, so the target page applies only
        // to that user's picker. Try-with-resources returns the connection.
        try (var jedis = cn.cerc.db.redis.JedisFactory.getJedis()) {
            jedis.hset("getUserForm." + ServerConfig.getProperty("session.userCode") + ".SelectStaff", "selectTarget",
                    "FrmMemorandum.append");
        }
        String page = HrClient.signedIn().post("/forms/SelectStaff", "submit", "search", "SearchText_", code).body();
        assertTrue(page.contains("FrmMemorandum.append?workerCode=" + code), page);
    }
}
