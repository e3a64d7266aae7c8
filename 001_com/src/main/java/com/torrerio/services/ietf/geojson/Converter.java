package com.torrerio.services.ietf.geojson;

import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the server's features and geometries (components.commontypes) and GeoJSON.
 * A point geometry is a Point (MultiPoint for several points); a line is a LineString
 * (MultiLineString for several parts); a region is a Polygon or MultiPolygon whose rings are the
 * region's parts: a part whose partTopo is -1 is a hole of the polygon before it, every other
 * part (or every part, without partTopo) starts a polygon. Other geometry types have no GeoJSON
 * form and give null.
 */
public class Converter {

    /**
     * A null list gives an empty collection. With a type name, each id gets its local part as
     * prefix, e.g. id 7 of type Roads becomes "Roads.7". When returnGeometry is false the geometry
     * is converted and then dropped.
     */
    public FeatureCollection fromiServerFeatures(List<com.torrerio.services.components.commontypes.Feature> features,
            FeatureType type, boolean returnGeometry) {
        FeatureCollection collection = new FeatureCollection();
        List<Feature> result = new ArrayList<Feature>();
        if (features != null) {
            for (com.torrerio.services.components.commontypes.Feature feature : features) {
                Feature geoJsonFeature = fromiServerFeature(feature);
                if (!returnGeometry) {
                    geoJsonFeature.geometry = null;
                }
                if (type != null && type.name != null) {
                    geoJsonFeature.id = type.name.getLocalPart() + "." + geoJsonFeature.id;
                }
                result.add(geoJsonFeature);
            }
        }
        collection.features = result.toArray(new Feature[result.size()]);
        return collection;
    }

    public Feature fromiServerFeature(com.torrerio.services.components.commontypes.Feature feature) {
        Feature geoJsonFeature = new Feature();
        // stringID wins over the numeric ID; e.g. ID 12 without a stringID gives id "12".
        geoJsonFeature.id = feature.stringID != null ? feature.stringID : String.valueOf(feature.getID());
        geoJsonFeature.geometry = fromiServerGeometry(feature.geometry);
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        if (feature.fieldNames != null) {
            for (int i = 0; i < feature.fieldNames.length; i++) {
                // A field without a value, because fieldValues is null or shorter, maps to null;
                // the LinkedHashMap keeps the field order.
                String value = feature.fieldValues != null && i < feature.fieldValues.length ? feature.fieldValues[i] : null;
                properties.put(feature.fieldNames[i], value);
            }
        }
        geoJsonFeature.properties = properties;
        return geoJsonFeature;
    }

    public com.torrerio.services.components.commontypes.Feature toIserverFeature(Feature geoJsonFeature) {
        com.torrerio.services.components.commontypes.Feature feature = new com.torrerio.services.components.commontypes.Feature();
        feature.geometry = toIserverGeometry(geoJsonFeature.geometry);
        // A numeric id becomes the integer ID with any fraction cut off (3.9 gives 3); any other
        // id is kept as text in stringID.
        if (geoJsonFeature.id instanceof Number) {
            feature.setID(((Number) geoJsonFeature.id).intValue());
        } else if (geoJsonFeature.id != null) {
            feature.stringID = geoJsonFeature.id.toString();
        }
        // Values are stored as their toString, so numbers and nested JSON become text; null stays
        // null.
        int size = geoJsonFeature.properties == null ? 0 : geoJsonFeature.properties.size();
        feature.fieldNames = new String[size];
        feature.fieldValues = new String[size];
        if (size > 0) {
            int i = 0;
            for (Map.Entry<String, Object> entry : geoJsonFeature.properties.entrySet()) {
                feature.fieldNames[i] = entry.getKey();
                feature.fieldValues[i] = entry.getValue() == null ? null : entry.getValue().toString();
                i++;
            }
        }
        return feature;
    }

    public Geometry fromiServerGeometry(com.torrerio.services.components.commontypes.Geometry geometry) {
        // Null geometry, points or type give null, as does any type other than point, line or
        // region below.
        if (geometry == null || geometry.points == null || geometry.type == null) {
            return null;
        }
        List<double[][]> parts = splitParts(geometry);
        if (GeometryType.POINT.equals(geometry.type)) {
            // Points ignore parts, and every point is one position: exactly one point gives a
            // Point; none or several give a MultiPoint.
            double[][] positions = positions(geometry.points, 0, geometry.points.length);
            return positions.length == 1 ? new Geometry(Geometry.Type.Point, positions[0])
                    : new Geometry(Geometry.Type.MultiPoint, positions);
        }
        if (GeometryType.LINE.equals(geometry.type)) {
            return parts.size() == 1 ? new Geometry(Geometry.Type.LineString, parts.get(0))
                    : new Geometry(Geometry.Type.MultiLineString, parts.toArray(new double[parts.size()][][]));
        }
        if (GeometryType.REGION.equals(geometry.type)) {
            List<List<double[][]>> polygons = new ArrayList<List<double[][]>>();
            for (int i = 0; i < parts.size(); i++) {
                // A part is a hole only when partTopo marks it -1. The first part always starts a
                // polygon, even when marked. E.g. partTopo {1, -1, 1} gives two polygons, the
                // first with a hole.
                boolean hole = geometry.partTopo != null && i < geometry.partTopo.length && geometry.partTopo[i] == -1;
                if (!hole || polygons.isEmpty()) {
                    polygons.add(new ArrayList<double[][]>());
                }
                polygons.get(polygons.size() - 1).add(parts.get(i));
            }
            double[][][][] coordinates = new double[polygons.size()][][][];
            for (int i = 0; i < coordinates.length; i++) {
                coordinates[i] = polygons.get(i).toArray(new double[polygons.get(i).size()][][]);
            }
            return coordinates.length == 1 ? new Geometry(Geometry.Type.Polygon, coordinates[0])
                    : new Geometry(Geometry.Type.MultiPolygon, coordinates);
        }
        return null;
    }

