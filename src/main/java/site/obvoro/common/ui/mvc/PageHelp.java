package site.obvoro.common.ui.mvc;

import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * The help of a page, kept in table s_page_help one line a row, shown in the page's toolbar.
 */
public class PageHelp {

    /** Adds the help lines of the page code to the toolbar, when there are any. */
    public static void get(UIToolbar toolbar, String pageCode) {
        // The help is the same for every company, so no user handle is needed.
        MysqlQuery query = new MysqlQuery(null);
        query.add("select Line_ from s_page_help");
        query.addWhere().eq("Code_", pageCode).build();
        query.add("order by It_");
        query.openReadonly();
        if (query.eof())
            return;
        UISheetHelp help = toolbar.getSheetHelp();
        while (query.fetch())
            help.addLine(query.getString("Line_"));
    }
}
