// Stand-in for the framework's entity lookups.
package cn.cerc.mis.ado;

import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;

public class EntityQuery {

    public static <T> java.util.Set<T> findMany(IHandle handle, Class<T> clazz) {
        return EntityMany.open(handle, clazz).stream().collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public static <T> java.util.Set<T> findMany(IHandle handle, Class<T> clazz, Consumer<SqlWhere> filter) {
        return EntityMany.open(handle, clazz, filter).stream().collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    /** The entity of the caller's corp with the key values, if there is one. */
    public static <T> java.util.Optional<T> findOne(IHandle handle, Class<T> clazz, Object... keyValues) {
        EntityOne<T> one = EntityOne.open(handle, clazz, keyValues);
        return one.isPresent() ? java.util.Optional.of(one.get()) : java.util.Optional.empty();
    }

    public static <T> DataSet findDataSet(IHandle handle, Class<T> clazz, Consumer<SqlWhere> filter) {
        return EntityMany.open(handle, clazz, filter).dataSet();
    }

    public static <T> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(handle, clazz);
    }
}
