/*
 * JAX-RS resource rooted at "/" that returns the service list stored in the request attribute
 * "allowedServiceInfos" as an array. Each method names a template for rendering. The attribute
 * must already be set on the request before either method runs.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 列出实例所有服务资源
 *
 */
@Path("/")
public class ListServiceResource extends JaxrsResourceBase {

    /**
     * 返回所有服务列表
     *
     * @param request httpServletRequest
     * @return 服务列表
     */
    @GET
    @Template (name="listService.ftl")
    public ServiceInfo[] getServiceInfos(@Context HttpServletRequest request) {
        // If the attribute is absent, infos is null and infos.size() throws NullPointerException.
        List<ServiceInfo> infos = (List<ServiceInfo>) request.getAttribute("allowedServiceInfos");
        ServiceInfo[] serviceInfos = new ServiceInfo[infos.size()];
        infos.toArray(serviceInfos);
        return serviceInfos;
    }

    /**
     * 返回制定组件下的所有服务列表
     *
     * @param request httpServletRequest
     * @return 服务列表
     */
    @GET
    @Path("{ComponentName}")
    @Template(name="listServiceByComponentName.ftl")
    public ServiceInfo[] getServiceInfoByCompoentName(@Context HttpServletRequest request) {
        // The {ComponentName} segment only selects this method and its template; the list is used
        // exactly as found in the request attribute.
        List<ServiceInfo> infos = (List<ServiceInfo>) request.getAttribute("allowedServiceInfos");
        ServiceInfo[] serviceInfos = new ServiceInfo[infos.size()];
        infos.toArray(serviceInfos);
        return serviceInfos;
    }
}
