/*
 * Exposes Kriging interpolation on one point dataset as a REST resource, in the same GET-form,
 * POST-run, GET-by-id pattern as the other interpolation resources. The posted type chooses which
 * parameter subclass is built. A shared helper fills the common fields, and only the
 * subtype-specific field is set here. Results go to the same repository name that the IDW and RBF
 * resources use.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.InterpolationKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.InterpolationSimpleKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationUniversalKrigingParameter;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.InterpolationKrigingPostParameter;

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
 * REST插值分析Kriging资源的实现
 * 
 */
public class InterpolationKrigingResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {

	private SpatialAnalyst analyst;

	private DatasetInfo info;
    private static final String resultRepositoryName = "DATASET_INTERPOLATION_RESULT";
	protected InterpolationKrigingResource(SpatialAnalyst analyst, DatasetInfo info) {
		super(resultRepositoryName);
		this.analyst = analyst;
		this.info = info;
	}

	@GET
	@Template(name = "interpolationKriging.ftl")
	public Map<String, Object> getPostForm() {
		Map<String, Object> variables = new HashMap<String, Object>();
		// Only the form model has a TYPE entry, which tells the template which Kriging form to
		// render.
		variables.put("TYPE", "Kriging");

		return variables;
	}

	@Override
	public Object doCreateChild(Map<String, Object> variableMap) {
		InterpolationKrigingPostParameter parameter = (InterpolationKrigingPostParameter) variableMap
				.get("interpolationParameter");
		// A missing type is rejected together with a missing body, because the switch below cannot
		// branch on a null enum value.
		if (parameter == null || parameter.type == null) {
			throw new IllegalArgumentException(postParameterNull);
		}
		InterpolationResult analystResult = null;
		InterpolationKrigingParameter krigingAnalysisParam;

		// For example, type SimpleKriging builds an InterpolationSimpleKrigingParameter, lets the
		// helper fill it, and then copies mean. Any type not named below gets the plain base
		// parameter and no extra field.
		switch (parameter.type) {
		case UniversalKriging:
			krigingAnalysisParam = new InterpolationUniversalKrigingParameter();
			// The subclass instance is created before the helper is called so that the helper
			// fills the object the analyst will receive. The cast on the next line then adds
			// exponent.
			SpatialAnalystDatasetUtil.setInterpolationKrigingParameter(parameter, info, krigingAnalysisParam);
			((InterpolationUniversalKrigingParameter) krigingAnalysisParam).exponent = parameter.exponent;
			break;
		case SimpleKriging:
			krigingAnalysisParam = new InterpolationSimpleKrigingParameter();
			SpatialAnalystDatasetUtil.setInterpolationKrigingParameter(parameter, info, krigingAnalysisParam);
			((InterpolationSimpleKrigingParameter) krigingAnalysisParam).mean = parameter.mean;
			break;
		default:
			krigingAnalysisParam = new InterpolationKrigingParameter();
			SpatialAnalystDatasetUtil.setInterpolationKrigingParameter(parameter, info, krigingAnalysisParam);
			break;
		}

		// All three branches assign krigingAnalysisParam, so the analyst always gets a parameter
		// of the requested subtype.
		analystResult = this.analyst.interpolate(krigingAnalysisParam);
		// Null passes through unchanged. A non-null result is converted, and the base createChild
		// rejects it if it reports failure.
		return analystResult == null ? null : SpatialAnalystDatasetUtil.convertDatasetAnalystResult(analystResult);
	}

	@POST
	public Response interpolate(@Context HttpServletRequest httpServletRequest,
			InterpolationKrigingPostParameter interpolationParameter) {
		Map<String, Object> variableMap = new HashMap<String, Object>();
		variableMap.put("interpolationParameter", interpolationParameter);
		// The key "interpolationParameter" is the one doCreateChild reads back.
		return super.Post(httpServletRequest, variableMap, resultRepositoryName);
	}

	@Override
	@GET
	@Path("{id}")
	@Template(name = "interpolationKrigingResult.ftl")
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String resourceID) {
		// Delegates to the base lookup and only adds the Kriging result template.
		return super.getResult(resourceID);
	}
}
