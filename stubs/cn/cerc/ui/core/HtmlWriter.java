// Stand-in for the framework's HTML writer: one-argument print/println write the text as it is,
// more arguments format it.
package cn.cerc.ui.core;

public class HtmlWriter {
    private final StringBuilder builder = new StringBuilder();

    public HtmlWriter print(String text) {
        builder.append(text);
        return this;
    }

    public HtmlWriter print(String format, Object... args) {
        builder.append(String.format(format, args));
        return this;
    }

    public HtmlWriter println(String text) {
        builder.append(text).append('\n');
        return this;
    }

    public HtmlWriter println(String format, Object... args) {
        builder.append(String.format(format, args)).append('\n');
        return this;
    }

    public static String escape(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
