// Stand-in for the framework's grid view: a table of the data style's columns, one row a record.
package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIGridView extends UIComponent {
    private UIDataStyle dataStyle;

    public UIGridView(UIComponent owner) {
        super(owner);
    }

    public UIGridView setDataStyle(UIDataStyle dataStyle) {
        this.dataStyle = dataStyle;
        return this;
    }

    public UIDataStyle getDataStyle() {
        return dataStyle;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<table class=\"dbgrid\"><tr>");
        dataStyle.fields().forEach(item -> html.print("<th>%s</th>", HtmlWriter.escape(item.name())));
        html.println("</tr>");
        for (DataRow row : dataStyle.dataSet().records()) {
            html.print("<tr>");
            dataStyle.fields().forEach(item -> html.print("<td>%s</td>", item.html(row)));
            html.println("</tr>");
        }
        html.println("</table>");
    }
}
