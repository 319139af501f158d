// Stand-in for the framework's Redis access: a pool on the settings' redis.host and redis.port.
package cn.cerc.db.redis;

import cn.cerc.db.core.ServerConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class JedisFactory {
    private static JedisPool pool;

    public static synchronized Jedis getJedis() {
        if (pool == null)
            pool = new JedisPool(ServerConfig.getProperty("redis.host", "localhost"),
                    Integer.parseInt(ServerConfig.getProperty("redis.port", "6379")));
        return pool.getResource();
    }
}
