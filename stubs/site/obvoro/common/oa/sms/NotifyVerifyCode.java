// Plain stand-in for the SMS gateway (an outside service, not reachable here): the code is logged,
// nothing is sent.
package site.obvoro.common.oa.sms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyVerifyCode {
    private static final Logger log = LoggerFactory.getLogger(NotifyVerifyCode.class);
    private final String code;

    public NotifyVerifyCode(String code) {
        this.code = code;
    }

    public boolean send(String corpNo, String mobile) {
        log.warn("SMS stand-in: verification code {} for {} of corp {} (not sent)", code, mobile, corpNo);
        return true;
    }

    public String getMessage() {
        return "";
    }
}
