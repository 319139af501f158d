// Stand-in for the framework's HTML form component.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIForm extends UIComponent {
    private String action = "";

    public UIForm(UIComponent owner) {
        super(owner);
    }

    public void addHidden(String name, String value) {
        new UIComponent(this) {
            @Override
            public void output(HtmlWriter html) {
                html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\">", HtmlWriter.escape(name), HtmlWriter.escape(value));
            }
        };
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public UIForm setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<form method=\"post\" id=\"%s\" action=\"%s\">", HtmlWriter.escape(getId()), HtmlWriter.escape(action));
        getComponents().forEach(item -> item.output(html));
        html.println("</form>");
    }
}
