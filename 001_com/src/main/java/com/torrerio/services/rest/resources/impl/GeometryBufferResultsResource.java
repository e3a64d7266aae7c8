/*
 * Runs buffer analysis on a single geometry over REST, building on a result-resource base class
 * that receives the algorithm name and the parameter key. A POST rejects a missing body with 400
 * and otherwise passes the parameter map to Post. doCreateChild reads the parameter back and asks
 * the SpatialAnalyst components from the interface context in order until one returns a result. It
 * then hands that result, which may be null, to the base class's isAnalystResultNull. A GET with
 * an id delegates the lookup to the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryBufferPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class GeometryBufferResultsResource extends GeometrySpatialAnalystResultResourceBase
        implements GeometrySpatialAnalystInterface<GeometryBufferPostParameter> {
    /**
     * Given to the base-class constructor, and used as the name for the Post call.
     */
    private static final String algorithmName = "SpatialAnalystGeometryBuffer";

    private InterfaceContext interfaceContext;

    public GeometryBufferResultsResource(InterfaceContext interfaceContext) {
        // paramKey is a static constant, so it can be passed here even though it is declared at
        // the end of the class.
        super(algorithmName, paramKey);
        this.interfaceContext = interfaceContext;
    }

    /**
     * 以post方式请求进行缓冲区分析
     *
     * @param request   浏览器请求参数
     * @param parameter POST请求体
     * @return Response对象
     */
    @POST
    public Response createBuffer(@Context HttpServletRequest request, GeometryBufferPostParameter parameter) {
        // A missing body is rejected with HTTP 400 before any map is built or any analysis is
        // queued.
        if (null == parameter) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
        return super.Post(request, getParamObj(parameter), algorithmName);
    }

    /**
     * 获得缓冲区分析结果
     */
    @Override
    @GET
    @Template(name = "geometryBufferResult.ftl")
    @Path("{id}")
    public GeometrySpatialAnalystResult getResult(@PathParam("id") String id) {
        return super.getResult(id);
    }

    /**
     * 获取缓冲区分析的表单，用于POST提交
     */
    @GET
    @Template(name = "geometryBufferResults.ftl")
    public Object getPostForm() {
        return new HashMap<String, Object>();
    }

    @Override
    public Object doCreateChild(Map<String, Object> postObj) {
        GeometryBufferPostParameter parameter = (GeometryBufferPostParameter) postObj.get(paramKey);
        List arrSpatialAnalyst = interfaceContext.getComponents(SpatialAnalyst.class);
        GeometrySpatialAnalystResultSetting outputSetting = new GeometrySpatialAnalystResultSetting();
        // Unlike the three-dimensional resources, this analysis asks for the buffered geometry in
        // its output, but not for an image.
        outputSetting.returnGeometry = true;
        outputSetting.returnImage = false;
        GeometrySpatialAnalystResult analystResult = null;
        // Pre-increment from -1 starts at index 0, and the loop ends at the first non-null result.
        // Null components are skipped. For example, with [A, B], B runs only if A returns null.
        for (int i = -1; ++i < arrSpatialAnalyst.size() && analystResult == null; ) {
            SpatialAnalyst spatialAnalyst = (SpatialAnalyst) arrSpatialAnalyst.get(i);
            if (spatialAnalyst != null) {
                analystResult = spatialAnalyst.buffer(parameter.sourceGeometry, parameter.analystParameter, outputSetting);
            }
        }
        // A null result, which can come from an empty component list or from analysts that all
        // return null, is passed to the base class unchanged, and its return value is the method's
        // return.
        return super.isAnalystResultNull(analystResult);
    }

    @Override
    public Class<GeometryBufferPostParameter> getParamType() {
        return GeometryBufferPostParameter.class;
    }

    private static final String paramKey = "postBufferParam";
    private static final Class<GeometryBufferPostParameter> paramType = GeometryBufferPostParameter.class;
}
