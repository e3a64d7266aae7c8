/*
 * Exposes a buffer operation in the ArcGIS REST style: it turns the comma-separated distances into
 * one buffer setting per input geometry, tags each geometry with the input coordinate system, and
 * hands both lists to the geometry component. checkUrlParamValid guards the three required inputs,
 * createArithParamClassMappings declares the type each parameter is read as, and runArithMetic
 * does the work and returns the buffered shapes through getGeometryResults. The radius unit comes
 * from unit, else bufferSR, else inSR, and is mapped by convertRadiusUnit.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISSRUnitType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.BufferEndType;
import com.torrerio.services.components.commontypes.BufferRadiusUnit;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * ArcGIS REST API 缓冲分析接口
 *
 */
public class ArcGISGeoBufferResource extends ArcGISGeoResourceBase {

    /**
     * Request parameter names; the same keys are used in createArithParamClassMappings,
     * checkUrlParamValid and runArithMetic, so renaming one means changing all three places.
     */
    private static final String geometriesParam = "geometries";
    private static final String inSrParam = "inSR";
    private static final String outSrParam = "outSR";
    private static final String bufferSrParam = "bufferSR";
    private static final String distancesParam = "distances";
    private static final String unionResultsParam = "unionResults";
    private static final String unitParam = "unit";


    public ArcGISGeoBufferResource(Context context,
                                   Request request, Response response) {
        super(context, request, response);
    }

    /**
     * Runs the buffer for one request, reading values by the parameter names above and casting
     * them to the types listed in createArithParamClassMappings. It throws an HTTP 400 when no
     * geometry component is available or when the distance count differs from the geometry count.
     */
    @Override
    protected Object runArithMetic(Map<String, Object> inputParams) {
        // 获取GeometryComponentImpl实例对象
        if (geometryComponentImpl == null) {
            // The component is fetched lazily into the inherited field, so later calls on this
            // resource reuse it.
            geometryComponentImpl = this.getGeometryComponent();
        }
        // If fetching still gives null, the request fails with 400 before any parameter is parsed.
        if (null == geometryComponentImpl) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }

