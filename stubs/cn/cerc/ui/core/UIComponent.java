// Stand-in for the framework's component: a node of the page tree that writes itself as HTML inside
// its root label, its children in order.
package cn.cerc.ui.core;

import java.util.ArrayList;
import java.util.List;

public class UIComponent {
    private final UIComponent owner;
    private final List<UIComponent> components = new ArrayList<>();
    private String rootLabel;
    private String id;
    private String cssClass;
    private String cssStyle;
    private boolean visible = true;

    public UIComponent(UIComponent owner) {
        this.owner = owner;
        if (owner != null)
            owner.addComponent(this);
    }

    public void addComponent(UIComponent component) {
        components.add(component);
    }

    public List<UIComponent> getComponents() {
        return components;
    }

    public UIComponent getOwner() {
        return owner;
    }

    public void setRootLabel(String rootLabel) {
        this.rootLabel = rootLabel;
    }

    public String getId() {
        return id;
    }

    public UIComponent setId(String id) {
        this.id = id;
        return this;
    }

    public UIComponent setCssClass(String cssClass) {
        this.cssClass = cssClass;
        return this;
    }

    public UIComponent setCssStyle(String cssStyle) {
        this.cssStyle = cssStyle;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected void beginOutput(HtmlWriter html) {
        html.print("<" + rootLabel);
        if (id != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(id));
        if (cssClass != null)
            html.print(" class=\"%s\"", HtmlWriter.escape(cssClass));
        if (cssStyle != null)
            html.print(" style=\"%s\"", HtmlWriter.escape(cssStyle));
        html.print(">");
    }

    public void output(HtmlWriter html) {
        if (!visible)
            return;
        if (rootLabel != null)
            beginOutput(html);
        for (UIComponent item : components)
            item.output(html);
        if (rootLabel != null)
            html.println("</" + rootLabel + ">");
    }

    @Override
    public String toString() {
        HtmlWriter html = new HtmlWriter();
        output(html);
        return html.toString();
    }
}
