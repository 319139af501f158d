// Stand-in for the framework's paragraph element.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/**
 * A paragraph whose setText adds a text child.
 */
public class UIP extends UIComponent {

    public UIP(UIComponent owner) {
        super(owner);
        setRootLabel("p");
    }

    public UIP setText(String text) {
        new UIText(this).setText(text);
        return this;
    }
}
