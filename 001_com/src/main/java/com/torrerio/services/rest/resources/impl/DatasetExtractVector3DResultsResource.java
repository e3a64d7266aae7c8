/*
 * Serves a REST endpoint that runs 3D vector extraction on one point, line or region dataset and
 * keeps the outcome as a numbered result. The constructor accepts only those dataset types. A POST
 * checks the body, then stores the "name@datasource" string and the parameter in a map under two
 * keys and passes the map to the inherited Post. doCreateChild reads the same two keys back,
 * builds a runner and runs it. GET with no id returns a form model that lists candidate datasets,
 * and GET with an id returns a stored result through the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetExtractVector3DPostParameter;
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

public class DatasetExtractVector3DResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult>
{
    /**
     * Map key for the "name@datasource" string. doCreateChild reads it with the literal "dataset",
     * so the two must stay equal.
     */
    private static final String datasetParamKey = "dataset";
    /**
     * Used for the super constructor and for Post, so results stored by this resource share one
     * type name.
     */
    private static final String resourceTypeName = "SpatialAnalystDatasetExtractVector3D";
    /**
     * The constructor accepts only these types. getPostForm repeats the same list inline, so a
     * change must be made in both places.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(DatasetType.POINT,
        DatasetType.POINT3D, DatasetType.LINE, DatasetType.LINE3D, DatasetType.REGION,
        DatasetType.REGION3D);
    private static ResourceManager resourceManager15 = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    public DatasetExtractVector3DResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo)
    {
        super(resourceTypeName);

        // datasetInfo must not be null, because its type is read here before anything else. An
        // unsupported type, such as a grid, stops construction with a localized message naming
        // that type.
        if(!supportedTypes.contains(datasetInfo.type))
        {
            throw new IllegalArgumentException(resourceManager15.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery, new Object[] { datasetInfo.type.toString() }));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
    }

    @POST
    public Response extractVector3D(@Context HttpServletRequest request,
    		final DatasetExtractVector3DPostParameter param)
    {
        // A missing body is rejected before anything is placed in the map or handed to Post.
        if (null == param)
        {

            throw new IllegalArgumentException(resourceManager15.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }
        final Map<String, Object> rawData = new HashMap<String, Object>();
        // For example, dataset "Roads" in datasource "World" becomes "Roads@World".
        rawData.put(datasetParamKey, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        // doCreateChild reads this key and casts its value back to
        // DatasetExtractVector3DPostParameter.
        rawData.put("postExtractVector3DParam",param);
        return super.Post(request, rawData, resourceTypeName);
    }
    
    @GET
    @Template(name = "datasetExtractVector3DResults.ftl")  
    public Object getPostForm()
    {
        // Builds the model for the form template: candidate datasets of the supported types, plus
        // the current dataset's key and type.
        Map<String, Object> data = new HashMap<String, Object>();
        //TODO:静态变量
        data.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
                Arrays.asList(DatasetType.POINT, DatasetType.POINT3D, DatasetType.LINE, DatasetType.LINE3D,
                        DatasetType.REGION, DatasetType.REGION3D)));
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);
        return data;
    }
    
    @GET
    @Path("{id}")
    @Template(name = "datasetExtractVector3DResult.ftl")
	@Override
	public SpatialAnalyst3DResult getResult(@PathParam("id") String id) 
	{
		// Only adds the id route and result template. The lookup itself stays in the base class.
		return super.getResult(id);
	}
	
	@Override
	public Object doCreateChild(Map<String, Object> data) 
	{
        String dataset = (String) data.get("dataset");
        // The cast fails with ClassCastException if this key holds any other type.
        DatasetExtractVector3DPostParameter param = (DatasetExtractVector3DPostParameter)data.get("postExtractVector3DParam");
        SpatialAnalystRestSpatiaModelBuilder3DRunner runner=null;
        try
        {
        
            // If the factory raises UnknownOperationException, it is rethrown as
            // IllegalArgumentException with the original as its cause.
            runner = SpatialAnalystRestSpatiaModelBuilder3DRunner.createExtractVector3DInstance(this.spatialAnalyst,
            		dataset,param);
        }
        catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e)
        {
            throw new IllegalArgumentException(resourceManager15.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION), e);
        }
        SpatialAnalyst3DResult result=new SpatialAnalyst3DResult();
        result.succeed=false;
        result=runner.run();
        // This is set after run, so the returnStream flag from the request replaces whatever value
        // the runner left on the result.
        result.returnStream=param.returnStream;
        return result;
        
	}


}
