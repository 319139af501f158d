// Stand-in for the framework's submit button of a form: posts its value under its name.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class ButtonField extends AbstractField {
    private final String value;

    public ButtonField(UIComponent owner, String title, String name, String value) {
        super(owner, title, name, 0);
        this.value = value;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<button type=\"submit\" name=\"%s\" value=\"%s\">%s</button>", HtmlWriter.escape(getField()),
                HtmlWriter.escape(value), HtmlWriter.escape(getTitle()));
    }
}
