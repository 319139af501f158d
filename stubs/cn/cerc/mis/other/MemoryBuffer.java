// Stand-in for the framework's memory buffer: values kept per key in a Redis hash across requests,
// saved on close.
package cn.cerc.mis.other;

import java.util.HashMap;
import java.util.Map;

import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;

public class MemoryBuffer implements AutoCloseable {
    public static int TIMEOUT = 3600;
    private final String key;
    private final Map<String, String> items;
    private boolean modified;
    private long expires = TIMEOUT;

    public MemoryBuffer(IBufferKey type, String... keys) {
        this.key = buildKey(type, keys);
        try (Jedis jedis = JedisFactory.getJedis()) {
            this.items = new HashMap<>(jedis.hgetAll(key));
        }
    }

    public static String buildKey(IBufferKey type, String... keys) {
        return type.name() + "." + String.join(".", keys);
    }

    /** How long, in seconds, the values are kept after the last save. */
    public void setExpires(long seconds) {
        expires = seconds;
        modified = true;
    }

    /** The Redis key of an object of a class. */
    public static String buildObjectKey(Class<?> clazz, String key) {
        return clazz.getName() + "." + key;
    }

    public static String buildObjectKey(Class<?> clazz, String key, int version) {
        return buildObjectKey(clazz, key) + "." + version;
    }

    public void setValue(String field, Object value) {
        items.put(field, value == null ? "" : String.valueOf(value));
        modified = true;
    }

    public String getString(String field) {
        return items.getOrDefault(field, "");
    }

    public boolean has(String field) {
        return items.containsKey(field);
    }

    public void clear() {
        items.clear();
        modified = true;
    }

    @Override
    public void close() {
        if (!modified)
            return;
        try (Jedis jedis = JedisFactory.getJedis()) {
            jedis.del(key);
            if (!items.isEmpty()) {
                jedis.hset(key, items);
                jedis.expire(key, expires);
            }
        }
        modified = false;
    }
}
