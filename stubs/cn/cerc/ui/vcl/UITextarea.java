// Stand-in for the framework's textarea element.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes a textarea with its escaped text; cols and rows that are never set are written as 0.
 */
public class UITextarea extends UIComponent {
    private String name;
    private String text = "";
    private int cols;
    private int rows;

    public UITextarea(UIComponent owner) {
        super(owner);
    }

    public UITextarea setName(String name) {
        this.name = name;
        return this;
    }

    public UITextarea setText(String text) {
        this.text = text;
        return this;
    }

    public UITextarea setCols(int cols) {
        this.cols = cols;
        return this;
    }

    public UITextarea setRows(int rows) {
        this.rows = rows;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<textarea name=\"%s\" cols=\"%d\" rows=\"%d\">%s</textarea>", HtmlWriter.escape(name), cols, rows,
                HtmlWriter.escape(text));
    }
}
