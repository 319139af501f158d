// Stand-in for the framework's button element; a button without a name is posted under its id.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A button posted under its name, or its id when no name is set, with its value or else its text;
 * setClickUrl makes it a plain button that navigates, with single quotes in the url escaped.
 */
public class UIButton extends UIComponent {
    private String text = "";
    private String name;
    private String value;
    private String type = "submit";
    private String onclick;

    public UIButton(UIComponent owner) {
        super(owner);
    }

    public UIButton setText(String text) {
        this.text = text;
        return this;
    }

    public UIButton setName(String name) {
        this.name = name;
        return this;
    }

    public UIButton setValue(String value) {
        this.value = value;
        return this;
    }

    public UIButton setType(String type) {
        this.type = type;
        return this;
    }

    /** Makes this a button that opens the url. */
    public UIButton setClickUrl(String url) {
        this.type = "button";
        this.onclick = "location.href='" + url.replace("'", "\\'") + "'";
        return this;
    }

    public UIButton setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        String postName = name != null ? name : getId();
        html.print("<button type=\"%s\"", HtmlWriter.escape(type));
        if (getId() != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(getId()));
        if (postName != null)
            html.print(" name=\"%s\" value=\"%s\"", HtmlWriter.escape(postName), HtmlWriter.escape(value != null ? value : text));
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        html.println(">%s</button>", HtmlWriter.escape(text));
    }
}
