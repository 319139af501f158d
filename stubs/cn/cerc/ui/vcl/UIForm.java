// Stand-in for the framework's HTML form component.
package cn.cerc.ui.vcl;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.AppServlet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.FieldStyleDefine;
import cn.cerc.ui.grid.UIGridView;

public class UIForm extends UIComponent {
    private String action = "";

    public UIForm(UIComponent owner) {
        super(owner);
    }

    public void addHidden(String name, String value) {
        new UIComponent(this) {
            @Override
            public void output(HtmlWriter html) {
                html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\">", HtmlWriter.escape(name), HtmlWriter.escape(value));
            }
        };
    }

    /** A submit button of this form. */
    public UIButton addSubmit(String text) {
        return new UIButton(this).setText(text);
    }

    /**
     * When the request was posted by the submit button of that id, copies the posted values of the
     * editable columns of this form's grid views back into their data sets, each to the record its
     * row key names (in row order when no keys are posted), and returns the number of rows; else 0.
     */
    public int gatherRequest(String submitId) {
        HttpServletRequest request = AppServlet.currentRequest();
        if (request == null || request.getParameter(submitId) == null)
            return 0;
        int total = 0;
        for (UIComponent item : getComponents()) {
            if (!(item instanceof UIGridView grid))
                continue;
            java.util.List<DataRow> rows = grid.getDataStyle().dataSet().records();
            String[] keys = request.getParameterValues(UIGridView.ROW_KEY);
            for (FieldStyleDefine field : grid.getDataStyle().fields()) {
                String[] values = request.getParameterValues(field.field());
                if (field.readonly() || values == null)
                    continue;
                for (int i = 0; i < values.length; i++) {
                    int at = i;
                    if (keys != null)
                        for (at = 0; at < rows.size() && !(i < keys.length && keys[i].equals(grid.rowKey(rows.get(at)))); at++)
                            ;
                    if (at < rows.size())
                        rows.get(at).setValue(field.field(), values[i]);
                }
            }
            total += grid.getDataStyle().dataSet().size();
        }
        return total;
    }

    public UIForm setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public UIForm setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<form method=\"post\" id=\"%s\" action=\"%s\">", HtmlWriter.escape(getId()), HtmlWriter.escape(action));
        getComponents().forEach(item -> item.output(html));
        html.println("</form>");
    }
}
