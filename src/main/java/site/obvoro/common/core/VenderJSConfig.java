package site.obvoro.common.core;

import cn.cerc.db.core.ServerConfig;

/**
 * Addresses of the outside script libraries the pages load, from the settings.
 */
public class VenderJSConfig {

    public static String getEchartsOnline() {
        return ServerConfig.getProperty("vender.echarts", "/vender/echarts/dist/echarts.min.js");
    }
}
