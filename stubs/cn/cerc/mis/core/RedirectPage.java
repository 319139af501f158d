// Stand-in for the framework's redirect answer.
package cn.cerc.mis.core;

import java.io.IOException;

public class RedirectPage implements IPage {
    private final IForm form;
    private String url;

    public RedirectPage(IForm form, String url) {
        this.form = form;
        this.url = url;
    }

    public RedirectPage(IForm form) {
        this(form, "");
    }

    public RedirectPage setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Adds a parameter to the address. */
    public RedirectPage put(String key, String value) {
        url += (url.contains("?") ? "&" : "?") + java.net.URLEncoder.encode(key, java.nio.charset.StandardCharsets.UTF_8)
                + "=" + java.net.URLEncoder.encode(value == null ? "" : value, java.nio.charset.StandardCharsets.UTF_8);
        return this;
    }

    @Override
    public String execute() throws IOException {
        form.getResponse().sendRedirect(url);
        return null;
    }
}
