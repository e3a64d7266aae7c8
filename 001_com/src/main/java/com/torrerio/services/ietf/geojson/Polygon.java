package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON Polygon geometry (the class a GeoJSON text of type "Polygon" is read into).
 */
public class Polygon extends Geometry {
    /**
     * Sets the type, so a new Polygon is typed without more calls.
     */
    public Polygon() {
        this.type = Type.Polygon;
    }
}
