/*
 * Serves REST endpoints for buffer analysis on 2D point, line and region datasets. Unlike the 3D
 * resources, bad input here ends in HTTP 400 through WebApplicationException. The POST handler
 * puts the dataset identifier and the body into a map for the inherited Post. doCreateChild turns
 * that body into analysis and result settings and calls the analyst's buffer method directly.
 * getResult reads results from SpatialAnalystRepository by resource type and id and answers 404
 * when none exists.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetBufferPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 简介：数据集缓冲分析资源。
 *
 */

public class DatasetBufferResultsResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {

    private static final String RESOURCE_TYPE = "SpatialAnalystDatasetBuffer";
    /**
     * Only these three 2D types pass the constructor check.
     */
    private static final List<DatasetType> SUPPORTED_TYPES = Arrays.asList(DatasetType.POINT, DatasetType.LINE,
            DatasetType.REGION);
    private SpatialAnalyst analyst;
    private DatasetInfo datasetInfo;
    /**
     * The conveyor uses the JVM default locale, and the logger factory built on it is shared by
     * all instances through static fields.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger LOGGER = locLoggerFactory.getLocLogger(DatasetBufferResultsResource.class);
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("resource.SpatialAnalystRestResource");

    public DatasetBufferResultsResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super(RESOURCE_TYPE);
        this.analyst = analyst;
        this.datasetInfo = datasetInfo;
        // A null datasetInfo or an unsupported type ends construction with HTTP 400. Fields are
        // assigned before this check, but a rejected instance is never returned.
        if (datasetInfo == null || !SUPPORTED_TYPES.contains(datasetInfo.type)) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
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
    @Template(name = "datasetBufferResults.ftl")
    public Response createBuffer(@Context HttpServletRequest request, DatasetBufferPostParameter parameter)
            throws URISyntaxException {
        // A null body is answered with HTTP 400 before any map is built.
        if (null == parameter) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The keys here are plain literals with no shared constant, so they must be kept in step
        // by hand with the reads in doCreateChild.
        parameters.put("dataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        parameters.put("postBufferParam", parameter);
        return Post(request, parameters, RESOURCE_TYPE);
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
    @Template(name = "datasetBufferResult.ftl")
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String id) {
        // The repository lookup is keyed by RESOURCE_TYPE and id, so ids from other resource types
        // are not found here.
        DatasetSpatialAnalystResult result = SpatialAnalystRepository.getDatasetResult(RESOURCE_TYPE, id);
        if (result != null) {
            return result;
        }
        // A missing id gives a 404 whose localized message includes the requested id.
        throw new HttpException(404, RESOURCE_MANAGER.getMessage(
                SpatialAnalystRestResource.DATASETBUFFERRESULTSRESOURCE_GETRESULT_ID_NOTEXIST, id));
    }

    /**
     * 获得缓冲分析资源表单
     */
    @GET
    @Template(name = "datasetBufferResults.ftl")
    public Object getPostForm() {
        // The form needs no data, so the template gets an empty model.
        return new HashMap<String, Object>();
    }

    /**
     * 创建结果资源
     */
    @Override
    public Object doCreateChild(Map<String, Object> parameters) {
        String dataset = (String) parameters.get("dataset");

        DatasetBufferPostParameter postParameter = (DatasetBufferPostParameter) parameters.get("postBufferParam");
        // The analysis and filter parameters are passed on as received; a null body would fail
        // here with NullPointerException.
        BufferAnalystParameter analystParameter = postParameter.bufferAnalystParameter;
        QueryParameter filerParameter = postParameter.filterQueryParameter;
        // A new result setting is filled from three flags in the body; its other settings keep
        // their default values.
        BufferResultSetting resultSetting = new BufferResultSetting();
        resultSetting.dataReturnOption = postParameter.dataReturnOption;
        resultSetting.isAttributeRetained = postParameter.isAttributeRetained;
        resultSetting.isUnion = postParameter.isUnion;
        new DatasetSpatialAnalystResult().succeed = false;
        // The result comes straight from the analyst's buffer call within this request, with no
        // runner in between.
        return analyst.buffer(dataset, filerParameter, analystParameter, resultSetting);
    }


}
