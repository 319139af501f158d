package site.obvoro.common.style;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.grid.SsrGridField;

/**
 * Table columns of the site whose text is worked out for each record.
 */
public class SsrGridStyleCommon {

    public SsrGridField getCustomString(String title, String field, Supplier<String> text, int width) {
        return new SsrGridField(title, field, SsrGridField.Kind.text).custom(text);
    }
}
