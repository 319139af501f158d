// Stand-in for the framework's record: ordered field values with typed readers. A missing field
// reads as "" / 0 / false.
package cn.cerc.db.core;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class DataRow {
    private final LinkedHashMap<String, Object> items = new LinkedHashMap<>();

    public static DataRow of(Object... keyValues) {
        DataRow row = new DataRow();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            row.setValue((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    public Map<String, Object> items() {
        return items;
    }

    public Object getValue(String field) {
        return items.get(field);
    }

    public DataRow setValue(String field, Object value) {
        items.put(field, value);
        return this;
    }

    public boolean has(String field) {
        return items.containsKey(field);
    }

    public boolean hasValue(String field) {
        return !getString(field).isEmpty();
    }

    public String getString(String field) {
        return asString(items.get(field));
    }

    public int getInt(String field) {
        return (int) getDouble(field);
    }

    public float getFloat(String field) {
        return (float) getDouble(field);
    }

    public double getDouble(String field) {
        return asDouble(items.get(field));
    }

    public boolean getBoolean(String field) {
        Object value = items.get(field);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String text = asString(value);
        return "true".equalsIgnoreCase(text) || "on".equalsIgnoreCase(text) || asDouble(text) != 0;
    }

    public Datetime getDatetime(String field) {
        Object value = items.get(field);
        return value instanceof Datetime ? (Datetime) value : new Datetime(asString(value));
    }

    public FastDate getFastDate(String field) {
        Object value = items.get(field);
        return value instanceof FastDate ? (FastDate) value : new FastDate(asString(value));
    }

    /** The enum constant whose ordinal is the stored value. */
    public <E extends Enum<E>> E getEnum(String field, Class<E> clazz) {
        E[] items = clazz.getEnumConstants();
        int index = getInt(field);
        return index >= 0 && index < items.length ? items[index] : items[0];
    }

    public FieldDefs fields() {
        FieldDefs result = new FieldDefs();
        items.keySet().forEach(result::add);
        return result;
    }

    public void copyValues(DataRow source) {
        items.putAll(source.items);
    }

    public void clear() {
        items.clear();
    }

    /** Copies the fields of the entity into this row, under their names. */
    public DataRow loadFromEntity(Object entity) {
        for (java.lang.reflect.Field f : entity.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                continue;
            try {
                f.setAccessible(true);
                setValue(f.getName(), f.get(entity));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    public String json() {
        Map<String, Object> plain = new LinkedHashMap<>();
        items.forEach((k, v) -> plain.put(k, plainValue(v)));
        return new Gson().toJson(plain);
    }

    public DataRow setJson(String json) {
        items.clear();
        try {
            Map<String, Object> map = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
            if (map != null)
                items.putAll(map);
        } catch (RuntimeException e) {
            // unparsable text leaves the row empty
        }
        return this;
    }

    static Object plainValue(Object value) {
        if (value instanceof Datetime || value instanceof Enum<?>)
            return asString(value);
        return value;
    }

    public static String asString(Object value) {
        if (value == null)
            return "";
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            BigDecimal d = new BigDecimal(value.toString()).stripTrailingZeros();
            return d.scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
        }
        if (value instanceof Enum<?>)
            return String.valueOf(((Enum<?>) value).ordinal());
        return value.toString();
    }

    public static double asDouble(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof Enum<?>)
            return ((Enum<?>) value).ordinal();
        try {
            return Double.parseDouble(asString(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return json();
    }
}
