/*
 * JAX-RS application for the cluster servlet: it takes the parent's class set and adds
 * ClusterJaxrsResource, so the status and worker endpoints are registered with the defaults.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.DefaultJaxrsApplication;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

public class ClusterJaxrsApplication extends DefaultJaxrsApplication
{
    public ClusterJaxrsApplication(@Context ServletConfig servletConfig)
    {
        super(servletConfig);
    }

    @Override
    public Set<Class<?>> getClasses()
    {
        Set<Class<?>> resources = super.getClasses();
        resources.add(ClusterJaxrsResource.class); // 添加新的Resource类到列表中
        return resources;
    }

}