    public com.torrerio.services.components.commontypes.Geometry toIserverGeometry(Geometry geometry) {
        if (geometry == null || geometry.type == null) {
            return null;
        }
        com.torrerio.services.components.commontypes.Geometry result = new com.torrerio.services.components.commontypes.Geometry();
        List<Point2D> points = new ArrayList<Point2D>();
        List<Integer> parts = new ArrayList<Integer>();
        List<Integer> topo = new ArrayList<Integer>();
        switch (geometry.type) {
            case Point:
                result.type = GeometryType.POINT;
                // A Point's coordinates are a single position, so they are wrapped to form a part
                // of one point.
                addPart(new Object[] {geometry.coordinates}, points, parts, topo, 1);
                break;
            case MultiPoint:
                result.type = GeometryType.POINT;
                // Each position becomes its own part, so three points give parts {1, 1, 1}.
                for (Object position : list(geometry.coordinates)) {
                    addPart(new Object[] {position}, points, parts, topo, 1);
                }
                break;
            case LineString:
                result.type = GeometryType.LINE;
                addPart(list(geometry.coordinates), points, parts, topo, 1);
                break;
            case MultiLineString:
                result.type = GeometryType.LINE;
                for (Object line : list(geometry.coordinates)) {
                    addPart(list(line), points, parts, topo, 1);
                }
                break;
            case Polygon:
                result.type = GeometryType.REGION;
                addPolygon(list(geometry.coordinates), points, parts, topo);
                break;
            case MultiPolygon:
                result.type = GeometryType.REGION;
                for (Object polygon : list(geometry.coordinates)) {
                    addPolygon(list(polygon), points, parts, topo);
                }
                break;
            default:
                return null;
        }
        result.points = points.toArray(new Point2D[points.size()]);
        result.parts = new int[parts.size()];
        for (int i = 0; i < result.parts.length; i++) {
            result.parts[i] = parts.get(i);
        }
        // Only regions get partTopo; points and lines leave it null.
        if (GeometryType.REGION.equals(result.type)) {
            result.partTopo = new int[topo.size()];
            for (int i = 0; i < result.partTopo.length; i++) {
                result.partTopo[i] = topo.get(i);
            }
        }
        return result;
    }

    /**
     * The first ring is the outer one (partTopo 1) and every later ring a hole (-1), which
     * fromiServerGeometry reads back as the same polygon.
     */
    private static void addPolygon(Object[] rings, List<Point2D> points, List<Integer> parts, List<Integer> topo) {
        for (int i = 0; i < rings.length; i++) {
            addPart(list(rings[i]), points, parts, topo, i == 0 ? 1 : -1);
        }
    }

    /**
     * Only the first two values of a position are read, so a third value such as a height is
     * dropped.
     */
    private static void addPart(Object[] positions, List<Point2D> points, List<Integer> parts, List<Integer> topo,
            int partTopo) {
        for (Object position : positions) {
            Object[] xy = list(position);
            points.add(new Point2D(number(xy[0]), number(xy[1])));
        }
        parts.add(positions.length);
        topo.add(partTopo);
    }

    /**
     * Numbers are used as they are; anything else is parsed from its text and throws
     * NumberFormatException when that is not a number.
     */
    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    /** The elements of a coordinate array, held either as a Java array or as a JSON (or other) list. */
    private static Object[] list(Object array) {
        // Parsed JSON arrays are Collections; arrays built here, primitive ones included, are read
        // through reflection, and a value that is neither throws IllegalArgumentException.
        if (array instanceof Collection) {
            return ((Collection<?>) array).toArray();
        }
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            result[i] = Array.get(array, i);
        }
        return result;
    }

    private static List<double[][]> splitParts(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<double[][]> result = new ArrayList<double[][]>();
        // Without parts all points form a single part. E.g. parts {3, 4} over 7 points give points
        // 0 to 2 and 3 to 6.
        int[] parts = geometry.parts == null || geometry.parts.length == 0 ? new int[] {geometry.points.length}
                : geometry.parts;
        int start = 0;
        for (int count : parts) {
            result.add(positions(geometry.points, start, count));
            start += count;
        }
        return result;
    }

    /**
     * Copies count points from start as [x, y] pairs.
     */
    private static double[][] positions(Point2D[] points, int start, int count) {
        double[][] result = new double[count][];
        for (int i = 0; i < count; i++) {
            result[i] = new double[] {points[start + i].x, points[start + i].y};
        }
        return result;
    }
}
