/*
 * Serves a REST endpoint that builds a geological body from a 3D point dataset and keeps each run
 * as a numbered result. The constructor accepts only POINT3D datasets. A POST checks the body and
 * stores the "name@datasource" key and the parameter under "dataset" and "postGeoBodyParam" before
 * handing the map to the inherited Post. doCreateChild reads those keys, gets a runner from the
 * geo-body factory, runs it and copies the request's returnStream flag onto the result. The two
 * GET methods return a form model and a stored result.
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

public class DatasetGeoBodyResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> 
{
    /**
     * The key under which the dataset string is stored. doCreateChild reads it back with the
     * literal "dataset".
     */
    private static final String datasetParamKey = "dataset";
    private static final String resourceTypeName = "SpatialAnalystDatasetGeoBody";
    /**
     * POINT3D is the only type accepted. getPostForm lists datasets of this same single type.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(
    		DatasetType.POINT3D);
    private static ResourceManager resourceManager16 = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    public DatasetGeoBodyResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo)
    {
        super(resourceTypeName);

        // Any other type, such as a plain 2D POINT dataset, is refused with a localized message
        // naming that type.
        if(!supportedTypes.contains(datasetInfo.type))
        {
            throw new IllegalArgumentException(resourceManager16.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery, new Object[] { datasetInfo.type.toString() }));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
    }

    @POST
    public Response buildGeoBody(@Context HttpServletRequest request,final DatasetSpatialAnalyst3DPostParameter param)
    {
        // Refuses a missing body before any map is built.
        if (null == param)
        {
            throw new IllegalArgumentException(resourceManager16.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }
        final Map<String, Object> rawData = new HashMap<String, Object>();
        // The combined form, such as "Wells@Survey", is what doCreateChild later passes to the
        // runner factory.
        rawData.put(datasetParamKey, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        // The key must match the one read in doCreateChild, where the value is cast to
        // DatasetSpatialAnalyst3DPostParameter.
        rawData.put("postGeoBodyParam",param);
        return super.Post(request, rawData, resourceTypeName);
    }

    @GET
    @Template(name = "datasetGeoBodyResults.ftl")
    public Object getPostForm() 
    {
        Map<String, Object> data = new HashMap<String, Object>();
        // Only POINT3D datasets are offered as choices on the form.
        data.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
                Arrays.asList(DatasetType.POINT3D)));
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);
        return data;
    }

	@GET
	@Path("{id}")
    @Template(name = "datasetGeoBodyResult.ftl")
	@Override
	public SpatialAnalyst3DResult getResult(@PathParam("id") String id) 
	{
		// Adds the id path and result template on top of the base lookup.
		return super.getResult(id);
	}
	
	@Override
	public Object doCreateChild(Map<String, Object> data) 
	{
        String dataset = (String) data.get("dataset");
        DatasetSpatialAnalyst3DPostParameter param = (DatasetSpatialAnalyst3DPostParameter) data.get("postGeoBodyParam");
        SpatialAnalystRestSpatiaModelBuilder3DRunner runner=null;
        try
        {
        
            // An UnknownOperationException from the factory is turned into
            // IllegalArgumentException, and the cause is kept.
            runner = SpatialAnalystRestSpatiaModelBuilder3DRunner.createGeoBodyInstance(this.spatialAnalyst, dataset,param);
        }
        catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e)
        {
            throw new IllegalArgumentException(resourceManager16.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION), e);
        }
        SpatialAnalyst3DResult result=new SpatialAnalyst3DResult();
        result.succeed=false;
        result=runner.run();
        // Runs after the runner returns, so the flag sent by the client replaces the value on the
        // result.
        result.returnStream=param.returnStream;
        return result;
        
	}

}
