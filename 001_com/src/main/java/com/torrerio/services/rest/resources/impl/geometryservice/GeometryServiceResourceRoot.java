/*
 * Root JAX-RS resource of the geometry service. A GET on the root lists one child entry that
 * points at v1/geometry under the request URL. A GET on v1/geometry lists the five sub-resources
 * by name. Each sub-path builds a new resource object per request, passing it the current request
 * and the interface context obtained when the root was constructed.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.GeometryComponent;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 几何服务的根资源
 * 子资源包括面积量算、距离量算、坐标转换、缓冲区分析和叠加分析
 *
 */
@Path("/")
@Component(interfaceClass = GeometryComponent.class)
public class GeometryServiceResourceRoot extends JaxrsResourceBase {
    /**
     * Taken from the servlet config in the constructor and shared by every sub-resource this root
     * creates.
     */
    protected InterfaceContext interfaceContext;
    private static final String apiVersion = "v1";
    private static final String resourceName = "geometry";
    private static final String pathSeparator = "/";

    /**
     * Names handed to getChildResources; they match the path segments of the sub-resource methods
     * below.
     */
    private static final String[] childResourceNames = {
        "area",
        "distance",
        "coordtransfer",
        "buffer",
        "overlay"
    };

    public GeometryServiceResourceRoot(@Context ServletConfig servletConfig) {
        super();
        // The servlet config must be set before getInterfaceContext is called.
        this.setServletConfig(servletConfig);
        this.interfaceContext = getInterfaceContext();
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object geometry(@Context HttpServletRequest request) {
        return buildChildResources(request);
    }

    /**
     * 构建geometry的子资源
     *
     * @param request
     *  HttpServletRequest对象
     * @return 包含geometry资源信息的列表
     */
    private Object buildChildResources(HttpServletRequest request) {
        String geometryBaseUrl = request.getRequestURL().toString();
        // Avoids a double slash. A request URL ending in /svc becomes /svc/v1/geometry, and one
        // ending in /svc/ becomes the same.
        if (!geometryBaseUrl.endsWith(pathSeparator)) {
            geometryBaseUrl += pathSeparator;
        }
        geometryBaseUrl += apiVersion + pathSeparator + resourceName;
        List<ChildResourceInfo> childResources = new ArrayList<ChildResourceInfo>();

        ChildResourceInfo infoResource = new ChildResourceInfo();
        infoResource.name = resourceName;
        infoResource.path = geometryBaseUrl;
        // The single entry reuses the resource name as both its display name and its config id.
        infoResource.resourceConfigID = resourceName;

        childResources.add(infoResource);

        return childResources;
    }
    
	/**
	 * 获取GeometryService的子资源
	 * 
	 * @return GeometryService的子资源，包括面积量算、距离量算、坐标转换、缓冲区分析和叠加分析
	 */
	@Path(value = "v1/geometry")
	@GET
	@Template(name = "geometry.ftl")
	public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest request) {
		// Lists the sub-resources from childResourceNames, relative to this request.
		return getChildResources(request, childResourceNames);
	}

    /**
     * 面积量算
     *
     * @param request
     *            HttpServletRequest对象
     * @return 面积量算资源实例
     */
    @Path(value = "v1/geometry/area")
    public GeometryAreaServiceResource area(@Context HttpServletRequest request) {
        return new GeometryAreaServiceResource(interfaceContext, request);
    }

    /**
     * 距离量算
     *
     * @param request
     *            HttpServletRequest对象
     * @return 距离量算资源实例
     */
    @Path(value = "v1/geometry/distance")
    public GeometryDistanceServiceResource distance(@Context HttpServletRequest request) {
        // The distance resource checks this request's parameters in its constructor, so it is
        // built anew for each request.
        return new GeometryDistanceServiceResource(interfaceContext, request);
    }

    

    @Path(value = "v1/geometry/coordtransfer")
    public GeometryCoordTransferResource coordtransfer(@Context HttpServletRequest request) {
        return new GeometryCoordTransferResource(interfaceContext, request);
    }

    @Path(value = "v1/geometry/buffer")
    public GeometryBufferServiceResource buffer(@Context HttpServletRequest request) {
        return new GeometryBufferServiceResource(interfaceContext, request);
    }
    
    /**
     * 叠加分析Resource
     */
    @Path(value = "v1/geometry/overlay")
    public GeometryOverlayServiceResource overlay(@Context HttpServletRequest request) {
    	// Also built per request; its constructor passes the overlay parameter key and repository
    	// name into the base class.
    	return new GeometryOverlayServiceResource(interfaceContext, request);
    }
}
