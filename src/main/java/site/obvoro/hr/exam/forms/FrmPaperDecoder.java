/*
 * Handles a scanned questionnaire QR code. execute looks the code up through the remote SvrQRCode
 * service, redirects to fail with a message when the lookup fails or the code has expired, and
 * otherwise reads paper_code_ and actual_url_ from the code's JSON data. A signed-in user who has
 * already answered that paper is sent to WebDefault instead. Everyone else goes to the target
 * page, with device=phone appended for clients that isPhone detects, and fail shows the message
 * left in its buffer once.
 */
package site.obvoro.hr.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.vcl.UIP;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.ui.UILoginPage;
import site.obvoro.hr.HRServiceConfig;

/**
 * 问卷二维码解码器
 */
@Description("问卷二维码解码器")
@Permission("guest")
@Component
@Scope("prototype")
public class FrmPaperDecoder extends AbstractForm {
    private static final Logger log = LoggerFactory.getLogger(FrmPaperDecoder.class);

    /**
     * The entries are lower-cased keywords, and isPhone tests each one as a plain substring of the
     * lower-cased User-Agent.
     */
    public static final List<String> MOBILE_CLIENTS = new ArrayList<>();

    static {
        MOBILE_CLIENTS.add("/apicloud/i".toLowerCase());
        MOBILE_CLIENTS.add("/AppleWebKit.*Mobile.*/".toLowerCase());
        MOBILE_CLIENTS.add("Mobile".toLowerCase());
        MOBILE_CLIENTS.add("Android".toLowerCase());
        MOBILE_CLIENTS.add("Adr".toLowerCase()); // Android phones
        MOBILE_CLIENTS.add("iPhone".toLowerCase());
        MOBILE_CLIENTS.add("iPad".toLowerCase());
        MOBILE_CLIENTS.add("MicroMessenger".toLowerCase()); // weixin client
        MOBILE_CLIENTS.add("alipayclient".toLowerCase());
    }

    @Override
    public IPage execute() throws Exception {
        String code = getRequest().getParameter("code");

        // 错误页面
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, "FrmPaperDecoder.fail")) {
            ServiceSign svr = AdminServices.SvrQRCode.scanCodeNoJudgment.callRemote(new CenterToken(this), DataRow.of("code_", code));
            // 错误信息
            if (svr.isFail()) {
                log.error(svr.dataOut().message());
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmPaperDecoder.fail");
            }
            // 是否过期
            if (new Datetime().compareTo(svr.dataOut().getDatetime("expiration_time_")) > 0) {
                log.error("{} 二维码已过期", code);
                buff.setValue("msg", String.format("%s 二维码已过期", code));
                return new RedirectPage(this, "FrmPaperDecoder.fail");
            }
            // 将业务解析
            DataRow data = new DataRow().setJson(svr.dataOut().getString("data_"));
            String paperCode = data.getString("paper_code_");

            // 判断是否填写过
            if (!Utils.isEmpty(getUserCode())) {
                String mobile = UserList.build().get(getUserCode())
                        .orElseThrow(() -> new UserNotFindException(getUserCode())).getMobile_();

                ServiceSign svr2 = HRServiceConfig.SvrExamUserAnswer.searchUser.callLocal(this,
                        DataRow.of("paper_code_", paperCode, "code_", mobile));

                // 如果存在该数据那么就进行提示
                if (svr2.dataOut().size() > 0) {
                    // 重定向页面
                    try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "WebDefault")) {
                        buff2.setValue("msg", "你已经回答过当前问卷了");
                    }
                    return new RedirectPage(this, "WebDefault");
                }
            }

            // 要跳转的目标页面
            String actualUrl = data.getString("actual_url_");
            // Without a target URL the user is sent to install.
            if (Utils.isEmpty(actualUrl)) {
                actualUrl = "install";
            }
            // For example, a target of exam?id=1 becomes exam?id=1&device=phone, and install
            // becomes install?device=phone.
            if (isPhone(this.getRequest())) {
                // Phone clients get device=phone added to the target's query string.
                actualUrl = actualUrl + (actualUrl.contains("?") ? "&" : "?") + "device=phone";
            }
            return new RedirectPage(this, actualUrl);
        }
    }

    @Description("扫码失败页面")
    public IPage fail() {
        UILoginPage jspPage = new UILoginPage(this);
        setName("扫码失败");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, "FrmPaperDecoder.fail")) {
            String msg = jspPage.getValue(buff, "msg");
            // 内容信息
            new UIP(jspPage.getContent()).setText(msg);
            // The message is shown both as page text and as the page message, then cleared, so a
            // reload shows an empty page.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 根据 User-Agent 判断是否为手机端访问
     *
     * @return true为手机用户
     */
    public boolean isPhone(HttpServletRequest request) {
        // A missing or empty User-Agent counts as a phone.
        String userAgent = request.getHeader("User-Agent");
        if (Utils.isEmpty(userAgent)) {
            return true;
        }
        userAgent = userAgent.toLowerCase();
        // 在userAgent变量中查找手机登录关键字，如果有，返回true，否则返回false
        return MOBILE_CLIENTS.stream().anyMatch(userAgent::contains);
    }

    /**
     * Delegates each funcId to the parent's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
