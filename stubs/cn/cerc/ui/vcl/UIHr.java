// Stand-in for the framework's horizontal rule.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes a bare hr.
 */
public class UIHr extends UIComponent {

    public UIHr(UIComponent owner) {
        super(owner);
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<hr>");
    }
}
