/*
 * JAX-RS application whose class set is the parent's plus ClusterServicesResource and
 * TemplateEncoder. ClusterServicesJaxrsServlet names this class as its application, and the added
 * resource's methods carry @Template annotations.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.DefaultJaxrsApplication;
import com.torrerio.services.rest.encoders.TemplateEncoder;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

public class ClusterServicesApplication extends DefaultJaxrsApplication
{
    public ClusterServicesApplication(@Context ServletConfig servletConfig)
    {
        super(servletConfig);
    }

    @Override
    public Set<Class<?>> getClasses()
    {
        Set<Class<?>> resources = super.getClasses();
        resources.add(ClusterServicesResource.class); // 添加新的Resource类到列表中
        resources.add(TemplateEncoder.class); // 添加新的Encoder类到列表中
        return resources;
    }

}
