/*
 * A JAX-RS application that keeps every resource class the default application registers and adds
 * SecurityApplicationResource and TemplateEncoder. The servlet config is injected by the JAX-RS
 * runtime through @Context and passed to the parent.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.DefaultJaxrsApplication;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.resources.impl.SecurityApplicationResource;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

public class SecurityJaxrsApplication extends DefaultJaxrsApplication {

    public SecurityJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    public Set<Class<?>> getClasses() {
        // The two classes are added directly to the set returned by the parent.
        Set<Class<?>> restlets = super.getClasses();
        restlets.add(SecurityApplicationResource.class);
        restlets.add(TemplateEncoder.class);
        return restlets;
    }

}
