// Stand-in for the framework's emphasised name and value.
package cn.cerc.ui.other;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class StrongItem extends UIComponent {
    private String name = "";
    private Object value;

    public StrongItem(UIComponent owner) {
        super(owner);
    }

    public StrongItem setName(String name) {
        this.name = name;
        return this;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div>%s：<strong>%s</strong></div>", HtmlWriter.escape(name), HtmlWriter.escape(DataRow.asString(value)));
    }
}
