/*
 * Parses option and answer text typed by an exam editor into comma-joined strings. format splits
 * one segment on ASCII or full-width commas into ordered key/value pairs. formatContent runs
 * format on each semicolon-separated segment and joins the results, and formatAnswer checks and
 * normalises an answer list. Bad input is rejected with a RuntimeException carrying a user-facing
 * message.
 */
package site.obvoro.hr.exam.utils;

import cn.cerc.db.core.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExamUtils {
    /**
     * 公共方法：讲字符串转换为map, 并验证长度是否是2的倍数, field 不允许为空
     */
    public static Map<String, String> format(String str) {
        // String.split drops trailing empty pieces, so "A," yields one piece and fails the
        // even-count check.
        String[] options = str.trim().split("[,，]");
        if (options.length % 2 != 0)
            throw new RuntimeException("请按照示例的格式录入选项");

        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 2 <= options.length; i += 2) {
            // Only the key is trimmed; the value keeps its spaces.
            String it = options[i].trim();
            if (Utils.isEmpty(it))
                throw new RuntimeException("field 字段不允许为空");

            String value = options[i + 1];
            if (value == null)
                value = "";

            // Insertion order is kept; a repeated key keeps its first position but takes the later
            // value, so "A,x,A,y" gives A=y.
            map.put(it, value);
        }
        return map;
    }

    /**
     * 格式化录入的内容，如 A,内容;B,经理 转换成字符串 A,内容,B,经理
     */
    public static String formatContent(String str) {
        // Either semicolon form separates segments, so "A，是；B,否" becomes A,是,B,否.
        String[] options = str.trim().split("[；;]");
        StringBuilder result = new StringBuilder();
        for (String segment : options) {
            Map<String, String> pairs = format(segment);
            for (String key : pairs.keySet()) {
                String value = pairs.get(key);
                result.append(key + "," + value + ",");
            }
        }
        // Every pair appended a trailing comma, so removing the last character leaves no comma at
        // the end.
        return result.substring(0, result.length() - 1);
    }

    /**
     * 答案的处理
     */
    public static String formatAnswer(String str) {
        // "A，B" becomes "A,B"; an empty piece, such as the middle of "A,,B" or an empty input,
        // throws.
        String[] options = str.trim().split("[,，]");
        StringBuilder result = new StringBuilder();
        for (String option : options) {
            if (Utils.isEmpty(option))
                throw new RuntimeException("请按照示例的格式录入答案");
            result.append(option + ",");
        }
        return result.substring(0, result.length() - 1);
    }
}
