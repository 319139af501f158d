// Stand-in for the framework's checked data error.
package cn.cerc.db.core;

public class DataException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }
}
