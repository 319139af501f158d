/*
 * Holds help lines as HTML and writes them as the items of a list under the title 说明.
 */
package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * The help section of a toolbar: lines of text, which may carry links.
 */
public class UISheetHelp extends UIComponent {
    private final List<String> lines = new ArrayList<>();

    public UISheetHelp(UIToolbar owner) {
        super(owner);
    }

    /**
     * Stored as given, with no escaping; a call with one argument picks this overload, not the
     * varargs one.
     */
    public void addLine(String text) {
        lines.add(text);
    }

    /**
     * Only String arguments are escaped, not the format, so the format may hold a link while a
     * text like A&B becomes A&amp;B.
     */
    public void addLine(String format, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = args[i] instanceof String ? HtmlWriter.escape((String) args[i]) : args[i];
        lines.add(String.format(format, values));
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"sheetHelp\"><div class=\"title\">说明</div><ul>");
        lines.forEach(line -> html.print("<li>%s</li>", line));
        html.println("</ul></div>");
    }
}
