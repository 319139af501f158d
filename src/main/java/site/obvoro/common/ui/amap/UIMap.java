package site.obvoro.common.ui.amap;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.obvoro.common.ui.UICustomPage;

/**
 * Plain stand-in for the map of an outside web map service (not reachable here): it shows the
 * position's coordinates instead of a map.
 */
public class UIMap extends UIComponent {
    private String position = "";

    public UIMap(UIComponent owner, UICustomPage page) {
        super(owner);
    }

    public UIMap(UICustomPage page) {
        this(page.getContent(), page);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setAMapHeight(int height) {
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"map\">打卡位置（经度,纬度）：%s</div>", HtmlWriter.escape(position));
    }
}
