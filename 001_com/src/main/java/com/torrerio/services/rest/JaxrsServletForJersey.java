package com.torrerio.services.rest;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.rest.util.UrlpostfixMapping;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.servlet.ServletContainer;
import org.glassfish.jersey.servlet.ServletProperties;

/**
 * Servlet that serves a JAX-RS application through Jersey. The application class is
 * {@link #getJaxrsApplicationName()} (a subclass names its own) or the one set by
 * {@link #setJaxrsApplicationClass(Class)}; the interface context set on this servlet is kept in
 * the servlet context under the servlet's name, where the application reads it. The Jersey
 * container is built on the first request after init, the application class or the context have
 * been set.
 */
public class JaxrsServletForJersey extends HttpServlet implements InterfaceContextAware {

    private static final long serialVersionUID = 2925153373396640839L;

    /**
     * Every servlet-context attribute key of this servlet starts with this name, so that several
     * servlets sharing one ServletConfig keep apart.
     */
    private final String id = "jaxrs" + Math.abs(Tool.getRandom());

    private transient ServletConfig jerseyConfig;

    /**
     * Volatile, so the unsynchronized first read in getContainer sees a fully built container.
     * Null means the next request builds one.
     */
    private transient volatile ServletContainer container;

    private Class<?> jaxrsApplicationClass;

    /**
     * The class name of the JAX-RS application this servlet serves.
     */
    protected String getJaxrsApplicationName() {
        // The default class is used when no class has been set. A subclass that overrides this
        // method ignores setJaxrsApplicationClass.
        return jaxrsApplicationClass != null ? jaxrsApplicationClass.getName() : "com.torrerio.services.rest.JaxrsApplication";
    }

