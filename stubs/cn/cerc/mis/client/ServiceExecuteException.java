// Stand-in for the framework's error of a service call that failed.
package cn.cerc.mis.client;

import cn.cerc.db.core.ServiceException;

public class ServiceExecuteException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public ServiceExecuteException(String message) {
        super(message);
    }
}
