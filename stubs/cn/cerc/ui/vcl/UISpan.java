// Stand-in for the framework's span element.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/**
 * A span whose setText adds a text child.
 */
public class UISpan extends UIComponent {

    public UISpan(UIComponent owner) {
        super(owner);
        setRootLabel("span");
    }

    public UISpan setText(String text) {
        new UIText(this).setText(text);
        return this;
    }
}
