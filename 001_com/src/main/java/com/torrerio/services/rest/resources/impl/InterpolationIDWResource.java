/*
 * Runs inverse-distance-weighted interpolation on one point dataset as a REST resource. A GET
 * returns an empty model for the form template. A POST puts the body under the
 * "interpolationParameter" key and passes it to the inherited Post along with the repository name.
 * doCreateChild reads that same key, builds the analysis parameter and runs the analyst. A GET on
 * an id fetches a stored result through the base class. The constructor fixes the analyst and the
 * dataset info for the life of the instance.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.InterpolationIDWParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.InterpolationIDWPostParameter;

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
 * REST插值分析IDW资源的实现
 * 
 */
public class InterpolationIDWResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {

	private SpatialAnalyst analyst;

	private DatasetInfo info;
    /**
     * The Kriging and RBF resources use this same name, so results of all three interpolation
     * kinds are kept under one repository name.
     */
    private static final String resultRepositoryName = "DATASET_INTERPOLATION_RESULT";
	protected InterpolationIDWResource(SpatialAnalyst analyst, DatasetInfo info) {
		super(resultRepositoryName);
		this.analyst = analyst;
		this.info = info;
	}

	@GET
	@Template(name = "interpolationIDW.ftl")
	public Map<String, Object> getPostForm() {
		return new HashMap<String, Object>();
	}

	@Override
	public Object doCreateChild(Map<String, Object> variableMap) {
		// This key must match the one interpolate puts into the map. A missing entry and a null
		// request body both arrive here as null and raise the exception below.
		InterpolationIDWPostParameter parameter = (InterpolationIDWPostParameter) variableMap
				.get("interpolationParameter");
		if (parameter == null) {
			throw new IllegalArgumentException(postParameterNull);
		}
		InterpolationResult analystResult = null;

		// Power is the only IDW-specific setting. The other fields are the same ones the RBF
		// resource copies.
		InterpolationIDWParameter idwAnalysisParam = new InterpolationIDWParameter();
		idwAnalysisParam.power = parameter.power;
		// The input datasource and dataset come from the dataset this resource was created for,
		// not from the request body.
		idwAnalysisParam.inputDatasourceName = info.dataSourceName;
		idwAnalysisParam.inputDatasetName = info.name;
		// Bounds, the filter query and the clip settings are each rebuilt as a new object from the
		// posted value, and a null value stays null.
		idwAnalysisParam.bounds = parameter.bounds == null ? null : new Rectangle2D(parameter.bounds);
		idwAnalysisParam.expectedCount = parameter.expectedCount;
		idwAnalysisParam.filterQueryParameter = parameter.filterQueryParameter == null ? null
				: new QueryParameter(parameter.filterQueryParameter);
		idwAnalysisParam.outputDatasetName = parameter.outputDatasetName;
		idwAnalysisParam.outputDatasourceName = parameter.outputDatasourceName;
		idwAnalysisParam.pixelFormat = parameter.pixelFormat;
		idwAnalysisParam.resolution = parameter.resolution;
		idwAnalysisParam.searchRadius = parameter.searchRadius;
		idwAnalysisParam.maxPointCountForInterpolation = parameter.maxPointCountForInterpolation;
		idwAnalysisParam.maxPointCountInNode = parameter.maxPointCountInNode;
		idwAnalysisParam.searchMode = parameter.searchMode;
		idwAnalysisParam.zValueFieldName = parameter.zValueFieldName;
		idwAnalysisParam.zValueScale = parameter.zValueScale;
		idwAnalysisParam.clipParam = parameter.clipParam == null ? null : new ClipParameter(parameter.clipParam);

		// The analyst receives a fully filled parameter. Fields the client left out keep whatever
		// defaults the post parameter type gives them.
		analystResult = this.analyst.interpolate(idwAnalysisParam);
		// A null analyst result is returned as null. Otherwise it is converted to a dataset
		// analysis result, and the inherited createChild turns an unsuccessful one into an
		// IllegalArgumentException.
		return analystResult == null ? null : SpatialAnalystDatasetUtil.convertDatasetAnalystResult(analystResult);
	}

	@POST
	public Response interpolate(@Context HttpServletRequest httpServletRequest,
			InterpolationIDWPostParameter interpolationParameter) {
		Map<String, Object> variableMap = new HashMap<String, Object>();
		variableMap.put("interpolationParameter", interpolationParameter);
		// The repository name passed here is the one given to the base constructor, so getResult
		// later looks under the same name.
		return super.Post(httpServletRequest, variableMap, resultRepositoryName);
	}

	@Override
	@GET
	@Path("{id}")
	@Template(name = "interpolationIDWResult.ftl")
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String resourceID) {
		// Overridden only to attach the result template. Lookup, 404 on an unknown id and 400 on a
		// failed result all come from the base implementation.
		return super.getResult(resourceID);
	}
}
