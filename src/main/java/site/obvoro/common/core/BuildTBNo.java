/*
 * Builds the next number for a financial document of the caller's company: it finds the highest
 * stored number that starts with the kind and today's date and adds one to its sequence.
 */
package site.obvoro.common.core;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.common.finance.FinancialDocument;

/**
 * Numbers of documents: the kind, the day (yyyyMMdd) and a sequence of the day.
 */
public class BuildTBNo {

    public static String CreateOfTB(IHandle handle, TBType tb) {
        String prefix = tb.name() + new Datetime().format("yyyyMMdd");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select TBNo_ from %s", FinancialDocument.Table);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).like("TBNo_", prefix).build();
        query.add("order by TBNo_ desc");
        query.setMaximum(1);
        query.openReadonly();
        // For example, with prefix P, if P007 is the highest stored number this gives 8 and the
        // result is P008; with no match the result is P001.
        int next = query.eof() ? 1 : Integer.parseInt(query.getString("TBNo_").substring(prefix.length())) + 1;
        return prefix + String.format("%03d", next);
    }
}
