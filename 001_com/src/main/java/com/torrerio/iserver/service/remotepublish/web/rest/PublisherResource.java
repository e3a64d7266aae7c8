/*
 * Exposes five POST endpoints under the servlet root. Each reads a PublisherParameter from the
 * request body, passes it straight to the matching PublisherManager method, and returns that
 * method's PublisherResult as the response. No method here uses the injected request and response.
 * All work, and any state, lives in the manager taken from PublisherManager.getInstance().
 */
package com.torrerio.iserver.service.remotepublish.web.rest;

import com.torrerio.iserver.service.remotepublish.commontypes.PublisherParameter;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherResult;
import com.torrerio.iserver.service.remotepublish.util.PublisherManager;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 发布入口
 */
@Path("/")
public class PublisherResource extends JaxrsResourceBase {

    /**
     * Filled when each resource object is built, and every endpoint below delegates to it.
     */
    private PublisherManager publisherManager = PublisherManager.getInstance();

    /**
     * Used when the runtime injects the servlet config, which is stored on the base class through
     * setServletConfig.
     */
    public PublisherResource(@Context ServletConfig config) {
        super();
        setServletConfig(config);
    }

    /**
     * This form leaves the servlet config unset.
     */
    public PublisherResource(){
        super();
    }

    /**
     * POST /insert goes to insertServer. The /delete, /update, /select and /modifycoordtype
     * endpoints below follow the same pattern, each with its own manager method.
     */
    @POST
    @Path("/insert")
    public PublisherResult doPublishServer(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            PublisherParameter parameter){
        return publisherManager.insertServer(parameter);
    }

    @POST
    @Path("/delete")
    public PublisherResult doUnPublishServer(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            PublisherParameter parameter){
        return publisherManager.deleteServer(parameter);
    }

    @POST
    @Path("/update")
    public PublisherResult doUpdateServer(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            PublisherParameter parameter){
        return publisherManager.updateServer(parameter);
    }

    @POST
    @Path("/select")
    public PublisherResult doSeatchStatus(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            PublisherParameter parameter){
        return publisherManager.selectServer(parameter);
    }

    @POST
    @Path("/modifycoordtype")
    public PublisherResult doModifyCoordType(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            PublisherParameter parameter){
        return publisherManager.doModifyCoordType(parameter);
    }
}