    public void setJaxrsApplicationClass(Class<?> jaxrsApplicationClass) {
        this.jaxrsApplicationClass = jaxrsApplicationClass;
        // Drops the built container, so the next request builds one for the new application class.
        resetContainer();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // A JerseyServletConfig already names this servlet by its id.
        final String servletName = config instanceof JerseyServletConfig ? config.getServletName()
                : config.getServletName() + "_" + id;
        // For servlet "rest" and id "jaxrs42" the name is "rest_jaxrs42", so its context is kept
        // under "rest_jaxrs42InterfaceContext".
        jerseyConfig = new ServletConfig() {
            @Override
            public String getServletName() {
                return servletName;
            }

            @Override
            public ServletContext getServletContext() {
                return JaxrsServletForJersey.this.getServletContext();
            }

            @Override
            public String getInitParameter(String name) {
                // Init parameters are rebuilt on every read, so the application class name always
                // follows the current jaxrsApplicationClass.
                return initParameters().get(name);
            }

            @Override
            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(initParameters().keySet());
            }
        };
        // A container built before init would hold a stale config, so it is dropped.
        resetContainer();
    }

    /**
     * The name this servlet's attributes in the servlet context start with.
     */
    public String getId() {
        return id;
    }

    /**
     * A container's servlet config under the name of one JaxrsServletForJersey, so that the
     * servlet's attributes in the shared servlet context are keyed by that servlet's id.
     */
    public static class JerseyServletConfig implements ServletConfig {
        private final ServletConfig config;
        private final String servletName;

        public JerseyServletConfig(ServletConfig config, String servletName) {
            this.config = config;
            this.servletName = servletName;
        }

        @Override
        public String getServletName() {
            return servletName;
        }

        @Override
        public ServletContext getServletContext() {
            return config.getServletContext();
        }

        @Override
        public String getInitParameter(String name) {
            return config.getInitParameter(name);
        }

        @Override
        public Enumeration<String> getInitParameterNames() {
            return config.getInitParameterNames();
        }
    }

    private Map<String, String> initParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        ServletConfig config = getServletConfig();
        // names != null covers a config that returns no enumeration.
        for (Enumeration<String> names = config.getInitParameterNames(); names != null && names.hasMoreElements();) {
            String name = names.nextElement();
            parameters.put(name, config.getInitParameter(name));
        }
        // Put last, so it overrides an init parameter of the same name.
        parameters.put(ServletProperties.JAXRS_APPLICATION_CLASS, getJaxrsApplicationName());
        return parameters;
    }

    /**
     * Synchronized with the build in getContainer, so a container is never destroyed while it is
     * being built.
     */
    private synchronized void resetContainer() {
        if (container != null) {
            container.destroy();
            container = null;
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no container exists.
     */
    private ServletContainer getContainer() throws ServletException {
        ServletContainer result = container;
        if (result == null) {
            synchronized (this) {
                if (container == null) {
                    ServletContainer newContainer = new ServletContainer();
                    // Init runs before the field is set, so no thread sees a half-initialized
                    // container. If init throws, the field stays null and the next request tries
                    // again.
                    newContainer.init(jerseyConfig);
                    container = newContainer;
                }
                result = container;
            }
        }
        return result;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The postfix is taken off before Jersey matches, so "/maps/world.json" reaches the
        // resource for "/maps/world".
        getContainer().service(withoutUrlPostfix(request), response);
    }

    /**
     * A URL postfix (".json", ".html", ...) of the last path segment asks for its media type
     * (config/rest/UrlpostfixMapping.properties): the request goes on with that media type as its
     * Accept header and with the postfix taken off its path and URL, so that the resources match
     * without it and build the paths of their child resources from the request URL; the postfix
     * is the request attribute "urlPostfix".
     */
    static HttpServletRequest withoutUrlPostfix(HttpServletRequest request) {
        String uri = request.getRequestURI();
        int dot = uri.lastIndexOf('.');
        // Nothing to strip when the last segment has no dot. This also covers a dot in an earlier
        // segment, as in "/a.b/c", and a URI with no dot at all (-1 <= -1).
        if (dot <= uri.lastIndexOf('/')) {
            return request;
        }
        // The postfix keeps its dot, as ".json"; the mapping is looked up by "json".
        final String postfix = uri.substring(dot);
        final String mediaType = UrlpostfixMapping.getMediaType(postfix.substring(1));
        // An unknown postfix stays part of the path, so a resource name may itself contain a dot.
        if (mediaType == null) {
            return request;
        }
        // the resources read the postfix taken off (static files, tile formats) as StaticContentHandler hands it
        request.setAttribute("urlPostfix", postfix.substring(1));
        return new HttpServletRequestWrapper(request) {
            @Override
            public String getRequestURI() {
                // removeEnd changes the value only when it ends with the postfix.
                return StringUtils.removeEnd(super.getRequestURI(), postfix);
            }

            @Override
            public StringBuffer getRequestURL() {
                return new StringBuffer(StringUtils.removeEnd(super.getRequestURL().toString(), postfix));
            }

            @Override
            public String getPathInfo() {
                // A null path info stays null.
                return StringUtils.removeEnd(super.getPathInfo(), postfix);
            }

            @Override
            public String getServletPath() {
                // The servlet path holds the postfix only when it ends the request URI (no path
                // info); the path info is not asked here, as a dispatching wrapper may work it out
                // from the servlet path.
                String servletPath = super.getServletPath();
                return servletPath != null && super.getRequestURI().endsWith(servletPath) ? StringUtils.removeEnd(servletPath, postfix)
                        : servletPath;
            }

            @Override
            public String getHeader(String name) {
                // The media type from the postfix replaces any Accept header the client sent.
                return "Accept".equalsIgnoreCase(name) ? mediaType : super.getHeader(name);
            }

            @Override
            public Enumeration<String> getHeaders(String name) {
                return "Accept".equalsIgnoreCase(name) ? Collections.enumeration(Collections.singletonList(mediaType)) : super.getHeaders(name);
            }

            @Override
            public Enumeration<String> getHeaderNames() {
                // "Accept" is added so content negotiation finds it even when the client sent no
                // Accept header.
                Set<String> names = new LinkedHashSet<String>(Collections.list(super.getHeaderNames()));
                names.add("Accept");
                return Collections.enumeration(names);
            }
        };
    }

    public InterfaceContext getInterfaceContext() {
        // The key uses jerseyConfig, so this must not be called before init.
        return (InterfaceContext) getServletContext().getAttribute(jerseyConfig.getServletName() + "InterfaceContext");
    }

    @Override
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        // Dropping the container lets the next container pick up the new context from the servlet
        // context.
        getServletContext().setAttribute(jerseyConfig.getServletName() + "InterfaceContext", interfaceContext);
        resetContainer();
    }

    @Override
    public void destroy() {
        resetContainer();
        if (jerseyConfig != null) {
            // jerseyConfig is null when destroy comes without init having run.
            getServletContext().removeAttribute(jerseyConfig.getServletName() + "InterfaceContext");
        }
        super.destroy();
    }
}
