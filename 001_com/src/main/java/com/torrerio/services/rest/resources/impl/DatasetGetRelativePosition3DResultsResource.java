/*
 * Serves a REST endpoint that works out 3D relative positions for a model dataset and stores each
 * answer as a numbered result. The constructor accepts only MODEL datasets. A POST checks the body
 * and puts the dataset key, the parameter and a returnContent flag of true into the map passed to
 * the inherited Post. doCreateChild reads the parameter back, sets its position mode to "UNKNOWN",
 * builds a spatial-query runner and returns that runner's result. The GET methods give a form
 * model listing model datasets and a stored result by id.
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

public class DatasetGetRelativePosition3DResultsResource extends JaxrsResultsResource<SpatialQuery3DResult> {
    /**
     * Holds the "name@datasource" string. doCreateChild reads the same key by its literal value.
     */
    private static final String datasetParamKey = "dataset";

    private static final String resourceTypeName = "SpatialAnalystDatasetGetRelativePosition";

    /**
     * MODEL is the only accepted type. Every other type fails in the constructor.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(
            DatasetType.MODEL);

    private static ResourceManager resourceManager17 = new ResourceManager(
            "resource.SpatialAnalystRestResource");

    private SpatialAnalyst spatialAnalyst;
    
    private DatasetInfo datasetInfo;

	public DatasetGetRelativePosition3DResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(resourceTypeName);
		
		// Rejects a non-model dataset with a localized message that includes the type name.
		if (!supportedTypes.contains(datasetInfo.type)){
            throw new IllegalArgumentException(resourceManager17.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_GetRelativePosition, new Object[] { datasetInfo.type.toString() }));
        }
		
        this.spatialAnalyst = spatialAnalyst;
		this.datasetInfo = datasetInfo;
	}
	
    @POST
    public Response getRelativePosition3D(@Context HttpServletRequest request,
    		final DatasetSpatialQuery3DPostParameter param) {

        // Stops at once if the request carries no body.
        if (null == param) {

            throw new IllegalArgumentException(resourceManager17.getMessage(
                            SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_GetRelativePosition_ARGUMENT_PARAM_NULL));
        }
        final Map<String, Object> rawData = new HashMap<String, Object>();
        rawData.put(datasetParamKey, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        rawData.put("postSpatialQuery3DParam",param);
        // Unlike the two 3D sibling resources, this call also asks Post to return content, by
        // putting true under "returnContent".
        rawData.put("returnContent", true);
        return super.Post(request, rawData, resourceTypeName);
    }

    @GET
    @Template(name = "datasetGetRelativePosition3DResults.ftl")
    public Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();
        // The form offers only MODEL datasets, which matches the constructor's check.
        data.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
                Arrays.asList(DatasetType.MODEL)));

        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);

        return data;
    }

	@GET
	@Path("{id}")
    @Template(name="datasetGetRelativePosition3DResult.ftl")
	@Override
	public SpatialQuery3DResult getResult(@PathParam("id") String id) 
	{
		// Only adds the id route and result template. The lookup stays in the base class.
		return super.getResult(id);
	}
	
	@Override
	public Object doCreateChild(Map<String, Object> data) 
	{
        String dataset = (String) data.get("dataset");
        // Reads the object stored under "postSpatialQuery3DParam" in getRelativePosition3D.
        DatasetSpatialQuery3DPostParameter param = (DatasetSpatialQuery3DPostParameter) data.get("postSpatialQuery3DParam");
        SpatialAnalystRestSpatialQuery3DRunner runner=null;
        try
        {
            // Changes the parameter object that was stored in the map, so any mode the client sent
            // is replaced with "UNKNOWN" before the runner is created.
            param.positionMode="UNKNOWN";
            runner = SpatialAnalystRestSpatialQuery3DRunner.createRelativePosition3DInstance(this.spatialAnalyst, dataset,param);
        }
        catch (SpatialAnalystRestSpatialQuery3DRunner.UnknownOperationException e)
        {
            // A factory UnknownOperationException becomes IllegalArgumentException, and the
            // original is kept as the cause.
            throw new IllegalArgumentException(resourceManager17.getMessage(
            		SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CREATECHILD_UNKNOWN_GetRelativePosition_OPERATION), e);
        }
        SpatialQuery3DResult result=new SpatialQuery3DResult();
        result.succeed=false;
        result = runner.run();
        return result;
        
	}

}
