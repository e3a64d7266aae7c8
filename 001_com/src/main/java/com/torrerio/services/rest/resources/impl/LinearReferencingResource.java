/*
 * Exposes a line dataset with measures as a linear referencing resource that lists two child
 * resources and routes requests to them. The constructor rejects any other dataset type. The
 * analyst and dataset info it keeps are handed unchanged to each sub-resource it creates.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 	线性参考资源
 */
public class LinearReferencingResource extends JaxrsResourceBase {

	private SpatialAnalyst spatialAnalyst;
	private DatasetInfo datasetInfo;
	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private static final List<DatasetType> supportedDatasetTypes = Arrays.asList(DatasetType.LINEM);
	// 以下为资源名称、路径等常量
	private static final String routeLocatorPathSegment = "routelocator";
	private static final String routeLocatorResultsName = "routeLocatorResults";

	public LinearReferencingResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		// Only LINEM is accepted. Any other type throws IllegalArgumentException with a localized
		// message that names the type, so no sub-resource can be reached for it.
		if (!supportedDatasetTypes.contains(datasetInfo.type)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE, datasetInfo.type.toString()));
		}
		this.spatialAnalyst = spatialAnalyst;
		this.datasetInfo = datasetInfo;
	}

	@GET
	@Template(name = "linearReferencing.ftl")
	public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest request) {
		// The trailing slash lets each child path be appended directly to the current request URL.
		String basePath = request.getRequestURL().toString() + '/';
		List<ChildResourceInfo> childResources = new ArrayList<ChildResourceInfo>();
		// The two lists are read in parallel by index, so they must keep the same length and
		// order.
		List<String> names = Arrays.asList("generateSpatialData", routeLocatorResultsName);
		List<String> paths = Arrays.asList("generateSpatialData", routeLocatorPathSegment);
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			String path = paths.get(i);
			ChildResourceInfo info = new ChildResourceInfo();
			info.name = name;
			// The path is lowercased to match the @Path values. For example, "generateSpatialData"
			// becomes "generatespatialdata", the segment mapped below, while "routelocator" stays
			// unchanged.
			info.path = basePath + path.toLowerCase();
			childResources.add(info);
		}
		return childResources;
	}

	@Path("generatespatialdata")
	public GenerateSpatialDataResource generateSpatialData() {
		// A new sub-resource is built on each request, sharing this resource's analyst and dataset
		// info.
		return new GenerateSpatialDataResource(this.spatialAnalyst, this.datasetInfo);
	}
	
	/**
	 * Reuses the constant that the child listing also uses, so the advertised link and the route
	 * cannot drift apart.
	 */
	@Path(routeLocatorPathSegment)
	public RouteLocatorResultsResource routeLocator() {
		return new RouteLocatorResultsResource(this.spatialAnalyst, this.datasetInfo);
	}

}
