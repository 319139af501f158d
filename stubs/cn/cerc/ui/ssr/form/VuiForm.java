// Stand-in for the framework's search panel: its blocks' fields are read from the request when one
// of the submit names is posted, else on a plain visit from the buffer that keeps them between
// requests, into the bound row; blocks hidden by default sit in a folded section.
package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.ViewDisplay;

public class VuiForm extends UIComponent {
    private final List<SsrFormField> blocks = new ArrayList<>();
    private String action = "";
    private MemoryBuffer buffer;
    private DataRow dataRow = new DataRow();

    public VuiForm(UIComponent owner) {
        super(owner);
    }

    public VuiForm action(String action) {
        this.action = action;
        return this;
    }

    public VuiForm buffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    public VuiForm dataRow(DataRow dataRow) {
        this.dataRow = dataRow;
        return this;
    }

    public DataRow dataRow() {
        return dataRow;
    }

    public VuiForm strict(boolean strict) {
        return this;
    }

    public VuiForm templateId(String templateId) {
        return this;
    }

    public void loadConfig(IHandle handle) {
    }

    public SsrFormStyleDefault defaultStyle() {
        return new SsrFormStyleDefault();
    }

    public SsrFormField addBlock(SsrFormField block) {
        blocks.add(block);
        return block;
    }

    public void readAll(HttpServletRequest request, String... submitNames) {
        boolean submitted = false;
        for (String name : submitNames)
            submitted = submitted || request.getParameter(name) != null;
        // A link that names values (other than the sign-in's sid) leaves the page's row as it set it.
        boolean linked = request.getQueryString() != null
                && java.util.Arrays.stream(request.getQueryString().split("&")).anyMatch(item -> !item.startsWith("sid="));
        for (SsrFormField block : blocks) {
            for (String field : block.fields()) {
                if (submitted) {
                    String value = request.getParameter(field) == null ? "" : request.getParameter(field).trim();
                    dataRow.setValue(field, value);
                    if (buffer != null)
                        buffer.setValue(field, value);
                } else if (buffer != null && buffer.has(field) && !linked)
                    dataRow.setValue(field, buffer.getString(field));
            }
        }
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<form class=\"vuiForm\" method=\"post\" action=\"%s\">", HtmlWriter.escape(action));
        html.print("<input type=\"hidden\" name=\"submit\" value=\"search\">");
        List<SsrFormField> hidden = new ArrayList<>();
        for (SsrFormField block : blocks) {
            if (block.display() == ViewDisplay.默认隐藏.ordinal())
                hidden.add(block);
            else
                block.output(html, dataRow);
        }
        if (!hidden.isEmpty()) {
            html.print("<details><summary>更多条件</summary>");
            hidden.forEach(block -> block.output(html, dataRow));
            html.print("</details>");
        }
        html.println("</form>");
    }
}
