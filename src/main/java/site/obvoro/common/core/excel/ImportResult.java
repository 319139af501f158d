package site.obvoro.common.core.excel;

/**
 * The result of importing one row: whether it was saved, the UID_ of the saved record, a message.
 */
public class ImportResult {
    private final boolean ok;
    private final int uid;
    private final String message;

    public ImportResult(boolean ok, int uid, String message) {
        this.ok = ok;
        this.uid = uid;
        this.message = message;
    }

    public boolean isOk() {
        return ok;
    }

    public int getUid() {
        return uid;
    }

    public String getMessage() {
        return message;
    }
}
