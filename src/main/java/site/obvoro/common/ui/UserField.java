/*
 * A text column that shows, for each row, the value of the name field when the row has one, else
 * the code field's text from the base column.
 */
package site.obvoro.common.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.StringField;

/**
 * A user column: the user's name, else the user's code.
 */
public class UserField extends StringField {
    private final String nameField;

    public UserField(UIComponent owner, String title, String codeField, String nameField) {
        super(owner, title, codeField);
        this.nameField = nameField;
    }

    @Override
    public String getText(DataRow row) {
        return row.hasValue(nameField) ? row.getString(nameField) : super.getText(row);
    }
}
