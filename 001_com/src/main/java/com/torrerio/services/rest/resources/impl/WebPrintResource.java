/*
 * Serves the web-printing REST root. A GET on the root renders the "webprinting_v1.ftl" template
 * with resource info that names the "jobs" and "layouts" children. The sub-resource locators hand
 * "/layouts" to LayoutsResource with the printer factory and "/jobs" to WebPrintJobsResource with
 * the Spring context.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.rest.Template;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.mapfish.print.MapPrinterFactory;
import org.springframework.context.support.AbstractXmlApplicationContext;

@Path("/")
public class WebPrintResource extends WebPrintResourceBase {
    private AbstractXmlApplicationContext applicationContext;
    private MapPrinterFactory printerFactory;

    public WebPrintResource(@Context HttpServletRequest request, AbstractXmlApplicationContext applicationContext) {
    	 this.applicationContext = applicationContext;
         // The factory is looked up by type from the Spring context once per instance, so every
         // layouts request from this instance shares it.
         this.printerFactory = applicationContext.getBean(MapPrinterFactory.class);
    }

    @GET
    @Template(name = "webprinting_v1.ftl")
    public Object webprinting(@Context HttpServletRequest request) {
        // Resource info is built from this request's own URL plus the two child path names, so the
        // links stay relative to whatever URL reached the root.
        return getRootResourceInfo(getResourceURL(request), Lists.newArrayList("jobs", "layouts"));
    }

    @Path("/layouts")
    public LayoutsResource layoutsResource(@Context HttpServletRequest request) {
        return new LayoutsResource(request, printerFactory);
    }

    /**
     * The method has no HTTP-method annotation, so JAX-RS treats it as a locator and dispatches
     * the rest of the "/jobs" path to the returned object.
     */
    @Path("/jobs")
    public WebPrintJobsResource webPrintJobsResource(@Context HttpServletRequest request) {
        return new WebPrintJobsResource(request, this.applicationContext);
    }

}
