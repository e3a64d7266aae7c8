/*
 * Backs the subscribe page. GET fills the dataflowSubscribe.ftl template with the WebSocket
 * address that getWSUrl builds from the shared service and the current request.
 */
package com.torrerio.services.dataflow.rest;

import com.torrerio.services.dataflow.config.DataFlowSubscribeInfo;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class DataFlowSubscribeResource extends JaxrsResourceBase {

    private DataFlowService dataFlowService;

    /**
     * As with the broadcast resource, construction fails with 404 when the service is null.
     */
    public DataFlowSubscribeResource(DataFlowService dataFlowService) {
        this.dataFlowService = dataFlowService;
        DataFlowResourceUtil.ensureDataFlowServiceExist(dataFlowService);
    }

    @Template(name = "dataflowSubscribe.ftl")
    @GET
    public DataFlowSubscribeInfo subscribe(@Context HttpServletRequest request, @PathParam("servicename") String name,
            @PathParam("interfacename") String interfaceName) {
        DataFlowSubscribeInfo dataFlowSubscribeInfo = new DataFlowSubscribeInfo();
        dataFlowSubscribeInfo.subscribeUrl = DataFlowResourceUtil.getWSUrl(dataFlowService, request);
        return dataFlowSubscribeInfo;
    }
}
