package site.obvoro.common.ui.parts;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.ui.core.UIComponent;

/**
 * A search form that keeps no values between visits.
 */
public class UIFormSearch extends UIFormHorizontal {

    public UIFormSearch(UIComponent owner, HttpServletRequest request) {
        super(owner, request, null);
    }
}
