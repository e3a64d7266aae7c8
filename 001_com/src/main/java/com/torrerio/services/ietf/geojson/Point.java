package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON Point geometry (the class a GeoJSON text of type "Point" is read into).
 */
public class Point extends Geometry {
    /**
     * Sets the type, so a new Point is typed without more calls.
     */
    public Point() {
        this.type = Type.Point;
    }
}
