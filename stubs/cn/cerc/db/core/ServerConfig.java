// Stand-in for the framework's server settings (cn.cerc.db.core.ServerConfig): reads
// application.properties from the class path; each key may be overridden by -Dkey=value or by the
// environment variable of the same name in upper case with '.' as '_'.
package cn.cerc.db.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ServerConfig {
    private static Properties properties;

    public static synchronized String getProperty(String key, String def) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = ServerConfig.class.getResourceAsStream("/application.properties")) {
                if (in != null)
                    properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        String value = System.getProperty(key);
        if (value == null)
            value = System.getenv(key.toUpperCase().replace('.', '_'));
        if (value == null)
            value = properties.getProperty(key, def);
        return value;
    }

    /** The settings' server.kind: develop, alpha or release. */
    public static boolean isServerDevelop() {
        return "develop".equals(getProperty("server.kind"));
    }

    public static boolean isServerAlpha() {
        return "alpha".equals(getProperty("server.kind"));
    }

    public static String getProperty(String key) {
        return getProperty(key, "");
    }
}
