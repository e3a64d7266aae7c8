/*
 * Root JAX-RS resource for the data flow servlet. The constructor looks up the DataFlowService
 * stored in the servlet context and fails with 404 if it is absent. GET renders the service
 * description: its WebSocket address, capabilities and feature metadata. The broadcast and
 * subscribe paths are sub-resource locators that pass the same service to a new resource object on
 * each call.
 */
package com.torrerio.services.dataflow.rest;

import com.torrerio.services.dataflow.DataFlowResource;
import com.torrerio.services.dataflow.config.DataFlowFeatureMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceViewMetaData;
import com.torrerio.services.dataflow.config.DataFlowStreamUrl;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Path("/")
public class DataFlowRootResource extends JaxrsResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowRootResource.class, resourceManager);
    private static final String[] subResourcePaths = new String[] { "broadcast", "subscribe" };
    private ServletConfig servletConfig;
    private DataFlowService dataFlowService;

    public DataFlowRootResource(@Context ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        this.dataFlowService = findDataFlowService(servletConfig);
        DataFlowResourceUtil.ensureDataFlowServiceExist(dataFlowService);
    }

    @Template(name = "dataflow.ftl")
    @GET
    public DataFlowServiceViewMetaData rootResource(@Context HttpServletRequest request) {
        DataFlowServiceViewMetaData viewData = new DataFlowServiceViewMetaData();
        DataFlowServiceMetaData metaData = dataFlowService.getServiceMetaData();

        // The view always lists exactly one stream URL.
        viewData.urls = new DataFlowStreamUrl[1];
        DataFlowStreamUrl streamUrl = new DataFlowStreamUrl();
        String wsUrl = DataFlowResourceUtil.getWSUrl(dataFlowService, request);
        streamUrl.url = wsUrl;
        // transpot is the text before the first colon, "ws" or "wss", because getWSUrl always
        // starts with one of these schemes.
        streamUrl.transpot = wsUrl.substring(0, wsUrl.indexOf(":"));
        viewData.urls[0] = streamUrl;

        // With no metadata, capabilities and featureMetaData stay unset, but the stream URL is
        // still filled in.
        if (metaData != null) {
            viewData.capabilities = metaData.capabilities;
            if (metaData.featureMetaData != null) {
                // The view gets a new DataFlowFeatureMetaData built from the service's feature
                // metadata.
                viewData.featureMetaData = new DataFlowFeatureMetaData(metaData.featureMetaData);
            }
        }
        return viewData;
    }

    @Path("broadcast")
    public DataFlowBroadcastResource broadcast() {
        return new DataFlowBroadcastResource(dataFlowService);
    }

    @Path("subscribe")
    public DataFlowSubscribeResource subscribe() {
        return new DataFlowSubscribeResource(dataFlowService);
    }

    private DataFlowService findDataFlowService(ServletConfig servletConfig) {
        // join with no separator simply concatenates, so for a servlet named "dataflow" the
        // attribute looked up is "dataflowdataflowService".
        String attributeName = StringUtils
                .join(new String[] { servletConfig.getServletName(), "dataflowService" });
        Object service = servletConfig.getServletContext().getAttribute(attributeName);
        // An absent attribute, or one of another type, gives null, which the constructor turns
        // into 404.
        if (service instanceof DataFlowService) {
            return (DataFlowService) service;
        }
        return null;
    }
}
