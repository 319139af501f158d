// Stand-in for the framework's date field: shows and takes yyyy-MM-dd.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class DateField extends AbstractField {

    public DateField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public DateField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }

    @Override
    public String getText(DataRow row) {
        return row.getString(getField()).isEmpty() ? "" : row.getFastDate(getField()).toString();
    }

    @Override
    protected void outputEditor(HtmlWriter html) {
        String value = editValue();
        html.print("<input type=\"date\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\"", HtmlWriter.escape(getField()),
                HtmlWriter.escape(value.length() > 10 ? value.substring(0, 10) : value));
        outputAttributes(html);
        html.print(">");
    }
}
