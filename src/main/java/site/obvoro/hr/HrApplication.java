package site.obvoro.hr;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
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

    public static Server start() throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.scan("site.obvoro", "cn.cerc");
        context.refresh();
        Application.setContext(context);

        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/");
        // The module's own static files, and the page libraries served from jars (/webjars/...).
        handler.setBaseResource(new ResourceCollection(Resource.newClassPathResource("/static"),
                Resource.newClassPathResource("/META-INF/resources")));
        ServletHolder app = new ServletHolder(new AppServlet());
        handler.addServlet(app, "/forms/*");
        handler.addServlet(app, "/services/*");
        ServletHolder files = new ServletHolder("files", DefaultServlet.class);
        files.setInitParameter("resourceBase", ServerConfig.getProperty("storage.folder", "target/storage"));
        files.setInitParameter("pathInfoOnly", "true");
        handler.addServlet(files, "/files/*");
        handler.addServlet(DefaultServlet.class, "/");

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(Integer.parseInt(ServerConfig.getProperty("web.port", "8080")));
        server.addConnector(connector);
        server.setHandler(handler);
        server.start();
        return server;
    }

    public static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        System.out.printf("HR module started: http://localhost:%d/forms/FrmFamilys?sid=%s%n", port(server),
                ServerConfig.getProperty("session.token"));
        server.join();
    }
}
