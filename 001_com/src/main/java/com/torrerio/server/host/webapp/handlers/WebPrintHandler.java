/*
 * Hosts the web printing REST service inside the web application. init first points two JVM-wide
 * system properties at the application root. It creates a Jersey servlet when the servlet context
 * has no MetaInfoContainer, or one that lists the Webprint capability. It then starts a Spring
 * context for the print library with the ServletContext injectable. The servlet reaches that
 * Spring context through an InterfaceContext that reads the field on each call. Requests whose
 * path starts with /webprinting/rest are forwarded to the servlet, and all others are left to
 * other handlers.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.collect.Lists;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.host.webapp.WebPrintServerApplication;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ServletContextUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class WebPrintHandler extends AbstractHandler {
    private static final LocLogger logger;

    static {
        logger = LogUtil.getLocLogger(WebPrintHandler.class);
    }

    /**
     * System property names set by applySystemProperties. APP_ROOT_PATH is also the environment
     * variable read first.
     */
    public static final String WebPrintTemplatesLayoutPropKey = "TEMPLATES_LAYOUT";
    public static final String AppRootPathPropKey = "APP_ROOT_PATH";

    private AbstractXmlApplicationContext springContext;
    private ServletConfig servletConfig;
    /**
     * Stays null when the Webprint capability is absent or servlet start-up fails. service then
     * throws ServletException for print paths.
     */
    private JaxrsServletForJersey jerseyServlet;

    @Override
    public void init(FilterConfig config) {
        try {
            servletConfig = getServletConfig(config);
            applySystemProperties();

            MetaInfoContainer metaInfoContainer = (MetaInfoContainer) ServletContextUtils.getAttribute(
                    servletConfig.getServletContext(),
                    "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer");

            // A missing container is treated as if every capability were present.
            if (metaInfoContainer == null
                    || metaInfoContainer.getMetaCapabilities().contains(MetaInfoContainer.MetaCapability.Webprint)) {
                try {
                    jerseyServlet = createJerseyServlet(servletConfig);
                } catch (ServletException e) {
                    // The wrapped exception jumps to the outer catch, so in that case the Spring
                    // context is not created either.
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
            // Created after the servlet, which is safe because getComponents reads springContext
            // only when called.
            // The print library's beans read the web application's directory through the servlet
            // context, so it is handed to them before the context starts.
            springContext = new ClassPathXmlApplicationContext(
                    new String[] { "spring-conf/webprinting-spring-application-context.xml" }, false);
            // Registered as a resolvable dependency, so beans asking for a ServletContext receive
            // this one even though it is not itself a bean.
            springContext.addBeanFactoryPostProcessor(beanFactory -> beanFactory.registerResolvableDependency(
                    ServletContext.class, servletConfig.getServletContext()));
            // The false argument to the constructor deferred this refresh, so the post-processor
            // could be added before the bean definitions are loaded.
            springContext.refresh();
        } catch (Throwable e) {
            logger.warn("WebPrinting service " + " failed to start");
            logger.debug(e.getMessage(), e);
        }
    }

    private void applySystemProperties() {
        // The environment variable wins over the context's real path. If getRealPath returns null,
        // neither property is set.
        String appRootPath = System.getenv(AppRootPathPropKey);
        if (StringUtils.isEmpty(appRootPath)) {
            appRootPath = servletConfig.getServletContext().getRealPath("/");
        }
        if (StringUtils.isNotEmpty(appRootPath)) {
            System.setProperty(AppRootPathPropKey, appRootPath);
            // Example: the root /opt/app gives the templates property
            // /opt/app/templates/webprinting-layouts. Both properties apply to the whole process.
            System.setProperty(WebPrintTemplatesLayoutPropKey, appRootPath + "/templates/webprinting-layouts");
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean handled = false;
        // service already marks the request finished when it returns true; handle marks it again
        // in that case.
        if (service(request, response)) {
            handled = true;
        }
        if (handled) {
            setHandleFinished(request);
        }
    }

    public boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String pathInfo = getPathInfo(request);
        // Base URI stored on the request by the host. It is prefixed to the forward path so the
        // dispatcher splits the URI at the right place.
        String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
        if (pathInfo.startsWith("/webprinting/rest")) {
            if (jerseyServlet == null) {
                throw new ServletException("Webprint service unavailable.");
            }
            new WebAppRequestDispatcher(baseUri + "/webprinting/rest", jerseyServlet).forward(request, response);
            setHandleFinished(request);
            return true;
        }
        // Returning false leaves the request unmarked, so other handlers can take it.
        return false;
    }

    private JaxrsServletForJersey createJerseyServlet(ServletConfig config) throws ServletException {
        JaxrsServletForJersey jerseyServlet = new JaxrsServletForJersey();
        jerseyServlet.init(config);
        jerseyServlet.setInterfaceContext(new InterfaceContext() {
            @Override
            public <T> T getConfig(Class<T> clz) {
                return null;
            }

            @Override
            public <T> List<T> getComponents(Class<T> clz) {
                // Answered only when the requested class is AbstractXmlApplicationContext or a
                // subclass of it. Any other class gets null.
                if (AbstractXmlApplicationContext.class.isAssignableFrom(clz)) {
                    // springContext is read at call time, so the list holds whatever context init
                    // assigned after this servlet was built.
                    return Lists.newArrayList((T) springContext);
                }
                return null;
            }
        });
        // The JAX-RS resources come from this application class, set after init and the interface
        // context.
        jerseyServlet.setJaxrsApplicationClass(WebPrintServerApplication.class);
        return jerseyServlet;
    }
}
