/*
 * Renders a post form over one DataRow and, on readAll, copies the posted values of its field
 * children back into that row. Fields read and show values through current(), which is the record
 * set by setRecord or an empty one. readValue is the one step subclasses change, as
 * UIFormHorizontal does to fall back on a buffer. Output writes the hidden fields, then the others
 * in the order added, then the buttons.
 */
package site.obvoro.common.ui.parts;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.IRecordSource;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.CodeNameField;

/**
 * The edit form: its fields show and take the values of the current record.
 */
public class UIFormVertical extends UIComponent implements IRecordSource {
    protected final HttpServletRequest request;
    private UIComponent buttons;
    private String enctype;
    private DataRow record = new DataRow();
    private String action = "";
    private String cssClass;

    public UIFormVertical(UIComponent owner, HttpServletRequest request) {
        super(owner);
        this.request = request;
        // Every form starts with the id form1; setId changes it.
        setId("form1");
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public UIFormVertical setId(String id) {
        super.setId(id);
        return this;
    }

    /** The buttons at the foot of the form. */
    public UIComponent getButtons() {
        // Built only when first asked for, and output only if built, so a form without buttons
        // writes none.
        if (buttons == null)
            buttons = new UIComponent(null);
        return buttons;
    }

    protected void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    /** Starts a titled group of the fields that follow. */
    public void addGroup(String title) {
        // The heading is a child like the fields, so it shows at its place among the visible
        // fields.
        new UIComponent(this) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<h3 class=\"group\">%s</h3>", HtmlWriter.escape(title));
            }
        };
    }

    @Override
    public DataRow current() {
        return record;
    }

    @Override
    public UIFormVertical setCssClass(String cssClass) {
        this.cssClass = cssClass;
        return this;
    }

    public void setRecord(DataRow record) {
        // A null record becomes an empty row, so current() never returns null.
        this.record = record != null ? record : new DataRow();
    }

    /**
     * Copies the posted value of each field into the current record and answers the posted operation.
     */
    public String readAll() {
        for (UIComponent item : getComponents()) {
            if (item instanceof AbstractField) {
                readValue(((AbstractField) item).getField());
                // A code-name field posts two values, its code and its name, so both are read.
                if (item instanceof CodeNameField)
                    readValue(((CodeNameField) item).getNameField());
            }
        }
        return request.getParameter("opera");
    }

    /**
     * A field that was not posted leaves the record's value unchanged; a posted one is stored
     * trimmed, so " A1 " becomes "A1".
     */
    protected void readValue(String field) {
        if (request.getParameter(field) != null)
            record.setValue(field, request.getParameter(field).trim());
    }

    private static boolean isHidden(UIComponent item) {
        return item instanceof AbstractField && ((AbstractField) item).isHidden();
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<form class=\"formVertical%s\" method=\"post\" id=\"%s\" action=\"%s\"%s>",
                cssClass == null ? "" : " " + HtmlWriter.escape(cssClass), HtmlWriter.escape(getId()), HtmlWriter.escape(action),
                enctype == null ? "" : " enctype=\"" + enctype + "\"");
        // Hidden fields first, so that a multipart post carries them before its file.
        getComponents().stream().filter(UIFormVertical::isHidden).forEach(item -> item.output(html));
        getComponents().stream().filter(item -> !isHidden(item)).forEach(item -> item.output(html));
        if (buttons != null)
            buttons.output(html);
        html.println("</form>");
    }
}
