package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON MultiPoint geometry (the class a GeoJSON text of type "MultiPoint" is read into).
 */
public class MultiPoint extends Geometry {
    /**
     * Sets the type, so a new MultiPoint is typed without more calls.
     */
    public MultiPoint() {
        this.type = Type.MultiPoint;
    }
}
