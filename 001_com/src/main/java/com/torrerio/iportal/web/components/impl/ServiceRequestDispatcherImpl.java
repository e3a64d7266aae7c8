/*
 * Routes requests whose path, after the context path, starts with "/userservices/" to the servlet
 * of a service looked up by name in the ServicesContainer. The container must be set through
 * setServicesContainer before dispatch is called. dispatch returns false when the path, the
 * service or its servlet is missing, so the caller can handle the request another way. It returns
 * true after the service's servlet has handled the request. The wrapped request reports the prefix
 * plus the service name as its servlet path.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.components.ServiceRequestDispatcher;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ServiceRequestDispatcherImpl implements ServiceRequestDispatcher {

    private ServicesContainer servicesContainer;
    private String requestPrefix;
    private int prefixLength;

    public ServiceRequestDispatcherImpl() {
        setRequestPrefix("/userservices");
    }

    @Override
    public boolean dispatch(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        int contextLength = req.getContextPath().length();
        // Position is the index just after the prefix. For context "/iportal" and prefix
        // "/userservices/" (14 characters), it is 8 + 14 = 22.
        int position = contextLength == 0 ? prefixLength : prefixLength + contextLength;
        String path = req.getRequestURI();
        // At least one slash must follow the first name segment; "/iportal/userservices/a" has
        // none, so it returns false.
        int slashIndex = StringUtils.indexOf(path, '/', position + 1);
        if (slashIndex == -1) {
            return false;
        }
        // the service name spans two path segments after the prefix
        int end = StringUtils.indexOf(path, '/', slashIndex + 1);
        // For "/iportal/userservices/a/b.rest", slashIndex is 23 and end is -1, so the name is
        // "a/b.rest". After the dot is removed below, it becomes "a/b".
        String serviceName = end == -1 ? path.substring(position) : path.substring(position, end);
        int dotIndex = StringUtils.indexOf(serviceName, '.');
        if (dotIndex != -1) {
            serviceName = serviceName.substring(0, dotIndex);
        }
        ServiceInstance serviceInstance = servicesContainer.getService(serviceName);
        if (serviceInstance == null) {
            return false;
        }
        Servlet servlet = serviceInstance.getServlet();
        if (servlet == null) {
            return false;
        }
        servlet.service(wrapRequest(req, serviceName), resp);
        return true;
    }

    private ServletRequest wrapRequest(HttpServletRequest request, String serviceName) {
        return new ModifyServletPathWrapper(request, requestPrefix + serviceName);
    }

    private void setRequestPrefix(String requestPrefix) {
        // The trailing slash is added here, and the length is cached for dispatch.
        this.requestPrefix = requestPrefix + '/';
        this.prefixLength = this.requestPrefix.length();
    }

    @Override
    public String getServiceRequestPrefix() {
        return requestPrefix;
    }

    public void setServicesContainer(ServicesContainer servicesContainer) {
        this.servicesContainer = servicesContainer;
    }

    /**
     * Only getServletPath is overridden; every other call goes to the original request.
     */
    private static class ModifyServletPathWrapper extends HttpServletRequestWrapper {
        private String servletPath;

        public ModifyServletPathWrapper(HttpServletRequest request, String servletPath) {
            super(request);
            this.servletPath = servletPath;
        }

        @Override
        public String getServletPath() {
            return servletPath;
        }
    }
}
