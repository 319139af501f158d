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
    private final HttpServletRequest request;
    private DataRow record = new DataRow();
    private String action = "";
    private String cssClass;

    public UIFormVertical(UIComponent owner, HttpServletRequest request) {
        super(owner);
        this.request = request;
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

    /** Starts a titled group of the fields that follow. */
    public void addGroup(String title) {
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
        this.record = record != null ? record : new DataRow();
    }

    /**
     * Copies the posted value of each field into the current record and answers the posted operation.
     */
    public String readAll() {
        for (UIComponent item : getComponents()) {
            if (item instanceof AbstractField) {
                readValue(((AbstractField) item).getField());
                if (item instanceof CodeNameField)
                    readValue(((CodeNameField) item).getNameField());
            }
        }
        return request.getParameter("opera");
    }

    private void readValue(String field) {
        if (request.getParameter(field) != null)
            record.setValue(field, request.getParameter(field).trim());
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<form class=\"formVertical%s\" method=\"post\" id=\"%s\" action=\"%s\">",
                cssClass == null ? "" : " " + HtmlWriter.escape(cssClass), HtmlWriter.escape(getId()), HtmlWriter.escape(action));
        getComponents().forEach(item -> item.output(html));
        html.println("</form>");
    }
}
