/*
 * Densifies geometries in the ArcGIS REST style. runArithMetic parses the geometries, builds a
 * MeasureParameter from sr, the geodesic flag and an optional lengthUnit, then calls the
 * component's densify with maxSegmentLength and returns the list through getGeometryResults.
 * checkUrlParamValid requires geometries, maxSegmentLength and sr. In the geodesic branch
 * validateUnit allows only length units when sr has a projection.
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
 * 传入矢量集合，根据输入的最大分段长度进行加密处理
 *
 */
public class ArcGISGeoDesifyResource extends ArcGISGeoResourceBase {

    private static final String geometriesParam = "geometries";
    private static final String maxSegmentLengthParam = "maxSegmentLength";
    private static final String srParam = "sr";
    private static final String lengthUnitParam = "lengthUnit";
    private static final String geodesicParam = "geodesic";


    public ArcGISGeoDesifyResource(Context context,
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

        String geometries = (String) inputParams.get(geometriesParam);
        List<com.torrerio.services.components.commontypes.Geometry> lstInputGeometries = ArcGISCommontypesConversion.getGeometries(geometries);

        // 单位
        Unit distanceUnit = null;

        // Read as a Double; checkUrlParamValid rejects a null value, and it reaches densify
        // without any range check.
        Double maxSegmentLength = (Double) inputParams.get(maxSegmentLengthParam);

        com.torrerio.services.components.commontypes.PrjCoordSys sr = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) inputParams.get(srParam));

        MeasureParameter measureParameter = new MeasureParameter();

        // geodesic defaults to false when the parameter is absent.
        boolean geodesic = false;
        if (inputParams.get(geodesicParam) != null) {
            geodesic = (Boolean) inputParams.get(geodesicParam);
        }

        // Geodesic mode takes the unit from lengthUnit, else from the coordUnit of a projected sr,
        // else meters. Example: geodesic true, no lengthUnit and an sr with no projection gives
        // METER.
        if (geodesic) {
            measureParameter.distanceMode = DistanceMode.Geodesic;
            if (inputParams.get(lengthUnitParam) != null) {
                distanceUnit = ArcGISCommontypesConversion.getIserverUnit(ArcGISSRUnitType.valueOf((Integer) inputParams.get(lengthUnitParam)));
            } else if (sr.projection != null) {
                distanceUnit = sr.coordUnit;
            } else {
                distanceUnit = Unit.METER;
            }
            // Only the geodesic branch validates; it rejects, for instance, an angular unit when
            // sr is projected.
            validateUnit(distanceUnit, sr);
        } else {
            // Planar mode ignores lengthUnit and uses the units of sr.
            measureParameter.distanceMode = DistanceMode.Planar;
            distanceUnit = sr.coordUnit;
        }

        // Both the coordinate system and the chosen unit reach densify through measureParameter.
        measureParameter.prjCoordSys = sr;
        measureParameter.unit = distanceUnit;

        List<Geometry> geometries1 = geometryComponentImpl.densify(lstInputGeometries, maxSegmentLength, measureParameter);

        return this.getGeometryResults(geometries1);
    }


    /**
     * maxSegmentLength is declared as Double while lengthUnit and geodesic use primitive classes,
     * matching the casts in runArithMetic.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        paramClassMap.put(geometriesParam, String.class);
        paramClassMap.put(maxSegmentLengthParam, Double.class);
        paramClassMap.put(srParam, String.class);
        paramClassMap.put(lengthUnitParam, int.class);
        paramClassMap.put(geodesicParam, boolean.class);
        return paramClassMap;
    }

    @Override
    public boolean isResourceExist() {

        return true;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        String geometries = (String) params.get(geometriesParam);
        Double maxSegmentLength = (Double) params.get(maxSegmentLengthParam);
        String sr = (String) params.get(srParam);
        // 400 when geometries or sr is blank or maxSegmentLength is absent.
        if (StringUtils.isBlank(geometries) || maxSegmentLength == null || StringUtils.isBlank(sr)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"densify", "param illegal"}));
        }
    }

    // 投影坐标系下只允许长度单位
    private void validateUnit(Unit distanceUnit, PrjCoordSys prjSr)  {

        // When sr has a projection, only meters, kilometers, miles, yards and feet pass; when it
        // has none, any unit passes.
        if (prjSr.projection != null && distanceUnit != Unit.METER && distanceUnit != Unit.KILOMETER
                && distanceUnit != Unit.MILE && distanceUnit != Unit.YARD && distanceUnit != Unit.FOOT) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"densify", "Unit is wrong"}));
        }


    }

}
