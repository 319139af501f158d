// Stand-in for the framework's form base: holds the request, response and session, and dispatches a
// function code to execute() or to the public no-argument method of that name.
package cn.cerc.mis.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.cerc.db.core.ISession;

public abstract class AbstractForm implements IForm {
    private HttpServletRequest request;
    private HttpServletResponse response;
    private ISession session;
    private AppClient client;
    private String id;
    private String name;

    public abstract IPage execute() throws Exception;

    public String _call(String funcCode) throws Exception {
        return callDefault(funcCode);
    }

    /** Runs the method of that name, or its phone variant (name_phone) for a phone when there is one. */
    public String callDefault(String funcCode) throws Exception {
        Method method = getClass().getMethod(funcCode);
        if (client != null && client.isPhone()) {
            try {
                method = getClass().getMethod(funcCode + "_phone");
            } catch (NoSuchMethodException e) {
                // no phone variant
            }
        }
        Object result;
        try {
            result = method.invoke(this);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        return result instanceof IPage ? ((IPage) result).execute() : null;
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
        this.client = new AppClient(request);
    }

    @Override
    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public AppClient getClient() {
        return client;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The name the form is registered and called under. */
    public String getBeanName() {
        return getClass().getSimpleName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
