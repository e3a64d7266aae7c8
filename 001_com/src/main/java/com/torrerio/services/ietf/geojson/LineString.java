package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON LineString geometry (the class a GeoJSON text of type "LineString" is read into).
 */
public class LineString extends Geometry {
    /**
     * Sets the type, so a new LineString is typed without more calls.
     */
    public LineString() {
        this.type = Type.LineString;
    }
}
