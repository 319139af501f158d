/*
 * Writes a fixed notice, in a div of class noData, where a list has no rows to show.
 */
package site.obvoro.common.ui;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * The notice of an empty result.
 */
public class UINoData extends UIComponent {

    public UINoData(UIComponent owner) {
        super(owner);
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"noData\">暂无数据</div>");
    }
}
