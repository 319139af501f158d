// Stand-in for the framework's card slot: the title and text of one field of the card's record, or
// its row number, with an optional link.
package cn.cerc.ui.ssr.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;

public class SsrBlockField {
    private final String title;
    private final String field;
    private boolean hideTitle;
    private Supplier<String> url;
    private Supplier<String> custom;
    private final List<String> labels = new ArrayList<>();
    private String checkboxName;
    private Supplier<String> checkboxValue;
    private String text;

    public SsrBlockField(String title, String field) {
        this.title = title;
        this.field = field;
    }

    public SsrBlockField hideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public SsrBlockField url(Supplier<String> url) {
        this.url = url;
        return this;
    }

    /** A checkbox of that name before the row number, its value given per record. */
    public SsrBlockField checkbox(String name, Supplier<String> value) {
        this.checkboxName = name;
        this.checkboxValue = value;
        return this;
    }

    /** The fixed caption of an operation link. */
    public SsrBlockField text(String text) {
        this.text = text;
        return this;
    }

    /** HTML worked out for each record in place of the field's text. */
    public SsrBlockField custom(Supplier<String> custom) {
        this.custom = custom;
        return this;
    }

    public SsrBlockField toList(List<String> labels) {
        this.labels.addAll(labels);
        return this;
    }

    public SsrBlockField toList(String... labels) {
        this.labels.addAll(Arrays.asList(labels));
        return this;
    }

    public void output(HtmlWriter html, DataSet dataSet) {
        String text = this.text != null ? this.text : field == null ? String.valueOf(dataSet.recNo()) : dataSet.getString(field);
        int index = dataSet.getInt(field == null ? "" : field);
        if (!labels.isEmpty() && !text.isEmpty() && index >= 0 && index < labels.size())
            text = labels.get(index);
        html.print("<span class=\"slot\">");
        if (checkboxName != null)
            html.print("<input type=\"checkbox\" name=\"%s\" value=\"%s\">", HtmlWriter.escape(checkboxName),
                    HtmlWriter.escape(checkboxValue.get()));
        if (!hideTitle && title != null && !title.isEmpty())
            html.print("<label>%s</label>", HtmlWriter.escape(title.endsWith("：") ? title : title + "："));
        if (custom != null)
            html.print(custom.get());
        else if (url != null)
            html.print("<a href=\"%s\">%s</a>", HtmlWriter.escape(url.get()), HtmlWriter.escape(text));
        else
            html.print(HtmlWriter.escape(text));
        html.print("</span>");
    }
}
