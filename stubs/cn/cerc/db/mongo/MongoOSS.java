// Stand-in for the framework's object storage: objects are files under the settings' storage.folder,
// which the program serves back under /files.
package cn.cerc.db.mongo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import cn.cerc.db.core.ServerConfig;

public class MongoOSS {

    private static Path path(String key) {
        return Path.of(ServerConfig.getProperty("storage.folder", "target/storage"), key);
    }

    /** Deletes an object, named by its key or by the address it is served at. */
    public static void delete(String key) {
        String prefix = ServerConfig.getProperty("storage.url", "/files") + "/";
        try {
            Files.deleteIfExists(path(key.startsWith(prefix) ? key.substring(prefix.length()) : key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void upload(String key, InputStream in, Object options) {
        try {
            Files.createDirectories(path(key).getParent());
            Files.copy(in, path(key), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
