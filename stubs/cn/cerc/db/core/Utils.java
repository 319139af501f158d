// Stand-in for the framework's string helpers.
package cn.cerc.db.core;

public class Utils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
