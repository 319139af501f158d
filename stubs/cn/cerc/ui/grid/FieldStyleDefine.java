// Stand-in for the framework's column of a grid view; text from onGetText is written as HTML.
package cn.cerc.ui.grid;

import java.util.function.Function;

import cn.cerc.db.core.DataRow;

public class FieldStyleDefine {
    private final String field;
    private String name;
    private boolean readonly = true;
    private int width;
    private Function<Cell, String> onGetText;

    /** One cell: the column's value in one record, and whether the column is read-only. */
    public record Cell(DataRow source, String field, boolean readonly) {
        public String getString() {
            return source.getString(field);
        }

        public int getInt() {
            return source.getInt(field);
        }
    }

    public FieldStyleDefine(String field) {
        this.field = field;
    }

    public String field() {
        return field;
    }

    public String name() {
        return name;
    }

    public boolean readonly() {
        return readonly;
    }

    public int width() {
        return width;
    }

    public FieldStyleDefine setName(String name) {
        this.name = name;
        return this;
    }

    public FieldStyleDefine setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public FieldStyleDefine setWidth(int width) {
        this.width = width;
        return this;
    }

    public FieldStyleDefine onGetText(Function<Cell, String> onGetText) {
        this.onGetText = onGetText;
        return this;
    }

    /** The cell's HTML: the custom text, else an input when editable, else the escaped value. */
    public String html(DataRow row) {
        if (onGetText != null)
            return onGetText.apply(new Cell(row, field, readonly));
        String value = cn.cerc.ui.core.HtmlWriter.escape(row.getString(field));
        return readonly ? value : String.format("<input name=\"%s\" value=\"%s\">", field, value);
    }
}
