/*
 * An upload page: createUploadView builds a multipart upload form inside the page content, bound
 * to the page's current request.
 */
package site.obvoro.common.ui;

import cn.cerc.mis.core.IForm;
import cn.cerc.mis.other.MemoryBuffer;
import site.obvoro.common.ui.other.UploadView;

/**
 * The page of a file upload.
 */
public class Vine012Upload extends UICustomPage {

    public Vine012Upload(IForm form) {
        super(form);
    }

    public UploadView createUploadView(MemoryBuffer buff) {
        return new UploadView(getContent(), getRequest());
    }
}
