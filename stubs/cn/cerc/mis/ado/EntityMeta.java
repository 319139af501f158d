// Part of the stand-in for the framework's entity access: maps an entity class to its table (from
// @Table), its key fields (from @EntityKey) and its fields, and copies values between an entity and
// a DataRow, converting by the field's type (enums are stored as their ordinal).
package cn.cerc.mis.ado;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Table;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;

class EntityMeta<T> {
    final Class<T> clazz;
    final String table;
    final List<Field> fields = new ArrayList<>();
    final List<String> keys = new ArrayList<>();
    String corpField;

    EntityMeta(Class<T> clazz) {
        this.clazz = clazz;
        Table t = clazz.getAnnotation(Table.class);
        this.table = t != null ? t.name() : clazz.getSimpleName();
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            f.setAccessible(true);
            fields.add(f);
        }
        EntityKey key = clazz.getAnnotation(EntityKey.class);
        if (key != null) {
            keys.addAll(Arrays.asList(key.fields()));
            if (key.corpNo() && !keys.isEmpty())
                corpField = keys.remove(0);
        } else {
            for (Field f : fields)
                if ("CorpNo_".equals(f.getName()) || "corp_no_".equals(f.getName()))
                    corpField = f.getName();
        }
    }

    MysqlQuery query(IHandle handle, java.util.function.Consumer<SqlWhere> filter) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", table);
        SqlWhere where = query.addWhere();
        if (corpField != null)
            where.eq(corpField, handle.getCorpNo());
        filter.accept(where.AND());
        where.build();
        return query;
    }

    MysqlQuery query(IHandle handle, Object... keyValues) {
        return query(handle, where -> {
            for (int i = 0; i < keyValues.length && i < keys.size(); i++)
                where.eq(keys.get(i), keyValues[i]);
        });
    }

    T newEntity() {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    T toEntity(DataRow row) {
        T entity = newEntity();
        for (Field f : fields)
            if (row.has(f.getName()))
                // A text column without a value reads as empty text, as DataRow.getString does.
                set(entity, f, f.getType() == String.class ? row.getString(f.getName()) : row.getValue(f.getName()));
        return entity;
    }

    void toRow(T entity, DataRow row) {
        for (Field f : fields) {
            try {
                Object value = f.get(entity);
                if (value != null || !"UID_".equals(f.getName()))
                    row.setValue(f.getName(), value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void set(T entity, String field, Object value) {
        for (Field f : fields)
            if (f.getName().equals(field))
                set(entity, f, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void set(T entity, Field f, Object value) {
        Class<?> type = f.getType();
        Object result = value;
        if (value != null && !type.isInstance(value)) {
            String text = DataRow.asString(value);
            if (type == String.class)
                result = text;
            else if (type == Integer.class || type == int.class)
                result = (int) DataRow.asDouble(value);
            else if (type == Long.class || type == long.class)
                result = (long) DataRow.asDouble(value);
            else if (type == Double.class || type == double.class)
                result = DataRow.asDouble(value);
            else if (type == Boolean.class || type == boolean.class)
                result = new DataRow().setValue("v", value).getBoolean("v");
            else if (type == FastDate.class)
                result = new FastDate(text);
            else if (type == Datetime.class)
                result = new Datetime(text);
            else if (type.isEnum())
                result = ((Class<? extends Enum>) type).getEnumConstants()[(int) DataRow.asDouble(value)];
        }
        try {
            if (result != null || !type.isPrimitive())
                f.set(entity, result);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
