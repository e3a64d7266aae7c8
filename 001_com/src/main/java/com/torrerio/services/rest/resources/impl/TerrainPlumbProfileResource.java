/*
 * Computes a plumb profile between a start and an end point. Unlike the other terrain resources,
 * it extends JaxrsResourceBase directly and keeps its own analyst and dataset. A POST puts the
 * body in a map and passes it, with plumbPostfileName as the repository name, to the inherited
 * Post. createChild reads it back and picks the base grid and model datasets depending on whether
 * the bound dataset is a grid, then calls analyst.calculatePlumbProfile. getResult reads the
 * stored DatasetSpatialAnalystResult by id, or answers 404.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.PlumbProfilePostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *	沿剖面视图
 */

public class TerrainPlumbProfileResource  extends JaxrsResourceBase {
	/**
	 * The key is null, and HashMap accepts a null key, so the put in plumbProfile and the get in
	 * createChild still pair up.
	 */
	private static final String postParameterKey = null;
	protected static ResourceManager message = new ResourceManager("resource.SpatialAnalystRestResource");
	protected static final LocLogger locLogger = LogUtil.getLocLogger(TerrainPlumbProfileResource.class, message);
	/**
	 * Used as the repository name both in Post and in the getResult lookup.
	 */
	final private static String plumbPostfileName = "plumbPostfile";

	private SpatialAnalyst analyst;
	private DatasetInfo datasetInfo;
	private boolean isGridDataset;
	
	public TerrainPlumbProfileResource(SpatialAnalyst analyst, DatasetInfo info) {
		this.analyst = analyst;
		this.datasetInfo = info;
		// Evaluated once here and used to choose the branch in createChild. Non-grid datasets are
		// accepted, unlike in the curvature resource.
		this.isGridDataset = DatasetType.GRID.equals(info.type);
	}

	/**
	 * TerrainPlumbProfileResource 资源本身的信息
	 * @return Object
	 */
	@GET
	@Template(name = "terrainPlumbProfile.ftl")
	public Object getResourceContent() {
		return new HashMap<String, Object>();
	}

	
	/**
	 * 提交沿剖面分析请求
	 * @return Response
	 */
	@POST
	public Response plumbProfile(@Context HttpServletRequest request,
			PlumbProfilePostParameter postParameter) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put(postParameterKey, postParameter);
		return super.Post(request, parameter, plumbPostfileName);
	}

	public Object createChild(Map<String, Object> parameter) {
		DatasetSpatialAnalystResult result = null;
		PlumbProfilePostParameter postParameter = (PlumbProfilePostParameter)parameter
				.get(postParameterKey);
		if (postParameter == null) {
			throw new IllegalArgumentException(
					message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// Both endpoints are required; either one missing fails with the same message.
		if (postParameter.startPoint == null || postParameter.endPoint == null) {
			throw new IllegalArgumentException(
					message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL, "startPoint 和 endPoint"));
		}
		String baseGrid = null;
		String[] modelDatasets = null;
		// For a grid, the bound dataset itself is the base surface, and the requested model
		// datasets pass through unchanged.
		if (isGridDataset) {
			baseGrid = datasetInfo.name+"@"+datasetInfo.dataSourceName;
			modelDatasets = postParameter.modelDatasets;
		} else {// 非栅格数据集时，将当前数据集加入模型数据集
			modelDatasets = postParameter.modelDatasets;
			// The base grid then comes from the request's surfaceGrid and is not checked for null
			// here.
			baseGrid = postParameter.surfaceGrid;
			String gridName = datasetInfo.name+"@"+datasetInfo.dataSourceName;
			if (modelDatasets !=null) {
				// ArrayUtils.add returns a new array with gridName appended: ["a@s"] plus
				// "roads@s" gives ["a@s", "roads@s"].
				modelDatasets = ArrayUtils.add(modelDatasets, gridName);
			} else {
				// With no model datasets in the request, the bound dataset is the only one.
				modelDatasets = new String[] {
						gridName
				};
			}
		}
		// The flag returnDatasetOrRecordset is passed through to the analyst without
		// interpretation here.
		result = analyst.calculatePlumbProfile(postParameter.startPoint, postParameter.endPoint,
				modelDatasets, baseGrid, postParameter.returnDatasetOrRecordset);
		// A null result from the analyst is answered with 400.
		if (result == null) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
					message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_PROFILE_RETURN_NULL));
		}
		return result;
	}

	@Path("{id}")
	@GET
	@Template(name = "terrainPlumbProfileResult.ftl")
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
		// The cast assumes the entry stored under plumbPostfileName came from createChild.
		DatasetSpatialAnalystResult result = (DatasetSpatialAnalystResult) getRepository().getArithResult(
				plumbPostfileName, newResourceID);
		// An unknown id gives 404 naming the id.
		if (result == null) {
			throw new HttpException(
					HttpServletResponse.SC_NOT_FOUND,
					message.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
							newResourceID));
		}
		return result;
	}
}
