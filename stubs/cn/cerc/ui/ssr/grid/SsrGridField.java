// Stand-in for the framework's table column: a field's text (or its label by value), the row number,
// a checkbox or an operation link, for the record the table's cursor is on.
package cn.cerc.ui.ssr.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;

public class SsrGridField {
    public enum Kind {
        it, text, checkbox, opera
    }

    private final String title;
    private final String field;
    private final Kind kind;
    private final List<String> labels = new ArrayList<>();
    private Supplier<String> url;
    private Supplier<String> custom;
    private Supplier<String> value;
    private boolean readonly;

    public SsrGridField(String title, String field, Kind kind) {
        this.title = title;
        this.field = field;
        this.kind = kind;
    }

    public String title() {
        return title;
    }

    /** Labels shown for the values 0, 1, 2 ... */
    /** HTML worked out for each record in place of the field's text. */
    public SsrGridField custom(Supplier<String> custom) {
        this.custom = custom;
        return this;
    }

    public SsrGridField toList(List<String> labels) {
        this.labels.addAll(labels);
        return this;
    }

    public SsrGridField align(cn.cerc.ui.ssr.core.AlginEnum align) {
        return this;
    }

    public SsrGridField readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    /** The checkbox value of each record. */
    public SsrGridField value(Supplier<String> value) {
        this.value = value;
        return this;
    }

    /** "url" gives the link of each record. */
    public SsrGridField onCallback(String key, Supplier<String> callback) {
        if ("url".equals(key))
            this.url = callback;
        return this;
    }

    public SsrGridField display(int display) {
        return this;
    }

    public void output(HtmlWriter html, DataSet dataSet) {
        html.print("<td>");
        if (kind == Kind.it)
            html.print(String.valueOf(dataSet.recNo()));
        else if (kind == Kind.checkbox)
            html.print("<input type=\"checkbox\" name=\"%s\" value=\"%s\"%s%s>", HtmlWriter.escape(field),
                    HtmlWriter.escape(value == null ? dataSet.getString(field) : value.get()),
                    dataSet.getBoolean(field) ? " checked" : "", readonly ? " disabled" : "");
        else if (kind == Kind.opera)
            html.print("<a href=\"%s\">内容</a>", HtmlWriter.escape(url == null ? "" : url.get()));
        else if (custom != null)
            html.print(custom.get());
        else {
            String text = dataSet.getString(field);
            int index = dataSet.getInt(field);
            if (!labels.isEmpty() && !text.isEmpty() && index >= 0 && index < labels.size())
                text = labels.get(index);
            html.print(url == null ? HtmlWriter.escape(text)
                    : "<a href=\"" + HtmlWriter.escape(url.get()) + "\">" + HtmlWriter.escape(text) + "</a>");
        }
        html.print("</td>");
    }
}
