/*
 * Runs overlay operations between a source geometry and an operate geometry, and serves stored
 * results by id. A POST first checks that an operation is given. It then wraps the body in a map
 * under postOverlayParamKey and passes that map to the inherited Post together with the repository
 * name. doCreateChild reads the same key back, rejects operations outside the supported list, and
 * lets runOverlay dispatch to the matching GeometrySpatialAnalyst method. A GET without an id
 * returns an empty form model. A GET with an id looks the result up in SpatialAnalystRepository.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.spi.GeometrySpatialAnalyst;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryBufferPostParameter;
import com.torrerio.services.rest.commontypes.GeometryOverlayPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.impl.SpatialAnalystRepository;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 提供几何对象的叠加操作：裁剪、擦除、标识叠加、求交以及异或；
 */
public class GeometryOverlayServiceResource extends GeometryServiceResourceBase {
    /**
     * Holds the operations accepted by the check in doCreateChild; each has a branch in
     * runOverlay.
     */
    private static List<String> overlayOperations = Arrays.asList(new String[]{
            "clip", "erase", "identity", "intersect",
            "xor"});

    /**
     * Supplies the localized texts for the null-operation, unknown-operation and missing-id
     * errors.
     */
    private static ResourceManager resourceManager=new ResourceManager("resource.SpatialAnalystRestResource");

    public GeometryOverlayServiceResource(InterfaceContext interfaceContext, HttpServletRequest request) {
        // These constants are compile-time constants, so they can be used here even though they
        // are declared further down. They become the base class's paramKey and repositoryName.
        super(interfaceContext, request, postOverlayParamKey, repositoryName);
    }

    @POST
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "geometryOverlayResultsNew.ftl")
    public Object bufferFromHtml(@Context HttpServletRequest request, GeometryBufferPostParameter geometryBufferPostParameter) {
        // An HTML POST gets a result with no geometry for the template, and no overlay is run.
        GeometrySpatialAnalystResult returnVal = new GeometrySpatialAnalystResult();
        returnVal.resultGeometry = null;
        return returnVal;
    }

    @POST
    public Response overlay(@Context HttpServletRequest request, GeometryOverlayPostParameter geometryOverlayPostParam) {
        // The operation is checked here because doCreateChild lowercases it without a null check
        // of its own.
        if (geometryOverlayPostParam.operation == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("OVERLAY_OPERATION_IS_NULL"));
        }
        // getParamObj stores the body under postOverlayParamKey, which is the key doCreateChild
        // reads.
        return super.Post(request, getParamObj(geometryOverlayPostParam), repositoryName);
    }

    private static final String postOverlayParamKey = "postOverlayParam";
    private static final String repositoryName = "SpatialAnalystGeometryOverlay";

    private GeometrySpatialAnalystResult runOverlay(GeometrySpatialAnalyst geometrySpatialAnalyst,
                                                    GeometryOverlayPostParameter geometryOverlayPostParam,
                                                    GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting) {
        // equalsIgnoreCase accepts any letter case, matching the lowercased list check in
        // doCreateChild. For example, "Clip" passes that check as "clip" and lands in this branch.
        if ("clip".equalsIgnoreCase(geometryOverlayPostParam.operation)) {
            return geometrySpatialAnalyst.clip(geometryOverlayPostParam.sourceGeometry, geometryOverlayPostParam.operateGeometry,
                    geometrySpatialAnalystResultSetting);
        } else if ("erase".equalsIgnoreCase(geometryOverlayPostParam.operation)) {
            return geometrySpatialAnalyst.erase(geometryOverlayPostParam.sourceGeometry, geometryOverlayPostParam.operateGeometry,
                    geometrySpatialAnalystResultSetting);
        } else if ("identity".equalsIgnoreCase(geometryOverlayPostParam.operation)) {
            return geometrySpatialAnalyst.identity(geometryOverlayPostParam.sourceGeometry, geometryOverlayPostParam.operateGeometry,
                    geometrySpatialAnalystResultSetting);
        } else if ("intersect".equalsIgnoreCase(geometryOverlayPostParam.operation)) {
            return geometrySpatialAnalyst.intersect(geometryOverlayPostParam.sourceGeometry, geometryOverlayPostParam.operateGeometry,
                    geometrySpatialAnalystResultSetting);
        } else if ("xor".equalsIgnoreCase(geometryOverlayPostParam.operation)) {
            return geometrySpatialAnalyst.xor(geometryOverlayPostParam.sourceGeometry, geometryOverlayPostParam.operateGeometry,
                    geometrySpatialAnalystResultSetting);
        }
        // This is reached only for an operation outside the five names, and doCreateChild rejects
        // those before calling.
        return null;
    }


    @GET
    @Template(name = "geometryOverlayResultsNew.ftl")
    public Object getPostForm() {
        // An empty model is enough for the form template to render.
        return new HashMap<String, Object>();
    }

    @GET
    @Template(name = "geometryOverlayResult.ftl")
    @Path(value = "{id}")
    public GeometrySpatialAnalystResult getResult(@PathParam("id") String id) {
        // Results are keyed by repository name and id. A null lookup turns into a 404 whose
        // message includes the requested id.
        GeometrySpatialAnalystResult geometrySpatialAnalystResult = SpatialAnalystRepository.getGeometryResult(
                repositoryName, id);
        if (geometrySpatialAnalystResult != null) {
            return geometrySpatialAnalystResult;
        }
        String message = resourceManager.getMessage(SpatialAnalystRestResource.GEOMETRYOVERLAYRESULTSRESOURCE_GETRESULT_ID_NOTEXIST, new Object[]{id});
        throw new HttpException(HttpServletResponse.SC_NOT_FOUND, message);
    }

    @Override
    public Object doCreateChild(Map<String, Object> paramObj) {
        GeometryOverlayPostParameter geometryOverlayPostParam = (GeometryOverlayPostParameter) paramObj.get(postOverlayParamKey);
        //不在支持列表中的操作直接返回错误给前台
        String lowcaseOpr = geometryOverlayPostParam.operation.toLowerCase(Locale.ENGLISH);
        if (!overlayOperations.contains(lowcaseOpr)) {
            throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystRestResource.GEOMETRYOVERLAYRESULTSRESOURCE_CREATECHILD_UNKNOWN_OVERLAY_OPERATION, new Object[]{geometryOverlayPostParam.operation}));
        }

        // Asks the analyst for the result geometry only, without an image.
        GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting = new GeometrySpatialAnalystResultSetting();
        geometrySpatialAnalystResultSetting.returnGeometry = true;
        geometrySpatialAnalystResultSetting.returnImage = false;
        // An analyst is picked from the registered ones on each call. createChild then throws if
        // the returned result reports failure.
        return runOverlay(getGeometryAnalyseService(), geometryOverlayPostParam, geometrySpatialAnalystResultSetting);
    }

    @Override
    protected String[] getNecessaryKeys() {
        // There are no required keys, so checkNecessaryKeys only clears the flag when the request
        // has no parameters at all.
        return null;
    }
}
