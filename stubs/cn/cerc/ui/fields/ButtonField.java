// Stand-in for the framework's submit button of a form: posts its value under its name.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class ButtonField extends AbstractField {
    private final String value;
    private String type = "submit";

    public ButtonField(UIComponent owner, String title, String name, String value) {
        super(owner, title, name, 0);
        this.value = value;
    }

    public ButtonField(UIComponent owner, String title, String field) {
        this(owner, title, field, "");
    }

    public ButtonField setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<button type=\"%s\" name=\"%s\" value=\"%s\"", HtmlWriter.escape(type), HtmlWriter.escape(getField()),
                HtmlWriter.escape(value));
        outputAttributes(html);
        html.print(">%s</button>", HtmlWriter.escape(getTitle()));
    }
}
