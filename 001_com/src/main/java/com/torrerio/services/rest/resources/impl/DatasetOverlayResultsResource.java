/*
 * Runs overlay analysis on one point, line or region dataset. A POST checks the overlay parameter,
 * puts the dataset reference and the parameter into a map, and hands the map to the inherited
 * Post. doCreateChild reads that map back, builds an overlay runner and returns what the runner
 * produces. A GET on the collection returns form data for the template, and a GET on an id returns
 * a result through the base class. The analyst and the dataset are fixed at construction and
 * shared by every request to the instance.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetOverlayPostParameter;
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
 * 创建 overlay类型的数据集空间分析任务, 并返回该任务的结果
 *
 */
public class DatasetOverlayResultsResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {
    private final static String DATASET_KEY = "dataset";
    /**
     * The same string goes to the base constructor and to each Post call, so both name one result
     * type.
     */
    private final static String OVERLAY_RESULTS_TYPE = "SpatialAnalystDatasetOverlay";
    /**
     * The constructor accepts only these geometry types; any other dataset type, such as MODEL, is
     * rejected.
     */
    private final static List<DatasetType> SUPPORTED_DATASET_TYPES = Arrays.asList(DatasetType.POINT, DatasetType.LINE, DatasetType.REGION);


    private static ResourceManager resourceManager18 = new ResourceManager("resource.SpatialAnalystRestResource");


    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    /**
     * 构造函数
     *
     * @param spatialAnalyst
     * @param datasetInfo
     */
    public DatasetOverlayResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
        super(OVERLAY_RESULTS_TYPE);
        // A null datasetInfo fails on this line with a NullPointerException rather than with the
        // localized message.
        if (!SUPPORTED_DATASET_TYPES.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(resourceManager18.getMessage(SpatialAnalystRestResource.DATASETOVERLAYRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_OVERLAY, datasetInfo.type.toString()));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
    }

    /**
     * 新建数据集矢量叠加任务
     *
     * @param request         http请求
     * @param postOverlayPara 数据集矢量叠加参数
     * @return 数据集矢量叠加任务的结果
     */
    @POST
    public javax.ws.rs.core.Response overlay(@Context HttpServletRequest request, DatasetOverlayPostParameter postOverlayPara) {
        // The parameter and its operation must both be present; a non-null but unknown operation
        // is caught only later, in doCreateChild.
        if (postOverlayPara == null) {
            throw new IllegalArgumentException(resourceManager18.getMessage(SpatialAnalystRestResource.DATASETOVERLAYRESULTSRESOURCE_OVERLAY_ARGUMENT_PARAM_NULL));
        }
        if (postOverlayPara.operation == null) {
            throw new IllegalArgumentException(resourceManager18.getMessage(SpatialAnalystRestResource.DATASETOVERLAYRESULTSRESOURCE_OVERLAY_PARAM_OPERATION_NULL));
        }

        Map<String, Object> postParamMap = new HashMap<String, Object>();
        // Datasets are referenced as name@dataSourceName; for example, name Roads in source World
        // gives "Roads@World", which doCreateChild reads back under the same key.
        postParamMap.put(DATASET_KEY, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        postParamMap.put("postOverlayParam", postOverlayPara);


        // doCreateChild casts back the map keys written above, so renaming a key or changing a
        // value's type on one side breaks the other.
        return super.Post(request, postParamMap, OVERLAY_RESULTS_TYPE);
    }


    /**
     * 获取数据集矢量叠加分析的表单
     *
     * @return 表单json对象
     */
    @GET
    @Template(name = "datasetOverlayResults.ftl")
    public Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();

        // Only region datasets are offered as choices, whatever the current dataset's type.
        Object datasets = SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst, Arrays.asList(DatasetType.REGION));
        data.put("datasets", datasets);
        data.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        data.put("currentdatasetType", datasetInfo.type);

        return data;
    }

    @Path("{id}")
    @GET
    @Template(name = "datasetOverlayResult.ftl")
    @Override
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String result) {
        // Pure delegation; the override exists to carry the id path, the GET binding and the
        // result template.
        return super.getResult(result);
    }

    /**
     * 数据集矢量叠加分析任务(异步)
     *
     * @see JaxrsResultsResource#doCreateChild(Map)
     */
    @Override
    public Object doCreateChild(Map<String, Object> params) {
        String datasetName = (String) params.get(DATASET_KEY);
        DatasetOverlayPostParameter postOverlay = (DatasetOverlayPostParameter) params.get("postOverlayParam");

        SpatialAnalystRestOverlayRunner overlayRunner = null;
        try {
            // The runner is chosen from the parameter's operation, and an operation it does not
            // recognise surfaces as UnknownOperationException.
            overlayRunner = SpatialAnalystRestOverlayRunner.newInstance(spatialAnalyst, datasetName, postOverlay);
        } catch (SpatialAnalystRestOverlayRunner.UnknownOperationException e) {
            // The exception is rewrapped as an IllegalArgumentException with the offending
            // operation in the message, and the original is kept as the cause.
            throw new IllegalArgumentException(resourceManager18.getMessage(SpatialAnalystRestResource.DATASETOVERLAYRESULTSRESOURCE_CREATECHILD_UNKNOWN_OVERLAY_OPERATION, postOverlay.operation), e);
        }

        DatasetSpatialAnalystResult datasetSpatialAnalystResult = new DatasetSpatialAnalystResult();
        datasetSpatialAnalystResult.succeed = false;

        // The runner's result is returned directly as the child object.
        return overlayRunner.run();
    }

}
