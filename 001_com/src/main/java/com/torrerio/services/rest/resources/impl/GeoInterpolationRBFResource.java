/*
 * Exposes radial-basis-function interpolation as a REST resource: GET on the root returns the
 * form, POST submits an analysis and GET on {id} fetches its result. interpolate stores the posted
 * body in a map under paramKey through getParamObj. The base class's doCreateChild passes that map
 * to getInterpolationParameter, which copies the common fields and then the smooth and tension
 * values into an InterpolationRBFParameter.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationRBFParameter;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.InterpolationRBFPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * 提供栅格RBF插值桥梁服务。<br/>
 * <p>
 * GET：返回表单<br/>
 * POST：生成新的结果资源，并返回结果资源ID
 * </p>
 * <p>
 * 子资源：{id} <br/>
 * GET：返回结果信息
 * </p>
 */
public class GeoInterpolationRBFResource
        extends GeoInterpolationResourceBase
        implements GeometrySpatialAnalystInterface<InterpolationRBFPostParameter> {
    /**
     * Shared with the density, IDW and Kriging resources, so getAlgorithmName returns the same
     * string for all four.
     */
    private static final String resultRepositoryName = "GEOMETRY_INTERPOLATION_RESULT";
    /**
     * getParamObj writes the body under this key and getInterpolationParameter reads it; any
     * mismatch makes the read return null.
     */
    private static final String paramKey = "interpolationParameter";

    public GeoInterpolationRBFResource(InterfaceContext interfaceContext) {
        super(resultRepositoryName, interfaceContext, paramKey);
    }

    /**
     * 此方法表征RBF插值参数提交空间分析表单资源，请求该资源将返回提交空间分析的表单页面。
     *
     * @return Map
     */
    @GET
    @Template(name = "geoInterpolationRBF.ftl")
    public Map<String, Object> getPostForm() {
        // The form template is rendered from an empty model.
        return new HashMap<String, Object>();
    }


    /**
     * 说明:根据提交的参数构造RBF插值参数。
     *
     * @param propertiesMap 保存有参数名称与参数对象的哈希表
     * @return RBF插值参数
     */
    @Override
    protected InterpolationParameter getInterpolationParameter(Map<String, Object> propertiesMap) {
        // Works because getParamObj, called from interpolate, put an InterpolationRBFPostParameter
        // under paramKey.
        InterpolationRBFPostParameter postParameter = (InterpolationRBFPostParameter) propertiesMap.get(paramKey);
        if (postParameter == null) {
            // A POST with no body stores null under the key and ends here.
            throw new IllegalArgumentException(postParameterNull);
        }
        InterpolationRBFParameter parameter = new InterpolationRBFParameter();
        // Runs before the RBF fields so that a request with no input points throws before anything
        // further is copied.
        initCommonParam(parameter, postParameter);//初始化平台公共参数
        // smooth and tension are the only RBF-specific fields and are copied as posted, with no
        // range check here.
        parameter.smooth = postParameter.smooth; //初始化RBF插值参数
        parameter.tension = postParameter.tension; //初始化RBF插值参数
        return parameter;
    }


    /**
     * 用于提交RBF插值分析操作。
     * 此方法表征RBF插值分析资源，代表了RBF插值分析的结果，使用Post请求该资源，表示提交了一个RBF插值分析请求，该请求应包含参与RBF插值分析的数据信息和参数信息。
     * 如果RBF插值提交分析成功，则会在服务器端任务管理器中保存新建的结果对象，并返回它对应的Locator；如果RBF插值提交分析失败，
     * 则会创建异常结果资源，返回后台异常信息。
     *
     * @param request        HTTP请求
     * @param postParameter  保存RBF插值参数信息的对象
     * @return Response      资源的表征信息
     */
    @POST
    public Response interpolate(@Context HttpServletRequest request, InterpolationRBFPostParameter postParameter) {
        // The body goes on inside the one-entry map from getParamObj, together with the shared
        // repository name.
        return super.Post(request, getParamObj(postParameter), resultRepositoryName);
    }


    /**
     * 用于获取RBF插值分析结果资源的操作。 前置条件：请求的结果资源已经在服务端正确创建。
     * 用于完成RBF插值操作后，获取创建的结果资源，该方法返回对应的DatasetSpatialAnalystResult对象。
     */
    @Override
    @GET
    @Path("{id}")
    @Template(name = "interpolationRBFResult.ftl")
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
        // Lookup by id is inherited; this override only picks the RBF result template.
        return super.getResult(newResourceID);
    }

    /**
     * Lets GeometrySpatialAnalystInterface know the body type that interpolate binds.
     */
    @Override
    public Class<InterpolationRBFPostParameter> getParamType() {
        return InterpolationRBFPostParameter.class;
    }
}
