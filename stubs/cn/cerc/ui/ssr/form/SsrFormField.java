// Stand-in for the framework's search-panel block: a titled input (or a code input with its name
// input) bound to fields of the form's row.
package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class SsrFormField {
    private final String title;
    private final String field;
    private final boolean codeName;
    private String placeholder = "";
    private boolean readonly;
    private final List<String> dialogs = new ArrayList<>();
    private int display;

    public SsrFormField(String title, String field, boolean codeName) {
        this.title = title;
        this.field = field;
        this.codeName = codeName;
    }

    public SsrFormField placeholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public SsrFormField readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public SsrFormField dialog(String... dialogs) {
        this.dialogs.addAll(List.of(dialogs));
        return this;
    }

    public SsrFormField display(int display) {
        this.display = display;
        return this;
    }

    public int display() {
        return display;
    }

    public String title() {
        return title;
    }

    /** The row fields this block reads and fills. */
    public List<String> fields() {
        return codeName ? List.of(field, field + "_name") : List.of(field);
    }

    public void output(HtmlWriter html, DataRow row) {
        html.print("<div class=\"field\"><label for=\"%s\">%s</label>", HtmlWriter.escape(fields().get(fields().size() - 1)),
                HtmlWriter.escape(title));
        if (codeName) {
            html.print("<input type=\"hidden\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\">", HtmlWriter.escape(field),
                    HtmlWriter.escape(row.getString(field)));
            outputInput(html, field + "_name", row);
        } else
            outputInput(html, field, row);
        for (String dialog : dialogs)
            html.print("<span class=\"dialog\" onclick=\"%s('%s')\">…</span>", HtmlWriter.escape(dialog),
                    HtmlWriter.escape(field));
        outputButton(html);
        html.println("</div>");
    }

    private void outputInput(HtmlWriter html, String name, DataRow row) {
        html.print("<input type=\"text\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\" placeholder=\"%3$s\"%4$s>",
                HtmlWriter.escape(name), HtmlWriter.escape(row.getString(name)), HtmlWriter.escape(placeholder),
                readonly ? " readonly" : "");
    }

    protected void outputButton(HtmlWriter html) {
    }
}
