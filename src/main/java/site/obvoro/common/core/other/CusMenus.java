/*
 * Answers whether the current company has ordered a menu code, with one read-only query on
 * s_cus_menus by company and code.
 */
package site.obvoro.common.core.other;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * The optional menus a company has ordered.
 */
public class CusMenus {
    public static final String Table = "s_cus_menus";

    public static boolean isOrderMenu(IHandle handle, String menuCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_ from %s", Table);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("Code_", menuCode).build();
        query.openReadonly();
        // True when at least one row matched.
        return !query.eof();
    }
}
