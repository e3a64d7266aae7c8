/*
 * Exposes 3D spatial query on one model dataset over REST. POST stores the name@datasource key and
 * the posted DatasetSpatialQuery3DPostParameter in a map under fixed keys. It passes that map to
 * the inherited Post with the operation name. doCreateChild reads those keys back, builds a
 * SpatialAnalystRestSpatialQuery3DRunner and returns its run result directly. GET on the root
 * feeds the query form, and GET on an id returns a stored SpatialQuery3DResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetSpatialQuery3DPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class DatasetSpatialQuery3DResultsResource extends JaxrsResultsResource<SpatialQuery3DResult> {
	private static ResourceManager resourceManager21 = new ResourceManager(
            "resource.SpatialAnalystRestResource");

	private static final String datasetKey = "dataset";
	private static final String operationName = "SpatialAnalystDatasetSpatialQuery";

	private static final List<DatasetType> supportedTypes = Arrays
			.asList(DatasetType.MODEL);

	private SpatialAnalyst spatialAnalyst;
	private DatasetInfo datasetInfo;

	public DatasetSpatialQuery3DResultsResource(SpatialAnalyst spatialAnalyst,
			DatasetInfo dInfo) {
		super(operationName);
		// Unsupported types are rejected before any field is set. A null dInfo or a null type ends
		// in a NullPointerException instead of the localized message.
		if (!supportedTypes.contains(dInfo.type)) {
			throw new IllegalArgumentException(
					resourceManager21.getMessage(
							SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery,
							dInfo.type.toString()));
		}
		this.spatialAnalyst = spatialAnalyst;
		this.datasetInfo = dInfo;
	}

	@POST
	public Response spatialQuery3D(@Context HttpServletRequest request,
			DatasetSpatialQuery3DPostParameter postSpatialQuery3DParam) {
		// A missing request body becomes an IllegalArgumentException before Post is called.
		if (postSpatialQuery3DParam == null) {
            throw new IllegalArgumentException(resourceManager21.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_SpatialQuery_ARGUMENT_PARAM_NULL));
        }

		Map<String, Object> params = new HashMap<>();
		params.put(datasetKey, datasetInfo.name + "@" + datasetInfo.dataSourceName);
		// This key must match the one doCreateChild casts back to
		// DatasetSpatialQuery3DPostParameter; with a mismatch, the map lookup there yields null
		// and the runner factory receives null.
		params.put("postSpatialQuery3DParam", postSpatialQuery3DParam);

		return super.Post(request, params, operationName);
	}

	/**
	 * 点击服务表单提交按钮时打开的界面，需要提供数据集列表
	 * 
	 * @return 数据模板
	 */
	@GET
	@Template(name = "datasetSpatialQuery3DResults.ftl")
	public Object getPostForm() {
		Map<String, Object> info = new HashMap<>();
		// Offers only MODEL datasets, matching supportedTypes, along with the current dataset key
		// and its type.
		info.put("datasets", SpatialAnalystDatasetUtil
				.getSpecificTypeDatasets(spatialAnalyst,
						Arrays.asList(DatasetType.MODEL)));
		info.put("currentDataset",datasetInfo.name+"@"+datasetInfo.dataSourceName);
		info.put("currentdatasetType", datasetInfo.type);
		return info;
	}

	@GET
	@Path("{id}")
	@Template(name = "datasetSpatialQuery3DResult.ftl")
	@Override
	public SpatialQuery3DResult getResult(@PathParam("id") String resourceID) {
		return super.getResult(resourceID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		String datasetName = (String) params.get(datasetKey);
		DatasetSpatialQuery3DPostParameter postSpatialQuery3DParam = (DatasetSpatialQuery3DPostParameter) params
				.get("postSpatialQuery3DParam");

		SpatialAnalystRestSpatialQuery3DRunner runner;
		try {
			// An unknown operation reported by the factory is rethrown as IllegalArgumentException
			// with a localized message and the original cause.
			runner = SpatialAnalystRestSpatialQuery3DRunner.createSpatialQuery3DInstance(
					spatialAnalyst, datasetName, postSpatialQuery3DParam);
		} catch (SpatialAnalystRestSpatialQuery3DRunner.UnknownOperationException e) {
			throw new IllegalArgumentException(
					resourceManager21.getMessage(
							SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CREATECHILD_UNKNOWN_GetRelativePosition_OPERATION),
					e);
		}
		SpatialQuery3DResult result=new SpatialQuery3DResult();
        result.succeed=false;
		// Unlike the shadow volume and sunlight resources, this returns the runner's result
		// without setting returnStream on it.
		return runner.run();
	}

}
