/*
 * Renders a page header: the back links, each followed by a slash, then the page title, all
 * escaped. It is built with no owner and passes getSession on to the given handle, so it can stand
 * where a handle is needed.
 */
package site.obvoro.common.ui.parts;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * The page header with its title; it acts for the form's user.
 */
public class UIHeader extends UIComponent implements IHandle {
    private final IHandle handle;
    private String pageTitle = "";
    private final java.util.Map<String, String> leftMenus = new java.util.LinkedHashMap<>();

    public UIHeader(IHandle handle) {
        super(null);
        this.handle = handle;
    }

    @Override
    public ISession getSession() {
        return handle.getSession();
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /** A link back to a page, shown before the title. */
    public void addLeftMenu(String url, String caption) {
        // Keyed by URL: the same URL again replaces its caption but keeps its first place; with a
        // link captioned Home and the title Edit, the heading reads Home / Edit.
        leftMenus.put(url, caption);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<header><h1>");
        leftMenus.forEach((url, caption) -> html.print("<a href=\"%s\">%s</a> / ", HtmlWriter.escape(url),
                HtmlWriter.escape(caption)));
        html.println("%s</h1></header>", HtmlWriter.escape(pageTitle));
    }
}
