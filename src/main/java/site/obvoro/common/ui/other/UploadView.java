package site.obvoro.common.ui.other;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.ui.core.UIComponent;
import site.obvoro.common.ui.parts.UIFormVertical;

/**
 * The form of a file upload: posted as multipart data.
 */
public class UploadView extends UIFormVertical {

    public UploadView(UIComponent owner, HttpServletRequest request) {
        super(owner, request);
        setEnctype("multipart/form-data");
    }
}
