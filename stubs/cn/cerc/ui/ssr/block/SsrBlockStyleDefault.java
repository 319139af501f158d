// Stand-in for the framework's builder of card slots.
package cn.cerc.ui.ssr.block;

public class SsrBlockStyleDefault {

    public SsrBlockField getIt() {
        return new SsrBlockField("", null).hideTitle(true);
    }

    public SsrBlockField getCheckboxIt(String name, java.util.function.Supplier<String> value) {
        return getIt().checkbox(name, value);
    }

    public SsrBlockField getString2(String title, String field) {
        return new SsrBlockField(title, field);
    }

    public SsrBlockField getOpera(java.util.function.Supplier<String> url) {
        return new SsrBlockField("", null).hideTitle(true).url(url).text("内容");
    }

    public SsrBlockField getBoolean(String title, String field) {
        return new SsrBlockField(title, field).toList("否", "是");
    }

    public SsrBlockField getRowBoolean(String title, String field) {
        return getBoolean(title, field);
    }

    public SsrBlockField getRowNumber(String title, String field) {
        return new SsrBlockField(title, field);
    }

    public SsrBlockField getRowString2(String title, String field) {
        return new SsrBlockField(title, field);
    }

    public SsrBlockField getNumber(String title, String field) {
        return new SsrBlockField(title, field);
    }
}
