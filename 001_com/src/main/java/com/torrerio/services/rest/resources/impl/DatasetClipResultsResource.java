/*
 * Serves REST endpoints that clip model datasets and give access to the clip results. The POST
 * handler rejects a null body, puts the dataset identifier and the body into a map, and passes the
 * map to the inherited Post under RESOURCE_TYPE. doCreateChild reads both keys back, builds a clip
 * runner and returns the runner's result unchanged. A GET on the root returns form data for a
 * template, and a GET on {id} lets the base class find the stored result.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetClipPostParameter;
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
 * 简介：数据集裁剪模型资源
 *
 */
public class DatasetClipResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> {
    /**
     * Map key for the dataset identifier in name@datasource form; "Parts@Store" names dataset
     * "Parts" in source "Store".
     */
    private static final String DATASET_KEY = "dataset"; //datasetName@datasourceName
    private static final String RESOURCE_TYPE = "SpatialAnalystDatasetClip";
    /**
     * Clipping accepts only MODEL datasets, and the constructor enforces this.
     */
    private static final List<DatasetType> SUPPORTED_TYPES = Arrays.asList(DatasetType.MODEL);
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("resource.SpatialAnalystRestResource");

    private SpatialAnalyst analyst;
    private DatasetInfo datasetInfo;

    public DatasetClipResultsResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super(RESOURCE_TYPE);
        // The check runs before the fields are set. A null datasetInfo fails here with
        // NullPointerException.
        if (!SUPPORTED_TYPES.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery, datasetInfo.type.toString()));
        }
        this.analyst = analyst;
        this.datasetInfo = datasetInfo;
    }

    /**
     * 裁剪模型资源。
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>GET：</b> 请求裁剪模型资源表单。</li>
     * <li><b>POST：</b> 通过发出POST请求，创建模型裁剪资源结果。</li>
     * </ul>
     *
     * @param request 请求体。
     * @param parameter 模型裁剪参数，用于结果资源请求。
     * @see Response
     */
    @POST
    public Response modelClip(@Context HttpServletRequest request, DatasetClipPostParameter parameter) {
        // A missing body becomes IllegalArgumentException before anything is queued.
        if (null == parameter) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(DATASET_KEY, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        // "postClipParam" must match the key that doCreateChild casts back to
        // DatasetClipPostParameter.
        parameters.put("postClipParam", parameter);
        return Post(request, parameters, RESOURCE_TYPE);
    }

    /**
     * 获得裁剪资源表单
     */
    @GET
    @Template(name = "datasetClipResults.ftl")
    public Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();
        // Lists every MODEL dataset from the analyst, plus the current dataset name and its type,
        // for the form template.
        data.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(analyst, Arrays.asList(DatasetType.MODEL)));
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);
        return data;
    }

    /**
     * 模型裁剪结果资源。
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>GET：</b> 向模型裁剪资源结果发出GET请求，获取该结果的相关信息，包括创建该结果资源时设置的参数信息。</li>
     * </ul>
     *
     * @param id 资源结果id。
     */
    @Override
    @Path("{id}")
    @GET
    @Template(name = "datasetClipResult.ftl")
    public SpatialAnalyst3DResult getResult(@PathParam("id") String id) {
        // Adds only routing and the template; lookup stays in the base class.
        return super.getResult(id);
    }

    /**
     * 创建结果资源
     */
    @Override
    public Object doCreateChild(Map<String, Object> parameters) {
        String dataset = (String) parameters.get(DATASET_KEY);
        DatasetClipPostParameter postParameter = (DatasetClipPostParameter) parameters.get("postClipParam");
        SpatialAnalystRestSpatiaModelBuilder3DRunner OutputRunner = null;
        try {
            // An unknown operation from the factory is rethrown as IllegalArgumentException, with
            // the cause kept.
            OutputRunner =
                    SpatialAnalystRestSpatiaModelBuilder3DRunner.createClipInstance(analyst, dataset, postParameter);
        } catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION), e);
        }
        new SpatialAnalyst3DResult().succeed = false;
        // The runner's result is returned unchanged; unlike the border and 3D buffer resources, no
        // returnStream flag is copied onto it.
        return OutputRunner.run();

    }
}
