/*
 * Serves cut-and-fill analysis on the grid held by SpatialAnalystBaseResource. A POST stores the
 * body in a map under a fixed key and passes it, with the repository name, to the inherited Post.
 * createChild reads the body back, checks cutFillType and the one input that type needs, then
 * calls the matching one of four analyst.cutFill overloads on datasetGrid. getResult fetches the
 * stored CutFillResult by id from the same repository and answers 404 when it is absent.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.CutFillPostParameter;
import com.torrerio.services.rest.commontypes.CutFillType;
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

public class TerrainCutFillResource extends SpatialAnalystBaseResource {

	/**
	 * Shared by cutFill and createChild. The body is written and read under this key, so both must
	 * agree.
	 */
	private static final String postParameterKey = "cutFillPostParameter";
	/**
	 * Used both when posting and in the getResult lookup. Changing one side only would make stored
	 * results unreachable.
	 */
	final protected static String REPOSITORY_NAME = "TerrainCalculation_CutFillResults";
	protected static final ResourceManager message = new ResourceManager(
			"resource.SpatialAnalystRestResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
	protected static final LocLogger locLogger = loggerFactory
			.getLocLogger(TerrainCutFillResource.class);

	protected TerrainCutFillResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		// The base class keeps the analyst and dataset; createChild relies on the inherited
		// analyst and datasetGrid.
		super(spatialAnalyst, datasetInfo);
	}

	/**
	 * TerrainCutFillResource 资源本身的信息
	 * @return Object
	 */
	@GET
	@Template(name = "terrainCutFill.ftl")
	public Object getResourceContent() {
		// Empty model; the template renders the resource page without data.
		return new HashMap<String, Object>();
	}
	/**
	 * 提交挖方填方分析请求
	 * @return Response
	 */
	@POST
	public Response cutFill(@Context HttpServletRequest request,
			CutFillPostParameter postParameter) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put(postParameterKey, postParameter);
		return super.Post(request, parameter, REPOSITORY_NAME);
	}

	/**
	 * 进行挖方填方。
	 * 
	 * @return CutFillResult 挖方填方分析结果
	 */
	public Object createChild(Map<String, Object> param) {
		// Stays null when cutFillType matches none of the four branches, so that case ends in the
		// 400 below.
		CutFillResult result = null;
		CutFillPostParameter postParameter = (CutFillPostParameter) param.get(postParameterKey);
		if (postParameter == null) {
			throw new IllegalArgumentException(
					message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// Checked before branching so a missing type gets its own message instead of falling
		// through to the null-result error.
		if (postParameter.cutFillType == null) {
			throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
					"cutFillType"));
		}
		if (CutFillType.GRID.equals(postParameter.cutFillType)) {
			// Each branch requires only the input its overload uses. Here the second grid is
			// needed, while the other branches' fields are ignored.
			if (postParameter.afterCutFillDataset==null) {
				throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
						"afterCutFillDataset"));
			}
			// The result dataset name, the overwrite flag and the pyramid flag are passed the same
			// way in all four branches.
			result = analyst.cutFill(datasetGrid, postParameter.afterCutFillDataset,
								postParameter.resultDataset,postParameter.deleteExistResultDataset,
								postParameter.buildPyramid);
		} else if (CutFillType.REGIONANDALTITUDE.equals(postParameter.cutFillType)) {
			// Region mode pairs the region with baseAltitude; only the region is null-checked.
			if (postParameter.region==null) {
				throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
						"region"));
			}
			result = analyst.cutFill(datasetGrid, postParameter.region, postParameter.baseAltitude,
								postParameter.resultDataset, postParameter.deleteExistResultDataset,
								postParameter.buildPyramid);
		} else if (CutFillType.LINE3DANDBUFFERRADIUS.equals(postParameter.cutFillType)) {
			if (postParameter.line3D==null) {
				throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
						"line3D"));
			}
			// Line mode adds bufferRadius and isRoundHead to the 3D line before the common result
			// options.
			result = analyst.cutFill(datasetGrid, postParameter.line3D, postParameter.bufferRadius,
								postParameter.isRoundHead,postParameter.resultDataset,
								postParameter.deleteExistResultDataset,postParameter.buildPyramid);
		} else if (CutFillType.REGION3D.equals(postParameter.cutFillType)) {
			if (postParameter.region3D==null) {
				throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
						"region3D"));
			}
			// The 3D region alone defines the area, so no altitude or radius is passed.
			result = analyst.cutFill(datasetGrid, postParameter.region3D, postParameter.resultDataset,
					postParameter.deleteExistResultDataset,postParameter.buildPyramid);
		}
		// Covers both a null from the analyst and an unmatched cutFillType, answering 400 in
		// either case.
		if (result == null) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
					message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_CUTFILL_RETURN_NULL));
		}
		return result;
	}
	
	@Path("{id}")
	@GET
	@Template(name = "terrainCutFillResult.ftl")
	public CutFillResult getResult(@PathParam("id") String newResourceID) {
		// Reads from the repository under the same name used at POST time. The cast assumes
		// createChild stored a CutFillResult.
		CutFillResult result = (CutFillResult) getRepository().getArithResult(
				REPOSITORY_NAME, newResourceID);
		// An unknown or expired id gives 404 with the id in the message.
		if (result == null) {
			throw new HttpException(
					HttpServletResponse.SC_NOT_FOUND,
					message.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
							newResourceID));
		}
		return result;
	}
}
