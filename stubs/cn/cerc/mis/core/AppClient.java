// Stand-in for the framework's client description: a phone when the request says device=phone or
// the browser is a mobile one.
package cn.cerc.mis.core;

import javax.servlet.http.HttpServletRequest;

public class AppClient {
    private final boolean phone;

    public AppClient(HttpServletRequest request) {
        String device = request.getParameter("device");
        String agent = request.getHeader("User-Agent");
        this.phone = "phone".equals(device) || (device == null && agent != null && agent.contains("Mobile"));
    }

    public boolean isPhone() {
        return phone;
    }
}
