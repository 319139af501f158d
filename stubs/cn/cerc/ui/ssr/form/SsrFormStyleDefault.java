// Stand-in for the framework's builder of search-panel blocks.
package cn.cerc.ui.ssr.form;

public class SsrFormStyleDefault {

    public SsrFormField getString(String title, String field) {
        return new SsrFormField(title, field, false);
    }

    public SsrFormField getCodeName(String title, String field, String... dialogs) {
        return new SsrFormField(title, field, true).dialog(dialogs);
    }
}
