/*
 * Serves a REST resource bound to one dataset that must be of type LINEM. It offers a form listing
 * the tabular datasets, turns a POSTed parameter into a spatial-analyst generateSpatialData call,
 * and returns stored results by id. A POST packs the dataset identity and the posted parameter
 * into a property map and passes it to the inherited Post under the result repository name.
 * doCreateChild reads the same two keys, copies the fields into a GenerateSpatialDataParameter and
 * runs the analysis.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GenerateSpatialDataPostParameter;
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
 * 事件转路由资源类，可以表征一个空间分析结果资源或者空间分析结果的集合资源。 空间分析结果集合资源，代表了空间分析的提交过程；一个空间分析结果集合资源下可以有多个空间分析结果资源的子资源，
 * 分别代表了空间分析的结果。
 *
 */
public class GenerateSpatialDataResource
        extends JaxrsResultsResource<DatasetSpatialAnalystResult> {

    /**
     * Used both in the superclass constructor and in every Post call, so results are written and
     * looked up under one repository key.
     */
    private static final String resultRepositoryName = "DATASET_GENERATESPATIALDATA_RESULT";

    private SpatialAnalyst        spatialAnalyst;
    private DatasetInfo           datasetInfo;
    private static ResourceManager resourceManager31 = new ResourceManager(
            "resource.SpatialAnalystRestResource");

    /**
     * LINEM is the only accepted type, so construction fails for a dataset of any other type.
     */
    private static final List<DatasetType> supportedDatasetTypes = Arrays.asList(
            DatasetType.LINEM);

    protected GenerateSpatialDataResource(SpatialAnalyst spatialAnalyst,
                                          DatasetInfo datasetInfo) {
        // The type check runs after the superclass is set up but before any field is assigned, so
        // a rejected dataset never leaves a half-built resource with usable fields.
        super(resultRepositoryName);
        //检查数据集类型是否支持转路由操作
        if (!supportedDatasetTypes.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(resourceManager31
                    .getMessage(
                            SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE,
                            datasetInfo.type.toString()));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
    }

    /**
     * 说明：支持GET请求。事件转路由操作入口，请求此资源将返回提交事件转路由操作的表单页面。
     *
     * @return Map
     */
    @GET
    @Template(name = "generateSpatialData.ftl")
    public Map<String, Object> getPostForm() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Lists only tabular datasets and stores them under "tabularDatasets", the key that
        // generateSpatialData.ftl receives.
        List<String> datasetNames = SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
                Arrays.asList(DatasetType.TABULAR));
        map.put("tabularDatasets", datasetNames);
        return map;
    }

    /**
     * 说明:此方法实际负责调用事件转路由操作与服务端组件进行交互，是方法的实现。
     *
     * @param propertiesMap
     *            保存有属性名称与属性标注对象的哈希表
     * @return java.lang.Object
     */
    @Override
    public Object doCreateChild(Map<String, Object> propertiesMap) {

        //获取GenerateSpatialDataPostParameter类生成的参数
        GenerateSpatialDataPostParameter postParameter = (GenerateSpatialDataPostParameter) propertiesMap
                .get("generateSpatialDataPostParameter");
        // If the POST arrived without a body, generateSpatialData stored null under this key, and
        // the request is rejected here before any analysis runs.
        if (postParameter == null) {
            throw new IllegalArgumentException(postParameterNull);
        }

        //获取GenerateSpatialDataParameter中的参数
        GenerateSpatialDataParameter genSpatialDataParam = new GenerateSpatialDataParameter();
        String dataset = (String) propertiesMap.get("dataset");

        // The route dataset comes from the map that generateSpatialData fills from this resource's
        // own DatasetInfo, not from the posted body, e.g. "Roads@World".
        genSpatialDataParam.routeDataset = dataset;
        // The remaining fields, and dataReturnOption in the call below, are copied one to one
        // without checks, so null values pass through to the analyst unchanged.
        genSpatialDataParam.routeIDField = postParameter.routeIDField;
        genSpatialDataParam.eventTable = postParameter.eventTable;
        genSpatialDataParam.eventRouteIDField = postParameter.eventRouteIDField;
        genSpatialDataParam.measureField = postParameter.measureField;
        genSpatialDataParam.measureStartField = postParameter.measureStartField;
        genSpatialDataParam.measureEndField = postParameter.measureEndField;
        genSpatialDataParam.measureOffsetField = postParameter.measureOffsetField;
        genSpatialDataParam.errorInfoField = postParameter.errorInfoField;
        genSpatialDataParam.retainedFields = postParameter.retainedFields;
        genSpatialDataParam.attributeFilter = postParameter.attributeFilter;

        //返回事件转路由的结果
        return spatialAnalyst.generateSpatialData(genSpatialDataParam, postParameter.dataReturnOption);
    }

    /**
     * 此方法表征空间分析结果集合资源，代表了分析结果的集合，通过Post请求对该资源进行Restful操作，从而提交空间分析请求，生成新的空间分析结果资源。
     *
     * @param request
     *            HTTP请求
     * @param postParameter
     *            事件转路由的提交参数
     * @return Response
     */
    @POST
    public Response generateSpatialData(@Context HttpServletRequest request,
                                        GenerateSpatialDataPostParameter postParameter) {

        Map<String, Object> propertiesMap = new HashMap<String, Object>();
        // Builds the "name@dataSource" identity; both keys here must match the ones doCreateChild
        // reads back.
        propertiesMap.put("dataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        propertiesMap.put("generateSpatialDataPostParameter", postParameter);
        // Passing the same repository name as the constructor keeps new results retrievable
        // through getResult.
        return super.Post(request, propertiesMap, resultRepositoryName);
    }

    /**
     * 用于获取空间分析结果资源的操作。 前置条件：请求的结果资源已经在服务端正确创建。
     * 用于完成空间分析操作后，获取创建的结果资源。空间分析执行完成后，会在服务端任务管理器中保存新建的对应DatasetSpatialAnalystResult对象的结果资源对象，通过
     * Get请求获取新建的结果资源，该方法返回对应的DatasetSpatialAnalystResult对象。
     */
    @GET
    @Path("{id}")
    @Template(name = "generateSpatialDataResult.ftl")
    @Override
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
        // Only adds the path, template and annotations; lookup is left entirely to the inherited
        // implementation.
        return super.getResult(newResourceID);
    }
}
