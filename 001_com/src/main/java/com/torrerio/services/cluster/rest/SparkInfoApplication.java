/*
 * JAX-RS application that adds the root resource and the template encoder to the class set
 * inherited from the base application.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.DefaultJaxrsApplication;
import com.torrerio.services.rest.encoders.TemplateEncoder;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * <p>
 * Title: 提供 spark 信息查询的应用
 * </p>
 * 
 */
public class SparkInfoApplication extends DefaultJaxrsApplication {

    public SparkInfoApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    public Set<Class<?>> getClasses() {
        // Adds to the set returned by the superclass instead of building a new one.
        Set<Class<?>> classes = super.getClasses();
        classes.add(SparkInfoRootResource.class);
        classes.add(TemplateEncoder.class);

        return classes;
    }
}
