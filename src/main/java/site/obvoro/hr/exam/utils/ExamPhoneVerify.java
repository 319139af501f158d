/*
 * Sends a six-digit SMS code for a mobile number and exam paper and later checks it, keeping the
 * code in Redis under a key built from both values. sendVerifyCode refuses while a code for that
 * key is still stored, then sends a fresh one and stores it for Verify_Code_TimeOut minutes.
 * verifyMachine must follow it; a match consumes the code. Wrong guesses are counted in a sibling
 * key ending in .fail.
 */
package site.obvoro.hr.exam.utils;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.oa.sms.NotifyVerifyCode;

/*
服务，发送并校验手机验证码
*/
public class ExamPhoneVerify implements IHandle {
    private static final Logger log = LoggerFactory.getLogger(ExamPhoneVerify.class);
    /**
     * Minutes a code stays in Redis, which is also how long a new code is refused for the same
     * mobile and paper.
     */
    public static int Verify_Code_TimeOut = 15;
    /**
     * Wrong guesses a code takes before it is dropped and must be fetched again.
     */
    public static int Verify_Code_MaxFail = 5;
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * Formats and stores the message and hands it back, so a guard can return the result of this
     * call directly.
     */
    public String setMessage(String format, Object... args) {
        message = String.format(format, args);
        return message;
    }

    private ISession session;

    public ExamPhoneVerify(IHandle handle) {
        session = handle.getSession();
    }

    // 发送短信验证码，返回提示信息
    public String sendVerifyCode(String mobile, String paperKey) throws WorkingException {
        if (Utils.isEmpty(mobile))
            return setMessage("用户帐号不允许为空");
        if (Utils.isEmpty(paperKey))
            return setMessage("paper Key不允许为空");

        var key = MemoryBuffer.buildKey(SystemBuffer.Token.DeviceInfo, mobile, paperKey);
        try (Jedis jedis = JedisFactory.getJedis()) {
            String buffVerify = jedis.get(key);
            // A stored code means one was sent within the timeout, so a second request is rejected
            // instead of overwriting it.
            if (!Utils.isEmpty(buffVerify)) {
                log.info("已存在 verifyCode");
                throw new WorkingException(String.format("请勿在%s分钟内重复获取认证码", Verify_Code_TimeOut));
            }
        }

        // 取得新的证码
        String verifyCode = Utils.getNumRandom(6);
        // 发送
        NotifyVerifyCode sms = new NotifyVerifyCode(verifyCode);
        // The code is stored only after a successful send, so a failed send leaves no key and can
        // be retried at once.
        if (!sms.send(this.getCorpNo(), mobile))
            throw new WorkingException(sms.getMessage());
        message = "验证码已发送，15分钟内有效";
        // On develop and alpha servers the code is appended, e.g. 验证码已发送，15分钟内有效（测试版本，验证码：123456）.
        if (ServerConfig.isServerDevelop() || ServerConfig.isServerAlpha())
            message = String.format("%s（测试版本，验证码：%s）", message, verifyCode);

        // 存入缓存
        try (Jedis jedis = JedisFactory.getJedis()) {
            // With the default 15 minutes this is a 900-second expiry, after which Redis drops the
            // code by itself.
            jedis.setex(key, Verify_Code_TimeOut * 60, verifyCode);
        }
        log.info("新发送 {} verifyCode", mobile);
        return message;
    }

    public String verifyMachine(String mobile, String paperKey, String verifyCode) throws WorkingException {
        if (Utils.isEmpty(mobile))
            throw new WorkingException("手机号码不允许为空");
        if (Utils.isEmpty(verifyCode))
            throw new WorkingException("验证码不允许为空");
        if (Utils.isEmpty(paperKey))
            throw new WorkingException("key不允许为空");

        // 检查验证码是否正确
        var key = MemoryBuffer.buildKey(SystemBuffer.Token.DeviceInfo, mobile, paperKey);
        try (Jedis jedis = JedisFactory.getJedis()) {
            // The key is absent once it expires, is used, or is dropped after too many misses; all
            // three give the same expired message.
            if (!jedis.exists(key))
                throw new WorkingException("验证码过期，请重新获取");

            // With the default limit of 5, incr returns 1 to 4 on the first four misses, each time
            // setting the counter's expiry to the code's remaining TTL, and the fifth miss deletes
            // both keys.
            if (!verifyCode.equals(jedis.get(key))) {
                // Wrong guesses are counted while the code lives; the last one allowed drops the code.
                if (jedis.incr(key + ".fail") >= Verify_Code_MaxFail)
                    jedis.del(key, key + ".fail");
                else
                    jedis.expire(key + ".fail", jedis.ttl(key).intValue());
                throw new WorkingException("验证码错误，请重新输入");
            }

            // Deleted on match so a code works only once.
            jedis.del(key, key + ".fail");
        }

        // An empty string means the code matched; every failure is thrown as WorkingException
        // instead.
        return "";
    }

    @Override
    public ISession getSession() {
        return session;
    }

    public void setSession(ISession session) {
        this.session = session;
    }

}
