/*
 * Exposes a convex hull operation: runArithMetic parses the geometries parameter into a list,
 * passes the whole list to the geometry component's convexHull, and returns the single result
 * through getGeometryResult. checkUrlParamValid requires only geometries; sr is declared as a
 * string parameter but runArithMetic does not read it. The component is fetched in the constructor
 * and fetched again on a request if it is still missing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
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
 * ArcGIS REST API 几何凸集接口
 *
 */
public class ArcGISGeoConvexHullResource extends ArcGISGeoResourceBase {
    private static final String geometriesParam = "geometries";
    private static final String srParam = "sr";

    /**
     * Because this class declares its own field with this name, its methods use this field rather
     * than any same-named field in the base class.
     */
    protected GeometryComponentImpl geometryComponentImpl;

    public ArcGISGeoConvexHullResource(Context context,
                                       Request request, Response response) {
        super(context, request, response);
        // 获取 GeometryComponent 实例对象
        if (geometryComponentImpl == null) {
            // Fetched when the resource is built so it is ready before the first request;
            // runArithMetic tries again if this gave null.
            geometryComponentImpl = this.getGeometryComponent();
        }
    }

    @Override
    protected Object runArithMetic(Map<String, Object> inputParams) {
        // 获取GeometryComponentImpl实例对象
        if (geometryComponentImpl == null) {
            geometryComponentImpl = this.getGeometryComponent();
        }
        // A 400 is raised when no component could be obtained at either point.
        if (null == geometryComponentImpl) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }

        // 对请求参数处理并调用接口
        String geometries = (String) inputParams.get(geometriesParam);
        // All parsed geometries go into a single convexHull call, and that one result is what the
        // request returns.
        List<com.torrerio.services.components.commontypes.Geometry> lstInputGeometries = ArcGISCommontypesConversion.getGeometries(geometries);

        //设置返回GeometrySpatialAnalystResult
        GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting = new GeometrySpatialAnalystResultSetting();
        geometrySpatialAnalystResultSetting.returnGeometry = true;

        // 凸多边形结果
        return this.getGeometryResult(geometryComponentImpl.convexHull(lstInputGeometries));
    }


    /**
     * Only geometries and sr are declared, and both are read as strings.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        paramClassMap.put(geometriesParam, String.class);
        paramClassMap.put(srParam, String.class);
        return paramClassMap;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        String geometries = (String) params.get(geometriesParam);
        // 400 when geometries is missing or blank; nothing else is required.
        if (StringUtils.isBlank(geometries)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"convexHull", "param illegal"}));
        }
    }

}
