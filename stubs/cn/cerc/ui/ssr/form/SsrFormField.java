// Stand-in for the framework's search-panel block: a titled input bound to fields of the form's
// row; a text input, a code input with its name input, a date input, a select of options, or the
// search text with its button.
package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

/**
 * Holds one search-panel input and writes it as HTML for a row. fields() lists the row fields it
 * reads and fills, and VuiForm.readAll copies request or buffered values into those fields before
 * output draws them. When a record-count field is set, fields() gives only the main field and that
 * field, whatever the kind. The kind picks the markup. A date range writes one date input per
 * field. A code-name writes the code as a hidden input and shows field plus "_name". For other
 * kinds, options make a select, else a text or date input is written. Dialog spans, a 100/500/1000
 * record-count select and a search button follow when set.
 */
public class SsrFormField {
    public enum Kind {
        text, codeName, date, dateRange, search
    }

    private final String title;
    private String field;
    private String toField;
    private final Kind kind;
    private String placeholder = "";
    private String pattern;
    private boolean readonly;
    private boolean autofocus;
    private boolean required;
    private final List<String> dialogs = new ArrayList<>();
    private final Map<String, String> options = new LinkedHashMap<>();
    private int display;
    private String maxRecordField;

    public SsrFormField(String title, String field, Kind kind) {
        this.title = title;
        this.field = field;
        this.kind = kind;
    }

    /** The search box offers how many records to list, kept in that field. */
    public SsrFormField maxRecord(String field) {
        this.maxRecordField = field;
        return this;
    }

    /** The hint of the search box. */
    public SsrFormField title(String title) {
        return placeholder(title);
    }

    public SsrFormField field(String field) {
        this.field = field;
        return this;
    }

    /** The second field of a date range. */
    public SsrFormField toField(String toField) {
        this.toField = toField;
        return this;
    }

    public SsrFormField patten(String pattern) {
        return pattern(pattern);
    }

    /** A year-month kind is picked with the year-month picker. */
    public SsrFormField setKind(DatetimeKindEnum kind) {
        if (kind == DatetimeKindEnum.YearMonth)
            dialog("showYMDialog");
        return this;
    }

    public SsrFormField required(boolean required) {
        this.required = required;
        return this;
    }

    public SsrFormField placeholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public SsrFormField pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public SsrFormField readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public SsrFormField autofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    public SsrFormField dialog(String... dialogs) {
        this.dialogs.addAll(List.of(dialogs));
        return this;
    }

    /** Adds one option of a select. */
    public SsrFormField toMap(String key, String label) {
        options.put(key, label);
        return this;
    }

    public SsrFormField toMap(Map<String, String> items) {
        options.putAll(items);
        return this;
    }

    /** Options labelled by the constants' names, keyed by their ordinals. */
    public SsrFormField toList(Enum<?>[] items) {
        for (Enum<?> item : items)
            options.put(String.valueOf(item.ordinal()), item.name());
        return this;
    }

    /** "_addAll" puts an empty "全部" option first. */
    public SsrFormField option(String key, String value) {
        if ("_addAll".equals(key) && "true".equals(value)) {
            Map<String, String> items = new LinkedHashMap<>();
            items.put("", "全部");
            items.putAll(options);
            options.clear();
            options.putAll(items);
        }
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
        if (maxRecordField != null)
            return List.of(field, maxRecordField);
        return kind == Kind.codeName ? List.of(field, field + "_name")
                : kind == Kind.dateRange ? List.of(field, toField) : List.of(field);
    }

    public void output(HtmlWriter html, DataRow row) {
        String input = kind == Kind.codeName ? field + "_name" : field;
        html.print("<div class=\"field\"><label for=\"%s\">%s</label>", HtmlWriter.escape(input),
                HtmlWriter.escape(title == null ? "查询条件" : title));
        if (kind == Kind.codeName)
            html.print("<input type=\"hidden\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\">", HtmlWriter.escape(field),
                    HtmlWriter.escape(row.getString(field)));
        String value = row.getString(input);
        if (kind == Kind.dateRange) {
            for (String name : fields())
                html.print("<input type=\"date\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\"%3$s>", HtmlWriter.escape(name),
                        HtmlWriter.escape(row.getString(name)), required ? " required" : "");
        } else if (!options.isEmpty()) {
            html.print("<select id=\"%1$s\" name=\"%1$s\">", HtmlWriter.escape(input));
            options.forEach((key, label) -> html.print("<option value=\"%s\"%s>%s</option>", HtmlWriter.escape(key),
                    key.equals(value) ? " selected" : "", HtmlWriter.escape(label)));
            html.print("</select>");
        } else {
            html.print("<input type=\"%s\" id=\"%2$s\" name=\"%2$s\" value=\"%3$s\" placeholder=\"%4$s\"%5$s%6$s%7$s%8$s>",
                    kind == Kind.date ? "date" : "text", HtmlWriter.escape(input), HtmlWriter.escape(value),
                    HtmlWriter.escape(placeholder), readonly ? " readonly" : "", autofocus ? " autofocus" : "",
                    pattern != null && kind != Kind.date ? " pattern=\"" + HtmlWriter.escape(pattern) + "\"" : "",
                    required ? " required" : "");
        }
        for (String dialog : dialogs)
            html.print("<span class=\"dialog\" onclick=\"%s('%s')\">…</span>", HtmlWriter.escape(dialog),
                    HtmlWriter.escape(field));
        if (maxRecordField != null)
            html.print("<select name=\"%1$s\">%2$s</select>", HtmlWriter.escape(maxRecordField), String.join("",
                    List.of("100", "500", "1000").stream().map(n -> "<option" + (n.equals(row.getString(maxRecordField))
                            ? " selected" : "") + ">" + n + "</option>").toList()));
        if (kind == Kind.search)
            html.print("<button type=\"submit\" class=\"search\">查询</button>");
        html.println("</div>");
    }
}
