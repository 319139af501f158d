// Stand-in for the framework's field: a column of a grid (getText/outputCell for each record) or an
// editor of a form, bound to one field of the owner's current record.
package cn.cerc.ui.fields;

import java.util.function.BiConsumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.IRecordSource;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

public abstract class AbstractField extends UIComponent {
    /** Where a grid column stays while the others scroll. */
    public enum StickyRow {
        left, right
    }

    private final String title;
    private String field;
    private int width;
    private String shortName;
    private Boolean readonly;
    private boolean hidden;
    private String onUpdate;
    private boolean required;
    private boolean showStar;
    private String placeholder;
    private String dialog;
    private String value;
    private BiConsumer<DataRow, UrlRecord> urlBuilder;
    private BiConsumer<DataRow, HtmlWriter> textBuilder;
    private String align;
    private boolean autofocus;
    private String pattern;

    public AbstractField(UIComponent owner, String title, String field, int width) {
        super(owner);
        this.title = title;
        this.field = field;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public String getField() {
        return field;
    }

    public AbstractField setField(String field) {
        this.field = field;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public void setStickyRow(StickyRow stickyRow) {
    }

    public AbstractField setWidth(int width) {
        this.width = width;
        return this;
    }

    public AbstractField setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public String getShortName() {
        return shortName;
    }

    public AbstractField setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public boolean isReadonly() {
        return Boolean.TRUE.equals(readonly);
    }

    /** The value after the form's readAll. */
    public String getString() {
        return record().getString(field);
    }

    private String onclick;

    public AbstractField setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    public AbstractField setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public AbstractField setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public AbstractField setShowStar(boolean showStar) {
        this.showStar = showStar;
        return this;
    }

    public AbstractField setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public AbstractField setDialog(String dialog) {
        this.dialog = dialog;
        return this;
    }

    public AbstractField setValue(String value) {
        this.value = value;
        return this;
    }

    public String getValue() {
        return value;
    }

    public AbstractField setAlign(String align) {
        this.align = align;
        return this;
    }

    public String getAlign() {
        return align;
    }

    public AbstractField setAutofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    public AbstractField setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    /** Writes the cell of each record itself. */
    public void createText(BiConsumer<DataRow, HtmlWriter> textBuilder) {
        this.textBuilder = textBuilder;
    }

    public void createUrl(BiConsumer<DataRow, UrlRecord> urlBuilder) {
        this.urlBuilder = urlBuilder;
    }

    /** The text of this field for one record of a grid. */
    public String getText(DataRow row) {
        return row.getString(field);
    }

    public void outputCell(HtmlWriter html, DataRow row) {
        if (Boolean.FALSE.equals(readonly)) {
            html.print("<input class=\"gridEdit\" value=\"%s\"%s>", HtmlWriter.escape(getText(row)),
                    onUpdate == null ? "" : " onchange=\"" + HtmlWriter.escape(onUpdate) + "\"");
            return;
        }
        if (textBuilder != null) {
            textBuilder.accept(row, html);
            return;
        }
        if (urlBuilder != null) {
            UrlRecord url = new UrlRecord();
            urlBuilder.accept(row, url);
            html.print("<a href=\"%s\">%s</a>", HtmlWriter.escape(url.getUrl()), HtmlWriter.escape(getText(row)));
        } else
            html.print(HtmlWriter.escape(getText(row)));
    }

    protected DataRow record() {
        for (UIComponent owner = getOwner(); owner != null; owner = owner.getOwner())
            if (owner instanceof IRecordSource)
                return ((IRecordSource) owner).current();
        return new DataRow();
    }

    /** The value this editor shows: the record's, else the initial value. */
    protected String editValue() {
        DataRow record = record();
        String result = record == null ? "" : record.getString(field);
        return result.isEmpty() && value != null ? value : result;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        if (hidden) {
            html.print("<input type=\"hidden\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\">", HtmlWriter.escape(field),
                    HtmlWriter.escape(editValue()));
            return;
        }
        html.print("<div class=\"field\"><label for=\"%s\">%s%s</label>", HtmlWriter.escape(field),
                HtmlWriter.escape(title), showStar ? "<font>*</font>" : "");
        outputEditor(html);
        if (dialog != null && !dialog.isEmpty())
            html.print("<span class=\"dialog\" onclick=\"%s('%s'%s)\">…</span>", HtmlWriter.escape(dialog),
                    HtmlWriter.escape(field), dialogArgument());
        outputMark(html);
        html.println("</div>");
    }

    protected void outputEditor(HtmlWriter html) {
        html.print("<input type=\"text\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\"", HtmlWriter.escape(field),
                HtmlWriter.escape(editValue()));
        outputAttributes(html);
        html.print(">");
    }

    /** The editor of a grid cell: the script run when its value changes. */
    public Editor getEditor() {
        return script -> this.onUpdate = script;
    }

    public interface Editor {
        void setOnUpdate(String script);
    }

    /** More arguments of the picker's call, each after a comma. */
    protected String dialogArgument() {
        return "";
    }

    protected void outputMark(HtmlWriter html) {
    }

    protected void outputAttributes(HtmlWriter html) {
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        if (autofocus)
            html.print(" autofocus");
        if (pattern != null)
            html.print(" pattern=\"%s\"", HtmlWriter.escape(pattern));
        if (placeholder != null)
            html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
        if (isReadonly())
            html.print(" readonly");
        if (required)
            html.print(" data-required=\"true\"");
    }
}
