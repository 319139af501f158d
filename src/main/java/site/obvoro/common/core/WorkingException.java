package site.obvoro.common.core;

import cn.cerc.db.core.ServiceException;

/**
 * A business rule stopped the work; the message is shown to the user.
 */
public class WorkingException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public WorkingException(String message) {
        super(message);
    }
}
