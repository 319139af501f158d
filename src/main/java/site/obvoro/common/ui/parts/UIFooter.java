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
    private String checkAllTargetId;
    private final UIComponent operation = new UIComponent(null);

    public UIFooter(UIComponent owner) {
        super(owner);
    }

    public void addButton(String caption, String url) {
        buttons.put(caption, url);
    }

    /** Where the footer's own inputs go, before its buttons. */
    public UIComponent getOperation() {
        return operation;
    }

    /** Shows a box that ticks or clears every checkbox of that name. */
    public void setCheckAllTargetId(String checkboxName) {
        this.checkAllTargetId = checkboxName;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<footer>");
        if (checkAllTargetId != null)
            html.print("<label><input type=\"checkbox\" onclick=\"checkAll(this, '%s')\">全选</label>",
                    HtmlWriter.escape(checkAllTargetId));
        operation.output(html);
        buttons.forEach((caption, url) -> html.print("<a class=\"button\" href=\"%s\">%s</a>", HtmlWriter.escape(url),
                HtmlWriter.escape(caption)));
        html.println("</footer>");
    }
}
