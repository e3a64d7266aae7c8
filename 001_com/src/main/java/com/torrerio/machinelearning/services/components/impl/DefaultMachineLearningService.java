/*
 * Exposes one JAX-RS service, served by a Jersey servlet, under /services/machinelearning/restjsr
 * and forwards matching HTTP requests to it. The constructor builds and initializes that servlet
 * once, with the machine learning application class and an interface context that hands out this
 * object's single component config. service normalizes the request URI, forwards only paths under
 * the service path and marks those requests finished; it returns false for any other request
 * without touching it. The metadata methods describe that same single service, and dispose
 * destroys the servlet.
 */
package com.torrerio.machinelearning.services.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.machinelearning.services.components.MachineLearningService;
import com.torrerio.machinelearning.services.rest.resources.impl.MachineLearningServerApplication;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.DefaultComponentConfig;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DefaultMachineLearningService implements MachineLearningService {

    private static LocLogger logger = LogUtil.getLocLogger(DefaultMachineLearningService.class, ResourceManager.getCommontypesResource());
    /**
     * Request attribute that is set to the string true once a request has been forwarded here.
     */
    public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";
    public static final String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
    public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";
    private static final String REST_SERVICE_NAME = "machinelearning/restjsr";
    private static final String REST_SERVICE_PATH = "/services/" + REST_SERVICE_NAME;
    private static final String ISERVER_CONTEXT_PREFIX = "/iserver";

    private JaxrsServletForJersey jerseyServlet;

    /**
     * One shared instance, handed to Jersey through the interface context for every
     * DefaultComponentConfig lookup.
     */
    private DefaultComponentConfig componentConfig = new DefaultComponentConfig();

    /**
     * A ServletException from the servlet's init propagates, so construction fails if Jersey
     * cannot start.
     */
    public DefaultMachineLearningService(ServletConfig servletConfig) throws ServletException {
        jerseyServlet = createJerseyServlet(servletConfig);
    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String url) {
        ServiceMetaInfo metaInfo = new ServiceMetaInfo();
        metaInfo.name = REST_SERVICE_NAME;
        metaInfo.interfaceType = JaxrsServletForJersey.class.getName();
        metaInfo.componentType = "com.torrerio.machinelearning.handler.MachineLearningServer";
        // The url is concatenated as given, so a null url yields a value that begins with the text
        // null.
        metaInfo.url = url + "/" + REST_SERVICE_NAME;
        return Lists.newArrayList(metaInfo);
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        List<InstanceInfo> instanceInfos = Lists.newArrayList();
        // Passing null is harmless here because toInstanceInfo never reads the url.
        for (ServiceMetaInfo serviceMetaInfo : getAllServiceMetaInfos(null)) {
            instanceInfos.add(toInstanceInfo(serviceMetaInfo));
        }
        return instanceInfos;
    }

    private InstanceInfo toInstanceInfo(ServiceMetaInfo serviceMetaInfo) {
        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.name = serviceMetaInfo.name;
        // Takes the part after the first slash, e.g. machinelearning/restjsr gives restjsr; a name
        // without a slash would throw.
        instanceInfo.interfaceName = serviceMetaInfo.name.split("/")[1];
        instanceInfo.interfaceType = serviceMetaInfo.interfaceType;
        instanceInfo.enabled = true;
        instanceInfo.status = "OK";
        instanceInfo.componentName = serviceMetaInfo.name;
        instanceInfo.authorizeSetting = new AuthorizeSetting();
        return instanceInfo;
    }

    @Override
    public boolean service(HttpServletRequest req, HttpServletResponse res) {
        boolean serviced = false;
        String inputPath = req.getRequestURI();

        if (inputPath != null && inputPath.contains(ISERVER_CONTEXT_PREFIX)) {
            // replace removes every occurrence of /iserver, not only a leading context path.
            inputPath = inputPath.replace(ISERVER_CONTEXT_PREFIX, "");
        }
        inputPath = inputPath.trim();
        // Empty paths are declined. Otherwise only the service path itself or paths continuing it
        // with a slash or dot pass, e.g. /iserver/services/machinelearning/restjsr/models becomes
        // /services/machinelearning/restjsr/models and is forwarded, as is a .json suffix, while
        // /services/machinelearning/restjsrx is rejected.
        if (StringUtils.isEmpty(inputPath)) {
            return serviced;
        }
        // only requests addressed to the machine learning REST service are forwarded
        if (!inputPath.equals(REST_SERVICE_PATH) && !inputPath.startsWith(REST_SERVICE_PATH + "/")
                && !inputPath.startsWith(REST_SERVICE_PATH + ".")) {
            return serviced;
        }
        WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(REST_SERVICE_PATH, jerseyServlet);
        try {
            // Forward errors are only logged at debug level; the request is still marked finished
            // and true is returned, so the caller treats it as handled.
            dispatcher.forward(req, res);
        } catch (Exception e) {
            logger.debug("dispatcher.forward error", e);
        }

        setHandleFinished(req);
        return true;
    }

    public void setHandleFinished(HttpServletRequest req) {
        req.setAttribute(HANDLE_FINISHED, "true");
    }

    public static String getPathInfo(HttpServletRequest httpRequest) {
        // Returns the string stored on the request under REQUEST_PATH, or null when that attribute
        // is absent.
        return (String) httpRequest.getAttribute(REQUEST_PATH);
    }

    @Override
    public void dispose() {
        if (jerseyServlet != null) {
            try {
                jerseyServlet.destroy();
                // The field is cleared only when destroy succeeds, so after a failed destroy it
                // stays set and a later dispose call tries again.
                jerseyServlet = null;
            } catch (Exception e) {
                logger.debug("servlet.destroy() error", e);
            }
        }
    }

    private JaxrsServletForJersey createJerseyServlet(ServletConfig ServletConfig) throws ServletException {
        JaxrsServletForJersey jerseyServlet = new JaxrsServletForJersey();
        // init runs before the context and application class are set, and its ServletException
        // escapes, unlike failures from the two setters, which are only logged while the servlet
        // is still returned.
        jerseyServlet.init(ServletConfig);
        try {
            jerseyServlet.setInterfaceContext(new InterfaceContext() {

                @Override
                public <T> T getConfig(Class<T> clazz) {
                    // No configuration object is ever supplied through this context.
                    return null;
                }

                @Override
                public <T> List<T> getComponents(Class<T> clazz) {
                    if (DefaultComponentConfig.class.isAssignableFrom(clazz)) {
                        // Unchecked cast: every request for a type assignable to
                        // DefaultComponentConfig gets the same shared componentConfig, and any
                        // other type gets null.
                        return (List<T>) Collections.singletonList(componentConfig);
                    }
                    return null;
                }
            });
            jerseyServlet.setJaxrsApplicationClass(MachineLearningServerApplication.class);
        } catch (Exception e) {
            logger.debug("can not init jaxrsServlet", e);
        }
        return jerseyServlet;
    }


}
