// Stand-in for the framework's radio field: shows the label whose index is the stored number.
package cn.cerc.ui.fields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

public class RadioField extends AbstractField {
    private final List<String> labels = new ArrayList<>();

    public RadioField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }

    public void add(String... labels) {
        this.labels.addAll(Arrays.asList(labels));
    }

    @Override
    public String getText(DataRow row) {
        String value = row.getString(getField());
        int index = row.getInt(getField());
        return !value.isEmpty() && index >= 0 && index < labels.size() ? labels.get(index) : value;
    }
}
