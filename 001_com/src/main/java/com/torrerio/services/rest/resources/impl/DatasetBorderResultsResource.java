/*
 * Serves REST endpoints that extract the border of a model dataset and give access to the stored
 * results. The POST handler rejects a null body, puts the dataset identifier and the body into a
 * map, and passes the map to the inherited Post under RESOURCE_TYPE. doCreateChild expects a map
 * with those same two keys, builds a border runner from them and returns what the runner produces.
 * A GET on the root returns form data for a template, and a GET on {id} reads a result back
 * through the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetBorderPostParameter;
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
 * 简介：数据集提取模型边界资源。
 *
 */
public class DatasetBorderResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> {

    /**
     * Map key for the dataset identifier, written as name@datasource: dataset "Roads" in source
     * "World" gives "Roads@World".
     */
    private static final String DATASET_KEY = "dataset"; //datasetName@datasourceName
    private static final String RESOURCE_TYPE = "SpatialAnalystDatasetBorder";
    /**
     * Only MODEL datasets pass the constructor check, so any other type fails when the resource is
     * built.
     */
    private static final List<DatasetType> SUPPORTED_TYPES = Arrays.asList(DatasetType.MODEL);
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("resource.SpatialAnalystRestResource");

    private SpatialAnalyst analyst;
    private DatasetInfo datasetInfo;

    public DatasetBorderResultsResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super(RESOURCE_TYPE);
        // The type check runs before any field is set. A null datasetInfo fails here with
        // NullPointerException, not with the localized message.
        if (!SUPPORTED_TYPES.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery, datasetInfo.type.toString()));
        }
        this.analyst = analyst;
        this.datasetInfo = datasetInfo;
    }

    /**
     * 提取模型边界资源。
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>GET：</b> 向数据集提取模型边界资源发出GET请求，获取数据集提取模型边界资源结果的查询表单。</li>
     * <li><b>POST：</b> 通过向数据集提取模型边界资源发出POST请求，创建提取模型边界资源结果。</li>
     * </ul>
     *
     * @param request 当次请求。
     * @param parameter 数据集提取模型边界参数，用于结果资源请求。
     * @see Response
     */
    @POST
    public Response extractBorder(@Context HttpServletRequest request, DatasetBorderPostParameter parameter) {
        // A missing body becomes an IllegalArgumentException before any map or result is created.
        if (null == parameter) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Both keys written here must match the keys that doCreateChild reads, or the casts there
        // get null.
        parameters.put(DATASET_KEY, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        parameters.put("postBorderParam", parameter);
        return Post(request, parameters, RESOURCE_TYPE);
    }

    /**
     * 获得抽取模型边界资源表单
     */
    @GET
    @Template(name = "datasetBorderResults.ftl")
    public Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();
        // The form lists every MODEL dataset the analyst returns, together with the current
        // dataset and its type.
        data.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(analyst, Arrays.asList(DatasetType.MODEL)));
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);
        return data;
    }

    /**
     * 抽取模型边界资源结果。
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>GET：</b> 向模型提取资源结果发出GET请求，获取该结果的相关信息，包括创建该结果资源时设置的参数信息。</li>
     * </ul>
     *
     * @param id 资源结果id。
     */
    @Override
    @Path("{id}")
    @GET
    @Template(name = "datasetBorderResult.ftl")
    public SpatialAnalyst3DResult getResult(@PathParam("id") String id) {
        // Adds only routing and the result template; lookup and not-found handling stay in the
        // base class.
        return super.getResult(id);
    }

    /**
     * 提取模型边界
     */
    @Override
    public Object doCreateChild(Map<String, Object> parameters) {
        String dataset = (String) parameters.get(DATASET_KEY);
        DatasetBorderPostParameter postParameter = (DatasetBorderPostParameter) parameters.get("postBorderParam");
        SpatialAnalystRestSpatiaModelBuilder3DRunner OutputRunner = null;
        // An UnknownOperationException from the factory is rethrown as IllegalArgumentException,
        // with the original kept as the cause.
        try {
            OutputRunner =
                    SpatialAnalystRestSpatiaModelBuilder3DRunner.createBorderInstance(analyst, dataset, postParameter);
        } catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION), e);
        }
        new SpatialAnalyst3DResult().succeed = false;
        // run performs the extraction inside this call, and its result is what this method
        // returns.
        SpatialAnalyst3DResult resultValue = OutputRunner.run();
        // Copies the caller's returnStream flag onto the result, so postParameter must be non-null
        // here, as the POST handler ensures.
        resultValue.returnStream = postParameter.returnStream;
        return resultValue;
    }
}
