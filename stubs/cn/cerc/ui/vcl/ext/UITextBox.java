// Stand-in for the framework's text box.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes a text input whose id and name are both the component's id.
 */
public class UITextBox extends UIComponent {
    private String value = "";
    private String onclick;

    public UITextBox(UIComponent owner) {
        super(owner);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<input type=\"text\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\"%3$s>", HtmlWriter.escape(getId()),
                HtmlWriter.escape(value), onclick == null ? "" : " onclick=\"" + HtmlWriter.escape(onclick) + "\"");
    }
}
