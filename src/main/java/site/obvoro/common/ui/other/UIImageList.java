/*
 * Writes a titled div of images in the order added; each image links to itself in a new tab, with
 * a delete link under it.
 */
package site.obvoro.common.ui.other;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A list of images, each opening in full and with its delete link.
 */
public class UIImageList extends UIComponent {
    private final String caption;
    /**
     * Keyed by image URL, so adding the same image again replaces its delete link but keeps its
     * first place.
     */
    private final Map<String, String> images = new LinkedHashMap<>();

    public UIImageList(UIComponent owner, String caption) {
        super(owner);
        this.caption = caption;
    }

    public void add(String imageUrl, String deleteUrl) {
        images.put(imageUrl, deleteUrl);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"images\"><div class=\"title\">%s</div>", HtmlWriter.escape(caption));
        // %1$s puts the one image URL in both the href and the src.
        images.forEach((image, delete) -> html.print(
                "<figure><a href=\"%1$s\" target=\"_blank\"><img src=\"%1$s\"></a><figcaption><a href=\"%2$s\">删除</a></figcaption></figure>",
                HtmlWriter.escape(image), HtmlWriter.escape(delete)));
        html.println("</div>");
    }
}
