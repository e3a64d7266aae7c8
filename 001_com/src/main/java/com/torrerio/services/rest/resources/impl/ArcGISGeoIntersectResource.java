/*
 * Intersection variant of the overlay resource: it supplies intersect as the component operation
 * for runGeometryOperate, which receives the left and right geometries and the result settings
 * from the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * ArcGIS REST API几何交集运算 接口
 *
 */
public class ArcGISGeoIntersectResource extends ArcGISGeoOverlayResource {
    public ArcGISGeoIntersectResource(Context context,
                                        Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected GeometrySpatialAnalystResult runGeometryOperate(Geometry left, Geometry right, GeometrySpatialAnalystResultSetting resultSetting) {
        // Passes both geometries and the caller's result settings through unchanged and returns
        // the component's result as is.
        return geometryComponentImpl.intersect(left, right, resultSetting);
    }
}
