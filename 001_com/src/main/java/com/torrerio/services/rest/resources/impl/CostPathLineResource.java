/*
 * REST endpoint for cost-path analysis on a grid dataset fixed at construction. A POST stores the
 * body under one key and passes it to the base class Post together with this resource's repository
 * name. createChild, the overridden hook, validates that parameter, defaults the smoothing method
 * and runs analyst.costPathLine. A GET on an id reads the stored result from the same repository
 * and answers 404 when the id is absent.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.CostPathLinePostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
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

public class CostPathLineResource extends SpatialAnalystBaseResource {


    /**
     * 耗费路径分析算法参数名 参数传递方式：post
     */
    private static final String costPathLineParamKey = "costPathLinePostParameter";
    /**
     *     耗费路径分析算法结果仓库名
     */
    protected static final String REPOSITORY_NAME = "DistanceAnalyst_CostPathLineResults";

    /**
     * Localized message bundle used for the exception texts below.
     */
    protected static final ResourceManager message = new ResourceManager("resource.SpatialAnalystRestResource");


    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(message);

    protected static final LocLogger locLogger = locLoggerFactory.getLocLogger(TerrainAspectResource.class);


    /**
     * The analyst and grid dataset passed here are the analyst and gridDataset fields that
     * createChild uses.
     */
    protected CostPathLineResource(SpatialAnalyst analyst, DatasetInfo gridDataset) {
        super(analyst, gridDataset);
    }
    /**
     * 获取该 REST 地址对应资源标识的表现信息。
     */
    @GET
    @Template(name = "distanceCostPathLine.ftl")
    public Object getResourceContent() {
        // Returns an empty map as the model for the distanceCostPathLine.ftl template.
        return new HashMap<String, Object>();
    }



    /**
     * 提交耗费路径分析项目
     * @param postEntity post参数
     * @return Response
     */
    @POST
    public Response costPathLine(@Context HttpServletRequest request, CostPathLinePostParameter postEntity) {

        // The body is stored under costPathLineParamKey, the same key createChild reads back.
        // REPOSITORY_NAME is also the repository that getResult reads.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(costPathLineParamKey, postEntity);
        return super.Post(request, parameter, REPOSITORY_NAME);
    }
    /**
     * 处理路径分析请求参数
     *
     * @return 路径分析对象
     */

    @Override
    public Object createChild(Map<String, Object> parameter) {

        //参数解析处理
        CostPathLinePostParameter costPathLinePostParameter = (CostPathLinePostParameter) parameter.get(costPathLineParamKey);
        // A missing body, or a missing source or target point, raises IllegalArgumentException
        // with a localized message. The point checks name the missing field.
        if (null == costPathLinePostParameter) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }
        //判断源点是否为空
        if (null == costPathLinePostParameter.sourcePoint) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL, "sourcePoint"));
        }
        //判断目标点是否为空
        if (null == costPathLinePostParameter.targetPoint) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL, "targetPoint"));
        }
        if (null == costPathLinePostParameter.smoothMethod) {
            // A missing smoothing method defaults to NONE by mutating the posted parameter object
            // itself.
            costPathLinePostParameter.smoothMethod = SmoothMethod.NONE;
        }

        // Smooth degree, result setting and the upslope and downslope limits are passed on as
        // posted, with no checks here.
        CostPathLineResult result = analyst.costPathLine(gridDataset, costPathLinePostParameter.sourcePoint,
                costPathLinePostParameter.targetPoint, costPathLinePostParameter.smoothMethod,
                costPathLinePostParameter.smoothDegree, costPathLinePostParameter.resultSetting,
                costPathLinePostParameter.maxUpslopeDegree, costPathLinePostParameter.maxDownslopeDegree);
        if (null == result) {
            // A null analysis result is reported as HTTP 400, not as an empty success.
            throw new HttpException(400, message.getMessage(SpatialAnalystRestResource.DISTANCEANALYST_COSTPATHLINE_RETURN_NULL));
        }

        return result;
    }

    /**
     *获取路径分析算法结果
     * @param newResourceID 根据REST 资源标识获取分析结果。
     * @return  路径分析算法结果
     */

    @Path("{id}")
    @GET
    @Template(name = "distanceCostPathLineResult.ftl")
    public CostPathLineResult getResult(
            @PathParam("id") String newResourceID) {


        // Looks the id up under REPOSITORY_NAME. An unknown id yields 404 with the id in the
        // message.
        CostPathLineResult result = (CostPathLineResult) getRepository().getArithResult(REPOSITORY_NAME, newResourceID);

        if (null == result) {
            throw new HttpException(404, message.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST, newResourceID));
        }

        return result;
    }
}
