/*
 * Abstract base for extraction analyses on point or grid datasets; each subclass supplies the
 * actual analysis in runAnalystMethod. Two POST routes lead into extract: the root route takes a
 * full DatasetExtractPostParameter, and the isoline route builds one from a point-dataset body
 * plus the z-field and resolution in the path. extract puts the parameter into a map for the
 * inherited Post. doCreateChild passes that parameter to runAnalystMethod. The dataset name is not
 * in the map; it is held by the instance and read through getDataset.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.commontypes.DatasetExtractPostParameter;
import com.torrerio.services.rest.commontypes.PointDatasetExtractPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public abstract class DatasetExtractResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {

    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("resource.SpatialAnalystRestResource");

    /**
     * The constructor accepts POINT and GRID datasets, but the isoline route further narrows this
     * to POINT.
     */
    private static final List<DatasetType> SUPPORTED_TYPES = Arrays.asList(DatasetType.POINT, DatasetType.GRID);

    private SpatialAnalyst analyst;
    private DatasetInfo datasetInfo;
    private String datasetName;

    public DatasetExtractResource(SpatialAnalyst analyst, DatasetInfo datasetInfo, String resourceType) {
        super(resourceType);
        if (!SUPPORTED_TYPES.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETEXTRACTRESOURCE_NOTSUPPORTDATASETTYLE, datasetInfo.type.toString()));
        }
        this.analyst = analyst;
        this.setAnalyst(analyst);
        this.datasetInfo = datasetInfo;
        // Builds the dataset name once; dataset "Heights" in source "Terrain" gives
        // "Heights@Terrain". setDataset can replace it later.
        this.datasetName = this.datasetInfo.name + '@' + this.datasetInfo.dataSourceName;
    }

    /**
     * Root POST route. The body is stored under a single key and posted under the repository name
     * that the base class supplies.
     */
    @POST
    public Response extract(@Context HttpServletRequest request, DatasetExtractPostParameter parameter) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("postDatasetExtractParam", parameter);
        return Post(request, parameters, getRepositoryName());
    }

    /**
     * Subclass contract: perform the extraction for the given parameter and return its result,
     * which doCreateChild returns as the child.
     */
    protected abstract DatasetSpatialAnalystResult runAnalystMethod(DatasetExtractPostParameter parameter);

    /**
     * 等值线提取资源
     * 使用说明：
     * <p>
     * <ul>
     * <li><b>POST：</b> 通过向结果发出POST请求，创建数据集等值线提取资源结果。</li>
     * </ul>
     *
     * @param parameter  提取参数对象
     * @param zvalueName m_floatValue类型数据集Z值字段名称
     * @param resolution 重采样率
     * @return 数据集表面提取资源结果的标识。
     */
    @POST
    @Path("{zValueField}/{resolution}")
    public Response isoline(@Context HttpServletRequest request, PointDatasetExtractPostParameter parameter, @PathParam("zValueField") String zvalueName, @PathParam("resolution") double resolution) {
        // A GRID dataset passes the constructor but is rejected here, because isoline extraction
        // accepts only POINT datasets.
        if (!DatasetType.POINT.equals(datasetInfo.type)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    SpatialAnalystRestResource.DATASETEXTRACTRESOURCE_NOTSUPPORTDATASETTYLE, datasetInfo.type.toString()));
        }
        // The request is wrapped so the two path values are dropped from its URL, and the body is
        // converted before the shared extract path runs.
        return extract(warpRequest(request), completeParam(parameter, zvalueName, resolution));
    }

    /**
     * Copies three fields from the point body and adds the path values; any other fields of the
     * new parameter keep their defaults.
     */
    protected DatasetExtractPostParameter completeParam(
            PointDatasetExtractPostParameter parameter, String zvalueName, double resolution) {
        DatasetExtractPostParameter datasetExtractPostParam = new DatasetExtractPostParameter();
        datasetExtractPostParam.extractParameter = parameter.extractParameter;
        datasetExtractPostParam.filterQueryParameter = parameter.filterQueryParameter;
        datasetExtractPostParam.resultSetting = parameter.resultSetting;
        datasetExtractPostParam.resolution = resolution;
        datasetExtractPostParam.zValueFieldName = zvalueName;
        return datasetExtractPostParam;


    }

    /**
     * 包装 request 让 rootUrl 的请求资源路径不添加 isoline/参数值
     */
    public HttpServletRequest warpRequest(HttpServletRequest request) {

        // Returns a new wrapper on each call, and the original request is left unchanged.
        return new RequestWrapper(request);
    }

    protected void setAnalyst(SpatialAnalyst analyst) {
        this.analyst = analyst;
    }

    protected SpatialAnalyst getAnalyst() {
        return this.analyst;
    }

    protected void setDataset(String dataset) {
        this.datasetName = dataset;
    }

    protected String getDataset() {
        return this.datasetName;
    }

    protected DatasetInfo getDatasetInfo() {
        return this.datasetInfo;
    }

    /**
     * Request wrapper that reports a URL with its last two path segments removed and passes every
     * other call through to the wrapped request.
     */
    protected static class RequestWrapper extends HttpServletRequestWrapper {

        private String requestUrl;

        public RequestWrapper(HttpServletRequest request) {
            super(request);
            String url = request.getRequestURL().toString();
            // Traced example: ".../isoline/Elev/2.5" has its last slash before "2.5" and the one
            // before that ahead of "Elev", so requestUrl becomes ".../isoline".
            int lastSlashInd = url.lastIndexOf('/');
            int beginSlashInd = url.lastIndexOf('/', lastSlashInd - 1);
            this.requestUrl = url.substring(0, beginSlashInd);
        }

        @Override
        public StringBuffer getRequestURL() {

            // Returns a new StringBuffer each time, so a caller that appends to it cannot change
            // the stored URL.
            return new StringBuffer(requestUrl);
        }

    }

    @Override
    public Object doCreateChild(Map<String, Object> map) {
        // Reads back the single key that extract wrote.
        DatasetExtractPostParameter postParameter = (DatasetExtractPostParameter) map.get("postDatasetExtractParam");
        new DatasetSpatialAnalystResult().succeed = false;

        // The subclass result is returned directly as the created child.
        return runAnalystMethod(postParameter);
    }

    /**
     * Form data holds only the dataset type; this method has no HTTP annotation here, so
     * subclasses must expose it themselves.
     */
    protected Object getPostForm() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("datasetType", this.getDatasetInfo().type);
        return data;
    }
}
