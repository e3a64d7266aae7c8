package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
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
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * WebPrintHandler in a servlet context that has no real path (no folder on disk, as a packed war),
 * the handler tree's part played by a filter over /services.
 */
public class WebPrintHandlerNoRealPathTest {

    /** Web printing starts and answers all the same. */
    @Test
    public void webPrintingAnswersWithoutARealPath() throws Exception {
        final WebPrintHandler handler = new WebPrintHandler();
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/iserver");
        context.addFilter(new FilterHolder(new Filter() {
            @Override
            public void init(FilterConfig config) {
                handler.init(config);
            }

            @Override
            public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
                    throws IOException, ServletException {
                HttpServletRequest request = (HttpServletRequest) req;
                request.setAttribute(AbstractHandler.REQUEST_PATH, request.getRequestURI().substring("/iserver/services".length()));
                request.setAttribute("com.torrerio.server.host.webapp.baseuri", "/services");
                handler.service(request, (HttpServletResponse) res);
            }

            @Override
            public void destroy() {
            }
        }), "/services/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        try {
            assertNull(context.getServletContext().getRealPath("/"));
            URL url = new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                    + "/iserver/services/webprinting/rest/webprinting.json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            assertEquals(200, connection.getResponseCode());
        } finally {
            server.stop();
        }
    }
}
