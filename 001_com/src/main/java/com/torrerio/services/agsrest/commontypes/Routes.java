/*
 * Route features with a geometry type and spatial reference; the nested Area subclass adds nothing
 * and only gives area results their own type.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISSpatialReference;

public class Routes {
    public ArcGISGeometryType geometryType;
    public Feature[] features;
    public ArcGISSpatialReference spatialReference;

    public static class Area extends Routes {
    }
}
