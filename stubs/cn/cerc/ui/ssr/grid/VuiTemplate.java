// Part of the stand-in for the framework's table: the settings of the table's layout template.
package cn.cerc.ui.ssr.grid;

import java.util.LinkedHashMap;
import java.util.Map;

public class VuiTemplate {
    private final Map<String, String> items = new LinkedHashMap<>();

    public VuiTemplate toMap(String key, String value) {
        items.put(key, value);
        return this;
    }
}
