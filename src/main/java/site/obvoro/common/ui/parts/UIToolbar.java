package site.obvoro.common.ui.parts;

import cn.cerc.ui.core.UIComponent;

/**
 * The side bar of a page that holds its sections.
 */
public class UIToolbar extends UIComponent {

    public UIToolbar(UIComponent owner) {
        super(owner);
        setRootLabel("aside");
        setCssClass("toolbar");
    }

    /** A new help section of this toolbar. */
    public UISheetHelp getSheetHelp() {
        return new UISheetHelp(this);
    }
}
