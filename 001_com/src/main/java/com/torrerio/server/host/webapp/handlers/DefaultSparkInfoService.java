/*
 * Serves the sparkinfo REST API inside the web app by forwarding matching requests to an embedded
 * Jersey servlet. init builds that servlet from the servlet config, gives it an InterfaceContext
 * that exposes only the SparkServerManager, and binds it to SparkInfoApplication. service sends
 * any URI containing "/sparkinfo/rest" through a WebAppRequestDispatcher rooted at the base URI
 * read from a request attribute, then marks the request finished. init must run before service,
 * because each dispatcher takes the current jersey when it is created.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.collect.Lists;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.api.SparkInfoService;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.cluster.rest.SparkInfoApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultSparkInfoService implements SparkInfoService {
    /**
     * Request attribute set to "true" once this service has answered the request.
     */
    public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";
    /**
     * Request attribute that service reads to build the dispatcher root.
     */
    public static final String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
    private SparkServerManager sparkServerManager;
    private ServletConfig servletConfig;
    private JaxrsServletForJersey jersey;
    /**
     * Reads jersey when each dispatcher is made, not when the service is constructed, so a servlet
     * set later by init or setJersey is used.
     */
    private DispatcherFactory dispatcherFactory = new DispatcherFactory() {
        @Override
        public WebAppRequestDispatcher newWebAppRequestDispatcher(String baseURI) {
            return new WebAppRequestDispatcher(baseURI, jersey);
        }
    };

    public DefaultSparkInfoService(SparkServerManager sparkServerManager, ServletConfig servletConfig) {
        this.sparkServerManager = sparkServerManager;
        this.servletConfig = servletConfig;
    }

    public void init() throws ServletException {
        JaxrsServletForJersey forJersey = new JaxrsServletForJersey();
        // The servlet is initialized before the context and application class are set.
        forJersey.init(servletConfig);
        forJersey.setInterfaceContext(new InterfaceContext() {
            @Override
            public <T> T getConfig(Class<T> tClass) {
                // No configuration objects are offered to the REST application.
                return null;
            }

            @Override
            public <T> List<T> getComponents(Class<T> tClass) {
                // Requests for SparkServerManager or a subtype of it get a one-element list; any
                // other type gets null, not an empty list.
                if (SparkServerManager.class.isAssignableFrom(tClass)) {
                    return Lists.newArrayList((T) sparkServerManager);
                }
                return null;
            }
        });
        forJersey.setJaxrsApplicationClass(SparkInfoApplication.class);
        // Assigned only after full setup, so if init fails, jersey stays null and dispose skips
        // it.
        this.jersey = forJersey;
    }

    @Override
    public boolean service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        String baseURI = (String) httpServletRequest.getAttribute(DefaultSparkInfoService.BASE_URI_KEY);
        // The check uses contains, not a prefix match, so the segment may appear anywhere in the
        // URI. For example, base URI "/app" gives the dispatcher root "/app/sparkinfo/rest".
        if (httpServletRequest.getRequestURI().contains("/sparkinfo/rest")) {
            WebAppRequestDispatcher dispatcher = dispatcherFactory.newWebAppRequestDispatcher(baseURI + "/sparkinfo/rest");
            dispatcher.forward(httpServletRequest, httpServletResponse);
            setHandleFinished(httpServletRequest);
            return true;
        }
        // False means the request was left untouched and no finished mark was set.
        return false;
    }

    public void setHandleFinished(HttpServletRequest httpServletRequest) {
        httpServletRequest.setAttribute(DefaultSparkInfoService.HANDLE_FINISHED, "true");
    }

    @Override
    public void dispose() {
        // jersey is null when init never completed.
        if (jersey != null) {
            jersey.destroy();
        }
    }

    JaxrsServletForJersey getJersey() {
        return jersey;
    }

    void setJersey(JaxrsServletForJersey jersey) {
        this.jersey = jersey;
    }

    /**
     * Seam for supplying dispatchers; the default creates a WebAppRequestDispatcher over the
     * current jersey.
     */
    interface DispatcherFactory {
        WebAppRequestDispatcher newWebAppRequestDispatcher(String baseURI);
    }

}
