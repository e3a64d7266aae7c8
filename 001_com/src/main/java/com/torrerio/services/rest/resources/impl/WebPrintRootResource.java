/*
 * Root of the web print REST tree: GET on / lists a webprinting link, GET on /webprinting lists
 * the v1 link, and /webprinting/v1 hands the request to a WebPrintResource built with the Spring
 * application context.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.springframework.context.support.AbstractXmlApplicationContext;

@Path("/")
public class WebPrintRootResource extends WebPrintResourceBase {
    private static final String apiVersion = "v1";
    private AbstractXmlApplicationContext applicationContext;
    public WebPrintRootResource(@Context ServletConfig servletConfig) {
    	// The servlet config is passed to the base class before getInterfaceContext is used, and
    	// the first AbstractXmlApplicationContext component found is kept for every v1
    	// sub-resource.
    	super.setServletConfig(servletConfig);
    	applicationContext = getInterfaceContext().getComponents(AbstractXmlApplicationContext.class).get(0);
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object webPrintRoot(@Context HttpServletRequest request) {
        return getRootResource(request, "webprinting");
    }

    @GET
    @Path("/webprinting")
    @Template(name = "webprinting.ftl")
    public Object webPrintResource(@Context HttpServletRequest request) {
        return getRootResource(request, apiVersion);
    }

    @Path("/webprinting/" + apiVersion)
    public WebPrintResource webPrintRootV1(@Context HttpServletRequest request) {
        return new WebPrintResource(request, this.applicationContext);
    }
}
