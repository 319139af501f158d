// Stand-in for the framework's form type that pages are built for.
package cn.cerc.mis.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.cerc.db.core.IHandle;

public interface IForm extends IHandle {
    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    AppClient getClient();
}
