// Stand-in for the framework's builder of table columns.
package cn.cerc.ui.ssr.grid;

import cn.cerc.ui.ssr.grid.SsrGridField.Kind;

/**
 * Builds table columns; numbers are shown as text and booleans as checkboxes.
 */
public class SsrGridStyleDefault {

    public SsrGridField getIt() {
        return new SsrGridField("序", null, Kind.it);
    }

    public SsrGridField getString(String title, String field, int width) {
        return new SsrGridField(title, field, Kind.text);
    }

    public SsrGridField getNumber(String title, String field, int width) {
        return new SsrGridField(title, field, Kind.text);
    }

    public SsrGridField getBoolean(String title, String field, int width) {
        return new SsrGridField(title, field, Kind.checkbox);
    }

    public SsrGridField getOpera(int width) {
        return new SsrGridField("操作", null, Kind.opera);
    }
}