        // 对请求参数处理并调用接口
        String geometries = (String) inputParams.get(geometriesParam);
        List<com.torrerio.services.components.commontypes.Geometry> inputGeometries = ArcGISCommontypesConversion.getGeometries(geometries);
        com.torrerio.services.components.commontypes.PrjCoordSys inSR = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) inputParams.get(inSrParam));
        String distances = (String) inputParams.get(distancesParam);
        // For example "10,25.5" yields two entries; each entry later goes through
        // Double.parseDouble, which throws NumberFormatException for text that is not a number.
        String[] distanceArr = distances.split(",");
        Unit unit;
        boolean unionResults = false;
        // unionResults stays false when the parameter is absent and is otherwise passed to the
        // component unchanged.
        if (null != inputParams.get(unionResultsParam)) {
            unionResults = ((Boolean) inputParams.get(unionResultsParam)).booleanValue();
        }

        // Stays null unless outSR is supplied; whatever it holds is passed to buffer as the output
        // coordinate system.
        PrjCoordSys outSrCoordSys = null;

        // 单位优先取 unit 参数，其次取 bufferSR 的坐标单位，最后取 inSR 的坐标单位
        if (inputParams.containsKey(unitParam) && inputParams.get(unitParam) != null) {
            // The unit parameter is an integer code, converted first to the ArcGIS unit enum and
            // then to the component's Unit.
            unit = ArcGISCommontypesConversion.getIserverUnit(ArcGISSRUnitType.valueOf((Integer) inputParams.get(unitParam)));
        } else {
            // Example: with no unit but bufferSR given, the bufferSR coordUnit is used; with
            // neither, the inSR coordUnit is used.
            if (inputParams.containsKey(bufferSrParam) && inputParams.get(bufferSrParam) != null) {
                PrjCoordSys bufferSr = ArcGISCommontypesConversion
                        .getPrjCoordSysFromSR((String) inputParams.get(bufferSrParam));
                unit = bufferSr.coordUnit;
            } else {
                unit = inSR.coordUnit;
            }
        }


        // One parsed distance per comma-separated entry, kept in request order.
        double[] bufferDistances = new double[distanceArr.length];
        for (int i = 0; i < distanceArr.length; i++) {
            bufferDistances[i] = Double.parseDouble(distanceArr[i]);
        }

        List<BufferAnalystParameter> parameters = new ArrayList<BufferAnalystParameter>();
        // Builds one BufferAnalystParameter per distance, so the i-th parameter pairs with the
        // i-th geometry; left and right distances get the same value, with round ends drawn with 8
        // segments per semicircle.
        for (double dis : bufferDistances) {
            BufferAnalystParameter parameter = new BufferAnalystParameter();
            parameter.endType = BufferEndType.ROUND;
            parameter.semicircleLineSegment = 8;
            parameter.leftDistance = new BufferDistance();
            parameter.leftDistance.value = dis;
            parameter.rightDistance = new BufferDistance();
            parameter.rightDistance.value = dis;
            // Every parameter gets the same radius unit; a null unit or one not listed in
            // convertRadiusUnit becomes meters.
            parameter.radiusUnit = convertRadiusUnit(unit);
            parameters.add(parameter);
        }


        // The count check runs after the parameters are built. Example: distances "10,20" with
        // three geometries fails here with a 400 saying the counts must be equal.
        if (bufferDistances.length != inputGeometries.size()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"Buffer", "distances number must be equal to geometries number"}));
        }

        // outSR is parsed only when present and non-null.
        if (inputParams.containsKey(outSrParam) && inputParams.get(outSrParam) != null) {
            outSrCoordSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) inputParams.get(outSrParam));
        }

        // Each parsed geometry gets inSR set on it in place, so srGeometries holds the same
        // objects, now carrying the input system.
        List<Geometry> srGeometries = new ArrayList<Geometry>();
        for (int i = 0; i < inputGeometries.size(); i++) {
            Geometry geometry = inputGeometries.get(i);
            geometry.prjCoordSys = inSR;
            srGeometries.add(geometry);
        }

        //设置返回GeometrySpatialAnalystResult
        GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting = new GeometrySpatialAnalystResultSetting();
        // returnGeometry is set so each result can carry the resultGeometry that the loop below
        // collects.
        geometrySpatialAnalystResultSetting.returnGeometry = true;

        List<GeometrySpatialAnalystResult> results = geometryComponentImpl.buffer(srGeometries, parameters, geometrySpatialAnalystResultSetting, unionResults, outSrCoordSys);


        List<Geometry> resultGeometries = new ArrayList<Geometry>();
        // Results are read in the order the component returns them, and only the geometry of each
        // is kept.
        for (GeometrySpatialAnalystResult result : results) {
            resultGeometries.add(result.resultGeometry);
        }
        return this.getGeometryResults(resultGeometries);
    }


    /**
     * Declares the type each request parameter is read as; unit is an integer code and
     * unionResults a boolean, matching the casts in runArithMetic.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        paramClassMap.put(geometriesParam, String.class);
        paramClassMap.put(inSrParam, String.class);
        paramClassMap.put(outSrParam, String.class);
        paramClassMap.put(unitParam, int.class);
        paramClassMap.put(distancesParam, String.class);
        paramClassMap.put(bufferSrParam, String.class);
        paramClassMap.put(unionResultsParam, boolean.class);
        return paramClassMap;
    }

    /**
     * Returns true without checking anything.
     */
    @Override
    public boolean isResourceExist() {
        return true;
    }

    /**
     * Rejects the request with 400 when geometries, inSR or distances is missing or blank; outSR,
     * bufferSR, unit and unionResults are optional.
     */
    @Override
    protected void checkUrlParamValid(Map params) {
        String geometries = (String) params.get(geometriesParam);
        String inSR = (String) params.get(inSrParam);
        String distances = (String) params.get(distancesParam);
        if (StringUtils.isBlank(geometries) || StringUtils.isBlank(inSR) || StringUtils.isBlank(distances)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"Buffer", "param illegal"}));
        }
    }

    // special method for buffer
    private BufferRadiusUnit convertRadiusUnit(Unit unit) {
        // Meters is the starting value, so it is returned for a null unit and for any Unit not
        // listed in the switch.
        BufferRadiusUnit radiusUnit = BufferRadiusUnit.METER;
        if (unit == null) {
            return radiusUnit;
        }
        // The null check above must stay before the switch, since switching on a null enum throws
        // NullPointerException.
        switch (unit) {
            case METER:
                radiusUnit = BufferRadiusUnit.METER;
                break;
            case KILOMETER:
                radiusUnit = BufferRadiusUnit.KILOMETER;
                break;
            case MILE:
                radiusUnit = BufferRadiusUnit.MILE;
                break;
            case YARD:
                radiusUnit = BufferRadiusUnit.YARD;
                break;
            case MILIMETER:
                radiusUnit = BufferRadiusUnit.MILLIMETER;
                break;
            case CENTIMETER:
                radiusUnit = BufferRadiusUnit.CENTIMETER;
                break;
            case INCH:
                radiusUnit = BufferRadiusUnit.INCH;
                break;
            case DECIMETER:
                radiusUnit = BufferRadiusUnit.DECIMETER;
                break;
            case FOOT:
                radiusUnit = BufferRadiusUnit.FOOT;
                break;
        }
        return radiusUnit;
    }

}
