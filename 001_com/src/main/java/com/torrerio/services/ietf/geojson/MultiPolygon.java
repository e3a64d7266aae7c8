package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON MultiPolygon geometry (the class a GeoJSON text of type "MultiPolygon" is read into).
 */
public class MultiPolygon extends Geometry {
    /**
     * Sets the type, so a new MultiPolygon is typed without more calls.
     */
    public MultiPolygon() {
        this.type = Type.MultiPolygon;
    }
}
