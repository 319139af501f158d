// Stand-in for the framework's data set: a head row plus records with a cursor, an edit/append ->
// post cycle and a state and message for service results. Subclasses that have storage write
// through the onPost/onDelete hooks.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class DataSet implements Iterable<DataRow> {
    private final DataRow head = new DataRow();
    private final List<DataRow> records = new ArrayList<>();
    private int recNo = 0;
    private boolean fetchFirst = true;
    private boolean fetchFromStart = false;
    private boolean inserting = false;
    private int state = 0;
    private String message = "";
    private boolean storage = true;
    private final FieldDefs fields = new FieldDefs();

    public DataRow head() {
        return head;
    }

    public List<DataRow> records() {
        return records;
    }

    public DataRow current() {
        return recNo >= 1 && recNo <= records.size() ? records.get(recNo - 1) : null;
    }

    public int size() {
        return records.size();
    }

    public int recNo() {
        return recNo;
    }

    public boolean eof() {
        return records.isEmpty() || recNo > records.size();
    }

    public void first() {
        recNo = records.isEmpty() ? 0 : 1;
        fetchFirst = true;
    }

    public void last() {
        recNo = records.size();
        fetchFirst = false;
    }

    /** As a service result reaches its caller: the current row stays, and the next fetch() yields row 1. */
    public void fetchFromStart() {
        fetchFirst = fetchFromStart = true;
    }

    public boolean fetch() {
        if (fetchFirst) {
            fetchFirst = false;
            if ((recNo == 0 || fetchFromStart) && !records.isEmpty())
                recNo = 1;
            fetchFromStart = false;
            return recNo >= 1 && recNo <= records.size();
        }
        if (recNo < records.size()) {
            recNo++;
            return true;
        }
        recNo = records.size() + 1;
        return false;
    }

    public DataSet append() {
        records.add(new DataRow());
        recNo = records.size();
        fetchFirst = false;
        inserting = true;
        return this;
    }

    public void edit() {
        inserting = false;
    }

    public void post() {
        DataRow row = current();
        if (row != null && storage)
            onPost(row, inserting);
        inserting = false;
    }

    public void delete() {
        DataRow row = current();
        if (row == null)
            return;
        if (storage)
            onDelete(row);
        records.remove(recNo - 1);
        fetchFirst = true;
        fetchFromStart = false;
        if (records.isEmpty())
            recNo = 0;
    }

    protected void onPost(DataRow row, boolean insert) {
    }

    protected void onDelete(DataRow row) {
    }

    /** With false, the records of a set that has storage can be changed and deleted in it. */
    public void setReadonly(boolean readonly) {
    }

    public DataSet disableStorage() {
        storage = false;
        return this;
    }

    protected boolean isStorage() {
        return storage;
    }

    public DataSet setValue(String field, Object value) {
        if (current() == null)
            append();
        current().setValue(field, value);
        return this;
    }

    public Object getValue(String field) {
        DataRow row = current();
        return row == null ? null : row.getValue(field);
    }

    public String getString(String field) {
        return DataRow.asString(getValue(field));
    }

    public int getInt(String field) {
        return (int) getDouble(field);
    }

    public double getDouble(String field) {
        return DataRow.asDouble(getValue(field));
    }

    /** The value rounded; a negative scale gives that many decimals. */
    public double getDouble(String field, int scale) {
        return new java.math.BigDecimal(String.valueOf(getDouble(field)))
                .setScale(Math.abs(scale), java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public boolean getBoolean(String field) {
        DataRow row = current();
        return row != null && row.getBoolean(field);
    }

    public Datetime getDatetime(String field) {
        DataRow row = current();
        return row == null ? new Datetime("") : row.getDatetime(field);
    }

    public FastDate getFastDate(String field) {
        DataRow row = current();
        return row == null ? new FastDate("") : row.getFastDate(field);
    }

    /** The fields of the set: those added, then those of its records. */
    public FieldDefs fields() {
        records.forEach(row -> row.items().keySet().forEach(fields::add));
        return fields;
    }

    /** One entry per record, in record order. */
    public Map<String, String> toMap(String keyField, String valueField) {
        Map<String, String> result = new LinkedHashMap<>();
        records.forEach(row -> result.put(row.getString(keyField), row.getString(valueField)));
        return result;
    }

    /** Moves to the first record whose fields (separated by ';') hold the values. */
    public boolean locate(String fields, Object... values) {
        String[] names = fields.split(";");
        for (int i = 0; i < records.size(); i++) {
            boolean match = true;
            for (int j = 0; j < names.length && match; j++)
                match = records.get(i).getString(names[j]).equals(DataRow.asString(values[j]));
            if (match) {
                recNo = i + 1;
                fetchFirst = false;
                return true;
            }
        }
        return false;
    }

    /** Sorts the records by the fields, each optionally followed by " DESC" or " ASC". */
    public DataSet setSort(String... fields) {
        java.util.Comparator<DataRow> order = (a, b) -> 0;
        for (String item : fields) {
            String[] parts = item.trim().split("\\s+");
            java.util.Comparator<DataRow> one = (a, b) -> compare(a.getValue(parts[0]), b.getValue(parts[0]));
            order = order.thenComparing(parts.length > 1 && "DESC".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        records.sort(order);
        first();
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return DataRow.asString(a).compareTo(DataRow.asString(b));
    }

    public int state() {
        return state;
    }

    public DataSet setState(int state) {
        this.state = state;
        return this;
    }

    public DataSet setOk() {
        return setState(1);
    }

    public String message() {
        return message;
    }

    public DataSet setMessage(String message) {
        this.message = message == null ? "" : message;
        return this;
    }

    /** Appends copies of all records of another set. */
    public void appendDataSet(DataSet source) {
        for (DataRow row : source) {
            append();
            current().copyValues(row);
        }
    }

    protected void clearRecords() {
        records.clear();
        recNo = 0;
        fetchFirst = true;
    }

    @Override
    public Iterator<DataRow> iterator() {
        return records.iterator();
    }

    private boolean meta;

    /** Whether the JSON carries the field list, each field with its name. */
    public DataSet setMeta(boolean meta) {
        this.meta = meta;
        return this;
    }

    public String json() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("state", state);
        map.put("message", message);
        if (meta) {
            Map<String, String> fieldNames = new LinkedHashMap<>();
            fields().forEach(item -> fieldNames.put(item.code(), item.name()));
            map.put("meta", fieldNames);
        }
        map.put("head", plain(head));
        List<Object> body = new ArrayList<>();
        records.forEach(r -> body.add(plain(r)));
        map.put("body", body);
        return new Gson().toJson(map);
    }

    private static Map<String, Object> plain(DataRow row) {
        Map<String, Object> result = new LinkedHashMap<>();
        row.items().forEach((k, v) -> result.put(k, DataRow.plainValue(v)));
        return result;
    }

    @SuppressWarnings("unchecked")
    public DataSet setJson(String json) {
        head.clear();
        clearRecords();
        try {
            Map<String, Object> map = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
            if (map == null)
                return this;
            if (map.get("state") instanceof Number)
                state = ((Number) map.get("state")).intValue();
            if (map.get("message") != null)
                message = map.get("message").toString();
            if (map.get("head") instanceof Map)
                head.items().putAll((Map<String, Object>) map.get("head"));
            if (map.get("body") instanceof List)
                for (Object item : (List<Object>) map.get("body"))
                    if (item instanceof Map) {
                        DataRow row = new DataRow();
                        row.items().putAll((Map<String, Object>) item);
                        records.add(row);
                    }
            first();
        } catch (RuntimeException e) {
            head.clear();
            clearRecords();
        }
        return this;
    }
}
