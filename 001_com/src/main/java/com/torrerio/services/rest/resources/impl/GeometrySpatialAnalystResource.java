/*
 * Serves as the REST entry for geometry spatial analysis: a GET lists links to each analysis
 * sub-resource, each path method returns a new sub-resource built on the shared InterfaceContext,
 * and a POST to batchanalyst runs several analyses in one call. The batch path turns each
 * requested analystName into one of those same sub-resources through findAnalyst. It then parses
 * the item's param into that analyst's declared parameter type, validates and wraps it with
 * getParamObj, and runs doCreateChild. Failures inside one item become failed MethodResult entries
 * in the returned list, while a body that cannot be parsed as a JSON array fails the whole request
 * with status 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.IserverFeaturesPackageTypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;

public class GeometrySpatialAnalystResource extends JaxrsResourceBase {

    /**
     * Keys read from each batch item object: analystName picks the analysis and param holds its
     * JSON parameters.
     */
    private static final String ANALYST_NAME = "analystName";
    private static final String PARAM = "param";

    /**
     * These path segments double as the analystName values a batch item may use, except
     * interpolation, which batch only accepts in the suffixed forms listed in findAnalyst.
     */
    private static final String BATCH_ANALYST = "batchanalyst";
    private static final String BUFFER = "buffer";
    private static final String OVERLAY = "overlay";
    private static final String ISOLINE = "isoline";
    private static final String ISOREGION = "isoregion";
    private static final String THIESSEN_POLYGON = "thiessenpolygon";
    private static final String INTERPOLATION = "interpolation";
    private static final String MIN_DISTANCE = "mindistance";
    private static final String ROUTE_LOCATOR = "routelocator";
    private static final String CALCULATE_MEASURE = "calculatemeasure";
    /**
     * The 3D paths include the "3d/" segment, so a batch item must name them with that prefix too,
     * for example "3d/loft".
     */
    private static final String RELATIVE_POSITION_3D = "3d/relativeposition3d";
    private static final String BOOLEAN_OPERATOR_3D = "3d/booleanoperator";
    private static final String LOFT_3D = "3d/loft";
    private static final String CONVEX_HULL_3D = "3d/convexhull";
    private static final String SKYLINE_SECTOR_BODY_3D = "3d/skylinesectorbody";
    private static final String VIEWSHED_BODY_3D = "3d/viewshedbody";
    private static final String BUFFER_3D = "3d/buffer";
    private static final String INFO_3D = "3d/info";
    private static final String EXTRACT_VECTOR_3D = "3d/extractvector3d";
    private static final String ENVELOP_3D = "3d/envelop";

    /**
     * Set once in the constructor and passed into every sub-resource this class creates.
     */
    private InterfaceContext context;

    public GeometrySpatialAnalystResource(InterfaceContext context) {
        this.context = context;
    }

    @GET
    @Template(name = "geometry.ftl")
    public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest httpRequest) {
        // Each link is the request URL plus a slash plus the segment, so ".../geometry" becomes
        // ".../geometry/buffer"; the batchanalyst path is not listed.
        String contextPath = httpRequest.getRequestURL().toString() + '/';
        String prefix3D = "3d/";
        List<ChildResourceInfo> list = new ArrayList<ChildResourceInfo>();
        IserverFeaturesPackageTypeUtil.iserverFeaturesPackageType type = IserverFeaturesPackageTypeUtil.getIserverFeaturesPackageType();
        list.add(newChildResourceInfo("geometryBufferResults", contextPath + BUFFER));
        list.add(newChildResourceInfo("geometryOverlayResults", contextPath + OVERLAY));
        list.add(newChildResourceInfo("geometryIsolineResults", contextPath + ISOLINE));
        list.add(newChildResourceInfo("geometryIsoregionResults", contextPath + ISOREGION));
        list.add(newChildResourceInfo("geometryThiessenPolygonResults", contextPath + THIESSEN_POLYGON));
        list.add(newChildResourceInfo("geometryInterpolation", contextPath + INTERPOLATION));
        list.add(newChildResourceInfo("geometryMinDistanceResults", contextPath + MIN_DISTANCE));
        list.add(newChildResourceInfo("routeCalculateMeasureResults", contextPath + CALCULATE_MEASURE));
        list.add(newChildResourceInfo("routeLocatorResults", contextPath + ROUTE_LOCATOR));

        // 3D links are listed only when the features package type is not ANALYSIS, though the 3D
        // path methods stay mapped either way; the suffixes here must match the *_3D constants
        // minus their prefix, or the links point at unmapped paths.
        if (!type.equals(IserverFeaturesPackageTypeUtil.iserverFeaturesPackageType.ANALYSIS)) {
            list.add(newChildResourceInfo("relativePosition3D", contextPath + prefix3D + "relativeposition3d"));
            list.add(newChildResourceInfo("geometryBooleanOperator3D", contextPath + prefix3D + "booleanoperator"));
            list.add(newChildResourceInfo("geometryLoft", contextPath + prefix3D + "loft"));
            list.add(newChildResourceInfo("geometryConvexHull", contextPath + prefix3D + "convexhull"));
            list.add(newChildResourceInfo("geometrySkylineSectorBody", contextPath + prefix3D + "skylinesectorbody"));
            list.add(newChildResourceInfo("geometryViewShedBody", contextPath + prefix3D + "viewshedbody"));
            list.add(newChildResourceInfo("geometryBuffer3D", contextPath + prefix3D + "buffer"));
            list.add(newChildResourceInfo("geometry3DInfo", contextPath + prefix3D + "info"));
            list.add(newChildResourceInfo("geometryExtractVector3D", contextPath + prefix3D + "extractvector3d"));
            list.add(newChildResourceInfo("geometry3DEnvelop", contextPath + prefix3D + "envelop"));
        }
        // Ordering of the returned links is left to HttpUtil.sortChildResourceInfos.
        return HttpUtil.sortChildResourceInfos(list);
    }

    private ChildResourceInfo newChildResourceInfo(String name, String url) {
        ChildResourceInfo result = new ChildResourceInfo();
        result.name = name;
        result.path = url;
        return result;
    }

    /**
     * Each request to a sub-path builds a fresh resource object, so no analysis state is kept on
     * this class between calls.
     */
    @Path(BUFFER)
    public GeometryBufferResultsResource buffer() {
        return new GeometryBufferResultsResource(context);
    }

    @Path(OVERLAY)
    public GeometryOverlayResultsResource overlay() {
        return new GeometryOverlayResultsResource(context);
    }

    @Path(RELATIVE_POSITION_3D)
    public GeometryGetRelativePosition3DResultsResource spatialquery3d() {
        return new GeometryGetRelativePosition3DResultsResource(context);
    }

    @Path(BOOLEAN_OPERATOR_3D)
    public GeometryBooleanOperator3DResultsResource booleanoperator3d() {
        return new GeometryBooleanOperator3DResultsResource(context);
    }

    @Path(LOFT_3D)
    public GeometryLoftResultsResource loft() {
        return new GeometryLoftResultsResource(context);
    }

    @Path(CONVEX_HULL_3D)
    public GeometryConvexHullResultsResource convexHull() {
        return new GeometryConvexHullResultsResource(context);
    }

    @Path(SKYLINE_SECTOR_BODY_3D)
    public GeometrySkylineSectorBodyResultsResource skylineSectorBody() {
        return new GeometrySkylineSectorBodyResultsResource(context);
    }

    @Path(VIEWSHED_BODY_3D)
    public GeometryViewShedBodyResultsResource viewShedBody() {
        return new GeometryViewShedBodyResultsResource(context);
    }

    @Path(BUFFER_3D)
    public GeometryBuffer3DResultsResource buffer3D() {
        return new GeometryBuffer3DResultsResource(context);
    }

    @Path(INFO_3D)
    public Geometry3DInfoResultsResource geometry3DInfo() {
        return new Geometry3DInfoResultsResource(context);
    }

    @Path(EXTRACT_VECTOR_3D)
    public GeometryExtractVector3DResultsResource extractVector3D() {
        return new GeometryExtractVector3DResultsResource(context);
    }

    @Path(ENVELOP_3D)
    public Geometry3DEnvelopResultsResource envelop() {
        return new Geometry3DEnvelopResultsResource(context);
    }

    @Path(ISOLINE)
    public GeometryIsolineResultsResource isoline() {
        return new GeometryIsolineResultsResource(context);
    }

    @Path(ISOREGION)
    public GeometryIsoregionResultsResource isoregion() {
        return new GeometryIsoregionResultsResource(context);
    }

    @Path(THIESSEN_POLYGON)
    public GeometryThiessenPolygonResultsResource ThiessenPolygon() {
        return new GeometryThiessenPolygonResultsResource(context);
    }

    @Path(INTERPOLATION)
    public GeometryInterpolationResource interpolation() {
        return new GeometryInterpolationResource(context);
    }

    @Path(MIN_DISTANCE)
    public GeometryMinDistanceResultsResource computeMinDistance() {
        return new GeometryMinDistanceResultsResource(context);
    }

    @Path(ROUTE_LOCATOR)
    public RouteLocatorResultsResource locate() {
        return new RouteLocatorResultsResource(context);
    }

    @Path(CALCULATE_MEASURE)
    public CalculateMeasureResultsResource calculateMeasure() {
        return new CalculateMeasureResultsResource(context);
    }

    /**
     * The body is a JSON array of objects such as {"analystName":"buffer","param":{...}}, and
     * results come back as a list in input order; the hold time is read once and reused for every
     * stored result.
     */
    @Path(BATCH_ANALYST)
    @POST
    public Object batchAnalyst(@Context HttpServletRequest httpRequest, String jsonParam) {
        double resourceHoldTime = getTempResourceHoldTime(httpRequest, context);

        JSONArray jsonArray = null;
        try {
            // Malformed JSON throws here and becomes a 400 carrying the parser's message.
            jsonArray = JSON.parseArray(jsonParam);
        } catch (Exception e) {
            return createErrorResult(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        // A parse that yields no array also fails the whole request rather than returning an empty
        // list.
        if (jsonArray == null) {
            return createErrorResult(HttpServletResponse.SC_BAD_REQUEST, "param null");
        }
        // Base URL for new resource locations: the request URL with the trailing "batchanalyst"
        // removed, so ".../geometry/batchanalyst" becomes ".../geometry/".
        String url = StringUtils.removeEnd(httpRequest.getRequestURL().toString(), BATCH_ANALYST);
        List<Object> resultList = Lists.newArrayListWithCapacity(jsonArray.size());
        // Decided once for the whole batch: either every item's raw result is returned inline, or
        // every item is stored and answered with its location.
        boolean returnContent = returnContent(httpRequest);
        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                // An item that is not a JSON object fails this cast and is reported through the
                // catch below as a failed entry, leaving the other items unaffected.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String analystName = jsonObject.getString(ANALYST_NAME);
                if (StringUtils.isBlank(analystName)) {
                    // Adding at index i is an append here, because each earlier item added exactly
                    // one entry, which keeps results aligned with input positions.
                    resultList.add(i, createResult(false, "analystName cannot be null."));
                    continue;
                }
                GeometrySpatialAnalystInterface<?> analyst = findAnalyst(analystName);
                if (analyst == null) {
                    resultList.add(i, createResult(false, "unsupported analystName."));
                    continue;
                }
                // Parsing the param text into getParamType() gives each analyst its own parameter
                // class; getParamObj then validates it and builds the map doCreateChild expects,
                // and any exception it throws becomes a failed entry for this item.
                Map<String, Object> paramMap = analyst.getParamObj(JSON.parseObject(jsonObject.getString(PARAM), analyst.getParamType()));
                Object result = analyst.doCreateChild(paramMap);
                if (returnContent) {
                    resultList.add(i, result);
                } else {
                    // Stored under the analyst's algorithm name together with the parameter map
                    // and the request's hold time.
                    String resourceId = saveTempObj(analyst.getAlgorithmName(), paramMap, result, resourceHoldTime);
                    MethodResult methodResult = createResult(true, null);
                    resultList.add(i, methodResult);
                    methodResult.setNewResourceID(resourceId);
                    // A slash is inserted after "interpolation" so suffixed names map to nested
                    // paths: with base ".../geometry/" and analystName "interpolationidw" the
                    // location is ".../geometry/interpolation/idw/<id>", while "buffer" gives
                    // ".../geometry/buffer/<id>".
                    methodResult.setNewResourceLocation(StringUtils.join(new String[]{url, StringUtils.replaceOnce(analystName, INTERPOLATION, INTERPOLATION + "/"), "/", resourceId}));
                }
            } catch (Exception e) {
                try {
                    // Failures from the analyst, such as validation errors, become a failed entry
                    // carrying the exception message, and the loop continues with the next item.
                    resultList.add(i, createResult(false, e.getMessage()));
                    continue;
                } catch (Exception e2) {
                }
            }
        }
        return resultList;
    }

    /**
     * Builds one batch item's outcome, typed CreateChild; a failure gets an HttpError with status
     * 500 only when a non-blank message exists, so a blank message leaves the error unset.
     */
    private MethodResult createResult(boolean succeed, String errorMessage) {
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(succeed);
        methodResult.setPostResultType(PostResultType.CreateChild);
        if (!succeed && StringUtils.isNoneBlank(errorMessage)) {
            methodResult.setError(new HttpError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMessage));
        }
        return methodResult;
    }

    /**
     * Maps a batch analystName to a new sub-resource instance by exact, case-sensitive match; a
     * bare "interpolation" is not a case, so it returns null like any unknown name and the caller
     * reports it as unsupported.
     */
    private GeometrySpatialAnalystInterface<?> findAnalyst(String name) {
        switch (name) {
            case BUFFER:
                return buffer();
            case OVERLAY:
                return overlay();
            case ISOLINE:
                return isoline();
            case ISOREGION:
                return isoregion();
            case THIESSEN_POLYGON:
                return ThiessenPolygon();
            case MIN_DISTANCE:
                return computeMinDistance();
            case ROUTE_LOCATOR:
                return locate();
            case CALCULATE_MEASURE:
                return calculateMeasure();
            // Interpolation is split into four analysts reached through the interpolation
            // sub-resource, one per name suffix.
            case "interpolationidw":
                return interpolation().geoInterpolationIDW();
            case "interpolationdensity":
                return interpolation().interpolationDensity();
            case "interpolationkriging":
                return interpolation().interpolationKriging();
            case "interpolationrbf":
                return interpolation().interpolationRBF();
            case BOOLEAN_OPERATOR_3D:
                return booleanoperator3d();
            case RELATIVE_POSITION_3D:
                return spatialquery3d();
            case LOFT_3D:
                return loft();
            case CONVEX_HULL_3D:
                return convexHull();
            case SKYLINE_SECTOR_BODY_3D:
                return skylineSectorBody();
            case VIEWSHED_BODY_3D:
                return viewShedBody();
            case BUFFER_3D:
                return buffer3D();
            case INFO_3D:
                return geometry3DInfo();
            case EXTRACT_VECTOR_3D:
                return extractVector3D();
            case ENVELOP_3D:
                return envelop();
            default:
                return null;
        }

    }

    /**
     * Used only when the whole batch request fails; it sets the given status code and no post
     * result type.
     */
    private MethodResult createErrorResult(int httpStatusCode, String errorMessage) {
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(false);
        methodResult.setError(new HttpError(httpStatusCode, errorMessage));

        return methodResult;
    }
}
