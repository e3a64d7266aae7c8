/*
 * Dispatches HTTP requests under a configurable services prefix to HttpService handlers, which are
 * kept in a concurrent map keyed by service name. add and remove maintain the map, and remove also
 * passes each removed handler through ClassUtils.tryCast to Servlet and
 * MethodInvokingHelper.ignoreException before calling destroy. service strips the context path,
 * the prefix and one separator from the request URI and takes the text up to the second slash as
 * the service name. It then forwards the request in a wrapper whose servlet path and path info
 * describe that handler.
 */
package com.torrerio.server.common;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.io.IOException;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class ServiceDistributorImpl implements HttpService, ServiceDistributor {
    /**
     * Keys are the names matched in service, which contain one slash, such as "map/china"; put
     * replaces any handler already stored under that name.
     */
    private ConcurrentMap<String, HttpService> serviceMap = Maps.newConcurrentMap();

    /**
     * 服务地址
     */
    private String servicesPath = "/services";

    @Override
    public void add(String serviceName, HttpService httpService) {
        serviceMap.put(serviceName, httpService);
    }

    @Override
    public void remove(final String[] serviceNames) {
        for (String serviceName : serviceNames) {
            remove(serviceName);
        }
    }

    @Override
    public void remove(final String serviceName) {
        HttpService remove = serviceMap.remove(serviceName);
        MethodInvokingHelper.ignoreException(ClassUtils.tryCast(remove, Servlet.class), Servlet.class).destroy();
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Example: with context "/app", the URI "/app/services/map/china/tiles/1" leaves
        // "map/china/tiles/1"; a URI no longer than the prefix plus one character makes substring
        // throw.
        String allPathString = req.getRequestURI().substring((req.getContextPath() + servicesPath).length() + 1);
        int firstSlashIndex = allPathString.indexOf('/');
        // A remainder with no slash names no service, so the method returns without writing a
        // response.
        if (firstSlashIndex == -1) {
            return;
        }

        int secondSlashIndex = allPathString.indexOf('/', firstSlashIndex + 1);
        // For "map/china/tiles/1" the second slash is at index 9, giving pathInfo "/tiles/1" and
        // serviceName "map/china"; the remainder "map/china" alone gives pathInfo "/".
        final String pathInfo = secondSlashIndex == -1 ? "/" : allPathString.substring(secondSlashIndex);
        final String serviceName = secondSlashIndex == -1 ? allPathString : allPathString.substring(0, secondSlashIndex);
        HttpService service = serviceMap.get(serviceName);
        if (service == null) {
            return;
        }
        service.service(new HttpServletRequestWrapper(req) {
            @Override
            public String getServletPath() {
                return servicesPath + "/" + serviceName;
            }

            @Override
            public String getPathInfo() {
                return pathInfo;
            }
        }, resp);
    }

    /**
     * Must match the prefix in request URIs, because it sets both the length stripped in service
     * and the servlet path reported to handlers.
     */
    public void setServicesPath(String servicesPath) {
        this.servicesPath = servicesPath;
    }
}
