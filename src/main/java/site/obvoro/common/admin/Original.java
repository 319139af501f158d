package site.obvoro.common.admin;

import cn.cerc.db.core.ServerConfig;

/**
 * The public address of the site, where short links are opened (the setting site.external).
 */
public class Original {

    public static String external() {
        return ServerConfig.getProperty("site.external", "http://localhost:8080");
    }
}
