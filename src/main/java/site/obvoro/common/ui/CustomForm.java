package site.obvoro.common.ui;

import cn.cerc.mis.core.AbstractForm;

/**
 * The base of the site's forms.
 */
public abstract class CustomForm extends AbstractForm {

    public boolean isPhone() {
        return getClient().isPhone();
    }
}
