package site.obvoro.hr.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.ServerConfig;
import redis.clients.jedis.Jedis;
import site.obvoro.hr.HrClient;

/** J53-J60: subjects, topics, papers, their QR codes, answering as a guest and reviewing. */
public class ExamTest {
    private final String corp = ServerConfig.getProperty("session.corpNo");
    private final HrClient client = HrClient.signedIn();

    public ExamTest() throws Exception {
    }

    private static String message(HttpResponse<String> page) {
        return page.body().replaceAll("(?s).*<div class=\"message\">([^<]*).*", "$1");
    }

    /** A subject with a 单选 (answer 2) and a 简答 topic, and a paper of both; returns the paper code. */
    private String paper(String name) throws Exception {
        client.post("/forms/FrmExamSubject.append", "type_", "0", "name_", name, "remark_", "", "opera", "append");
        String subject = HrClient.value("select code_ from t_exam_subject where corp_no_=? and name_=?", corp, name);
        client.get("/forms/FrmExamTopic.append?subjectCode=" + subject + "&type=0");
        client.post("/forms/FrmExamTopic.append", "title_", name + "单选", "content_", "1,红;2,蓝", "answer_", "2",
                "difficulty_degree_", "1", "opera", "append");
        assertEquals("请按照示例的格式录入选项", message(client.post("/forms/FrmExamTopic.append", "title_", "x",
                "content_", "1,红;2", "answer_", "1", "difficulty_degree_", "1", "opera", "append")));
        client.get("/forms/FrmExamTopic.append?subjectCode=" + subject + "&type=3");
        client.post("/forms/FrmExamTopic.append", "title_", name + "简答", "answer_", "注意", "difficulty_degree_", "1",
                "opera", "append");
        assertEquals("2", HrClient.value("select total_ from t_exam_subject where code_=?", subject));
        client.get("/forms/FrmExamSubject.delete?subjectCode=" + subject);
        assertEquals(1, HrClient.count("select count(*) from t_exam_subject where code_=?", subject));

        client.post("/forms/FrmExamPaper.append", "name_", name, "limit_time_", "30", "expiration_time_", "3",
                "difficulty_degree_", "1", "opera", "append");
        String paper = HrClient.value("select paper_code_ from t_exam_paper_head where corp_no_=? and name_=?", corp, name);
        String choice = HrClient.value("select topic_code_ from t_exam_topic where title_=?", name + "单选");
        String text = HrClient.value("select topic_code_ from t_exam_topic where title_=?", name + "简答");
        client.post("/forms/FrmExamPaper.appendTopic?paperCode=" + paper, "item", text + "`3", "item", choice + "`0",
                "opera", "append");
        return paper;
    }

