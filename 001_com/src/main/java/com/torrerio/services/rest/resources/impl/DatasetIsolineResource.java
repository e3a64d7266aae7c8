/*
 * Computes isolines for the dataset held by the DatasetExtractResource base and exposes the form
 * and result GETs with isoline templates. runAnalystMethod reads the dataset info, dataset key and
 * analyst from the base class. It picks the grid or non-grid extractIsoline overload based on the
 * dataset type.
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

public class DatasetIsolineResource extends DatasetExtractResource
{
	private static final String resultTypeName = "DATASET_ISOLINE_RESULT";

	public DatasetIsolineResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo)
	{
		// Passes "DATASET_ISOLINE_RESULT" to the base, which keeps the result type name for this
		// resource.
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
        // A GRID dataset needs only the extraction parameters and result setting. Any other type,
        // such as a point dataset, also passes the filter query, the z-value field name and the
        // resolution.
        if(DatasetType.GRID.equals(datasetInfo.type))
        {
        	result=spatialAnalyst.extractIsoline(dataset, param.extractParameter, param.resultSetting);
        }
        else
        {
        	result=spatialAnalyst.extractIsoline(
        			dataset, param.filterQueryParameter, param.zValueFieldName,param.resolution,
        			param.extractParameter, param.resultSetting);
        }
        return result;
	}
	

    @GET
    @Template(name = "datasetIsolineResults.ftl")
	@Override
	public Object getPostForm() 
	{
		// The override exists only to attach the isoline form template.
		return super.getPostForm();
	}

	@GET
	@Path("{id}")
    @Template(name = "datasetIsolineResult.ftl")
	@Override
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String id) 
	{
		// Attaches the id path and the isoline result template, and hands the lookup to the base.
		return super.getResult(id);
	}
	
}
