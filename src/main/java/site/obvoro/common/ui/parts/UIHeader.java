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

    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<header><h1>%s</h1></header>", HtmlWriter.escape(pageTitle));
    }
}
