// Stand-in for the framework's phone block of images.
package cn.cerc.ui.phone;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class Block602 extends UIComponent {
    private final List<String> images = new ArrayList<>();

    public Block602(UIComponent owner) {
        super(owner);
    }

    public void addImage(String url) {
        images.add(url);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"block602\">");
        images.forEach(url -> html.print("<img src=\"%s\" style=\"max-width:100%%\">", HtmlWriter.escape(url)));
        html.println("</div>");
    }
}
