package site.obvoro.common.ui.parts;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * The footer of a page with its buttons, each a link or a script.
 */
public class UIFooter extends UIComponent {
    private final Map<String, String> buttons = new LinkedHashMap<>();

    public UIFooter(UIComponent owner) {
        super(owner);
    }

    public void addButton(String caption, String url) {
        buttons.put(caption, url);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<footer>");
        buttons.forEach((caption, url) -> html.print("<a class=\"button\" href=\"%s\">%s</a>", HtmlWriter.escape(url),
                HtmlWriter.escape(caption)));
        html.println("</footer>");
    }
}
