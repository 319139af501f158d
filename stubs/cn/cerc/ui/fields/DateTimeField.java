// Stand-in for the framework's date-time field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class DateTimeField extends AbstractField {

    public DateTimeField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
    }

    public DateTimeField(UIComponent owner, String title, String field, int width) {
        super(owner, title, field, width);
    }
}
