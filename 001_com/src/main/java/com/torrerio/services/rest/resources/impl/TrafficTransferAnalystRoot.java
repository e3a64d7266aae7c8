/*
 * Entry point of the transfer-analysis REST tree. The root lists one "traffictransferanalyst"
 * child, that child lists every network name of every registered analyst, and
 * "traffictransferanalyst/{networkName}" hands the request to a TrafficTransferNetworkResource for
 * the first analyst that names the network. Listing and lookup both walk getComponents in the same
 * order, so when two analysts share a name the earlier one wins.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resource.TrafficTransferAnalystRestResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

@Path("/")
@Component(interfaceClass = TrafficTransferAnalyst.class)
public class TrafficTransferAnalystRoot extends TrafficTransferAnalystResourceBase {
    public TrafficTransferAnalystRoot(@Context HttpServletRequest request, @Context ServletConfig servletConfig) {
        super(request, servletConfig);
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object getContent(@Context HttpServletRequest request) {
        List<ChildResourceInfo> pResults;
        pResults = new ArrayList<ChildResourceInfo>();

        String resourceUrl = this.getResourceURL();
        ChildResourceInfo resource = new ChildResourceInfo();
        resource.name = "trafficTransferAnalyst";
        resource.path = resourceUrl + "traffictransferanalyst";
        resource.resourceConfigID = "traffictransferanalyst";
        pResults.add(resource);
        return pResults;
    }

    @Path("traffictransferanalyst")
    @GET
    @Template(name = "trafficTransferAnalystRoot.ftl")
    public Object getRootContent(@Context HttpServletRequest request) {
        List<ChildResourceInfo> pResults;
        pResults = new ArrayList<ChildResourceInfo>();

        String resourceUrl = this.getResourceURL();
        List<TrafficTransferAnalyst> analysts = this.getComponents();
        for (TrafficTransferAnalyst analyst : analysts) {
            List<String> networkNames = analyst.getNames();
            for (String networkName : networkNames) {
                ChildResourceInfo resource = new ChildResourceInfo();
                resource.name = networkName;
                try {
                    // URLEncoder uses form encoding, which turns spaces into "+", so those become
                    // "%20" to form a path segment; "Line A" becomes "Line%20A". A literal "+" in
                    // the name was already encoded as "%2B", so the replace leaves it alone.
                    resource.path = resourceUrl + URLEncoder.encode(networkName, "utf-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // Every JVM must support UTF-8, so in practice this fallback with the raw name
                    // is not reached.
                    resource.path = resourceUrl + networkName;
                }
                pResults.add(resource);
            }
        }
        return pResults;
    }

    @Path("traffictransferanalyst/{networkName}")
    public TrafficTransferNetworkResource getNetwork(@PathParam("networkName") String networkName, @Context HttpServletRequest pRequest,
                                                     @Context ServletConfig servletConfig) {
        List<TrafficTransferAnalyst> analysts = this.getComponents();
        for (TrafficTransferAnalyst analyst : analysts) {
            List<String> networkNames = analyst.getNames();
            // Matching is exact and case-sensitive, so the decoded path parameter must equal the
            // name exactly as getNames returns it.
            if (networkNames.contains(networkName)) {
                return new TrafficTransferNetworkResource(analyst, networkName, pRequest, servletConfig);
            }
        }
        // No analyst offers the network, so the request fails with a localized message that names
        // it.
        throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.NETWORK_NOT_EXIST,
                                                              new Object[]{networkName}));
    }
}
