/*
 * Runs a guest questionnaire as a chain of pages: execute → startAnswer (repeated once per
 * question) → answer → success, with sendVerifyCode as a JSON side endpoint. execute shows the
 * paper's name and time limit and links to startAnswer with a fresh uuid, a start time and
 * question number 1. startAnswer keeps each posted answer in a Redis hash whose key is built from
 * paperCode and uuid; each field is a question number, plus one "paper" field holding corpNo,
 * paperCode, start time and question total. answer reads that hash, checks the respondent by SMS
 * code unless they are logged in, and posts every answer to the remote answer service. It then
 * deletes the hash, records the respondent's mobile in a buffer keyed by msgId, and redirects to
 * success, which shows the summary only when the code in the URL matches that buffer.
 */
package site.obvoro.hr.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UIP;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.admin.entity.UserInfoEntity;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.ui.UILoginPage;
import site.obvoro.common.ui.other.UIHintInputBox;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.hr.HRServiceConfig;
import site.obvoro.hr.exam.ui.UIExamComma;
import site.obvoro.hr.exam.utils.ExamPhoneVerify;

/**
 * Prototype scope gives each request its own form instance, so no request state is kept in fields.
 * The guest permission, together with answer's branch for an empty user code, means respondents
 * need not be logged in.
 */
@Description("问卷答题页面")
@Permission("guest")
@Component
@Scope("prototype")
public class FrmPaperShow extends AbstractForm {
    /**
     * Used to log the start URL built by execute and verification failures in answer.
     */
    private static final Logger log = LoggerFactory.getLogger(FrmPaperShow.class);

