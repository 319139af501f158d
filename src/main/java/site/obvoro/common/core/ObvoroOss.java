package site.obvoro.common.core;

import cn.cerc.db.core.ServerConfig;

/**
 * Where stored objects are served from: an object's address is host() + "/" + its key.
 */
public class ObvoroOss {

    public static String host() {
        return ServerConfig.getProperty("storage.url", "/files");
    }
}
