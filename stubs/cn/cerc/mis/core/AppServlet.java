// Stand-in for the framework's web entry, with the sign-in stand-in (no sign-in service is rebuilt):
// a request that carries the settings' session token (parameter sid, then a cookie) is signed in as
// the settings' user; any other request is a guest, who may open only @Permission("guest") pages.
// /forms/FrmXxx[.method] runs that form bean's method and writes its page; /services/SvrXxx.method
// takes a JSON DataSet (or the request parameters as the head) and answers the JSON DataSet.
package cn.cerc.mis.core;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.Session;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.HtmlWriter;

public class AppServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(AppServlet.class);
    private static final ThreadLocal<HttpServletRequest> requests = new ThreadLocal<>();

    /** The request of the form being run on this thread. */
    public static HttpServletRequest currentRequest() {
        return requests.get();
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        Session session = signIn(req, resp);
        String path = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        int dot = path.indexOf('.');
        String beanName = dot < 0 ? path : path.substring(0, dot);
        String funcCode = dot < 0 ? "execute" : path.substring(dot + 1);
        Class<?> clazz = Application.getBeanClass(beanName);
        boolean isForm = "/forms".equals(req.getServletPath());
        Method method = null;
        boolean custom = clazz != null && CustomService.class.isAssignableFrom(clazz);
        if (clazz != null && (isForm ? AbstractForm.class.isAssignableFrom(clazz)
                : IService.class.isAssignableFrom(clazz) || custom))
            method = find(clazz, funcCode, isForm || custom ? 0 : 2);
        if (method == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, path);
            return;
        }
        Permission permission = method.getAnnotation(Permission.class);
        if (permission == null)
            permission = clazz.getAnnotation(Permission.class);
        if (!session.logon() && (permission == null || !Permission.guest.equals(permission.value()))) {
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            resp.setContentType("text/html;charset=UTF-8");
            resp.getWriter().print("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>请先登录</title></head>"
                    + "<body><p>您尚未登录系统，请先登录！</p></body></html>");
            return;
        }
        requests.set(req);
        try {
            if (isForm)
                runForm(req, resp, session, clazz, funcCode);
            else
                runService(req, resp, session, clazz, funcCode);
        } finally {
            requests.remove();
        }
    }

    private static Method find(Class<?> clazz, String name, int parameterCount) {
        for (Method m : clazz.getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == parameterCount)
                return m;
        return null;
    }

    private void runForm(HttpServletRequest req, HttpServletResponse resp, Session session, Class<?> clazz,
            String funcCode) throws IOException {
        AbstractForm form = (AbstractForm) Application.getBean(clazz);
        form.setRequest(req);
        form.setResponse(resp);
        form.setSession(session);
        form.setId(clazz.getSimpleName());
        resp.setContentType("text/html;charset=UTF-8");
        try {
            form._call(funcCode);
        } catch (Exception e) {
            log.error("{}.{} failed", clazz.getSimpleName(), funcCode, e);
            if (!resp.isCommitted()) {
                resp.resetBuffer();
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                resp.getWriter().print("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
                        + HtmlWriter.escape(String.valueOf(e.getMessage())) + "</p></body></html>");
            }
        }
    }

    private void runService(HttpServletRequest req, HttpServletResponse resp, Session session, Class<?> clazz,
            String funcCode)
            throws IOException {
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        DataSet dataIn = new DataSet();
        if (!body.isBlank() && body.trim().startsWith("{"))
            dataIn.setJson(body);
        else
            req.getParameterMap().forEach((k, v) -> dataIn.head().setValue(k, v[0]));
        IHandle handle = () -> session;
        ServiceSign result = new ServiceSign(clazz.getSimpleName() + "." + funcCode).callLocal(handle, dataIn);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().print(result.dataOut().json());
    }

    private static Session signIn(HttpServletRequest req, HttpServletResponse resp) {
        String token = ServerConfig.getProperty("session.token");
        String sid = req.getParameter("sid");
        if (sid != null && !token.isEmpty() && token.equals(sid)) {
            Cookie cookie = new Cookie("sid", sid);
            cookie.setPath("/");
            cookie.setHttpOnly(true);
            resp.addCookie(cookie);
        } else if (req.getCookies() != null) {
            sid = null;
            for (Cookie cookie : req.getCookies())
                if ("sid".equals(cookie.getName()))
                    sid = cookie.getValue();
        }
        if (token.isEmpty() || !token.equals(sid))
            return Session.guest();
        return new Session(ServerConfig.getProperty("session.corpNo"), ServerConfig.getProperty("session.userCode"),
                ServerConfig.getProperty("session.userName"),
                Boolean.parseBoolean(ServerConfig.getProperty("session.superUser")));
    }
}
