// Stand-in for the framework's file field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UploadField extends AbstractField {

    public UploadField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    @Override
    protected void outputEditor(HtmlWriter html) {
        html.print("<input type=\"file\" id=\"%1$s\" name=\"%1$s\">", HtmlWriter.escape(getField()));
    }
}
