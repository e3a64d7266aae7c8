/*
 * JAX-RS root for distance analysis on a grid dataset. Construction fails for any other dataset
 * type. GET lists the single costPathLine child, and the costPathLine path hands the stored
 * analyst and dataset info to a CostPathLineResource.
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

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class DistanceAnalystRootResource extends JaxrsResourceBase {

	private SpatialAnalyst analyst;
	private DatasetInfo datasetInfo;

	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private static String[] childResourceNames = {"costPathLine"};

	public DistanceAnalystRootResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
		// A non-GRID dataset raises IllegalArgumentException with a localized message naming the
		// rejected type, so no resource is built.
		if (!DatasetType.GRID.equals(datasetInfo.type)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE, datasetInfo.type.toString()));
		}
		this.analyst = analyst;
		this.datasetInfo = datasetInfo;
	}

	@GET
	@Template(name = "distanceAnalystRoot.ftl")
	public List<ChildResourceInfo> getChildResources(
			@Context HttpServletRequest req) {
		// Child entries are built from the resource URL and childResourceNames by the inherited
		// getChildResources overload.
		String resourceUrl = super.getResourceURL(req);
		return getChildResources(resourceUrl, childResourceNames);
	}


	@Path("costPathLine")
	public CostPathLineResource costPathLine() {
		return new CostPathLineResource(analyst, datasetInfo);
	}

}
