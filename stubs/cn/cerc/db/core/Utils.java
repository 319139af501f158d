// Stand-in for the framework's string helpers.
package cn.cerc.db.core;

public class Utils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmpty(java.util.Collection<?> values) {
        return values == null || values.isEmpty();
    }

    /** Part of a text: len characters from the 1-based start, cut at the end of the text. */
    public static String copy(String text, int start, int len) {
        if (text == null || start > text.length())
            return "";
        int from = Math.max(start - 1, 0);
        return text.substring(from, Math.min(from + len, text.length()));
    }

    public static int strToIntDef(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String getNumRandom(int length) {
        StringBuilder result = new StringBuilder();
        java.util.Random random = new java.security.SecureRandom();
        while (result.length() < length)
            result.append(random.nextInt(10));
        return result.toString();
    }

    public static String getStrRandom(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder result = new StringBuilder();
        java.util.Random random = new java.security.SecureRandom();
        while (result.length() < length)
            result.append(chars.charAt(random.nextInt(chars.length())));
        return result.toString();
    }

    public static String getGuid() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    public static String intToStr(int value) {
        return String.valueOf(value);
    }
}
