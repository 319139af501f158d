// Stand-in for the framework's input-check error.
package cn.cerc.mis.core;

import cn.cerc.db.core.ServiceException;

public class DataValidateException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public DataValidateException(String message) {
        super(message);
    }

    public static void stopRun(String message, boolean condition) throws DataValidateException {
        if (condition)
            throw new DataValidateException(message);
    }
}
