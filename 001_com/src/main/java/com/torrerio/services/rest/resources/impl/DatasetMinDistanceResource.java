/*
 * Serves a REST endpoint that computes the minimum distance from each object in a point dataset to
 * objects in a reference dataset. A POST checks the request and stores a new parameter object
 * built from it under proximityParamKey before calling the inherited Post with resultTypeName.
 * createChild reads that entry, fills a ComputeMinDistanceParameterForDatasetInput and calls
 * computeMinDistance on the analyst. getResult looks up a stored result in the repository by the
 * same type name and the id, and answers 404 when nothing is found. GET without an id returns a
 * form model that holds only the datasource name.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ProximityAnalystMinDistancePostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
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

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DatasetMinDistanceResource extends JaxrsResourceBase
{
	/**
	 * createChild reads the request parameter from the map under this key, and computeMinDistance
	 * writes it there.
	 */
	private static final String proximityParamKey = "proximityAnalystPostParameter";
	/**
	 * Used both when posting and when looking results up in the repository, so the two must match.
	 */
	private static final String resultTypeName = "DATASET_CREATEMINDISTANCE_RESULT";
	
	private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;
    
    /**
     * Supplies the localized text for every exception thrown here and backs the logger factory.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(DatasetMinDistanceResource.class);
    
    /**
     * POINT is the only dataset type this resource accepts.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(
            DatasetType.POINT);
	
	public DatasetMinDistanceResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo)
	{
        // Unlike the other resources here, this class calls no super constructor. The only setup
        // is this type check plus storing the two fields.
        if(!supportedTypes.contains(datasetInfo.type))
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE, new Object[] { datasetInfo.type.toString() }));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
	}

    @GET
    @Template(name = "datasetMinDistanceResults.ftl")
    public Object getPostForm()
    {
    	Map<String, Object> data = new HashMap<String, Object>();
        // The form model carries only the datasource name of the current dataset.
        data.put("datasourceName",datasetInfo.dataSourceName);
        return data;
    }
    
	public Object createChild(Map<String, Object> data) 
	{
		ProximityAnalystMinDistancePostParameter param = (ProximityAnalystMinDistancePostParameter) data.get(proximityParamKey);
        // computeMinDistance already rejects a null body, but this check also covers a map that
        // has no entry under the key.
        if (param == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }
        ComputeMinDistanceParameterForDatasetInput param4Dataset = new ComputeMinDistanceParameterForDatasetInput();
        //目标数据集
        param4Dataset.inputDatasetName = this.datasetInfo.name;
        param4Dataset.inputDatasourceName = this.datasetInfo.dataSourceName;
        //目标数据集的过滤条件
        if(param.inputFilterQueryParameter!=null)
        {
            // The filter is wrapped in a new QueryParameter only when the request supplies one.
            // Otherwise the field keeps its default.
            param4Dataset.inputFilterQueryParameter =  new QueryParameter(param.inputFilterQueryParameter);
        }
        param4Dataset.resultDatasetName = param.resultDatasetName;
        param4Dataset.resultDatasourceName = param.resultDatasourceName;
        // The reference name must contain "@", because index 1 is read. "Schools@World" gives
        // dataset "Schools" in datasource "World". A name with no "@" throws
        // ArrayIndexOutOfBoundsException, and any text after a second "@" is ignored.
        String[] refDatasetName=param.referenceDatasetName.split("@");
        param4Dataset.referenceDatasetName = refDatasetName[0];
        param4Dataset.referenceDatasourceName = refDatasetName[1];
        //参考数据集的过滤条件
        if(param.referenceFilterQueryParameter!=null)
        {
            param4Dataset.referenceFilterQueryParameter =  new QueryParameter(param.referenceFilterQueryParameter);
        }
        param4Dataset.minDistance = param.minDistance;
        param4Dataset.maxDistance = param.maxDistance;
        param4Dataset.isCreateResultDataset = param.createResultDataset;
        // A null return from the analyst is reported as IllegalArgumentException instead of being
        // stored as a result.
        ComputeDistanceResult result = spatialAnalyst.computeMinDistance(param4Dataset);
        if (result == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
            		SpatialAnalystRestResource.DATASETTHIESSENPOLYGONRESOURCE_CREATETHIESSENPOLYGON_RETURN_NULL));
        }
        return result;
	}
	
    @POST
    public Response computeMinDistance(@Context HttpServletRequest request,
			ProximityAnalystMinDistancePostParameter postParameter) 
    {
        final Map<String, Object> rawData = new HashMap<String, Object>();
        //参数校验
        if(postParameter==null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }
        //参考数据集不能为空
        if(postParameter.referenceDatasetName==null||postParameter.referenceDatasetName.trim().equals("")){
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_REFERENCEDATASET_NOTNULL.name()));
        }
        //最小距离不能小于0
        if(postParameter.minDistance<0)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_MINDISTANCE_NEGITIVE.name()));
        }
        //最大距离不能小于-1
        if(postParameter.maxDistance<-1)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_MAXDISTANCE_NEGITIVE.name()));
        }
        // The map stores a new object built from the request, and createChild casts the value back
        // to this type.
        rawData.put(proximityParamKey, new ProximityAnalystMinDistancePostParameter(postParameter));
        return super.Post(request, rawData, resultTypeName);
    }

    
    @GET
    @Path("{id}")
    @Template(name = "datasetMinDistanceResult.ftl")
    public ComputeDistanceResult getResult(@PathParam("id") String newResourceID)
    {
        // Looks the result up under the same resultTypeName that computeMinDistance passed to
        // Post.
        Object result = this.getRepository().getArithResult(resultTypeName, newResourceID);
        if (result == null)
        {
            // An unknown id gives an HTTP 404 whose message includes that id.
            throw new HttpException(404,resourceManager.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,newResourceID));
        }
        return (ComputeDistanceResult) result;
    }
}
