package site.obvoro.mis.other;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * How long an entry of the operation history is kept.
 */
public enum HistoryLevel {
    Month3(3);

    public static final String Table = "s_history";
    private final int months;

    HistoryLevel(int months) {
        this.months = months;
    }

    /** Writes an entry of the operation history, kept for this level's months. */
    public void append(IHandle handle, String content) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        query.setMaximum(0);
        query.open();
        query.append();
        query.setValue("CorpNo_", handle.getCorpNo()).setValue("UserCode_", handle.getUserCode())
                .setValue("Content_", content).setValue("Level_", name()).setValue("AppDate_", new Datetime())
                .setValue("KeepMonths_", months);
        query.post();
    }
}
