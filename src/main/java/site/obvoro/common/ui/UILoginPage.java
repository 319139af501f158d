package site.obvoro.common.ui;

import cn.cerc.mis.core.IForm;

/**
 * The page that visitors who have not signed in see: the standard page layout.
 */
public class UILoginPage extends UICustomPage {

    public UILoginPage(IForm form) {
        super(form);
    }
}
