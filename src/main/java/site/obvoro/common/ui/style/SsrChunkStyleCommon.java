/*
 * Builds card fields whose shown text comes from the given supplier instead of the record field;
 * getCustomRowString builds the same field as getCustomString, and getCustomHideTitle also hides
 * the title.
 */
package site.obvoro.common.ui.style;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.block.SsrBlockField;

/**
 * Card slots of the site whose text is worked out for each record.
 */
public class SsrChunkStyleCommon {

    public SsrBlockField getCustomString(String title, String field, Supplier<String> text) {
        return new SsrBlockField(title, field).custom(text);
    }

    public SsrBlockField getCustomHideTitle(String title, String field, Supplier<String> text) {
        return new SsrBlockField(title, field).custom(text).hideTitle(true);
    }

    public SsrBlockField getCustomRowString(String title, String field, Supplier<String> text) {
        return new SsrBlockField(title, field).custom(text);
    }
}
