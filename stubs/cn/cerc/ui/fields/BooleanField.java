// Stand-in for the framework's yes/no field: a checkbox that posts 1 when ticked and 0 when not.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class BooleanField extends AbstractField {

    public BooleanField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public BooleanField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }

    @Override
    public String getText(DataRow row) {
        return row.getBoolean(getField()) ? "是" : "否";
    }

    @Override
    protected void outputEditor(HtmlWriter html) {
        boolean checked = new DataRow().setValue("v", editValue()).getBoolean("v");
        html.print("<input type=\"checkbox\" id=\"%1$s\" name=\"%1$s\" value=\"1\"%2$s><input type=\"hidden\" name=\"%1$s\" value=\"0\">",
                HtmlWriter.escape(getField()), checked ? " checked" : "");
    }
}
