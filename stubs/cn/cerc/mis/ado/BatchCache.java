// Stand-in for the framework's batch entity cache: each key is read once from the database and kept
// for later lookups; a key with no row answers the key itself.
package cn.cerc.mis.ado;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import cn.cerc.db.core.IHandle;

public class BatchCache<T> {
    private final IHandle handle;
    private final Class<T> clazz;
    private final Map<String, Optional<T>> items = new HashMap<>();

    public BatchCache(IHandle handle, Class<T> clazz) {
        this.handle = handle;
        this.clazz = clazz;
    }

    public Optional<T> get(String key) {
        return items.computeIfAbsent(key, k -> Optional.ofNullable(EntityOne.open(handle, clazz, k).get()));
    }

    public String getOrDefault(Function<T, String> getter, String key) {
        if (key == null || key.isEmpty())
            return "";
        return get(key).map(getter).orElse(key);
    }
}
