package site.obvoro.common.ui;

import cn.cerc.mis.core.IForm;

/**
 * The page of a search: the search form and its results in the content.
 */
public class UISearchPage extends UICustomPage {

    public UISearchPage(IForm form) {
        super(form);
    }
}
