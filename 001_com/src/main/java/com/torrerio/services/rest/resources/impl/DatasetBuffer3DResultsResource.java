/*
 * Serves REST endpoints for three-dimensional buffer analysis on 3D point, line, region and model
 * datasets, and gives access to the stored results. The POST handler rejects a null body, puts the
 * dataset identifier and the body into a map, and passes the map to the inherited Post under
 * RESOURCE_TYPE. doCreateChild reads the same two keys back, builds a buffer runner, runs it and
 * stamps the caller's returnStream flag on the outcome. A GET on the root returns template form
 * data, and a GET on {id} delegates the lookup to the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetBuffer3DPostParameter;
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
 * 简介：数据集缓冲分析资源。
 *
 */
public class DatasetBuffer3DResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> {

    /**
     * Map key for the dataset identifier in name@datasource form, such as "Pipes@City" for dataset
     * "Pipes" in source "City".
     */
    private static final String DATASET_KEY = "dataset"; //datasetName@datasourceName
    private static final String RESOURCE_TYPE = "SpatialAnalystDatasetBuffer3D";
    /**
     * The constructor accepts these four types; any other type raises IllegalArgumentException.
     */
    private static final List<DatasetType> SUPPORTED_TYPES = Arrays.asList(
            DatasetType.POINT3D,
            DatasetType.LINE3D,
            DatasetType.REGION3D,
            DatasetType.MODEL);
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("resource.SpatialAnalystRestResource");

    private SpatialAnalyst analyst;
    private DatasetInfo datasetInfo;

    public DatasetBuffer3DResultsResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super(RESOURCE_TYPE);
        // Validation runs before the fields are assigned. A null datasetInfo raises
        // NullPointerException at this line.
        if (!SUPPORTED_TYPES.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery, datasetInfo.type.toString()));
        }
        this.analyst = analyst;
        this.datasetInfo = datasetInfo;
    }

    /**
     * 数据集缓冲分析资源。
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>GET：</b> 向数据集缓冲分析资源发出GET请求，获取数据集缓冲分析资源结果的查询表单。</li>
     * <li><b>POST：</b> 通过向数据集缓冲分析资源发出POST请求，创建数据集缓冲分析资源结果。</li>
     * </ul>
     *
     * @param request 当次请求。
     * @param parameter 数据集缓冲分析参数，用于创建缓冲分析结果。
     * @see Response
     */
    @POST
    public Response buffer3D(@Context HttpServletRequest request, DatasetBuffer3DPostParameter parameter) {
        // A null body is rejected before any map is built or any analysis starts.
        if (null == parameter) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(DATASET_KEY, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        // The key "postBuffer3DParam" must match the one that doCreateChild casts back to
        // DatasetBuffer3DPostParameter.
        parameters.put("postBuffer3DParam", parameter);
        return Post(request, parameters, RESOURCE_TYPE);
    }

    /**
     * 获得三维缓冲分析资源表单
     */
    @GET
    @Template(name = "datasetBuffer3DResults.ftl")
    public Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();
        // The form is filled with the analyst's point, line and region 3D datasets; the current
        // dataset and its type go in beside the list.
        data.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(analyst,
                Arrays.asList(DatasetType.POINT3D, DatasetType.LINE3D, DatasetType.REGION3D)));
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);
        return data;
    }

    /**
     * 数据集缓冲分析资源结果。
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>GET：</b> 向数据集缓冲分析资源结果发出GET请求，获取该结果的相关信息，包括创建该结果资源时设置的参数信息。</li>
     * </ul>
     *
     * @param id 资源结果id。
     */
    @Override
    @Path("{id}")
    @GET
    @Template(name = "datasetBuffer3DResult.ftl")
    public SpatialAnalyst3DResult getResult(@PathParam("id") String id) {
        // Routing and template only; the stored result is found by the base class.
        return super.getResult(id);
    }

    /**
     * 创建结果资源
     */
    @Override
    public Object doCreateChild(Map<String, Object> parameters) {
        String datasetName = (String) parameters.get(DATASET_KEY);
        DatasetBuffer3DPostParameter postParameter = (DatasetBuffer3DPostParameter) parameters.get("postBuffer3DParam");
        SpatialAnalystRestSpatiaModelBuilder3DRunner OutputRunner = null;
        // The factory's UnknownOperationException is turned into IllegalArgumentException, and the
        // original is kept as the cause.
        try {
            OutputRunner =
                    SpatialAnalystRestSpatiaModelBuilder3DRunner.createBuffer3DInstance(analyst, datasetName, postParameter);
        } catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION), e);
        }
        new SpatialAnalyst3DResult().succeed = false;
        // The runner performs the buffer inside this call and returns the result object.
        SpatialAnalyst3DResult resultValue = OutputRunner.run();
        // The result carries the caller's returnStream choice, which reads the body, so the body
        // must not be null.
        resultValue.returnStream = postParameter.returnStream;
        return resultValue;
    }
}
