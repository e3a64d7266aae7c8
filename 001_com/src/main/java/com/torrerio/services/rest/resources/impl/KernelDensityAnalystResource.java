/*
 * Exposes a kernel density analysis over one dataset as a REST resource. GET serves an empty form
 * template. POST stores the submitted parameters in a map under a fixed key and hands it to the
 * inherited Post flow. doCreateChild reads the parameters back under that same key, runs the
 * analysis through the SpatialAnalyst and returns the result. GET on an id later renders that
 * result through the result template.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.KernelDensityAnalystPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class KernelDensityAnalystResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {
	private static final String RESULT_TYPE = "DATASET_DENSITYANALYST_RESULT";

	/**
	 * Must be the same key in kernelDensityAnalyst, which stores the request body under it, and in
	 * doCreateChild, which reads it back; if they differ, every request fails as a null parameter.
	 */
	private static final String PARAMETER_KEY = "kernelDensityAnalystParameter";

	protected static final ResourceManager message = new ResourceManager("resource" + ".SpatialAnalystRestResource");

	private SpatialAnalyst spatialAnalyst;

	private DatasetInfo datasetInfo;

	protected KernelDensityAnalystResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(RESULT_TYPE);
		this.spatialAnalyst = spatialAnalyst;
		this.datasetInfo = datasetInfo;
	}

	@GET
	@Template(name = "densityAnalystKernel.ftl")
	public Map<String, Object> getPostForm() {
		// The form template needs no model data, so an empty map is enough.
		return new HashMap<String, Object>();
	}

	@Override
	protected Object doCreateChild(Map<String, Object> parameterMap) {
		KernelDensityAnalystPostParameter parameter = (KernelDensityAnalystPostParameter)parameterMap.get(PARAMETER_KEY);
		if (parameter == null)
			throw new IllegalArgumentException(postParameterNull);

		DensityAnalystParameterInput input = new DensityAnalystParameterInput();
		input.bounds = parameter.bounds;
		input.resultGridDatasetResolution = parameter.resultGridDatasetResolution;
		input.searchRadius = parameter.searchRadius;
		// The source dataset is addressed as name@dataSourceName, so a dataset pts in source src
		// becomes pts@src. Only bounds, resolution and search radius go into the input object;
		// field name, target datasource, result name and the delete flag are passed as separate
		// arguments.
		DatasetSpatialAnalystResult result = spatialAnalyst.kernelDensity(input, datasetInfo.name + "@" + datasetInfo.dataSourceName, parameter.fieldName, parameter.targetDatasource,
				parameter.resultGridName, parameter.deleteExistResultDataset);
		// A null analysis result is not stored; it is reported to the client as a 400 with a
		// localized message.
		if (result == null) {
			throw new HttpException(400, message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_KERNELDENSITY_RETURN_NULL));
		}
		return result;
	}

	@POST
	public Response kernelDensityAnalyst(@Context HttpServletRequest req, KernelDensityAnalystPostParameter values) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put(PARAMETER_KEY, values);
		return super.Post(req, parameterMap, RESULT_TYPE);
	}

	@GET
	@Path("{id}")
	@Template(name = "kernelDensityAnalystResult.ftl")
	@Override
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
		return super.getResult(newResourceID);
	}

}
