/*
 * Serves profile analysis on the grid held by SpatialAnalystBaseResource. A POST puts the body in
 * a map under a fixed key and passes it, with the repository name, to the inherited Post.
 * createChild requires a line or a line dataset, calls the matching analyst.calculateProfile
 * overload with the resample tolerance, and rejects a null result. getResult reads the stored
 * ProfileResult by id and answers 404 if it is missing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ProfilePostParameter;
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

public class TerrainProfileResource extends SpatialAnalystBaseResource {

	/**
	 * The body is written and read under this key, so profile and createChild must share it.
	 */
	private static final String postParameterKey = "profilePostParameter";
	/**
	 * Used at POST time and in getResult; results are found only under the name they were stored
	 * with.
	 */
	final protected static String REPOSITORY_NAME = "TerrainCalculation_ProfileResults";
	protected static final ResourceManager message = new ResourceManager(
			"resource.SpatialAnalystRestResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
	protected static final LocLogger locLogger = loggerFactory
			.getLocLogger(TerrainProfileResource.class);

	protected TerrainProfileResource(SpatialAnalyst spatialAnalyst,
			DatasetInfo datasetInfo) {
		super(spatialAnalyst, datasetInfo);
	}
	
	/**
	 * profile 资源本身的信息
	 * @return Object
	 */
	@GET
	@Template(name = "terrainProfile.ftl")
	public Object getResourceContent() {
		// Empty model for the profile page template.
		return new HashMap<String, Object>();
	}
	
	
	/**
	 * 提交剖面分析请求
	 * @return Response
	 */
	@POST
	public Response profile(@Context HttpServletRequest request,
			ProfilePostParameter postParameter) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put(postParameterKey, postParameter);
		return super.Post(request, parameter, REPOSITORY_NAME);
	}

	/**
	 * 计算剖面。
	 * 
	 * @return ProfileResult 剖面分析结果
	 */
	public Object createChild(Map<String, Object> param) {
		ProfileResult result = null;
		ProfilePostParameter postParameter = (ProfilePostParameter) param.get(postParameterKey);
		if (postParameter == null) {
			throw new IllegalArgumentException(
					message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// At least one source of the profile path is required.
		if (postParameter.line == null && postParameter.lineDataset == null) {
			throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
					"line或lineDataset"));
		}
		// When both are given, the inline line wins and lineDataset is ignored.
		if (postParameter.line!=null) {
			result = analyst.calculateProfile(datasetGrid, postParameter.line, postParameter.resampleTolerance);
		} else if (postParameter.lineDataset!=null) {
			// Uses the same resample tolerance as the inline-line case.
			result = analyst.calculateProfile(datasetGrid, postParameter.lineDataset, postParameter.resampleTolerance);
		}
		// A null result from the analyst becomes a 400.
		if (result == null) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
					message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_PROFILE_RETURN_NULL));
		}
		return result;
	}

	@Path("{id}")
	@GET
	@Template(name = "terrainProfileResult.ftl")
	public ProfileResult getResult(@PathParam("id") String newResourceID) {
		// The cast assumes createChild stored a ProfileResult under REPOSITORY_NAME.
		ProfileResult result = (ProfileResult) getRepository().getArithResult(
				REPOSITORY_NAME, newResourceID);
		// An unknown id answers 404 and names the id.
		if (result == null) {
			throw new HttpException(
					HttpServletResponse.SC_NOT_FOUND,
					message.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
							newResourceID));
		}
		return result;
	}
}
