/*
 * Computes the perimeter and area of each input polygon under the requested calculation type,
 * returning both as strings in input order. checkUrlParamValid requires polygons, sr and
 * calculationType. runArithMetic then parses the polygons and the spatial reference and settles
 * the length and area units. For each polygon it calls the geometry component taken from the REST
 * context once for length and once for area.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.AGSAreaUnit;
import com.torrerio.services.agsrest.commontypes.ArcGISAreaUnitType;
import com.torrerio.services.agsrest.commontypes.ArcGISAreasAndLengthsResult;
import com.torrerio.services.agsrest.commontypes.ArcGISCalculationType;
import com.torrerio.services.agsrest.commontypes.ArcGISSRUnitType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISGeoAreaAndLengthResource extends  ArcGISSimpleAlgorithmResultResourceBase{
    public ArcGISGeoAreaAndLengthResource (Context context, Request request, Response response) {
        super(context, request, response);
    }

    private static final String polygonsParam = "polygons";
    private static final String srParam = "sr";
    private static final String lengthUnitParam = "lengthUnit";
    private static final String areaUnitParam = "areaUnit";
    private static final String calculationTypeParam = "calculationType";

    /**
     * 计算每个面的周长和面积
     *
     * @return
     * ArcGISAreasAndLengthsResult : area 和 length 都是String[]类型，依次对应每个输入面
     */
    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        List<Geometry> inputGeometry=ArcGISCommontypesConversion.getArcPolygons((String) arithParams.get(polygonsParam));
        // The calculation type selects the distance mode, which also decides the fallback units
        // below.
        DistanceMode distanceMode = ArcGISCommontypesConversion.getDistanceMode((ArcGISCalculationType) arithParams.get(calculationTypeParam));
        PrjCoordSys prjCoordSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) arithParams.get(srParam));
        com.torrerio.services.components.commontypes.Unit lUnit = null;
        Object areaUnitObj;
        // lengthUnit is an integer code. If it is absent or converts to no unit, planar mode falls
        // back to the coordinate unit of sr and other modes use meters.
        if (arithParams.get(lengthUnitParam) != null) {
            ArcGISSRUnitType srUnitType = ArcGISSRUnitType.valueOf((int) arithParams.get(lengthUnitParam));
            lUnit = ArcGISCommontypesConversion.getIserverUnit(srUnitType);
        }
        if (lUnit == null) {
            if (distanceMode == DistanceMode.Planar) {
                lUnit = prjCoordSys.coordUnit;
            } else {
                lUnit = com.torrerio.services.components.commontypes.Unit.METER;
            }
        }
        com.torrerio.services.components.commontypes.Unit arithAreaUnit;
        areaUnitObj = arithParams.get(areaUnitParam);
        // A blank areaUnit uses the same fallback as the length unit. Otherwise it is JSON parsed
        // into an AGSAreaUnit whose areaUnit value names the unit, and JSON that cannot be parsed
        // gets a 400 response.
        if (StringUtils.isBlank((String) areaUnitObj)) {
            if (distanceMode == DistanceMode.Planar) {
                arithAreaUnit = prjCoordSys.coordUnit;
            } else {
                arithAreaUnit = com.torrerio.services.components.commontypes.Unit.METER;
            }
        } else {
            AGSAreaUnit areaUnit;
            try {
                areaUnit = JsonConverter.parseJson((String) areaUnitObj, AGSAreaUnit.class);
            } catch (JSONException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "AreaAndLength", areaUnitParam), e);
            }
            ArcGISAreaUnitType aUnit = ArcGISAreaUnitType.valueOf(areaUnit.areaUnit);
            arithAreaUnit = ArcGISCommontypesConversion.getIserverUnit(aUnit);
        }

        // Both parameter objects share the spatial reference and distance mode and differ only in
        // unit.
        MeasureParameter measureLengthParameter = new MeasureParameter();
        measureLengthParameter.prjCoordSys = prjCoordSys;
        measureLengthParameter.distanceMode = distanceMode;
        measureLengthParameter.unit = lUnit;

        MeasureParameter measureAreaParameter = new MeasureParameter();
        measureAreaParameter.distanceMode = distanceMode;
        measureAreaParameter.unit = arithAreaUnit;
        measureAreaParameter.prjCoordSys = prjCoordSys;
        GeometryComponentImpl geometryComponent = getGeometryComponent();

        int length = inputGeometry.size();
        ArcGISAreasAndLengthsResult result = new ArcGISAreasAndLengthsResult();
        result.area = new String[length];
        result.length = new String[length];
        // Results use the same index as the input, so length[i] and area[i] describe the i-th
        // polygon. An empty polygon list gives two empty arrays.
        for (int i =0;i < length;i++) {
            Geometry polygon = inputGeometry.get(i);
            MeasureResult tmpResult = geometryComponent.measureGeoDistance(polygon, measureLengthParameter);
            result.length[i] = String.valueOf(tmpResult.distance);

            MeasureResult tempArea = geometryComponent.measureGeoArea(polygon, measureAreaParameter);
            result.area[i]=String.valueOf(tempArea.area);
        }
        return result;
    }

    private GeometryComponentImpl getGeometryComponent() {
        // Looks through the components list in the REST context and returns the first
        // GeometryComponentImpl or subclass. If the list is missing or holds none, the request
        // fails with 400.
        Class<?> comp = GeometryComponentImpl.class;
        // 1、取出 components
        Object components = getRestContext().get("components");
        if (components != null) {
            // 2、依次 check 是否有合适的 Component
            List<?> componentsList = (List<?>) components;
            for (Object obj : componentsList) {
                if (obj != null && comp.isAssignableFrom(obj.getClass())) {
                    return (GeometryComponentImpl) obj;
                }
            }
        }

        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");

    }

    protected Map<String, Class> createArithParamClassMappings() {
        // lengthUnit is read as an int code and calculationType as the enum; the other values stay
        // raw strings that runArithMetic parses.
        Map<String, Class> resultClassMapping = new HashMap<String, Class>();
        resultClassMapping.put(polygonsParam, String.class);
        resultClassMapping.put(srParam, String.class);
        resultClassMapping.put(lengthUnitParam, int.class);
        resultClassMapping.put(areaUnitParam, String.class);
        resultClassMapping.put(calculationTypeParam, ArcGISCalculationType.class);
        return resultClassMapping;
    }

    @Override
    public boolean isResourceExist() {
        // The resource does not depend on any stored map or data, so it always reports itself as
        // present.
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map urlParams) {
        String polygonStr = (String)urlParams.get(polygonsParam);
        String ssrStr = (String)urlParams.get(srParam);
        ArcGISCalculationType calculationType = (ArcGISCalculationType)urlParams.get(calculationTypeParam);

        // Only the three required parameters are checked here; lengthUnit and areaUnit are
        // optional and handled with defaults in runArithMetic.
        if (StringUtils.isBlank(polygonStr) || StringUtils.isBlank(ssrStr) || calculationType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "AreaAndLength", "param illegal"));
        }
    }
}
