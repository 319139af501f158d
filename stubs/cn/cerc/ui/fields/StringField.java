// Stand-in for the framework's text field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class StringField extends AbstractField {

    public StringField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public StringField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }
}
