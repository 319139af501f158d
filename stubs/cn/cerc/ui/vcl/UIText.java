// Stand-in for the framework's plain text component.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes its text escaped inside a span of class text.
 */
public class UIText extends UIComponent {
    private String text = "";

    public UIText() {
        super(null);
    }

    public UIText(UIComponent owner) {
        super(owner);
    }

    public UIText setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<span class=\"text\">%s</span>", HtmlWriter.escape(text));
    }
}
