package site.obvoro.common.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;

/**
 * A report card service: its rows are drawn as a chart or a table of the kind its sub-interface
 * names.
 */
public interface IVuiReport {

    /** The fields of the card's row entity, in order, with their titles from @Column. */
    static Map<String, String> buildFields(Class<?> entity) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Field field : entity.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (!Modifier.isStatic(field.getModifiers()) && column != null)
                result.put(field.getName(), column.name());
        }
        return result;
    }
}
