// Stand-in for the framework's multi-line text field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class TextAreaField extends AbstractField {

    public TextAreaField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public TextAreaField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }

    private int rows;
    private int cols;

    public TextAreaField setCols(int cols) {
        this.cols = cols;
        return this;
    }

    @Override
    public TextAreaField setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        return this;
    }

    public TextAreaField setRows(int rows) {
        this.rows = rows;
        return this;
    }

    @Override
    protected void outputEditor(HtmlWriter html) {
        html.print("<textarea id=\"%1$s\" name=\"%1$s\"%2$s", HtmlWriter.escape(getField()), rows > 0 ? " rows=\"" + rows + "\"" : "");
        if (cols > 0)
            html.print(" cols=\"%d\"", cols);
        outputAttributes(html);
        html.print(">%s</textarea>", HtmlWriter.escape(editValue()));
    }
}