    @Test
    public void paperQuestionsAndQrCode() throws Exception {
        String name = HrClient.uniqueCode("卷");
        String paper = paper(name);
        // Added questions are numbered by type and score 10; the grid saves new scores.
        assertEquals("单选,简答", HrClient.value("select group_concat(t.title_ order by b.it_) from t_exam_paper_body b "
                + "join t_exam_topic t on t.topic_code_=b.topic_code_ where b.paper_code_=?", paper).replace(name, ""));
        client.get("/forms/FrmExamPaper.modify?paperCode=" + paper);
        client.post("/forms/FrmExamPaper.modify?paperCode=" + paper, "it_", "1", "it_", "2", "franction_", "40",
                "franction_", "60", "modify", "保存");
        assertEquals("100", HrClient.value("select sum(franction_) from t_exam_paper_body where paper_code_=?", paper));
        // A topic's detail link opens it; a modified topic stores its options as append does.
        String topic = HrClient.value("select concat('subjectCode=',subject_code_,'&topicCode=',topic_code_) "
                + "from t_exam_topic where title_=?", name + "单选");
        String subject = topic.replaceAll("subjectCode=(\\w+)&.*", "$1");
        assertTrue(client.get("/forms/FrmExamPaper.appendTopic?paperCode=" + paper + "&code_=" + subject
                + "&type_=&SearchText_=&difficulty_degree_=&submit=search").body().contains("FrmExamTopic.modify?" + topic));
        client.post("/forms/FrmExamTopic.modify?" + topic, "title_", name + "单选", "content_", "1,红;2,绿", "answer_", "2",
                "difficulty_degree_", "1", "remark_", "", "opera", "modify");
        assertEquals("1,红,2,绿", HrClient.value("select content_ from t_exam_topic where title_=?", name + "单选"));

        // The QR code stands for a short code, reused while it is valid, whose link opens the paper.
        String qr = client.get("/forms/FrmExamPaper.getQRCode?paperCode=" + paper).body();
        String code = HrClient.value("select short_qrcode from t_exam_paper_head where paper_code_=?", paper);
        assertTrue(qr.contains("/i." + code + "\" src=\"data:image/png;base64,"));
        client.get("/forms/FrmExamPaper.getQRCode?paperCode=" + paper);
        assertEquals(1, HrClient.count("select count(*) from s_qrcode where Name_=?", name));
        HrClient guest = new HrClient();
        assertEquals(401, guest.post("/services/SvrExamPaperHead.append", "name_", name, "limit_time_", "1").statusCode());
        assertEquals("/forms/FrmPaperDecoder?code=" + code, guest.get("/i." + code).headers().firstValue("Location")
                .get().replaceAll("^https?://[^/]+", ""));
        assertTrue(guest.get("/forms/FrmPaperDecoder?code=" + code).headers().firstValue("Location").get()
                .endsWith("FrmPaperShow?paperCode=" + paper + "&corpNo=" + corp));
        HrClient.sql("update s_qrcode set ExpirationTime_='2020-01-01' where Code_=?", code);
        guest.get("/forms/FrmPaperDecoder?code=" + code);
        assertTrue(guest.get("/forms/FrmPaperDecoder.fail").body().contains(code + " 二维码已过期"));
        // A phone gets device=phone in the query string, also of the fallback target of a code with none.
        HrClient.sql("insert into s_qrcode (CorpNo_,Code_,Data_,ExpirationTime_) values (?,?,'{}','2099-01-01')", corp, name);
        assertTrue(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(HrClient.base()
                + "/forms/FrmPaperDecoder?code=" + name)).header("User-Agent", "iPhone").build(),
                HttpResponse.BodyHandlers.ofString()).headers().firstValue("Location").get().endsWith("/install?device=phone"));

        // Removing a question renumbers the rest.
        String first = HrClient.value("select topic_code_ from t_exam_paper_body where paper_code_=? and it_=1", paper);
        client.get("/forms/FrmExamPaper.deleteTopic?paperCode=" + paper + "&topicCode=" + first + "&it=1");
        assertEquals("1", HrClient.value("select group_concat(it_) from t_exam_paper_body where paper_code_=?", paper));

        // A paper with no questions yet is deleted whole.
        client.post("/forms/FrmExamPaper.append", "name_", name + "空", "limit_time_", "30", "expiration_time_", "3",
                "difficulty_degree_", "1", "opera", "append");
        String empty = HrClient.value("select paper_code_ from t_exam_paper_head where corp_no_=? and name_=?", corp, name + "空");
        assertEquals(1, client.service("SvrExamPaperHead.delete", "paper_code_", empty).state());
    }

    @Test
    public void guestAnswersAndReview() throws Exception {
        String name = HrClient.uniqueCode("答");
        String paper = paper(name);
        HrClient guest = new HrClient();
        String mobile = HrClient.uniqueCode("139");
        String start = "/forms/FrmPaperShow.startAnswer?paperCode=" + paper + "&uuid=" + mobile;
        String key = "site.obvoro.hr.exam.forms.FrmPaperShow." + paper + "." + mobile;
        assertTrue(guest.get("/forms/FrmPaperShow?corpNo=" + corp + "&paperCode=" + paper).body().contains("<h1>" + name));
        String[] fields = { "msgId", mobile, "key", key, "corpNo", corp, "paperCode", paper, "time", "2026-01-01 08:00:00" };
        assertTrue(guest.get(start + "&corpNo=" + corp + "&it=1&time=2026-01-01+08:00:00").body().contains("1/2、"));
        String next = guest.post(start, concat(fields, "it", "1", "answer_", "", "submit", "next")).body();
        assertTrue(next.contains("2/2、" + name + "简答"));
        assertEquals(302, guest.post(start, concat(fields, "it", "2", "answer_", "小心", "submit", "append")).statusCode());

        // The SMS code is sent once in 15 minutes, and a wrong one is refused.
        String answer = "/forms/FrmPaperShow.answer?key=" + key + "&msgId=" + mobile;
        String send = "/forms/FrmPaperShow.sendVerifyCode?key=" + key + "&mobile=" + mobile;
        assertTrue(guest.get(send).body().contains("\"result\":true"));
        assertTrue(guest.get(send).body().contains("请勿在15分钟内重复获取认证码"));
        String guesser = HrClient.uniqueCode("137");
        guest.get("/forms/FrmPaperShow.sendVerifyCode?key=" + key + "&mobile=" + guesser);
        String verify, guesserVerify;
        try (Jedis redis = new Jedis(ServerConfig.getProperty("redis.host", "localhost"),
                Integer.parseInt(ServerConfig.getProperty("redis.port", "6379")))) {
            verify = redis.get("DeviceInfo." + mobile + "." + key);
            guesserVerify = redis.get("DeviceInfo." + guesser + "." + key);
        }
        // Five wrong codes drop the code, so it cannot be guessed.
        String[] guesses = { "name", "赵六", "mobile", guesser, "key", key, "remark", "", "submit", "append" };
        for (int i = 0; i < 5; i++)
            guest.post(answer, concat(guesses, "verify_code", "x"));
        assertEquals("验证码过期，请重新获取", message(guest.post(answer, concat(guesses, "verify_code", guesserVerify))));
        assertEquals("验证码错误，请重新输入", message(guest.post(answer, "name", "王五", "mobile", mobile, "key", key,
                "verify_code", "x", "remark", "", "submit", "append")));
        var done = guest.post(answer, "name", "王五", "mobile", mobile, "key", key, "verify_code", verify, "remark", "备",
                "submit", "append");
        String success = guest.get(done.headers().firstValue("Location").get().replaceAll("^https?://[^/]+", "")).body();
        assertTrue(success.contains("一共 2 题，已答 1 题"));
        assertFalse(new HrClient().get("/forms/FrmPaperShow.success?corpNo=" + corp + "&paperCode=" + paper + "&code="
                + mobile).body().contains("王五"));

        // The blank choice is no answer, the free text waits for a reviewer.
        assertEquals("2:0:0", HrClient.value("select group_concat(concat(it_,':',tscore_,':',audit_status_) "
                + "order by it_) from t_exam_user_answer where paper_code_=? and code_=?", paper, mobile));
        String list = client.post("/forms/FrmExamSummary", "submit", "search", "paper_code_", paper, "dateFrom",
                "2020-01-01", "dateTo", "2099-12-31", "SearchText_", "").body();
        assertTrue(list.contains("王五") && list.contains("平均分"));
        assertTrue(client.get("/forms/FrmExamSummary.review").body().matches("(?s).*\"dateFrom\" value=\"[-\\d]{10}\".*"));
        assertEquals("没有查到数据", message(client.post("/forms/FrmExamSummary.review", "submit", "search", "paper_code_",
                "none", "audit_status_", "0", "dateFrom", "2020-01-01", "dateTo", "2099-12-31")));
        // The review grid saves a typed value on its own row, even when a sheet comes in between showing and saving.
        String review = client.post("/forms/FrmExamSummary.review", "submit", "search", "paper_code_", paper,
                "audit_status_", "0", "dateFrom", "2020-01-01", "dateTo", "2099-12-31").body();
        assertTrue(review.contains("<select name=\"audit_status_\">"), review);
        String other = HrClient.uniqueCode("138");
        HrClient.sql("insert into t_exam_paper_user (corp_no_,paper_code_,code_,name_,score_,audit_status_,submit_time_) "
                + "values (?,?,?,'赵六',10,0,now() + interval 1 day)", corp, paper, other);
        HrClient.sql("insert into t_exam_user_answer (corp_no_,paper_code_,code_,it_,answer_,tscore_,audit_status_,create_time_) "
                + "values (?,?,?,2,'慢',10,0,now())", corp, paper, other);
        client.post("/forms/FrmExamSummary.review", "_gridRow", review.replaceAll("(?s).*name=\"_gridRow\" value=\"([^\"]*)\".*",
                "$1"), "tscore_", "7", "audit_status_", "1", "modify", "保存");
        assertEquals("7:2,10:0", HrClient.value("select group_concat(concat(tscore_,':',audit_status_) order by code_=? desc) "
                + "from t_exam_user_answer where paper_code_=? and it_=2", mobile, paper));
        String sheet = "/forms/FrmExamSummary.modify?paperCode=" + paper + "&userCode=" + mobile;
        String page = client.get(sheet).body();
        assertTrue(page.contains("value=\"王五\"") && page.contains("未填写"));
        client.post(sheet, "tscore_", "10", "audit_status_", "1", "tscore_", "5", "audit_status_", "0", "modify", "保存");
        assertEquals("5:1", HrClient.value("select concat(score_,':',audit_status_+0) from t_exam_paper_user "
                + "where paper_code_=? and code_=?", paper, mobile));
        assertEquals("2", HrClient.value("select audit_status_ from t_exam_user_answer where paper_code_=? and code_=? "
                + "and it_=2", paper, mobile));

        client.get("/forms/FrmExamSummary.delete?paperCode=" + paper + "&userCode=" + mobile);
        assertEquals(0, HrClient.count("select count(*) from t_exam_user_answer where paper_code_=? and code_=?", paper, mobile));
        assertEquals("nobody 答卷不存在", message(client.get(client.get("/forms/FrmExamSummary.delete?paperCode=" + paper
                + "&userCode=nobody").headers().firstValue("Location").get().replaceAll("^https?://[^/]+", ""))));
    }

    private static String[] concat(String[] a, String... b) {
        String[] result = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
