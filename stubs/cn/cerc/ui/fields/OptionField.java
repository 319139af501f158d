// Stand-in for the framework's select field: option keys are the stored values.
package cn.cerc.ui.fields;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class OptionField extends AbstractField {
    private final Map<String, String> items = new LinkedHashMap<>();
    private UIComponent mark;

    public OptionField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public OptionField put(String key, String label) {
        items.put(key, label);
        return this;
    }

    public OptionField copyValues(Map<String, String> values) {
        items.putAll(values);
        return this;
    }

    /** The items of an enum, keyed by ordinal. */
    public OptionField copyValues(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), item.name());
        return this;
    }

    /** A help text shown beside the select. */
    public void setMark(UIComponent mark) {
        this.mark = mark;
    }

    @Override
    protected void outputMark(HtmlWriter html) {
        if (mark != null)
            mark.output(html);
    }

    @Override
    public String getText(DataRow row) {
        return items.getOrDefault(row.getString(getField()), row.getString(getField()));
    }

    @Override
    protected void outputEditor(HtmlWriter html) {
        String current = editValue();
        html.print("<select id=\"%1$s\" name=\"%1$s\"%2$s>", HtmlWriter.escape(getField()), isReadonly() ? " disabled" : "");
        items.forEach((key, label) -> html.print("<option value=\"%s\"%s>%s</option>", HtmlWriter.escape(key),
                key.equals(current) ? " selected" : "", HtmlWriter.escape(label)));
        html.print("</select>");
    }
}
