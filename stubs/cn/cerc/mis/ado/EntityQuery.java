// Stand-in for the framework's entity lookups.
package cn.cerc.mis.ado;

import cn.cerc.db.core.IHandle;

public class EntityQuery {

    public static <T> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(handle, clazz);
    }
}
