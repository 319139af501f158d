// Stand-in for the framework's column with no field, drawn by its createText.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class CustomField extends AbstractField {

    public CustomField(UIComponent owner, String title, int width) {
        super(owner, title, "", width);
    }
}
