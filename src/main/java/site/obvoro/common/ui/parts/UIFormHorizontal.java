package site.obvoro.common.ui.parts;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;

/**
 * The search form: its fields take the posted values, else on a visit not by a link that names
 * values (other than the sign-in's sid) those kept in the buffer, which keeps them for the next visit.
 */
public class UIFormHorizontal extends UIFormVertical {
    private final MemoryBuffer buffer;

    public UIFormHorizontal(UIComponent owner, HttpServletRequest request, MemoryBuffer buffer) {
        super(owner, request);
        this.buffer = buffer;
        setCssClass("search");
    }

    @Override
    protected void readValue(String field) {
        String value = request.getParameter(field);
        if (value != null && buffer != null)
            buffer.setValue(field, value.trim());
        else if (value == null && buffer != null && buffer.has(field) && !(request.getQueryString() != null
                && java.util.Arrays.stream(request.getQueryString().split("&")).anyMatch(item -> !item.startsWith("sid="))))
            value = buffer.getString(field);
        if (value != null)
            current().setValue(field, value.trim());
    }

    /** The submit button's value, null when the form was not submitted. */
    public String getSubmit() {
        return request.getParameter("submit");
    }
}
