// Plain stand-in for the home page of the host ERP (not part of this module): it shows the message
// that a page left for the user in the home page's buffer.
package site.obvoro.central;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import site.obvoro.common.core.BufferType;

@Component
@Scope("prototype")
public class WebDefault extends AbstractForm {

    @Override
    public IPage execute() {
        String message;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "WebDefault")) {
            message = buff.getString("msg");
            buff.setValue("msg", "");
        }
        return () -> {
            getResponse().getWriter().print("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>首页</title>"
                    + "</head><body><div class=\"message\">" + HtmlWriter.escape(message) + "</div></body></html>");
            return null;
        };
    }
}
