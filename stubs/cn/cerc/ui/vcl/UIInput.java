// Stand-in for the framework's input element.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes an input that always has type, name and value, and has id, pattern and placeholder only
 * when set; setHidden(false) leaves the type unchanged.
 */
public class UIInput extends UIComponent {
    private String name;
    private String value = "";
    private String type = "text";
    private String pattern;
    private String placeholder;

    public UIInput(UIComponent owner) {
        super(owner);
    }

    public UIInput setName(String name) {
        this.name = name;
        return this;
    }

    public UIInput setValue(String value) {
        this.value = value;
        return this;
    }

    public UIInput setHidden(boolean hidden) {
        if (hidden)
            this.type = "hidden";
        return this;
    }

    public UIInput setType(String type) {
        this.type = type;
        return this;
    }

    public UIInput setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public UIInput setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<input type=\"%s\" name=\"%s\" value=\"%s\"", HtmlWriter.escape(type), HtmlWriter.escape(name),
                HtmlWriter.escape(value));
        if (getId() != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(getId()));
        if (pattern != null)
            html.print(" pattern=\"%s\"", HtmlWriter.escape(pattern));
        if (placeholder != null)
            html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
        html.println(">");
    }
}
