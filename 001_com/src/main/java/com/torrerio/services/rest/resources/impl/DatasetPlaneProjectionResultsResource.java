/*
 * Runs plane projection analysis on a model dataset. A POST checks that a parameter was sent, puts
 * the dataset reference and the parameter into a map, and passes the map to the inherited Post.
 * doCreateChild reads that map back, builds a plane projection runner and returns the runner's
 * result with the caller's returnStream flag copied onto it. A GET on the collection returns form
 * data listing model datasets, and a GET on an id returns a result through the base class. The
 * analyst and the dataset are fixed at construction and shared by all requests to the instance.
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

/**
 * 结果资源类
 * 创建平面投影类型的数据集空间分析任务, 并返回该任务的结果
 *
 */
public class DatasetPlaneProjectionResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> {
    private final static String DATASET_KEY = "dataset";
    /**
     * The same string goes to the base constructor and to every Post call, so they name the same
     * result type.
     */
    private final static String PLANE_PROJECTION_RESULTS_TYPE = "SpatialAnalystDatasetPlaneProjection";

    /**
     * MODEL is the only accepted dataset type, so point, line and region datasets are rejected by
     * the constructor.
     */
    private final static List<DatasetType> SUPPORTED_DATASET_TYPES = Arrays.asList(DatasetType.MODEL);

    private static ResourceManager resourceManager19 = new ResourceManager("resource.SpatialAnalystRestResource");


    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    /**
     * 构造函数
     *
     * @param spatialAnalyst
     * @param datasetInfo
     */
    public DatasetPlaneProjectionResultsResource( SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
        super(PLANE_PROJECTION_RESULTS_TYPE);
        // A null datasetInfo fails on this line with a NullPointerException rather than with the
        // localized message.
        if (!SUPPORTED_DATASET_TYPES.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(resourceManager19.getMessage(SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery, datasetInfo.type.toString()));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
    }

    /**
     * 新建数据集平面投影任务
     *
     * @param httpServletRequest http请求
     * @param postSpatialPara   数据集平面投影参数
     * @return 数据集平面投影任务的结果
     */
    @POST
    public javax.ws.rs.core.Response planeProjection(@Context HttpServletRequest httpServletRequest, DatasetSpatialAnalyst3DPostParameter postSpatialPara) {
        // Only a missing parameter is rejected up front; problems with its contents surface when
        // doCreateChild builds the runner.
        if (postSpatialPara == null) {
            throw new IllegalArgumentException(resourceManager19.getMessage(SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }

        Map<String, Object> postParamMap = new HashMap<String, Object>();
        // The dataset reference takes the form name@dataSourceName, for example "Building@City",
        // and doCreateChild casts this entry back to String.
        postParamMap.put(DATASET_KEY, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        postParamMap.put("postPlaneProjectionParam", postSpatialPara);

        // The keys dataset and postPlaneProjectionParam must match the ones doCreateChild reads;
        // otherwise that method receives null values and hands them to the runner factory.
        return super.Post(httpServletRequest, postParamMap, PLANE_PROJECTION_RESULTS_TYPE);
    }


    /**
     * 获取数据集平面投影分析的表单
     *
     * @return 表单json对象
     */
    @GET
    @Template(name = "datasetPlaneProjectionResults.ftl")
    public Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();

        // Only model datasets are listed as choices, matching the single type the constructor
        // accepts.
        Object datasets = SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst, Arrays.asList(DatasetType.MODEL));
        data.put("datasets", datasets);
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);
        return data;
    }

    @Path("{id}")
    @GET
    @Template(name = "datasetPlaneProjectionResult.ftl")
    @Override
    public SpatialAnalyst3DResult getResult(@PathParam("id") String result) {
        return super.getResult(result);
    }

    /**
     * 数据集平面投影分析任务(异步)
     *
     * @see JaxrsResultsResource#doCreateChild(Map)
     */
    @Override
    public Object doCreateChild(Map<String, Object> params) {
        String datasetName = (String) params.get(DATASET_KEY);
        DatasetSpatialAnalyst3DPostParameter postSpatial = (DatasetSpatialAnalyst3DPostParameter) params.get("postPlaneProjectionParam");

        SpatialAnalystRestSpatiaModelBuilder3DRunner spatialAnalystRestModelBuilder3DRunner = null;
        try {
            spatialAnalystRestModelBuilder3DRunner = SpatialAnalystRestSpatiaModelBuilder3DRunner.createPlaneProjectionInstance(spatialAnalyst, datasetName, postSpatial);
        } catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
            // The factory's UnknownOperationException becomes an IllegalArgumentException, and the
            // original is kept as the cause; unlike the overlay resource, the message carries no
            // operation value.
            throw new IllegalArgumentException(resourceManager19.getMessage(SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION), e);
        }

        SpatialAnalyst3DResult spatialAnalystResult = new SpatialAnalyst3DResult();
        spatialAnalystResult.succeed = false;
        // The runner's result is the object returned below; a null result would throw a
        // NullPointerException on the next line.
        SpatialAnalyst3DResult spatialAnalyst3DResult = spatialAnalystRestModelBuilder3DRunner.run();
        // The returnStream flag from the request is copied onto the runner's result, so the result
        // carries the value the client sent, overriding anything the runner set.
        spatialAnalyst3DResult.returnStream = postSpatial.returnStream;
        return spatialAnalyst3DResult;
    }

}
