/*
 * Runs a section analysis on one MODEL dataset. The constructor rejects every other dataset type,
 * and section packs the dataset label "name@datasource" and the posted parameters into a map
 * handed to the inherited Post. doCreateChild reads the same two keys back, builds a section
 * runner over the spatial analyst and returns its result with the requested returnStream flag. One
 * GET lists MODEL datasets for a form template, and a GET by id returns a stored result through
 * the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetSpatialAnalyst3DPostParameter;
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

public class DatasetSectionResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult>{
	
	/**
	 * Map key shared by section and doCreateChild, so both must use the same string.
	 */
	private final static String datasetKey="dataset";
	
	private final static String resourceConfigId="SpatialAnalystDatasetSection";

	/**
	 * Only MODEL is accepted; a dataset of any other type makes the constructor throw
	 * IllegalArgumentException naming that type.
	 */
	private final static List<DatasetType> supportedTypes=Arrays.asList(
	new DatasetType[]{DatasetType.MODEL});

	private static ResourceManager messageResourceManager=new ResourceManager("resource.SpatialAnalystRestResource");

	private SpatialAnalyst spatialAnalyst;

	private DatasetInfo datasetInfo;

	public DatasetSectionResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(resourceConfigId);		
		// Checked before any field is set, so no instance exists for an unsupported type.
		if(!supportedTypes.contains(datasetInfo.type)){
			throw new IllegalArgumentException(messageResourceManager.getMessage(SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery,datasetInfo.type.toString()));
		}
		this.spatialAnalyst=spatialAnalyst;
		this.datasetInfo=datasetInfo;
		
	}
	
	
	 /**
	     * 对当前数据集执行剖切分析。
	     * @param postSectionParam 剖切分析参数
	     * @return 剖切分析结果。
	     */
	@POST
	public Response section(@Context HttpServletRequest servletRequest,DatasetSpatialAnalyst3DPostParameter postSectionParam) {
		// A missing body fails before any parameter map is built.
		if(postSectionParam==null){
			throw new IllegalArgumentException(messageResourceManager.getMessage(SpatialAnalystRestResource.DATASETSectionProjectionRESULTSRESOURCE_SectionProjection_ARGUMENT_PARAM_NULL));
		}
		Map<String,Object> params=new HashMap<String, Object>();
		// Gives "A@B" for dataset A in data source B.
		params.put(datasetKey, datasetInfo.name+"@"+datasetInfo.dataSourceName);
		params.put("postSectionParam", postSectionParam);		
		return super.Post(servletRequest,params, resourceConfigId);
	}
	
	@GET
	@Template(name = "datasetSectionResults.ftl")
	public Object getPostForm(){
		Map<String ,Object> result=new HashMap<String, Object>();
		// The form offers every MODEL dataset the spatial analyst reports, plus the current one
		// and its type.
		result.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
		        Arrays.asList(new DatasetType[] { DatasetType.MODEL })));
		result.put("currentDataset", datasetInfo.name+"@"+datasetInfo.dataSourceName);
		result.put("currentdatasetType", datasetInfo.type);
		return result;
	}
	
	@Override
	@Path("{id}")
    @GET
    @Template(name = "datasetSectionResult.ftl")
    public SpatialAnalyst3DResult getResult(@PathParam("id")String id){
    	return super.getResult(id);
    }

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		String dataset=(String) params.get(datasetKey);
		DatasetSpatialAnalyst3DPostParameter spatialPostParameter=(DatasetSpatialAnalyst3DPostParameter) params.get("postSectionParam");
		SpatialAnalystRestSpatiaModelBuilder3DRunner runner=null;
		try {
			// An unknown operation is rethrown as IllegalArgumentException that keeps the original
			// cause.
			runner = SpatialAnalystRestSpatiaModelBuilder3DRunner.createSectionInstance(
					spatialAnalyst, dataset, spatialPostParameter);
		} catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
			throw new IllegalArgumentException(messageResourceManager.getMessage(SpatialAnalystRestResource.DATASETSectionProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_SectionProjection_OPERATION),e);
		}
		SpatialAnalyst3DResult result=new SpatialAnalyst3DResult();
		result.succeed=false;
		result = runner.run();
		// returnStream is copied from the request parameter after run, so it replaces whatever the
		// runner set.
		result.returnStream = spatialPostParameter.returnStream;
		return result;
	}	
}
