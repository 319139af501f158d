// Stand-in for the framework's code field with its name: the code posts from a hidden input, the
// name shows in a text input that the picker fills too.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class CodeNameField extends AbstractField {
    private String nameField;
    private String dialogParam;

    public CodeNameField(UIComponent owner, String title, String field) {
        super(owner, title, field, 0);
        this.nameField = field + "_name";
    }

    public void setNameField(String nameField) {
        this.nameField = nameField;
    }

    /** The picker, also given the id of the input whose value narrows its list. */
    public CodeNameField setDialog(String dialog, String param) {
        setDialog(dialog);
        this.dialogParam = param;
        return this;
    }

    public String getNameField() {
        return nameField;
    }

    @Override
    protected String dialogArgument() {
        return dialogParam == null ? "" : ",'" + HtmlWriter.escape(dialogParam) + "'";
    }

    @Override
    protected void outputEditor(HtmlWriter html) {
        html.print("<input type=\"hidden\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\">", HtmlWriter.escape(getField()),
                HtmlWriter.escape(editValue()));
        html.print("<input type=\"text\" id=\"%1$s\" name=\"%1$s\" data-code=\"%2$s\" value=\"%3$s\"",
                HtmlWriter.escape(nameField), HtmlWriter.escape(getField()), HtmlWriter.escape(record().getString(nameField)));
        outputAttributes(html);
        html.print(">");
    }
}
