/*
 * Routes HTTP requests to HttpService instances by exact path: the base class asks getHttpService
 * for the requested service name, and add and remove maintain the path map. Removing a path drops
 * its entry and, if the removed service is a Servlet, calls destroy through
 * MethodInvokingHelper.ignoreException.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.common.AbstractServiceDistributor;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;

public class ToCertainServiceDistributor extends AbstractServiceDistributor implements HttpService, ServiceDistributor {

    /**
     * A ConcurrentMap, so registration and lookup can run on different threads without extra
     * locking.
     */
    private ConcurrentMap<String, HttpService> pathServices = Maps.newConcurrentMap();

    @Override
    public void add(String path, HttpService service) {
        // Re-adding a path replaces the old service without destroying it.
        pathServices.put(path, service);
    }

    public void remove(String[] paths) {
        for (String path : paths) {
            this.remove(path);
        }
    }

    @Override
    public void remove(String path) {
        Servlet servlet = ClassUtils.tryCast(pathServices.remove(path),
                Servlet.class);
        MethodInvokingHelper.ignoreException(servlet,Servlet.class).destroy();
    }

    public void remove(String path, HttpService service) {
        // The service argument is not checked: whatever is mapped to path is removed.
        this.remove(path);
    }

    public void setServicesPath(String value) {
        // Sets the servicesPath field inherited from AbstractServiceDistributor.
        this.servicesPath = value;
    }

    @Override
    protected HttpService getHttpService(String requestService) {
        // Returns null for a name with no registered service.
        return this.pathServices.get(requestService);
    }

}
