// Stand-in for the framework's field list of a data set or record.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldDefs implements Iterable<FieldMeta> {
    private final List<FieldMeta> items = new ArrayList<>();

    public FieldMeta add(String code) {
        for (FieldMeta item : items)
            if (item.code().equals(code))
                return item;
        FieldMeta item = new FieldMeta(code);
        items.add(item);
        return item;
    }

    @Override
    public Iterator<FieldMeta> iterator() {
        return items.iterator();
    }
}
