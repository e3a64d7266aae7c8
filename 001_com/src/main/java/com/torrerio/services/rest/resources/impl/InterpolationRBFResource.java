/*
 * Exposes radial-basis-function interpolation on one point dataset as a REST resource. interpolate
 * puts the posted body into a map, and the inherited Post receives that map and the repository
 * name. doCreateChild turns the body into an RBF analysis parameter and calls the analyst.
 * getResult reads a stored result by id through the base class. The analyst and dataset info given
 * to the constructor are used for every request this instance serves.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.InterpolationRBFParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.InterpolationRBFPostParameter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * REST插值分析RBF资源的实现
 * 
 */
public class InterpolationRBFResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {

	private SpatialAnalyst analyst;

	private DatasetInfo info;
    /**
     * The name is shared with the IDW and Kriging resources, so all their results sit under one
     * repository name.
     */
    private static final String resultRepositoryName = "DATASET_INTERPOLATION_RESULT";
	protected InterpolationRBFResource(SpatialAnalyst analyst, DatasetInfo info) {
		super(resultRepositoryName);
		this.analyst = analyst;
		this.info = info;
	}

	@GET
	@Template(name = "interpolationRBF.ftl")
	public Map<String, Object> getPostForm() {
		return new HashMap<String, Object>();
	}

	@Override
	public Object doCreateChild(Map<String, Object> variableMap) {
		// A null here means either the POST body was null or the map lacked this key. Both cases
		// are rejected just below.
		InterpolationRBFPostParameter parameter = (InterpolationRBFPostParameter) variableMap
				.get("interpolationParameter");
		if (parameter == null) {
			throw new IllegalArgumentException(postParameterNull);
		}
		InterpolationResult analystResult = null;
		InterpolationRBFParameter rbfAnalysisParam = new InterpolationRBFParameter();
		// Smooth and tension are the RBF-specific settings. The rest match the fields the IDW
		// resource copies.
		rbfAnalysisParam.smooth = parameter.smooth;
		rbfAnalysisParam.tension = parameter.tension;
		// The source dataset is taken from the DatasetInfo this resource was constructed with, so
		// a client cannot point the analysis at a different input dataset.
		rbfAnalysisParam.inputDatasourceName = info.dataSourceName;
		rbfAnalysisParam.inputDatasetName = info.name;
		// Nested objects are rebuilt from the posted ones. When the client omits them, null is
		// kept, and the filter query and clip settings on the lines below follow the same rule.
		rbfAnalysisParam.bounds = parameter.bounds == null ? null : new Rectangle2D(parameter.bounds);
		rbfAnalysisParam.expectedCount = parameter.expectedCount;
		rbfAnalysisParam.filterQueryParameter = parameter.filterQueryParameter == null ? null
				: new QueryParameter(parameter.filterQueryParameter);
		rbfAnalysisParam.outputDatasetName = parameter.outputDatasetName;
		rbfAnalysisParam.outputDatasourceName = parameter.outputDatasourceName;
		rbfAnalysisParam.pixelFormat = parameter.pixelFormat;
		rbfAnalysisParam.resolution = parameter.resolution;
		rbfAnalysisParam.searchRadius = parameter.searchRadius;
		// maxPointCountForInterpolation, maxPointCountInNode and searchMode are passed through
		// unchecked. Any range rules are left to the analyst.
		rbfAnalysisParam.maxPointCountForInterpolation = parameter.maxPointCountForInterpolation;
		rbfAnalysisParam.maxPointCountInNode = parameter.maxPointCountInNode;
		rbfAnalysisParam.searchMode = parameter.searchMode;
		rbfAnalysisParam.zValueFieldName = parameter.zValueFieldName;
		rbfAnalysisParam.zValueScale = parameter.zValueScale;
		rbfAnalysisParam.clipParam = parameter.clipParam == null ? null : new ClipParameter(parameter.clipParam);

		// Runs the interpolation synchronously within this call.
		analystResult = this.analyst.interpolate(rbfAnalysisParam);
		// When the analyst returns null, null goes back to the caller. Otherwise the converted
		// result's succeed flag is checked by the base createChild, which throws with the result's
		// message on failure.
		return analystResult == null ? null : SpatialAnalystDatasetUtil.convertDatasetAnalystResult(analystResult);
	}

	@POST
	public Response interpolate(@Context HttpServletRequest httpServletRequest,
			InterpolationRBFPostParameter interpolationParameter) {
		Map<String, Object> variableMap = new HashMap<String, Object>();
		variableMap.put("interpolationParameter", interpolationParameter);
		// doCreateChild expects the body under "interpolationParameter", so the key here must stay
		// in step with it.
		return super.Post(httpServletRequest, variableMap, resultRepositoryName);
	}

	@Override
	@GET
	@Path("{id}")
	@Template(name = "interpolationRBFResult.ftl")
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String resourceID) {
		// Keeps the base lookup unchanged and only binds the RBF result template.
		return super.getResult(resourceID);
	}
}
