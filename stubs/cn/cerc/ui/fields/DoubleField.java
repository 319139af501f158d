// Stand-in for the framework's number field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class DoubleField extends AbstractField {

    public DoubleField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public DoubleField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }
}
