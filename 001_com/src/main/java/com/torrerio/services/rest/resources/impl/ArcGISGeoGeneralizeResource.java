/*
 * Generalizes (simplifies) geometries in the ArcGIS REST style. runArithMetic parses the
 * geometries and sr, picks deviationUnit or else the sr coordUnit, and calls the component's
 * generalize with maxDeviation, returning the list through getGeometryResults. checkUrlParamValid
 * requires geometries, maxDeviation and sr. The component is fetched in the constructor and again
 * on a request if still missing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISSRUnitType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.impl.GeometryComponentImpl;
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
 * ArcGIS REST API 简化接口
 *
 */
public class ArcGISGeoGeneralizeResource extends ArcGISGeoResourceBase {

    private static final String geometriesParam = "geometries";
    private static final String srParam = "sr";
    private static final String maxDeviationParam = "maxDeviation";
    private static final String deviationUnitParam = "deviationUnit";

    /**
     * This class's own field, used by its methods instead of any same-named field in the base
     * class.
     */
    protected GeometryComponentImpl geometryComponentImpl;

    public ArcGISGeoGeneralizeResource(Context context,
                                       Request request, Response response) {
        super(context, request, response);
        // 获取 GeometryComponent 实例对象
        if (geometryComponentImpl == null) {
            // Fetched when the resource is built; runArithMetic retries if this gave null.
            geometryComponentImpl = this.getGeometryComponent();
        }
    }

    @Override
    protected Object runArithMetic(Map<String, Object> inputParams) {
        // 获取GeometryComponentImpl实例对象
        if (geometryComponentImpl == null) {
            geometryComponentImpl = this.getGeometryComponent();
        }
        if (null == geometryComponentImpl) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }

        // 对请求参数处理并调用接口
        String geometries = (String) inputParams.get(geometriesParam);
        List<com.torrerio.services.components.commontypes.Geometry> lstInputGeometries = ArcGISCommontypesConversion.getGeometries(geometries);

        com.torrerio.services.components.commontypes.PrjCoordSys sr = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) inputParams.get(srParam));
        // Read as a Double; checkUrlParamValid rejects null, and no range check follows.
        Double maxDeviation = (Double) inputParams.get(maxDeviationParam);
        Unit deviationUnit = null;
        // An integer unit code is converted to the component Unit; when absent, the sr coordUnit
        // is used. Neither path checks the unit against sr.
        if (inputParams.get(deviationUnitParam) != null) {
            deviationUnit = ArcGISCommontypesConversion.getIserverUnit(ArcGISSRUnitType.valueOf((Integer) inputParams.get(deviationUnitParam)));
        } else {
            deviationUnit = sr.coordUnit;
        }

        GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting = new GeometrySpatialAnalystResultSetting();
        geometrySpatialAnalystResultSetting.returnGeometry = true;

        // Only the coordinate system and the unit are set here; no distance mode is chosen, unlike
        // the densify and distance resources.
        MeasureParameter measureParameter = new MeasureParameter();
        measureParameter.prjCoordSys = sr;
        measureParameter.unit = deviationUnit;

        // maxDeviation is measured in deviationUnit, which measureParameter passes to generalize.
        List<Geometry> geometries1 = geometryComponentImpl.generalize(lstInputGeometries, maxDeviation, measureParameter);

        return this.getGeometryResults(geometries1);
    }


    /**
     * maxDeviation is declared as Double and deviationUnit as an integer code, matching the casts
     * in runArithMetic.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        paramClassMap.put(geometriesParam, String.class);
        paramClassMap.put(srParam, String.class);
        paramClassMap.put(maxDeviationParam, Double.class);
        paramClassMap.put(deviationUnitParam, int.class);
        return paramClassMap;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        String geometries = (String) params.get(geometriesParam);
        Double maxDeviation = (Double) params.get(maxDeviationParam);
        String sr = (String) params.get(srParam);
        // 400 when geometries or sr is blank or maxDeviation is absent.
        if (StringUtils.isBlank(geometries) || maxDeviation == null || StringUtils.isBlank(sr)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"generalize", "param illegal"}));
        }
    }

}