    /**
     * Validates corpNo and paperCode, loads the paper head and renders the prepare screen whose
     * button starts the answering flow.
     */
    @Description("准备界面")
    public IPage execute() throws Exception {
        UILoginPage jspPage = new UILoginPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary")) {
            jspPage.addCssFile("css/FrmPaperShow.css");

            //获取corp_no
            String corpNo = getRequest().getParameter("corpNo");
            // Returning early still closes the buffer through try-with-resources. The message page
            // replaces the prepare screen.
            if (Utils.isEmpty(corpNo))
                return jspPage.setMessage("corpNo 不允许为空");

            String paperCode = getRequest().getParameter("paperCode");
            if (Utils.isEmpty(paperCode))
                return jspPage.setMessage("paperCode 不允许为空");

            //查询问卷头
            ServiceSign svrPaperHead = HRServiceConfig.SvrExamPaperHead.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode)
            );
            // A failed head lookup shows the service's message instead of the prepare screen.
            if (svrPaperHead.isFail())
                return jspPage.setMessage(svrPaperHead.dataOut().message());
            DataSet dataPaperHead = svrPaperHead.dataOut();

            // The paper name becomes the page title and is also shown in the name row below.
            setName(dataPaperHead.getString("name_"));//页面标题

            //布局
            UIDiv div = new UIDiv(jspPage.getContent()).setCssClass("prepareDiv");
            UIDiv nameDiv = new UIDiv(div);
            new UISpan(nameDiv).setText("问卷名称：");
            new UISpan(nameDiv).setText(dataPaperHead.getString("name_"));

            UIDiv timeDiv = new UIDiv(div);
            new UISpan(timeDiv).setText("参考时间：");
            // limit_time_ is inserted as text, so a value of "30" renders " 30 分钟".
            new UISpan(timeDiv).setText(String.format(" %s 分钟", dataPaperHead.getString("limit_time_")));
            new UIDiv(div).setText("准备好答题了吗？");

            UIButton yes = new UIButton(div).setText("准备好了");
            yes.setCssClass("prepareYesBtn");

            // The start time is taken when this screen renders, not when the button is clicked. It
            // travels through startAnswer's hidden time input into the hash's "paper" field and
            // ends up as time_ on submission.
            String datetime = new Datetime().toString();
            // A new guid per rendering gives every visit to the prepare screen its own Redis hash.
            // it=1 makes startAnswer open on the first question with no answer to save yet.
            String url = UrlRecord.builder("FrmPaperShow.startAnswer")
                    .put("uuid", Utils.getGuid())
                    .put("time", datetime)
                    .put("corpNo", corpNo)
                    .put("paperCode", paperCode)
                    .put("it", "1")
                    .build().getUrl();

            // The button navigates straight to startAnswer with all five parameters; startAnswer
            // rejects the request if any of them is missing.
            yes.setClickUrl(url);
            log.info(url);
        }
        return jspPage;
    }

    /**
     * Each request saves the answer posted for question it, moves the current question according
     * to the clicked button, and renders the question that results.
     */
    @Description("调查问卷答题页面")
    public IPage startAnswer() {
        UILoginPage jspPage = new UILoginPage(this);

        jspPage.addCssFile("css/FrmPaperShow.css");

        //顶部banner
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("调查问卷");

        //指定页面ID
        String msgId = getRequest().getParameter("msgId");
        // The first request, coming from execute's URL, carries no msgId, so a 5-character random
        // one is made. Later posts send it back through a hidden input, so every step and the
        // answer page share the same buffers.
        msgId = Utils.isEmpty(msgId) ? Utils.getStrRandom(5) : msgId;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmExamPaper.startAnswer")) {
            //获取corp_no
            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo))
                return jspPage.setMessage("corpNo 不允许为空");

            //判断 开始答题时间 是否为空
            String time = getRequest().getParameter("time");
            if (Utils.isEmpty(time))
                return jspPage.setMessage("开始答题时间不允许为空");

            String paperCode = getRequest().getParameter("paperCode");
            if (Utils.isEmpty(paperCode))
                return jspPage.setMessage("paperCode 不允许为空");


            // it is the number of the question whose answer is being posted. Integer.valueOf below
            // throws for a non-numeric value.
            String it = getRequest().getParameter("it");
            if (Utils.isEmpty(it))
                return jspPage.setMessage("it 不允许为空");

            String uuid = getRequest().getParameter("uuid");
            if (Utils.isEmpty(uuid))
                return jspPage.setMessage("uuid 不允许为空");

            // answer_ is absent on the first request from execute. In that case nothing is saved,
            // because no submit value is present either.
            String lastAnswer = getRequest().getParameter("answer_");

            //查询问卷头
            ServiceSign svrPaperHead = HRServiceConfig.SvrExamPaperHead.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode)
            );
            if (svrPaperHead.isFail())
                return jspPage.setMessage(svrPaperHead.dataOut().message());
            setName(svrPaperHead.dataOut().getString("name_"));//页面标题

            //redis中的key
            String key = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", paperCode, uuid));

            //布局
            UIDiv contentDiv = new UIDiv(jspPage.getContent());
            UIForm form = new UIForm(contentDiv);

            // Holds the value of the clicked button: previous, next or append. It is null on the
            // first entry, which simply renders question it.
            String submit = getRequest().getParameter("submit");//存储提交事件

            // current starts as the posted question and is shifted by the branches below. For
            // example, posting it=3 with next saves question 3 and renders question 4.
            int current = Integer.valueOf(it);

            // Every branch first stores the posted answer under field it. An empty answer is
            // stored as "", so the field exists but still counts as unanswered in answer's
            // completeness check.
            if (submit != null && "previous".equals(submit))
            {
                if (Utils.isEmpty(lastAnswer))
                    lastAnswer = "";

                //按题目号存入答案
                try (Jedis redis = JedisFactory.getJedis()) {
                    redis.hset(key, it, lastAnswer);
                    // expire is called after each write, so the hash lives MemoryBuffer.TIMEOUT
                    // from the last saved answer rather than from the start of the attempt.
                    redis.expire(key, MemoryBuffer.TIMEOUT);
                }
                current--;
            }
            else if (submit != null && "next".equals(submit))
            {
                if (Utils.isEmpty(lastAnswer))
                    lastAnswer = "";

                //按题目号存入答案
                try (Jedis redis = JedisFactory.getJedis()) {
                    redis.hset(key, it, lastAnswer);
                    redis.expire(key, MemoryBuffer.TIMEOUT);
                }
                current++;
            }
            else if (submit != null && "append".equals(submit)) {
                if (Utils.isEmpty(lastAnswer))
                    lastAnswer = "";
                //将最后一题答案存入redis
                try (Jedis redis = JedisFactory.getJedis()) {
                    redis.hset(key, it, lastAnswer);
                    redis.expire(key, MemoryBuffer.TIMEOUT);
                }
                return new RedirectPage(this).setUrl("FrmPaperShow.answer")
                        .put("key", key)
                        .put("msgId", msgId);
            }
            form.setId("form");
            // paperCode and uuid travel in the query string, and the remaining values in hidden
            // inputs. Together they give the next post everything the checks above require.
            form.setAction(String.format("FrmPaperShow.startAnswer?paperCode=%s&uuid=%s", paperCode, uuid));

            new UIInput(form).setName("msgId").setValue(msgId).setHidden(true);//存入msgId
            new UIInput(form).setName("key").setValue(key).setHidden(true);//存入key
            new UIInput(form).setName("corpNo").setValue(corpNo).setHidden(true);//存入corpNo
            new UIInput(form).setName("paperCode").setValue(paperCode).setHidden(true);//存入paperCode
            new UIInput(form).setName("last_answer").setValue(lastAnswer).setHidden(true);//将上次答案存入表单
            // Holds current, the question being displayed, so the next post stores its answer
            // under the right number.
            new UIInput(form).setName("it").setValue(String.valueOf(current)).setHidden(true);//存题号
            new UIInput(form).setName("time").setValue(time).setHidden(true);//开始答题时间

            //查询该份问卷的总题数
            ServiceSign svr = HRServiceConfig.SvrExamPaperBody.searchBody.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode)
            );
            // total is the number of rows searchBody returns for the paper. The button bounds
            // below and answer's completeness check both depend on it.
            if (svr.isFail())
                return jspPage.setMessage(svr.dataOut().message());
            int total = svr.dataOut().size();//总题数

            //存入问卷信息
            try (Jedis redis = JedisFactory.getJedis()) {
                // The "paper" field is rewritten on every step and is the only non-question field
                // in the hash. That is why answer subtracts 1 from hlen and skips this field when
                // building the submission.
                redis.hset(key, "paper", DataRow.of("corpNo", corpNo, "paperCode", paperCode, "time", time, "total", total).json());
                redis.expire(key, MemoryBuffer.TIMEOUT);
            }

            // Downloads only the displayed question, selected by it_ = current.
            ServiceSign paperBodyOne = HRServiceConfig.SvrExamPaperBody.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode, "it_", String.valueOf(current))
            );
            if (paperBodyOne.isFail())
                return jspPage.setMessage(paperBodyOne.dataOut().message());

            UIDiv titleDiv = new UIDiv(form).setCssClass("titleDiv");
            //将总题数加入显示界面
            paperBodyOne.dataOut().setValue("total", total);

            try (Jedis redis = JedisFactory.getJedis()) {
                // Prefills answer_ from the hash, so going back to a question shows what was saved
                // for it. An empty saved answer leaves the downloaded row's answer_ untouched.
                if (!"".equals(redis.hget(key, String.valueOf(current))))
                {
                    paperBodyOne.dataOut().setValue("answer_", redis.hget(key, String.valueOf(current)));
                }
            }
            // The question row passed here carries the added total and the prefilled answer_.
            new UIExamComma(titleDiv, paperBodyOne.dataOut().current());

            UIDiv buttonDiv = new UIDiv(titleDiv).setCssClass("btnDiv");

            // Previous appears from question 2 up to total, next only below total, and save
            // always. With total 5, question 1 shows save and next, and question 5 shows previous
            // and save.
            if (current > 1 && current <= total)
            new UIButton(buttonDiv).setText("上一题").setName("submit").setValue("previous");
            new UIButton(buttonDiv).setText("保存").setValue("append").setName("submit");
            if (current < total)
            new UIButton(buttonDiv).setText("下一题").setName("submit").setValue("next");

            //从缓存中读取提示信息，决定页面标题栏是否显示
            try (MemoryBuffer answerBuff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.startAnswer")) {
                String msg = jspPage.getValue(answerBuff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    answerBuff.setValue("msg", "");
                }
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the contact form for a finished attempt. When posted with submit=append, it identifies
     * the respondent, sends all answers from the hash in one call and cleans up.
     */
    public IPage answer() throws ServiceExecuteException, UserNotFindException {
        UILoginPage jspPage = new UILoginPage(this);
        jspPage.addScriptFile("js/FrmPaperShow.js");//引入js文件
        setName("输入信息");
        jspPage.addCssFile("css/FrmPaperShow.css");

        //获取key
        String key = getRequest().getParameter("key");
        if (Utils.isEmpty(key))
            return jspPage.setMessage("key 不允许为空");

        //获取msgId
        String msgId = getRequest().getParameter("msgId");
        if (Utils.isEmpty(msgId))
            return jspPage.setMessage("msgId 不允许为空");

        // This buffer, keyed by msgId, also carries a service failure message across re-renders of
        // this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.answer")) {
            try (Jedis redis = JedisFactory.getJedis()) {
                //取出paper
                String paperJson = redis.hget(key, "paper");
                DataRow dataJson = new DataRow().setJson(paperJson);
                //检验是否全部题答完
                boolean result = redis.hlen(key) - 1 < dataJson.getInt("total") || redis.hvals(key).stream().anyMatch(Utils::isEmpty);
                if (result)
                {
                    // The hidden input exists only when answers are missing, and the script below
                    // uses its presence as the flag.
                    UIInput input = new UIInput(jspPage.getContent()).setName("result").setValue("true");
                    input.setId("result");
                    input.setHidden(true);//存入result
                }
                // Without the input, val() is undefined, so confirm is skipped. r is then
                // undefined and not == false, so the page stays. With the input, cancelling the
                // confirm goes back a page.
                jspPage.addScriptCode(html -> html.println(
                        "let result = $('#result').val();\n" +
                                "if(result)\n    " +
                                "var r=confirm(\"还有题目未答完，你确认提交吗?\");\n        " +
                                "if (r==false)\n            " +
                                "window.history.go(-1);\n"
                ));

                // These values refill the form fields and later become the submitted head's name
                // and remark.
                String remark = jspPage.getValue(buff, "remark");
                String name = jspPage.getValue(buff, "name");
                String mobile = jspPage.getValue(buff, "mobile");

                //布局
                UIGroupBox box = new UIGroupBox(jspPage.getContent());
                box.setCssClass("input_block");
                UIHintInputBox hintInputBox = new UIHintInputBox(box);
                UIForm form = hintInputBox.getForm();
                form.setId("form").setCssClass("titleForm");
                // key and msgId are repeated in the query, so a post comes back to this method
                // with the same hash and buffer.
                form.setAction(String.format("FrmPaperShow.answer?key=%s&msgId=%s", key, msgId));

                //检测用户是否登录
                if (Utils.isEmpty(getUserCode())) {
                    //用户姓名(为空时手动输入)
                    hintInputBox.addLine("姓名：", "text", "name", "请输入姓名").setValue(name);
                    //隐藏行
                    hintInputBox.addHideLine("key", key).setType("hidden");
                    //手机号(为空时手动输入)
                    hintInputBox.addLine("手机号码：", "tel", "mobile", "输入手机号码").setPattern("[0-9]*").setValue(mobile);
                    //验证码
                    hintInputBox.addSendCodeLine("验证码：", "verify_code", getRequest().getParameter("verify_code"), "输入短信验证码", "获取验证码", "sendCode(this)")
                            .setType("text");
                }
                //备注
                hintInputBox.addTextArea("备注：", "remark").setText(remark).setCols(22).setRows(6);

                //按钮
                UIDiv buttonDiv = new UIDiv(form).setCssClass("submitDiv");
                new UIButton(buttonDiv).setText("提交").setName("submit").setValue("append");
                new UIButton(buttonDiv).setType("button").setText("返回").setName("submit").setOnclick("window.history.go(-1);");

                String submit = getRequest().getParameter("submit");//存储提交事件
                if (submit != null && "append".equals(submit)) {

                    String verifyCode = getRequest().getParameter("verify_code");
                    // A logged-in user leaves name and mobile blank because those fields are not
                    // rendered for them. These values are then taken from the user list, skipping
                    // the SMS check, and a missing user throws UserNotFindException.
                    if (Utils.isEmpty(mobile) && Utils.isEmpty(name) && !Utils.isEmpty(getUserCode())) {
                        //取用户手机号
                        UserInfoEntity userRecord = UserList.build()
                                .get(getUserCode())
                                .orElseThrow(() -> new UserNotFindException(getUserCode()));

                        mobile = userRecord.getMobile_();
                        name = userRecord.getName_();

                    } else {
                        // Otherwise all three entries are required, in this order, before the code
                        // is checked against mobile and key.
                        if (Utils.isEmpty(mobile))
                            return jspPage.setMessage("手机号码不允许为空");
                        if (Utils.isEmpty(name))
                            return jspPage.setMessage("姓名不允许为空");
                        if (Utils.isEmpty(verifyCode))
                            return jspPage.setMessage("验证码不允许为空");

                        //验证验证码
                        ExamPhoneVerify examPhoneVerify = new ExamPhoneVerify(this);
                        try {
                            // verifyMachine signals a failed check by throwing; the exception
                            // message is logged and shown, and nothing is submitted.
                            examPhoneVerify.verifyMachine(mobile, key, verifyCode);
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                            return jspPage.setMessage(e.getMessage());
                        }
                    }
                    // hgetAll returns every field, including "paper", which is skipped. Each
                    // remaining field becomes one row with its question number in it_ and its
                    // answer in answer_.
                    Map<String, String> answers = redis.hgetAll(key);
                    DataSet data = new DataSet();
                    //循环存入题号与答案
                    for (Map.Entry<String, String> entry : answers.entrySet()) {
                        if ("paper".equals(entry.getKey()))
                            continue;
                        data.append();
                        //key 题号
                        String k = entry.getKey();
                        data.setValue("it_", k);
                        //value 答案
                        String v = entry.getValue();
                        data.setValue("answer_", v);
                    }
                    // The mobile number serves as the respondent code_. success later looks up the
                    // answer sheet and the user by this value.
                    data.head().setValue("code_", mobile);//用户编号
                    data.head().setValue("name_", name);//用户姓名
                    data.head().setValue("remark_", remark);//备注信息

                    //公司编号
                    String corpNo = dataJson.getString("corpNo");
                    data.head().setValue("corp_no_", corpNo);

                    //获取paperCode
                    String paperCode = dataJson.getString("paperCode");
                    data.head().setValue("paper_code_", paperCode);

                    //开始答题时间
                    String time = dataJson.getString("time");
                    data.head().setValue("time_", time);

                    //交卷时间
                    String submitTime = dataJson.getString("submitTime");
                    data.head().setValue("submit_time_", submitTime);

                    //录入到answer
                    ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.append.callRemote(new RemoteToken(this, corpNo),
                            data
                    );
                    // On success the hash and this page's buffer are cleared, so the same answers
                    // cannot be posted again. On failure the service message is put in buff and
                    // shown by the block below.
                    if (!svr.isFail()) {
                        //清除redis数据
                        redis.del(key);
                        buff.clear();
                        // The success page shows only the sheet just submitted under this msgId.
                        try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.success")) {
                            // Records which code this msgId just submitted, so success can refuse
                            // any other code passed in its URL.
                            buff2.setValue("code", mobile);
                        }
                        return new RedirectPage(this, "FrmPaperShow.success")
                                .put("msgId", msgId)
                                .put("corpNo", corpNo)
                                .put("code", data.head().getString("code_"))
                                .put("paperCode", paperCode);
                    } else
                        buff.setValue("msg", svr.dataOut().message());
                }
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }
        }
        return jspPage;
    }

    /**
     * Shows the summary of the sheet just submitted, after four remote lookups: answers, user
     * record, paper questions and paper head.
     */
    @Description("交卷成功页面")
    public IPage success() {
        UILoginPage jspPage = new UILoginPage(this);
        jspPage.addCssFile("css/FrmPaperShow.css");
        jspPage.addScriptFile("js/FrmPaperShow.js");//引入js文件
        setName("交卷成功");
        //获取msgId
        String msgId = getRequest().getParameter("msgId");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.success")) {

            //获取corp_no
            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo))
                return jspPage.setMessage("corpNo 不允许为空");

            //获取user_code
            String userCode = getRequest().getParameter("code");
            if (Utils.isEmpty(userCode))
                return jspPage.setMessage("userCode 不允许为空");
            // Only the code that answer stored for this msgId passes. Editing code in the URL
            // yields the refusal message instead of another respondent's sheet.
            if (!userCode.equals(buff.getString("code")))
                return jspPage.setMessage("只能查看本人刚提交的答卷");

            //获取paper_code
            String paperCode = getRequest().getParameter("paperCode");
            if (Utils.isEmpty(paperCode))
                return jspPage.setMessage("paperCode 不允许为空");

            //查询答卷
            ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode, "code_", userCode)
            );
            if (svr.isFail())
                return jspPage.setMessage(svr.dataOut().message());
            DataSet dataAnswer = svr.dataOut();

            //查询用户信息
            ServiceSign svrUser = HRServiceConfig.SvrExamUserAnswer.searchUser.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode, "code_", userCode)
            );
            if (svrUser.isFail())
                return jspPage.setMessage(svrUser.dataOut().message());
            DataSet dataUser = svrUser.dataOut();

            //查询问卷题目
            ServiceSign svrPaperBody = HRServiceConfig.SvrExamPaperBody.searchBody.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode)
            );

            if (svrPaperBody.isFail())
                return jspPage.setMessage(svrPaperBody.dataOut().message());
            DataSet dataPaper = svrPaperBody.dataOut();

            //查询问卷头
            ServiceSign svrPaperHead = HRServiceConfig.SvrExamPaperHead.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode)
            );

            if (svrPaperHead.isFail())
                return jspPage.setMessage(svrPaperHead.dataOut().message());
            DataSet dataPaperHead = svrPaperHead.dataOut();

            //格式化时间
            String submitTime = dataUser.getDatetime("submit_time_").format("HH:mm");
            String beginTime = dataUser.getDatetime("begin_time_").format("HH:mm");
            UIDiv uiDiv = new UIDiv(jspPage.getContent()).setCssClass("resultsDiv");
            new UIP(uiDiv).setText(String.format("%s", dataUser.getString("name_")));
            new UIP(uiDiv).setText(String.format("恭喜您，%s 提交成功！", dataPaperHead.getString("name_")));
            new UIP(uiDiv).setText(String.format("您的答卷编号为 %s ", dataUser.getString("UID_")));
            // The first count is the paper's question rows, the second the answer rows returned
            // for this code. With 5 questions and 4 stored answers the text reads 一共 5 题，已答 4 题.
            new UIP(uiDiv).setText(String.format("一共 %d 题，已答 %d 题", dataPaper.size(), dataAnswer.size()));
            new UIP(uiDiv).setText(String.format("开始答卷：%s", beginTime));
            new UIP(uiDiv).setText(String.format("完成交卷：%s", submitTime));
            new UIP(uiDiv).setText(String.format("答题耗时：%d 分钟", dataUser.getInt("used_time_")));
            new UIP(uiDiv).setText("我们稍后会联系你");
            new UIP(uiDiv).setText("感谢你回答此问卷， 祝你生活愉快！");
        }
        return jspPage;
    }

    //发送短信
    public IPage sendVerifyCode() {
        JsonPage page = new JsonPage(this);
        String mobile = getRequest().getParameter("mobile");
        String paperKey = getRequest().getParameter("key");
        //判断手机号是否为空
        if (Utils.isEmpty(mobile)) {
            page.put("message", "手机号码不允许为空，请重新输入！");
            return page;
        }
        if (Utils.isEmpty(paperKey)) {
            page.put("message", "key不允许为空");
            return page;
        }
        ExamPhoneVerify examPhoneVerify = new ExamPhoneVerify(this);
        try {
            examPhoneVerify.sendVerifyCode(mobile, paperKey);
        } catch (Exception e) {
            page.put("message", e.getMessage());
            page.put("result", false);
            return page;
        }
        page.put("message", examPhoneVerify.getMessage());
        page.put("result", true);
        return page;
    }

    /**
     * Leaves dispatching of function ids to the base class's default handling.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
