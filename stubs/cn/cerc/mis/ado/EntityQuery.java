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

    public static <T> DataSet findDataSet(IHandle handle, Class<T> clazz, Consumer<SqlWhere> filter) {
        return EntityMany.open(handle, clazz, filter).dataSet();
    }

    public static <T> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(handle, clazz);
    }
}
