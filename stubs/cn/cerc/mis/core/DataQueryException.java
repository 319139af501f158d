// Stand-in for the framework's error of a query that finds the wrong data.
package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;

public class DataQueryException extends DataException {
    private static final long serialVersionUID = 1L;

    public DataQueryException(String message) {
        super(message);
    }
}
