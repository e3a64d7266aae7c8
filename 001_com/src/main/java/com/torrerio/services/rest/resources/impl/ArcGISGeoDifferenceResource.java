/*
 * Difference variant of the overlay resource: it supplies erase as the component operation for
 * runGeometryOperate, which receives the left and right geometries and the result settings from
 * the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * ArcGIS REST API 几何差集运算接口
 *
 */
public class ArcGISGeoDifferenceResource extends ArcGISGeoOverlayResource {
    public ArcGISGeoDifferenceResource(Context context,
                                       Request request, Response response) {
        super(context, request, response);
    }


    @Override
    protected GeometrySpatialAnalystResult runGeometryOperate(Geometry left, Geometry right, GeometrySpatialAnalystResultSetting resultSetting) {
        // Passes left and right in the order received, with the caller's result settings, so
        // swapping them changes the result.
        return geometryComponentImpl.erase(left, right, resultSetting);
    }
}
