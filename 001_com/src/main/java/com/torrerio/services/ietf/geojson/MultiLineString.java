package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON MultiLineString geometry (the class a GeoJSON text of type "MultiLineString" is read into).
 */
public class MultiLineString extends Geometry {
    /**
     * Sets the type, so a new MultiLineString is typed without more calls.
     */
    public MultiLineString() {
        this.type = Type.MultiLineString;
    }
}
