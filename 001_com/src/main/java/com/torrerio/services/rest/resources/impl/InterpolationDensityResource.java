/*
 * Exposes density interpolation over one dataset as a JAX-RS resource. GET returns an empty model
 * for the form template, and GET with an ID returns a stored result through the result template.
 * POST puts the body under the key interpolationParameter and passes it to the inherited Post with
 * the result type key. doCreateChild reads that same key, copies the body into an
 * InterpolationDensityParameter whose input is always the bound dataset, runs the spatial analyst
 * and converts its result.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.InterpolationDensityParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.InterpolationDensityPostParameter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class InterpolationDensityResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {
	private static final String resultTypeKey = "DATASET_INTERPOLATION_RESULT";
	private SpatialAnalyst spatialAnalyst;
	/**
	 * The dataset is fixed at construction; the input datasource and dataset names come from it,
	 * never from the request body.
	 */
	private DatasetInfo datasetInfo;

	protected InterpolationDensityResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(resultTypeKey);
		this.spatialAnalyst = spatialAnalyst;
		this.datasetInfo = datasetInfo;
	}

	@GET
	@Template(name = "interpolationDensity.ftl")
	public Map<String, Object> getPostForm() {
		return new HashMap<String, Object>();
	}

	@Override
	public Object doCreateChild(Map<String, Object> inputs) {
		// The key must match the one interpolate stores the body under.
		InterpolationDensityPostParameter postParameter = (InterpolationDensityPostParameter) inputs
				.get("interpolationParameter");
		if (postParameter == null) {
			throw new IllegalArgumentException(postParameterNull);
		}

		InterpolationResult result = null;

		InterpolationDensityParameter parameter = new InterpolationDensityParameter();
		parameter.inputDatasourceName = this.datasetInfo.dataSourceName;
		parameter.inputDatasetName = this.datasetInfo.name;
		// Nested objects are copied through their copy constructors, and a null in the body stays
		// null.
		parameter.bounds = postParameter.bounds == null ? null : new Rectangle2D(postParameter.bounds);
		parameter.expectedCount = postParameter.expectedCount;
		parameter.filterQueryParameter = postParameter.filterQueryParameter == null ? null
				: new QueryParameter(postParameter.filterQueryParameter);
		parameter.outputDatasetName = postParameter.outputDatasetName;
		parameter.outputDatasourceName = postParameter.outputDatasourceName;
		parameter.pixelFormat = postParameter.pixelFormat;
		parameter.resolution = postParameter.resolution;
		parameter.searchRadius = postParameter.searchRadius;
		parameter.zValueFieldName = postParameter.zValueFieldName;
		parameter.maxPointCountForInterpolation = postParameter.maxPointCountForInterpolation;
		parameter.maxPointCountInNode = postParameter.maxPointCountInNode;
		parameter.searchMode = postParameter.searchMode;
		parameter.zValueScale = postParameter.zValueScale;
		parameter.clipParam = postParameter.clipParam == null ? null : new ClipParameter(postParameter.clipParam);

		result = this.spatialAnalyst.interpolate(parameter);
		// A null interpolation result is returned as null instead of being converted.
		return result == null ? null : SpatialAnalystDatasetUtil.convertDatasetAnalystResult(result);
	}

	@POST
	public Response interpolate(@Context HttpServletRequest request, InterpolationDensityPostParameter parameter) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("interpolationParameter", parameter);
		return super.Post(request, map, resultTypeKey);
	}

	@Override
	@GET
	@Path("{id}")
	@Template(name = "interpolationDensityResult.ftl")
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
		return super.getResult(newResourceID);
	}
}
