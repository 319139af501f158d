// Stand-in for the framework's checkbox element.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes a named checkbox that gets the checked and disabled attributes only when they are set.
 */
public class UICheckBox extends UIComponent {
    private String name;
    private boolean checked;
    private boolean disabled;

    public UICheckBox(UIComponent owner) {
        super(owner);
    }

    public UICheckBox setName(String name) {
        this.name = name;
        return this;
    }

    public UICheckBox setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public UICheckBox setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<input type=\"checkbox\" name=\"%s\"%s%s>", HtmlWriter.escape(name), checked ? " checked" : "",
                disabled ? " disabled" : "");
    }
}
