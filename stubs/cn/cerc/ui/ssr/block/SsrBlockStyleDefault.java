// Stand-in for the framework's builder of card slots.
package cn.cerc.ui.ssr.block;

public class SsrBlockStyleDefault {

    public SsrBlockField getIt() {
        return new SsrBlockField("", null).hideTitle(true);
    }

    public SsrBlockField getRowString2(String title, String field) {
        return new SsrBlockField(title, field);
    }

    public SsrBlockField getNumber(String title, String field) {
        return new SsrBlockField(title, field);
    }
}
