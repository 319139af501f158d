package site.obvoro.hr;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import cn.cerc.db.core.ServerConfig;
import cn.cerc.mis.core.AppServlet;
import cn.cerc.mis.core.Application;

/**
 * Starts the HR module as a web program: the Spring context of the site's and the framework's
 * beans, and Jetty on the settings' web.port with the forms, the services and the static files.
 */
public class HrApplication {

    /**
     * The context is refreshed and handed to Application before Jetty starts, so it is in place
     * when the first request arrives; the server is returned already running, and the caller must
     * join or stop it.
     */
    public static Server start() throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Scanning must come before refresh: beans from both roots, the framework's and the
        // site's, are registered only by this call.
        context.scan("site.obvoro", "cn.cerc");
        context.refresh();
        Application.setContext(context);

        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/");
        // The module's own static files, and the page libraries served from jars (/webjars/...).
        handler.setBaseResource(new ResourceCollection(Resource.newClassPathResource("/static"),
                Resource.newClassPathResource("/META-INF/resources")));
        // A single holder is mapped to both paths, so one AppServlet instance serves forms and
        // services alike.
        ServletHolder app = new ServletHolder(new AppServlet());
        handler.addServlet(app, "/forms/*");
        handler.addServlet(app, "/services/*");
        ServletHolder files = new ServletHolder("files", DefaultServlet.class);
        files.setInitParameter("resourceBase", ServerConfig.getProperty("storage.folder", "target/storage"));
        // With pathInfoOnly the servlet resolves only the part after the mapping, so
        // /files/a/b.png reads a/b.png under the storage folder.
        files.setInitParameter("pathInfoOnly", "true");
        handler.addServlet(files, "/files/*");
        ServletHolder vender = new ServletHolder("vender", DefaultServlet.class);
        vender.setInitParameter("resourceBase", ServerConfig.getProperty("vender.folder", ".vender/node_modules"));
        vender.setInitParameter("pathInfoOnly", "true");
        handler.addServlet(vender, "/vender/*");
        // The catch-all mapping serves from the base resource collection: /static is searched
        // first, then /META-INF/resources.
        handler.addServlet(DefaultServlet.class, "/");
        // Bound to REQUEST dispatches only, so forwards and includes inside the server do not pass
        // through the short-link check.
        handler.addFilter(new FilterHolder(new ShortLinkFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // A non-numeric web.port makes parseInt throw before the server exists; with port 0 Jetty
        // binds a free port, which port() then reports.
        connector.setPort(Integer.parseInt(ServerConfig.getProperty("web.port", "8080")));
        server.addConnector(connector);
        server.setHandler(handler);
        server.start();
        return server;
    }

    /** The short link of a QR code, /i.CODE, opens the page that decodes it. */
    private static class ShortLinkFilter implements Filter {

        @Override
        public void init(FilterConfig config) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            String path = ((HttpServletRequest) request).getRequestURI();
            // The length test lets a bare "/i." fall through to the chain; "/i.AB12" redirects to
            // /forms/FrmPaperDecoder?code=AB12, and "/i.x/y" sends the code as x%2Fy.
            if (path.startsWith("/i.") && path.length() > 3)
                ((HttpServletResponse) response).sendRedirect("/forms/FrmPaperDecoder?code="
                        + URLEncoder.encode(path.substring(3), StandardCharsets.UTF_8));
            else
                chain.doFilter(request, response);
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * Reads the port the first connector actually bound, which differs from web.port when that is
     * 0; the cast holds because start adds exactly one ServerConnector.
     */
    public static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        // The printed entry URL carries the session.token setting as its sid parameter.
        System.out.printf("HR module started: http://localhost:%d/forms/FrmFamilys?sid=%s%n", port(server),
                ServerConfig.getProperty("session.token"));
        // Blocks the main thread until the server stops.
        server.join();
    }
}
