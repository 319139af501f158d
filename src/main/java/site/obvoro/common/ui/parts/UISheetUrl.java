/*
 * Collects links and writes them as a titled list; the title comes from getTitle, so a subclass
 * such as UISheetExportUrl can change it.
 */
package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

/**
 * The links section of a toolbar.
 */
public class UISheetUrl extends UIComponent {
    private final List<UrlRecord> urls = new ArrayList<>();

    public UISheetUrl(UIToolbar owner) {
        super(owner);
    }

    /**
     * The record joins the list before it is returned, so the caller fills in its name and URL
     * afterwards; the order of adding is the order shown.
     */
    public UrlRecord addUrl() {
        UrlRecord url = new UrlRecord();
        urls.add(url);
        return url;
    }

    public void addUrl(UrlRecord url) {
        urls.add(url);
    }

    protected String getTitle() {
        return "相关操作";
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"sheetUrl\"><div class=\"title\">%s</div><ul>", getTitle());
        urls.forEach(url -> html.print("<li><a href=\"%s\">%s</a></li>", HtmlWriter.escape(url.getUrl()),
                HtmlWriter.escape(url.getName())));
        html.println("</ul></div>");
    }
}
