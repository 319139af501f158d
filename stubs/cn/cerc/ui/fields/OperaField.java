// Stand-in for the framework's operation column: a link whose caption is the field's value.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

public class OperaField extends AbstractField {

    public OperaField(UIComponent owner) {
        super(owner, "操作", "_opera_", 3);
        setValue("内容");
    }

    public OperaField(UIComponent owner, String title, int width) {
        super(owner, title, "_opera_", width);
        setValue("内容");
    }

    @Override
    public String getText(DataRow row) {
        return getValue();
    }
}
