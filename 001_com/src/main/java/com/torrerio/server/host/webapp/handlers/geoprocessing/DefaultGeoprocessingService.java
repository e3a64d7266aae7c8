/*
 * Routes geoprocessing REST requests into an embedded Jersey servlet and reports the single
 * service it exposes. The constructor builds a RequestForwarding for the worker port and a Jersey
 * servlet whose interface context hands out that forwarding object and a component config. service
 * strips the context path and forwards matching URIs, marking the request finished.
 * listInstanceInfos turns the service metadata into cached instance entries that dispose later
 * marks disabled.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.google.common.collect.Lists;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.DefaultComponentConfig;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.resources.impl.GeoprocessingApplication;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultGeoprocessingService implements GeoprocessingService {
    private static Logger logger = LoggerFactory.getLogger(DefaultGeoprocessingService.class);
    private static final String finishedAttribute = "com.torrerio.server.host.webapp.handler.finished";
    private static final String restPath = "/services/geoprocessing/restjsr";
    private static final String contextPath = "/iserver";
    private static final String portEnvVar = "ISERVER_SPSSERVER_PORT";
    private JaxrsServletForJersey jersey = null;
    private DefaultComponentConfig componentConfig;
    private RequestForwarding requestForwarding;
    private List<InstanceInfo> instanceInfos = Lists.newArrayList();

    public DefaultGeoprocessingService(ServletConfig servletConfig, int workerPort, int maxConnection, int connectionRequestTimeout) {
        // An environment variable overrides the port from the setting; a non-numeric value makes
        // parseInt throw and construction fails.
        String tempPort = System.getenv(portEnvVar);
        if (StringUtils.isNotBlank(tempPort)) {
            workerPort = Integer.parseInt(tempPort);
        }

        requestForwarding = new RequestForwarding(workerPort, maxConnection, connectionRequestTimeout);
        componentConfig = new DefaultComponentConfig();
        try {
            // If servlet init fails the error is only logged and jersey stays null.
            jersey = createJersey(servletConfig);
        } catch (ServletException e) {
            logger.warn("create JaxrsServlet error", e);
        }
    }

    @Override
    public boolean service(HttpServletRequest request, HttpServletResponse response) {
        String uri = request.getRequestURI();
        if (StringUtils.isNotBlank(uri)) {
            // Every occurrence of the context path is removed, e.g.
            // /iserver/services/geoprocessing/restjsr/v1/jobs becomes
            // /services/geoprocessing/restjsr/v1/jobs, which matches the prefix.
            if (uri.contains(contextPath)) {
                uri = uri.replace(contextPath, "");
            }
            if (uri.startsWith(restPath)) {
                WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(restPath, jersey);
                try {
                    dispatcher.forward(request, response);
                } catch (Exception e) {
                    logger.warn("request forward error", e);
                }
                // Forward errors are logged and the request is still marked finished and claimed,
                // so no other handler processes it.
                markFinished(request);
                return true;
            }
        }

        // False tells the caller the request was not handled here.
        return false;
    }

    private void markFinished(HttpServletRequest request) {
        request.setAttribute(finishedAttribute, "true");
    }

    @Override
    public void dispose() {
        // Entries are disabled but kept, so a later listInstanceInfos returns them disabled
        // instead of adding fresh ones.
        Iterator<InstanceInfo> iterator = instanceInfos.iterator();
        while (iterator.hasNext()) {
            InstanceInfo instanceInfo = iterator.next();
            instanceInfo.enabled = false;
        }
    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String basePath) {
        ServiceMetaInfo serviceMetaInfo = new ServiceMetaInfo();
        serviceMetaInfo.name = "geoprocessing/restjsr";
        serviceMetaInfo.interfaceType = JaxrsServletForJersey.class.getName();
        serviceMetaInfo.componentType = GeoprocessingServer.class.getName();
        // With a null basePath the url becomes "null/geoprocessing/restjsr"; listInstanceInfos
        // passes null but does not copy the url.
        serviceMetaInfo.url = basePath + "/" + serviceMetaInfo.name;
        return Lists.newArrayList(serviceMetaInfo);
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        List<ServiceMetaInfo> instances = getAllServiceMetaInfos(null);
        if (instances == null) {
            return instanceInfos;
        }

        for (ServiceMetaInfo info : instances) {
            InstanceInfo instanceInfo = toInstanceInfo(info);
            // Adds an entry only when none has the same componentName, so repeated calls do not
            // duplicate the single service.
            if (instanceInfos.stream().filter(x -> x.componentName.equals(instanceInfo.name)).count() == 0) {
                instanceInfos.add(instanceInfo);
            }
        }
        return instanceInfos;
    }

    private InstanceInfo toInstanceInfo(ServiceMetaInfo info) {
        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.name = info.name;
        // The part after the first slash, "restjsr" for "geoprocessing/restjsr"; a name without a
        // slash would throw.
        instanceInfo.interfaceName = info.name.split("/")[1];
        instanceInfo.interfaceType = info.interfaceType;
        instanceInfo.enabled = true;
        instanceInfo.status = "OK";
        instanceInfo.componentName = info.name;
        instanceInfo.authorizeSetting = new AuthorizeSetting();
        return instanceInfo;
    }

    private JaxrsServletForJersey createJersey(ServletConfig servletConfig) throws ServletException {
        JaxrsServletForJersey jersey = new JaxrsServletForJersey();
        jersey.init(servletConfig);
        try {
            // Jersey resources obtain their collaborators from this context.
            jersey.setInterfaceContext(new InterfaceContext() {
                @Override
                public <T> T getConfig(Class<T> clz) {
                    return null;
                }

                @Override
                public <T> List<T> getComponents(Class<T> clz) {
                    // Reads the field at call time, so a forwarding object set later through
                    // setRequestForwarding is what resources receive.
                    if (RequestForwarding.class.isAssignableFrom(clz)) {
                        return (List<T>) Collections.singletonList(requestForwarding);
                    } else if (DefaultComponentConfig.class.isAssignableFrom(clz)) {
                        return (List<T>) Collections.singletonList(componentConfig);
                    }
                    // Any other component type and every config lookup yield null.
                    return null;
                }
            });
            jersey.setJaxrsApplicationClass(GeoprocessingApplication.class);
        } catch (Exception e) {
            // Failures configuring the context or application are logged and the servlet is
            // returned anyway.
            logger.warn("newServlet init error", e);
        }
        return jersey;
    }

    RequestForwarding getRequestForwarding() {
        return requestForwarding;
    }

    void setRequestForwarding(RequestForwarding requestForwarding) {
        this.requestForwarding = requestForwarding;
    }
}
