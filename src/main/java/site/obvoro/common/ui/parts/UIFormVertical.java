package site.obvoro.common.ui.parts;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.IRecordSource;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;

/**
 * The edit form: its fields show and take the values of the current record.
 */
public class UIFormVertical extends UIComponent implements IRecordSource {
    private final HttpServletRequest request;
    private DataRow record = new DataRow();
    private String action = "";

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

    @Override
    public DataRow current() {
        return record;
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
                String field = ((AbstractField) item).getField();
                if (request.getParameter(field) != null)
                    record.setValue(field, request.getParameter(field).trim());
            }
        }
        return request.getParameter("opera");
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<form class=\"formVertical\" method=\"post\" id=\"%s\" action=\"%s\">", HtmlWriter.escape(getId()),
                HtmlWriter.escape(action));
        getComponents().forEach(item -> item.output(html));
        html.println("</form>");
    }
}
