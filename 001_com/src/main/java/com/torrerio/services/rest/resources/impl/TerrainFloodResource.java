/*
 * Serves flood analysis on the grid held by SpatialAnalystBaseResource. A POST puts the body in a
 * map under a fixed key and hands it, with the repository name, to the inherited Post. createChild
 * reads it back, requires a region, and calls analyst.flood with the grid, the height and that
 * region. getResult reads the stored GeometrySpatialAnalystResult by id and answers 404 when none
 * exists.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.FloodPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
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

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TerrainFloodResource extends SpatialAnalystBaseResource {

	/**
	 * The body is stored and read under this string, so flood and createChild must use the same
	 * constant.
	 */
	private static final String postParameterKey = "floodePostParameter";
	/**
	 * Shared by the POST and the getResult lookup, so results are found under the name they were
	 * stored with.
	 */
	final protected static String REPOSITORY_NAME = "TerrainCalculation_FloodResults";
	protected static final ResourceManager message = new ResourceManager(
			"resource.SpatialAnalystRestResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
	protected static final LocLogger locLogger = loggerFactory
			.getLocLogger(TerrainFloodResource.class);

	protected TerrainFloodResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(spatialAnalyst, datasetInfo);
	}

	/**
	 * TerrainFloodResource 资源本身的信息
	 * @return Object
	 */
	@GET
	@Template(name = "terrainFlood.ftl")
	public Object getResourceContent() {
		// Empty model for the resource page template.
		return new HashMap<String, Object>();
	}

	/**
	 * 提交洪水淹没分析请求
	 * @return Response
	 */
	@POST
	public Response flood(@Context HttpServletRequest request,
			FloodPostParameter postParameter) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put(postParameterKey, postParameter);
		return super.Post(request, parameter, REPOSITORY_NAME);
	}

	/**
	 * 进行洪水淹没分析。
	 * 
	 * @return GeometrySpatialAnalystResult 洪水淹没分析结果
	 */
	public Object createChild(Map<String, Object> param) {
		GeometrySpatialAnalystResult result = null;
		FloodPostParameter postParameter = (FloodPostParameter) param.get(postParameterKey);
		if (postParameter == null) {
			throw new IllegalArgumentException(
					message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// The region is the only field validated; height is passed through as given.
		if (postParameter.region==null) {
			throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
					"region"));
		}
		// Runs against the inherited datasetGrid, the grid this resource was built for.
		result = analyst.flood(datasetGrid, postParameter.height, postParameter.region);
		// A null analysis result becomes a 400 for the client.
		if (result == null) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
					message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_FLOOD_RETURN_NULL));
		}
		return result;
	}

	@Path("{id}")
	@GET
	@Template(name = "terrainFloodResult.ftl")
	public GeometrySpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
		// The cast assumes the repository entry came from createChild under REPOSITORY_NAME.
		GeometrySpatialAnalystResult result = (GeometrySpatialAnalystResult) getRepository().getArithResult(
				REPOSITORY_NAME, newResourceID);
		// A missing id answers 404 and names the id in the message.
		if (result == null) {
			throw new HttpException(
					HttpServletResponse.SC_NOT_FOUND,
					message.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
							newResourceID));
		}
		return result;
	}
}
