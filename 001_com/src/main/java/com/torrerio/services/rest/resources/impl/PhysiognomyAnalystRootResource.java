/*
 * JAX-RS root for landform analysis on one dataset. It lists two child resources and builds each
 * from the same spatial analyst and dataset. Construction fails unless the dataset type is GRID,
 * so every child receives a grid dataset.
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

public class PhysiognomyAnalystRootResource extends JaxrsResourceBase{
	private SpatialAnalyst spatialAnalyst;
	private DatasetInfo datasetInfo;
	private static ResourceManager resourceManager=new ResourceManager("resource.SpatialAnalystRestResource");
	private static String[] childPaths = {"extractValleyLine","extractRidgeLine"};
	
	public PhysiognomyAnalystRootResource(SpatialAnalyst spatialAnalyst,DatasetInfo datasetInfo)
	{
		// Any type other than GRID throws IllegalArgumentException with a localized message naming
		// that type. A null datasetInfo or type would fail earlier, with a NullPointerException.
		if (!DatasetType.GRID.equals(datasetInfo.type))
		{
			throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE,datasetInfo.type.toString()));
		}
		this.spatialAnalyst=spatialAnalyst;
		this.datasetInfo=datasetInfo;
	}
	
	/**
	 * 地貌分析资源
	 * @param request
	 * @return
	 */
	@GET
	@Template(name = "physiognomyAnalystRoot.ftl")
	public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest request) {
		// Each child path is joined onto the URL of this request to build the listing that the
		// template renders.
		return getChildResources(super.getResourceURL(request), childPaths);
	}
	
	/**
	 * Locator method: a new child resource is made on each request and shares this root's analyst
	 * and dataset.
	 */
	@Path("extractValleyLine")
	public ExtractValleyLineResource extractValleyLine()
	{
		return new ExtractValleyLineResource(this.spatialAnalyst,this.datasetInfo);
	}
	
	@Path("extractRidgeLine")
	public ExtractRidgeLineResource extractRidgeLine()
	{
		return new ExtractRidgeLineResource(this.spatialAnalyst,this.datasetInfo);
	}

}
