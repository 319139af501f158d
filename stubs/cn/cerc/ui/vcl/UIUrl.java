// Stand-in for the framework's link element.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;

public class UIUrl {

    /** A link to the url showing the text. */
    public static String html(String url, String text) {
        return String.format("<a href=\"%s\">%s</a>", HtmlWriter.escape(url), HtmlWriter.escape(text));
    }
}
