/*
 * Computes isoregions for the dataset held by the DatasetExtractResource base and exposes the form
 * and result GETs with isoregion templates. runAnalystMethod reads the dataset info, dataset key
 * and analyst through the base getters. It chooses the grid or non-grid extractIsoregion overload
 * from the dataset type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetExtractPostParameter;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public class DatasetIsoregionResource extends DatasetExtractResource
{
	private static final String resultTypeName = "DATASET_ISOREGION_RESULT";

	public DatasetIsoregionResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo)
	{
		// Passes "DATASET_ISOREGION_RESULT" to the base as this resource's result type name.
		super(spatialAnalyst, datasetInfo,resultTypeName);

	}
	@Override
	protected DatasetSpatialAnalystResult runAnalystMethod(DatasetExtractPostParameter param) 
	{
		//TODO:判断是否要加lock锁
        DatasetSpatialAnalystResult result = null;
        DatasetInfo datasetInfo = getDatasetInfo();
        String dataset = getDataset();
        SpatialAnalyst spatialAnalyst= getAnalyst();
        // GRID datasets call the short overload. Any other type also sends the filter query, the
        // z-value field name and the resolution from the request.
        if(DatasetType.GRID.equals(datasetInfo.type))
        {
        	result=spatialAnalyst.extractIsoregion(dataset, param.extractParameter, param.resultSetting);
        }
        else
        {
        	result=spatialAnalyst.extractIsoregion(
        			dataset, param.filterQueryParameter, param.zValueFieldName,param.resolution,
        			param.extractParameter, param.resultSetting);
        }
        return result;
	}

    @GET
    @Template(name = "datasetIsoregionResults.ftl")
	@Override
	public Object getPostForm() 
	{
		// Overridden only so the isoregion form template is used.
		return super.getPostForm();
	}

	@GET
	@Path("{id}")
    @Template(name = "datasetIsoregionResult.ftl")
	@Override
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String id) 
	{
		// Adds the id route and the isoregion result template. The base still does the lookup.
		return super.getResult(id);
	}
}
