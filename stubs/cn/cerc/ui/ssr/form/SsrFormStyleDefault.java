// Stand-in for the framework's builder of search-panel blocks.
package cn.cerc.ui.ssr.form;

import cn.cerc.ui.ssr.form.SsrFormField.Kind;

/**
 * Builds search-panel inputs; datetime and number inputs get the plain text kind, as strings do.
 */
public class SsrFormStyleDefault {

    public SsrFormField getSearchTextButton() {
        return new SsrFormField(null, "SearchText_", Kind.search);
    }

    public SsrFormField getString(String title, String field) {
        return new SsrFormField(title, field, Kind.text);
    }

    public SsrFormField getCodeName(String title, String field, String... dialogs) {
        return new SsrFormField(title, field, Kind.codeName).dialog(dialogs);
    }

    public SsrFormField getDatetime(String title, String field) {
        return new SsrFormField(title, field, Kind.text);
    }

    public SsrFormField getDate(String title, String field) {
        return new SsrFormField(title, field, Kind.date);
    }

    public SsrFormField getDateRange(String title, String fromField, String toField) {
        return new SsrFormField(title, fromField, Kind.dateRange).toField(toField);
    }

    public SsrFormField getNumber(String title, String field) {
        return new SsrFormField(title, field, Kind.text);
    }
}
