/*
 * Measures the distance between two geometries in the ArcGIS REST style. runArithMetic parses
 * geometry1 and geometry2 singly, builds a MeasureParameter from sr, an optional distanceUnit and
 * the geodesic flag, and returns the component's first distance value in a map under "distance".
 * checkUrlParamValid requires both geometries and sr. validateUnit ties the unit to sr: length
 * units for a projected system, angular units otherwise.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISSRUnitType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * ArcGIS REST API 距离计算接口
 *
 */
public class ArcGISGeoDistanceResource extends ArcGISGeoResourceBase {

    private static final String geometry1Param = "geometry1";
    private static final String geometry2Param = "geometry2";
    private static final String srParam = "sr";
    private static final String distanceUnitParam = "distanceUnit";
    private static final String geodesicParam = "geodesic";


    public ArcGISGeoDistanceResource(Context context,
                                     Request request, Response response) {
        super(context, request, response);
    }


    @Override
    protected Object runArithMetic(Map<String, Object> inputParams) {
        // 获取GeometryComponentImpl实例对象
        if (geometryComponentImpl == null) {
            // Lazily fetched into the inherited field and reused on later calls.
            geometryComponentImpl = this.getGeometryComponent();
        }
        if (null == geometryComponentImpl) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }

        // 对请求参数处理并调用接口
        String geometry1 = (String) inputParams.get(geometry1Param);
        // Each parameter holds one geometry, so getGeometry is used rather than the list parser.
        com.torrerio.services.components.commontypes.Geometry geometry1help = ArcGISCommontypesConversion.getGeometry(geometry1);

        String geometry2 = (String) inputParams.get(geometry2Param);
        com.torrerio.services.components.commontypes.Geometry geometry2help = ArcGISCommontypesConversion.getGeometry(geometry2);

        // sr serves twice: as the measuring system and as the reference for unit validation.
        PrjCoordSys sr = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) inputParams.get(srParam));


        Unit distanceUnit = null;
        // An explicit distanceUnit is validated against sr; when absent, meters is used with no
        // validation, even for an sr without projection.
        if (inputParams.get(distanceUnitParam) != null) {
            distanceUnit = ArcGISCommontypesConversion.getIserverUnit(ArcGISSRUnitType.valueOf((Integer) inputParams.get(distanceUnitParam)));
            validateUnit(distanceUnit, sr);
        } else {
            distanceUnit = Unit.METER;
        }

        MeasureParameter parameter = new MeasureParameter();
        parameter.prjCoordSys = sr;
        parameter.unit = distanceUnit;

        // geodesic defaults to false, which selects planar measurement.
        boolean geodesic = false;
        if (inputParams.get(geodesicParam) != null) {
            geodesic = (Boolean) inputParams.get(geodesicParam);
        }
        if (geodesic) {
            parameter.distanceMode = DistanceMode.Geodesic;
        } else {
            parameter.distanceMode = DistanceMode.Planar;
        }

        // The component returns a list; only its first element is used, so an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        List<Double> doubles = geometryComponentImpl.distance(geometry1help, geometry2help, parameter);

        //write result
        Map<String, Double> result = new HashMap<String, Double>();
        // Example response map: one entry, "distance" mapped to a value such as 12.5, in
        // distanceUnit.
        result.put("distance", doubles.get(0));
        return result;
    }


    /**
     * Both geometries and sr are read as strings, distanceUnit as an integer code and geodesic as
     * a boolean.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        paramClassMap.put(geometry1Param, String.class);
        paramClassMap.put(geometry2Param, String.class);
        paramClassMap.put(srParam, String.class);
        paramClassMap.put(distanceUnitParam, int.class);
        paramClassMap.put(geodesicParam, boolean.class);
        return paramClassMap;
    }

    @Override
    public boolean isResourceExist() {

        return true;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        String geometry1 = (String) params.get(geometry1Param);
        String geometry2 = (String) params.get(geometry2Param);
        String sr = (String) params.get(srParam);
        // 400 when either geometry or sr is missing or blank.
        if (StringUtils.isBlank(geometry1) || StringUtils.isBlank(geometry2) || StringUtils.isBlank(sr)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"Dintance", "param illegal"}));
        }
    }

    // 投影坐标系只允许长度单位，地理坐标系只允许角度单位
    private void validateUnit(Unit distanceUnit, PrjCoordSys prjSr) {

        // Example: a distanceUnit that maps to DEGREE with a projected sr fails, and so does METER
        // with an sr that has no projection.
        if (prjSr.projection != null) {
            if (distanceUnit != Unit.METER && distanceUnit != Unit.KILOMETER && distanceUnit != Unit.MILE
                    && distanceUnit != Unit.YARD && distanceUnit != Unit.FOOT) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                                new Object[]{"Dintance", "Unit is wrong"}));
            }
        } else if (distanceUnit != Unit.DEGREE && distanceUnit != Unit.SECOND && distanceUnit != Unit.RADIAN
                && distanceUnit != Unit.MINUTE) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"Dintance", "Unit is wrong"}));
        }

    }

}
