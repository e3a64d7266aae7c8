package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON geometry. The coordinates are nested arrays of positions as the type requires: a
 * position for a Point, positions for a MultiPoint or LineString, lists of them for a
 * MultiLineString or Polygon, and lists of polygons for a MultiPolygon. They are held as written
 * (double arrays when built here, JSON arrays when parsed).
 */
public class Geometry extends BaseObject {
    /** The GeoJSON geometry types; each name is the type as GeoJSON writes it. */
    public enum Type {
        Point, MultiPoint, LineString, MultiLineString, Polygon, MultiPolygon
    }

    public Type type;

    /**
     * Object, because the depth of nesting depends on type; Converter reads both double arrays and
     * JSON lists.
     */
    public Object coordinates;

    public Geometry() {
    }

    public Geometry(Type type, Object coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }
}
