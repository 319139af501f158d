/*
 * Exception whose message names the user code that matched no user.
 */
package site.obvoro.common.core.other;

/**
 * No user has this code.
 */
public class UserNotFindException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserNotFindException(String userCode) {
        super(String.format("用户 %s 不存在！", userCode));
    }
}
