// Stand-in for the framework's redirect answer.
package cn.cerc.mis.core;

import java.io.IOException;

public class RedirectPage implements IPage {
    private final IForm form;
    private final String url;

    public RedirectPage(IForm form, String url) {
        this.form = form;
        this.url = url;
    }

    @Override
    public String execute() throws IOException {
        form.getResponse().sendRedirect(url);
        return null;
    }
}
