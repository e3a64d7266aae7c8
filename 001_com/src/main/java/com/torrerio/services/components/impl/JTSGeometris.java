/*
 * Converts the service's point-based geometries into JTS polygons and merges them. union builds a
 * polygon from each input geometry's points and folds them together with JTS union, from left to
 * right.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

class JTSGeometris {

    static GeometryFactory geometryFactory = new GeometryFactory();

    private JTSGeometris() {
        super();
    }

    public static Geometry union(com.torrerio.services.components.commontypes.Geometry[] geometries) {
        if (geometries.length == 0) {
            // 简便处理，返回 null。不抛异常。
            return null;
        }
        // The first polygon seeds the result, so a single input comes back as its polygon with no
        // union applied.
        Geometry result = createPolygon(geometries[0].points);
        for (int i = 1; i < geometries.length; i++) {
            result = result.union(createPolygon(geometries[i].points));
        }
        return result;
    }

    /**
     * Each vertex becomes a Coordinate. JTS rejects a ring whose first and last points differ, so
     * the vertex list must be closed; the polygon has no holes.
     */
    public static Polygon createPolygon(Point2D... vertexes) {
        Coordinate[] coordinates = new Coordinate[vertexes.length];
        for (int i = 0; i < coordinates.length; i++) {
            coordinates[i] = new Coordinate(vertexes[i].x, vertexes[i].y);
        }
        CoordinateArraySequence coordinateArraySequence = new CoordinateArraySequence(coordinates);
        LinearRing linearRing = new LinearRing(coordinateArraySequence, geometryFactory);
        return new Polygon(linearRing, null, geometryFactory);
    }
}
