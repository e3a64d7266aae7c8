/*
 * Runs buffer analysis on a posted geometry. createBuffer rejects a null body, wraps the parameter
 * and passes it to the base class's Post under this analyst's name; doCreateChild reads it back
 * under the same key and calls the analysis service. Stored results are fetched by id through
 * SpatialAnalystRepository, and a GET without an id returns an empty map for the submission form.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryBufferPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.impl.SpatialAnalystRepository;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * geometry相关的分析路由最终处理类
 *
 */
public class GeometryBufferServiceResource extends GeometryServiceResourceBase {
    /**
     * The same name is used both when posting and when looking up stored results, so the two must
     * stay in step.
     */
    private static final String analystName = "SpatialAnalystGeometryBuffer";
    /**
     * Key under which the posted parameter travels from createBuffer to doCreateChild; it is also
     * passed to the superclass constructor.
     */
    private static final String postParamName = "postBufferParam";

    public GeometryBufferServiceResource(InterfaceContext interfaceContext,
            HttpServletRequest httpRequest) {
        super(interfaceContext, httpRequest, postParamName, analystName);
    }

    @POST
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "geometryBufferResultsNew.ftl")
    public Object bufferFromHtml(@Context HttpServletRequest httpRequest,
            GeometryBufferPostParameter postBufferParam) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.resultGeometry = null;
        return result;
    }

    @Override
    public Object doCreateChild(Map<String, Object> params) {
        GeometryBufferPostParameter postBufferParam =
                (GeometryBufferPostParameter) params.get(postParamName);
        GeometrySpatialAnalystResultSetting resultSetting = new GeometrySpatialAnalystResultSetting();
        // Results carry the buffered geometry and no rendered image.
        resultSetting.returnGeometry = true;
        resultSetting.returnImage = false;
        return this.getGeometryAnalyseService().buffer(postBufferParam.sourceGeometry,
                postBufferParam.analystParameter, resultSetting);
    }

    @POST
    public Response createBuffer(@Context HttpServletRequest httpRequest,
            GeometryBufferPostParameter postBufferParam) {
        if (postBufferParam == null) {
            // A null parameter is rejected with 400 before anything reaches Post.
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
        return super.Post(httpRequest, getParamObj(postBufferParam), analystName);
    }

    @Override
    protected String[] getNecessaryKeys() {
        return null;
    }

    /**
     * 按 id 获取缓冲区分析结果，不存在时返回 404.
     * 
     * @param id
     * @return
     */
    @GET
    @Template(name = "geometryBufferResult.ftl")
    @Path("{id}")
    public GeometrySpatialAnalystResult getResult(@PathParam("id") String id) {
        GeometrySpatialAnalystResult result =
                SpatialAnalystRepository.getGeometryResult(analystName, id);
        // A null result means nothing is stored for this analyst name and id, and the reply is a
        // 404 whose message includes the id.
        if (result != null) {
            return result;
        } else {
            throw new HttpException(404, resource.getMessage(
                    SpatialAnalystRestResource.GEOMETRYSPATIALANALYSTRESULT_GETRESULT_ID_NOTEXIST,
                    new Object[] { id }));
        }
    }

    /**
     * 缓冲区分析的提交表单页面。
     * 
     * @return
     */
    @GET
    @Template(name = "geometryBufferResultsNew.ftl")
    public Object getPostForm() {
        // The form page needs no data, so it is rendered from an empty map.
        return new HashMap<String, Object>();
    }
}
