// Stand-in for the framework's column set of a grid view: which fields of the data set are shown,
// under which titles, and how each cell's text is made.
package cn.cerc.ui.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import cn.cerc.db.core.DataSet;

public class UIDataStyle {
    private DataSet dataSet;
    private final List<FieldStyleDefine> fields = new ArrayList<>();

    public UIDataStyle setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public DataSet dataSet() {
        return dataSet;
    }

    public List<FieldStyleDefine> fields() {
        return fields;
    }

    public FieldStyleDefine addField(String field) {
        FieldStyleDefine result = new FieldStyleDefine(field);
        fields.add(result);
        return result;
    }

    /** The row number column. */
    public FieldStyleDefine addFieldIt() {
        return addField("").setName("序").onGetText(cell -> String.valueOf(dataSet.records().indexOf(cell.source()) + 1));
    }

    /** Shows a stored ordinal as the name of the enum's item; in an editable column, a choice of the items. */
    public <E extends Enum<E>> Function<FieldStyleDefine.Cell, String> getEnum(Class<E> clazz) {
        return cell -> {
            E[] items = clazz.getEnumConstants();
            int index = cell.getInt();
            if (!cell.readonly()) {
                StringBuilder html = new StringBuilder("<select name=\"" + cell.field() + "\">");
                for (E item : items)
                    html.append(String.format("<option value=\"%d\"%s>%s</option>", item.ordinal(),
                            item.ordinal() == index ? " selected" : "", item.name()));
                return html.append("</select>").toString();
            }
            return index >= 0 && index < items.length ? items[index].name() : cell.getString();
        };
    }
}
