/*
 * Shared base for the geometry REST resources. At construction it records the interface context,
 * plus a parameter map key and repository name for POST-style resources. It then checks the
 * request's query parameters against the keys a subclass requires and stores the outcome in
 * containNecessaryKeys instead of failing. It picks a GeometryComponent or GeometrySpatialAnalyst
 * from the context and parses the measuring query parameters into typed values, throwing 400
 * errors on bad input. Subclass work is wrapped in createChild, which turns a reported failure
 * into an exception.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.GeometryComponent;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.GeometrySpatialAnalyst;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.GeometryServiceResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public abstract class GeometryServiceResourceBase extends JaxrsResourceBase {

    /**
     * Message bundle used both by the logger and for the text of the 400 errors.
     */
    protected static final ResourceManager resource = new ResourceManager(GeometryServiceResource.class);

    protected static final LocLogger logger = LogUtil.getLocLogger(GeometryServiceResourceBase.class, resource);
    protected static final String PARAM_POINTS2DS = "point2Ds";
    protected static final String PARAM_UNIT = "unit";
    protected static final String PARAM_PRJCOORDSYS = "prjCoordSys";
    protected static final String PARAM_DISTANCE_MODE = "distanceMode";
    protected static final String PARAM_SOURCEGEOS = "sourceGeometries";
    protected static final String PARAM_SOURCEPOINTS = "sourcePoints";

    protected static final String PARAM_SOURCE_PRJCOORDSYS = "sourcePrj";
    protected static final String PARAM_SOURCE_EPSGCODE = "sourceEpsgCode";
    protected static final String PARAM_TARGET_PRJCOORDSYS = "targetPrj";
    protected static final String PARAM_TARGET_EPSGCODE = "targetEpsgCode";
    private static final String overlayRepositoryName = "SpatialAnalystGeometryOverlay";

    /**
     * Set only by the four-argument constructor; otherwise it stays null, and getParamObj then
     * stores its value under a null key.
     */
    private String paramKey;//创建参数的key
    private String repositoryName;
    private InterfaceContext interfaceContext;
    /**
     * Starts true. checkNecessaryKeys sets it to false for an empty query or for any missing
     * required key.
     */
    protected boolean containNecessaryKeys = true;

    public GeometryServiceResourceBase(InterfaceContext interfaceContext,
            HttpServletRequest request) {
        super();
        this.interfaceContext = interfaceContext;
        // This calls the subclass's getNecessaryKeys before the subclass constructor has run, so
        // the returned keys must not depend on subclass instance fields.
        checkNecessaryKeys(request);
    }

    public GeometryServiceResourceBase(InterfaceContext interfaceContext,
            HttpServletRequest request,String paramKey, String repositoryName) {
        super();
        this.interfaceContext = interfaceContext;
        this.paramKey = paramKey;
        this.repositoryName = repositoryName;
        checkNecessaryKeys(request);
    }

    protected GeometryComponent getGeometryService() {
        List<GeometryComponent> geomotryComponents = listGeometryComponents();
        // A null or empty component list is reported to the client as a 400.
        if (geomotryComponents == null || geomotryComponents.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid geometryService!");
        }
        int size = geomotryComponents.size();
        if (size == 1) {
            return geomotryComponents.get(0);
        } else {
            // With several components, one is chosen at random on each call. nextInt's upper bound
            // is exclusive, so with size 3 the index is 0, 1 or 2.
            return geomotryComponents.get(RandomUtils.nextInt(0, size));

        }
    }

    protected GeometrySpatialAnalyst getGeometryAnalyseService() {
        // Uses the same selection rule as getGeometryService, applied to the registered spatial
        // analysts.
        List<GeometrySpatialAnalyst> geometrySpatialAnalysts = interfaceContext.getComponents(GeometrySpatialAnalyst.class);
        if (geometrySpatialAnalysts == null || geometrySpatialAnalysts.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometrySpatialAnalyst!");
        }
        int size = geometrySpatialAnalysts.size();
        if (size == 1) {
            return geometrySpatialAnalysts.get(0);
        } else {
            return geometrySpatialAnalysts.get(RandomUtils.nextInt(0, size));

        }
    }

    private List<GeometryComponent> listGeometryComponents() {
        return interfaceContext.getComponents(GeometryComponent.class);
    }

    public Map<String, Object> getParamObj(Object obj) {
        Map<String, Object> paramObj = new HashMap<String, Object>();
        // Builds a single-entry map keyed by paramKey, which is the key that doCreateChild
        // implementations read back.
        paramObj.put(paramKey, obj);
        return paramObj;
    }

    /**
     * Final, so every subclass gets the same failure check. doCreateChild produces the result, and
     * if it is one of the four result types with succeed false, its message is thrown as an
     * IllegalArgumentException. Any other type, and null, is returned unchanged.
     */
    public final Object createChild(Map<String, Object> paramObj) {
        Object result = doCreateChild(paramObj);

        //执行结果失败时抛出异常
        if (result instanceof DatasetSpatialAnalystResult) {
            DatasetSpatialAnalystResult datasetSpatialAnalystResult = (DatasetSpatialAnalystResult) result;
            if (!datasetSpatialAnalystResult.succeed) {
                throw new IllegalArgumentException(datasetSpatialAnalystResult.message);
            }
        } else if (result instanceof GeometrySpatialAnalystResult) {
            GeometrySpatialAnalystResult geometrySpatialAnalystResult = (GeometrySpatialAnalystResult) result;
            if (!geometrySpatialAnalystResult.succeed) {
                throw new IllegalArgumentException(geometrySpatialAnalystResult.message);
            }
        } else if (result instanceof SpatialQuery3DResult) {
            SpatialQuery3DResult spatialQuery3DResult = (SpatialQuery3DResult) result;
            if (!spatialQuery3DResult.succeed) {
                throw new IllegalArgumentException(spatialQuery3DResult.message);
            }
        } else if (result instanceof SpatialAnalyst3DResult) {
            SpatialAnalyst3DResult spatialAnalyst3DResult = (SpatialAnalyst3DResult) result;
            if (!spatialAnalyst3DResult.succeed) {
                throw new IllegalArgumentException(spatialAnalyst3DResult.message);
            }
        }
        return result;
    }

    /**
     * The default hook returns null, which createChild passes through as is.
     */
    protected Object doCreateChild(Map<String, Object> paramObj) {
        return null;
    }

    private void checkNecessaryKeys(HttpServletRequest request) {

        Map<String, String[]> parameters = request.getParameterMap();

        // A request with no query parameters is not an error here; it only marks the required keys
        // as missing.
        if (parameters == null || parameters.size() == 0) {
            // 当请求参数为空时，不报错处理
            containNecessaryKeys = false;
            return;
        }

        String[] requiredKey = getNecessaryKeys();
        // A null key list means nothing beyond a non-empty query is required. The loop stops at
        // the first missing key.
        if (requiredKey != null) {
            for (String key : requiredKey) {
                if (!parameters.containsKey(key)) {
                    containNecessaryKeys = false;
                    return;
                }
            }

        }

    }

    protected String[] getResouceSuppportedUrlPostfix() {
        return new String[] { "*/" };

    }

    /**
     * Called from the constructors, before subclass instance fields are initialized.
     */
    protected abstract String[] getNecessaryKeys();

    protected static PrjCoordSys getParameterPrjCoordSys(String jsonPrjCoordSys) {
        PrjCoordSys prjCoordSys = null;
        // Null or empty text gives null, and getUrlParemters rejects that with a 400.
        if (StringUtils.isNotEmpty(jsonPrjCoordSys)) {
            prjCoordSys = MappingUtil.getPrjcoordSysFromJson(jsonPrjCoordSys);
        }

        return prjCoordSys;
    }

    protected Map<String, Object> getUrlParemters(HttpServletRequest request) {
        Map<String, Object> params = Maps.newHashMap();
        String jsonPointsString = request.getParameter(PARAM_POINTS2DS);
        String unitString = request.getParameter(PARAM_UNIT);
        String measureModeString = request.getParameter(PARAM_DISTANCE_MODE);
        // The projection is checked first, so a request that is bad in several parameters reports
        // the projection.
        PrjCoordSys prjCoordSysParam = getParameterPrjCoordSys(request.getParameter(PARAM_PRJCOORDSYS));
        params.put(PARAM_PRJCOORDSYS, prjCoordSysParam);
        if(prjCoordSysParam == null ){
            logger.warn(resource.getMessage(GeometryServiceResource.ParameterIllegal, new Object[] { PARAM_PRJCOORDSYS }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resource.getMessage(GeometryServiceResource.ParameterIllegal, new Object[] { PARAM_PRJCOORDSYS }));
        }

        try {
            // Any exception during parsing becomes a 400 for the points parameter. This includes
            // parseArray returning null, which makes toArray throw. toArray with a one-slot array
            // returns that same array for zero or one points, so an empty list gives a single null
            // element. For more points it returns a new array sized to the list.
            List<Point2D> pnts = JSONArray.parseArray(jsonPointsString, Point2D.class);
            params.put(PARAM_POINTS2DS,pnts.toArray(new Point2D[1]));
        } catch (Exception e) {
            logger.warn(resource.getMessage(GeometryServiceResource.ParameterIllegal, new Object[] { PARAM_POINTS2DS }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                resource.getMessage(GeometryServiceResource.ParameterIllegal, new Object[] { PARAM_POINTS2DS }));
        }
        if (StringUtils.isNotBlank(unitString)) {
            // valueOf needs the exact constant name of the unit.
            Unit unit = Unit.valueOf(unitString);
            params.put(PARAM_UNIT, unit);
        }
        if (StringUtils.isNotBlank(measureModeString)) {

            try {
                // A name that matches no DistanceMode constant becomes a 400 for the distance
                // mode.
                DistanceMode measureMode = DistanceMode.valueOf(measureModeString);
                params.put(PARAM_DISTANCE_MODE, measureMode);
            } catch (IllegalArgumentException e) {
                logger.warn(resource.getMessage(GeometryServiceResource.ParameterIllegal, new Object[] { PARAM_DISTANCE_MODE }));
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(GeometryServiceResource.ParameterIllegal, new Object[] { PARAM_DISTANCE_MODE }));
            }
        }
        // The projection key is always set, and the points key is set once the try succeeds. The
        // unit and distance mode keys are present only when their parameters were given.
        return params;
    }
}
