/*
 * Computes Thiessen polygons from a set of 2D points through one of the context's SpatialAnalyst
 * components. A POST or a batch call first sends the parameter through getParamObj, which checks
 * it and wraps it under a fixed key. createChild then unwraps it, picks the analyst that owns the
 * requested result datasource and runs createThiessenPolygon. Results are stored and read back
 * under RESULT_TYPE, and a GET without an id returns sample form values; the default analyst and
 * datasource are chosen once in the constructor and shared by later calls.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ProximityAnalystPostParameter;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GeometryThiessenPolygonResultsResource extends
        JaxrsResourceBase implements GeometrySpatialAnalystInterface<ProximityAnalystPostParameter> {
    /**
     * Map key written by getParamObj and read back by createChild; the two must stay in step.
     */
    private final static String PROXIMITY_ANALYST_POST_PARAMETER = "proximityAnalystPostParameter";
    /**
     * Name under which results are stored and fetched, also returned as the algorithm name for
     * batch storage.
     */
    private static final String RESULT_TYPE = "GEOMETRY_THIESSENPOLYGON_RESULT";
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            resourceManager);

    static LocLogger logger = loggerFactory.getLocLogger(GeometryThiessenPolygonResultsResource.class);
    private List<SpatialAnalyst> analysts;
    private String defaultDatasourceName;
    private SpatialAnalyst defaultAnalyst;
    private Random random = new Random();

    public GeometryThiessenPolygonResultsResource(InterfaceContext context) {
        analysts = context.getComponents(SpatialAnalyst.class);
        initDefaultAnalyst();
    }

    /**
     * Picks the first non-null analyst whose first datasource name is non-null and remembers both;
     * later analysts are skipped, and if none qualifies both fields stay null, so getPostForm then
     * omits the datasource name.
     */
    private void initDefaultAnalyst() {
        if(analysts != null && analysts.size() > 0) {
            for (int i = 0; i < analysts.size(); i++) {
                if(analysts.get(i) != null && analysts.get(i).getDatasourceNames().size() > 0 && analysts.get(i).getDatasourceNames().get(0) != null) {
                    defaultAnalyst = analysts.get(i);
                    defaultDatasourceName = analysts.get(i).getDatasourceNames().get(0);
                    return;
                }
            }
        }
    }

    /**
     * Returns the first analyst that lists the given datasource name, or null when none does; the
     * caller turns null into an error.
     */
    private SpatialAnalyst findAnalystByDatasource(String datasourceName) {
        SpatialAnalyst result = null;
        for(SpatialAnalyst analyst: analysts) {
           if(analyst.getDatasourceNames().contains(datasourceName)) {
               result = analyst;
               break;
           }
        }
        return result;
    }

    /**
     * Builds sample form inputs: the default datasource name when one exists, a 100 by 100 clip
     * rectangle at the origin, and six random points inside it, all encoded as JSON text.
     */
    @GET
    @Template(name = "geometryThiessenResults.ftl")
    public Object getPostForm() {
        Map<String, String> pageParameter = new HashMap<String, String>();
        if(defaultAnalyst != null) {
            pageParameter.put("datasourceName", defaultDatasourceName);
        }

        String clipRegionString = null;

        String pointsString = null;

        Rectangle2D rect = new Rectangle2D(0, 0, 100, 100);
        // 点
        Point2D[] points = new Point2D[6];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2D(randomBetween(0.0, 100.0),
                    randomBetween(0.0, 100.0));
        }
        JsonEncoder jsonEnc = new JsonEncoder();
        try {
            clipRegionString = jsonEnc
                    .toRepresentation(MediaType.APPLICATION_JSON, Geometry.fromRect2D(rect))
                    .getText();
            pointsString = jsonEnc
                    .toRepresentation(MediaType.APPLICATION_JSON, points)
                    .getText();
        } catch (IOException e) {
            logger.warn(Tool
                    .getExceptionMsg("error", e));
        }

        // An encoding failure is only logged; the clip region then falls back to an empty string,
        // while the points value can stay null.
        if (clipRegionString == null) {
            clipRegionString = "";
        }
        pageParameter.put("clipRegion", clipRegionString);
        pageParameter.put("points", pointsString);

        return pageParameter;
    }

    /**
     * Scales a uniform draw in [0, 1) onto [min, max): with min 0, max 100 and a draw of 0.25 the
     * result is 25.0; the generator is reseeded from its own next long before each draw.
     */
    private double randomBetween(double min, double max) {
        double x = 0;
        long seed = random.nextLong();
        random.setSeed(seed);

        x = random.nextDouble();
        x = x * (max - min) + min;
        return x;
    }

    //返回服务标识，可以访问查询分析结果
    @POST
    public Response createThiessenPolygon(@Context HttpServletRequest httpRequest, ProximityAnalystPostParameter proximityAnalystParam) {
        // getParamObj validates the parameter before anything is posted, so invalid input fails
        // here rather than inside createChild.
        return super.Post(httpRequest, this.getParamObj(proximityAnalystParam),RESULT_TYPE);
    }

    public Object createChild(Map<String, Object> param) {
        // 获取参数
        ProximityAnalystPostParameter proximityAnalystParam = (ProximityAnalystPostParameter) param
                .get(PROXIMITY_ANALYST_POST_PARAMETER);
        // Also catches callers that pass a map without the expected key, because the lookup then
        // yields null.
        if (proximityAnalystParam == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }


        // return 参数全部为false, 抛出 IllegalArgumentException
        if (!(proximityAnalystParam.returnResultRegion || proximityAnalystParam.createResultDataset)) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(SpatialAnalystRestResource.THIESSENPOLYGONRESULTSRESOURCE_MUSTRETURN_REGIONORDATASET));
        }

        // 构造邻近分析需要的点状参数对象
        ProximityAnalystParameterForPointsInput paramForPoint = new ProximityAnalystParameterForPointsInput();
        // The clip region is copied only when one is given; otherwise the input object keeps its
        // own value.
        if (proximityAnalystParam.clipRegion != null) {
            paramForPoint.clipRegion = proximityAnalystParam.clipRegion;
        }
        paramForPoint.createResultDataset = proximityAnalystParam.createResultDataset;
        // Points are copied into a new array, so later changes to the request's array do not reach
        // the analysis input.
        paramForPoint.points = new Point2D[proximityAnalystParam.points.length];
        System.arraycopy(proximityAnalystParam.points, 0, paramForPoint.points, 0, proximityAnalystParam.points.length);

        // 设置目标数据源名称以及结果数据集名称

        SpatialAnalyst analystToUse = null;

        // A result datasource equal to the default name, or no name at all, uses the default
        // analyst; any other name uses the first analyst that lists it and is rejected if none
        // does. Without dataset creation the name is ignored, so with the default on "A", a
        // request for "B" searches all analysts while a request for "A" skips the search.
        if (paramForPoint.createResultDataset) {
            paramForPoint.resultDatasetName = proximityAnalystParam.resultDatasetName;
            paramForPoint.resultDatasourceName = proximityAnalystParam.resultDatasourceName;

            if (paramForPoint.resultDatasourceName != null) {
                if(paramForPoint.resultDatasourceName.equals(defaultDatasourceName)) {
                    analystToUse = defaultAnalyst;
                } else {
                    analystToUse = findAnalystByDatasource(paramForPoint.resultDatasourceName);
                    if(analystToUse == null) {
                        throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystRestResource.GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_RESULTDATASOURCENAME_ILLEGAL, new Object[]{paramForPoint.resultDatasourceName}));
                    }
                }

            } else {
                analystToUse = defaultAnalyst;
            }
        } else {

            analystToUse = defaultAnalyst;
        }

        paramForPoint.returnResultRegion = proximityAnalystParam.returnResultRegion;

        // 生成泰森多边形
        ProximityAnalystResult result = analystToUse
                .createThiessenPolygon(paramForPoint);
        // A null analysis result is reported as an illegal argument, which a batch call turns into
        // a failed entry.
        if (result == null) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(SpatialAnalystRestResource.GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_CREATETHIESSENPOLYGON_RETURN_NULL));
        }

        return result;
    }

    @GET
    @Path("{id}")
    @Template(name = "geometryThiessenResult.ftl")
    public ProximityAnalystResult getResult(@PathParam("id") String newResourceID){


        // An unknown id gives a 404 instead of a null body; the cast assumes only this class
        // stores results under RESULT_TYPE.
        Object result = this.getRepository().getArithResult(RESULT_TYPE, newResourceID);
        if (result == null) {
            throw new HttpException(
                    HttpServletResponse.SC_NOT_FOUND,
                    resourceManager.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST, new Object[]{newResourceID}));
        }
        return (ProximityAnalystResult)result;

    }

    // 校验参数并构造参数映射
    @Override
    public Map<String, Object> getParamObj(Object param) {
        // Checks run in order: null parameter, wrong class, missing points, then fewer than three
        // points, so a request with two points is rejected before any analysis.
        if ( param == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }
        if ( !(param instanceof  ProximityAnalystPostParameter) ) {
            throw new IllegalArgumentException("Param type error.");
        }
        ProximityAnalystPostParameter proximityAnalystParam = (ProximityAnalystPostParameter) param;
        if(proximityAnalystParam.points == null) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL, new Object[] {"points"}));

        }
        if (proximityAnalystParam.points.length < 3) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(SpatialAnalystRestResource.GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_POINTS_LENGTH));
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(PROXIMITY_ANALYST_POST_PARAMETER, proximityAnalystParam);
        return map;
    }

    // 根据参数映射进行分析
    @Override
    public Object doCreateChild(Map<String, Object> param) {
        // Batch entry point; it delegates straight to createChild, so batch items get the same
        // checks as a direct POST.
        return createChild(param);
    }

    // 获取分析的算法名称
    @Override
    public String getAlgorithmName() {
        return RESULT_TYPE;
    }

    /**
     * The batch resource parses each item's param JSON into this class before calling getParamObj.
     */
    @Override
    public Class<ProximityAnalystPostParameter> getParamType() {
        return ProximityAnalystPostParameter.class;
    }

}
