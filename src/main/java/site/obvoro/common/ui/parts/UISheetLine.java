/*
 * Writes a toolbar section: the escaped caption as its title, then each child component in the
 * order added, inside a div of class sheetLine.
 */
package site.obvoro.common.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A toolbar section with a caption over its items.
 */
public class UISheetLine extends UIComponent {
    private String caption = "";

    public UISheetLine(UIToolbar owner) {
        super(owner);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"sheetLine\"><div class=\"title\">%s</div>", HtmlWriter.escape(caption));
        getComponents().forEach(item -> item.output(html));
        html.println("</div>");
    }
}
