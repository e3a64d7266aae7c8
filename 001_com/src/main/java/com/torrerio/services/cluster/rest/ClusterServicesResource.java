/*
 * Lists the clustered services of a worker process as templated pages. Each handler reads a
 * ClusteredServicesContainer from a servlet request attribute, then returns either all service
 * groups or the items for one member id. The group handlers also keep their result in a field, so
 * getCustomVariables can add it as JSON under JsonContent for the template.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.ClusteredServicesContainer;
import com.torrerio.services.components.commontypes.ClusteredServiceGroup;
import com.torrerio.services.components.commontypes.ClusteredServiceItem;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

@Path("/")
public class ClusterServicesResource extends JaxrsResourceBase
{
    /**
     * Set only by the group handlers; it stays null after a member-id handler, so
     * getCustomVariables then yields "{}".
     */
    private List<ClusteredServiceGroup> clusteredServiceGroups;

    /**
     * 获取某个工作进程中的所有集群化服务
     * 
     * @return
     */
    @GET
    @Path("/clustermode/local")
    @Template(name = "listClusterService.ftl")
    public List<ClusteredServiceGroup> getLocalClusteredService(@Context HttpServletRequest req)
    {
        this.clusteredServiceGroups = this.getClusteredServicesContainer(req).getClusteredServiceGroups();
        return this.clusteredServiceGroups;
    }

    @Override
    public Map<String, Object> getCustomVariables()
    {
        Map<String, Object> variables = super.getCustomVariables();
        variables.put("JsonContent", this.clusteredServiceGroups == null ? "{}" : JsonConverter.toJson(this.clusteredServiceGroups));
        return variables;
    }

    private ClusteredServicesContainer getClusteredServicesContainer(HttpServletRequest req)
    {
        // The container is looked up per request under this fixed attribute name.
        return (ClusteredServicesContainer) req.getAttribute("com.torrerio.server.host.webapp.clusteredservicecontainer");
    }


    /**
     * 获取某个工作进程中正在被使用的集群化服务
     * 
     * @return
     */
    @GET
    @Path("/clustermode/inuse")
    @Template(name = "listClusterService.ftl")
    public List<ClusteredServiceGroup> getClusteredServiceInUse(@Context HttpServletRequest req)
    {
        // Returns the same full group list as getLocalClusteredService; no in-use filtering
        // happens in this method.
        this.clusteredServiceGroups = this.getClusteredServicesContainer(req).getClusteredServiceGroups();
        return this.clusteredServiceGroups;
    }

    /**
     * 获取某个工作进程中的所有集群化服务
     * 
     * @param memberId
     * @return
     */
    @GET
    @Path("/clustermode/local/{memberId}")
    @Template(name = "listClusterServiceByMemberId.ftl")
    public List<ClusteredServiceItem> getLocalClusteredServiceByMemberId(@Context HttpServletRequest req,
            @PathParam("memberId") String memberId)
    {
        // Items for the member id come straight from the container and are rendered with the
        // by-member template; JsonContent is not set from them.
        return this.getClusteredServicesContainer(req).getItemsByMemberId(memberId);
    }

    /**
     * 获取某个工作进程中正在被使用的集群化服务
     * 
     * @param memberId
     * @return
     */
    @GET
    @Path("/clustermode/inuse/{memberId}")
    @Template(name = "listClusterServiceByMemberId.ftl")
    public List<ClusteredServiceItem> getClusteredServiceInUseByMemberId(@Context HttpServletRequest req,
            @PathParam("memberId") String memberId)
    {
        // Makes the same container call as the local variant, so both member-id paths return
        // identical items.
        return this.getClusteredServicesContainer(req).getItemsByMemberId(memberId);
    }
}
