// Stand-in for the framework's div element.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/**
 * A div whose setText adds a text child.
 */
public class UIDiv extends UIComponent {

    public UIDiv(UIComponent owner) {
        super(owner);
        setRootLabel("div");
    }

    @Override
    public UIDiv setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    public UIDiv setText(String text) {
        new UIText(this).setText(text);
        return this;
    }
}
