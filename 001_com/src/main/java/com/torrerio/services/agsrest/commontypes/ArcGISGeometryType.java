/*
 * Names the geometry types and converts them to and from the internal GeometryType.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.GeometryType;

public enum ArcGISGeometryType {
    esriGeometryPoint,
    esriGeometryMultiPoint,
    esriGeometryPolyline,
    esriGeometryPolygon,
    esriGeometryEnvelope;

    public static ArcGISGeometryType valueOf(GeometryType geometryType) {
        // Points map to point, lines including LINEM map to polyline, regions map to polygon and
        // RECTANGLE maps to envelope. Any other type returns null, nothing maps to multipoint, and
        // a null input throws at the switch.
        ArcGISGeometryType ret = null;
        switch (geometryType) {
            case POINT:
            case POINT3D:
                ret = ArcGISGeometryType.esriGeometryPoint;
                break;
            case LINE:
            case LINE3D:
            case LINEM:
                ret = ArcGISGeometryType.esriGeometryPolyline;
                break;
            case REGION:
            case REGION3D:
                ret = ArcGISGeometryType.esriGeometryPolygon;
                break;
            case RECTANGLE:
                ret = ArcGISGeometryType.esriGeometryEnvelope;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The reverse mapping loses detail: multipoint becomes POINT, and envelope falls to the else
     * branch as REGION, so RECTANGLE does not survive a round trip.
     */
    public GeometryType toIServer() {
        if(this == esriGeometryPoint || this == esriGeometryMultiPoint) {
            return GeometryType.POINT;
        } else if(this == esriGeometryPolyline) {
            return GeometryType.LINE;
        } else {
            return GeometryType.REGION;
        }
    }
}
