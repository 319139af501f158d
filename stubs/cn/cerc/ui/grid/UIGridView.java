// Stand-in for the framework's grid view: a table of the data style's columns, one row a record,
// each row with a hidden key that finds the record again when the posted values are gathered.
package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIGridView extends UIComponent {
    private UIDataStyle dataStyle;

    public static final String ROW_KEY = "_gridRow";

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

    /** Names the record by the values of its columns that are not edited. */
    public String rowKey(DataRow row) {
        java.util.Map<String, Object> values = new java.util.TreeMap<>(row.items());
        dataStyle.fields().stream().filter(item -> !item.readonly()).forEach(item -> values.remove(item.field()));
        return Integer.toHexString(values.toString().hashCode());
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<table class=\"dbgrid\"><tr>");
        dataStyle.fields().forEach(item -> html.print("<th>%s</th>", HtmlWriter.escape(item.name())));
        html.println("</tr>");
        for (DataRow row : dataStyle.dataSet().records()) {
            html.print("<tr><input type=\"hidden\" name=\"%s\" value=\"%s\">", ROW_KEY, rowKey(row));
            dataStyle.fields().forEach(item -> html.print("<td>%s</td>", item.html(row)));
            html.println("</tr>");
        }
        html.println("</table>");
    }
}
