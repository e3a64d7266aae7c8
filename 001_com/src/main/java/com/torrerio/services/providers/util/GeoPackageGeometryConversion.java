/*
 * Converts geometries between JTS objects and the service's Geometry type, which keeps all points
 * in one flat array plus a parts array of per-part point counts, a GeometryType and an optional
 * PrjCoordSys. Going from JTS, the source coordinate system is read from the user data or SRID,
 * and multi-geometries and polygons with holes go through fromJtsCollection so each member or ring
 * is recorded as a part. Going to JTS, the flat points are sliced by the parts array, each slice
 * is rebuilt by toJtsGeometry and then wrapped in a Multi* collection. Only x and y are carried;
 * any z value is dropped.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.Geometries;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * GeoTools Geometry 与 Rest Geometry , JTS Geometry 对象转换工具类。
 */
public final class GeoPackageGeometryConversion {

    /**
     * jts --> regest
     */
    public static Geometry getGeometry(com.vividsolutions.jts.geom.Geometry poJtsGeometry) {
        // No target coordinate system is given, so no reprojection happens and the coordinates
        // stay as they are in the JTS object.
        return getGeometry(poJtsGeometry, null);
    }

    /**
     * Reprojects only when a source coordinate system can be resolved and prjCoordSys is non-null;
     * otherwise the converted geometry is returned and its prjCoordSys is not assigned here.
     */
    public static Geometry getGeometry(com.vividsolutions.jts.geom.Geometry poJtsGeometry, PrjCoordSys prjCoordSys) {
        Geometry poValue = null;
        Point2D[] point2Ds = null;
        GeometryType enuType = GeometryType.UNKNOWN;
        CoordinateReferenceSystem curCRS = null;

        // 获取当前投影
        Object obCRS = poJtsGeometry.getUserData();
        // A CoordinateReferenceSystem in the user data wins over the SRID, so a geometry carrying
        // both is read with the user-data system.
        if (obCRS != null && obCRS instanceof CoordinateReferenceSystem) {
            curCRS = (CoordinateReferenceSystem) obCRS;
        } else if (poJtsGeometry.getSRID() > 0) {
            // An SRID of 4326, for example, is looked up as "EPSG:4326"; an unknown code or
            // factory error leaves the source system null, which later skips reprojection without
            // any error.
            try {
                curCRS = CRS.decode("EPSG:" + poJtsGeometry.getSRID());
            } catch (NoSuchAuthorityCodeException e) {
                curCRS = null;
            } catch (FactoryException e) {
                curCRS = null;
            }
        }

        // MultiGeometry ?
        if (ArrayUtils.contains(new String[] { "MultiPolygon", "MultiLineString", "MultiPoint" }, poJtsGeometry.getGeometryType()) && poJtsGeometry instanceof GeometryCollection) {
            // The type name and the instanceof check must both match, so each member of a Multi*
            // collection becomes a separate part.
            poValue = GeoPackageGeometryConversion.fromJtsCollection((GeometryCollection) poJtsGeometry);
        } else if (poJtsGeometry instanceof Polygon && ((Polygon) poJtsGeometry).getNumInteriorRing() != 0) {
            // A single polygon with holes is wrapped in a one-member collection so its exterior
            // and interior rings are recorded as separate parts; its type still comes out as
            // REGION.
            poValue = GeoPackageGeometryConversion.fromJtsCollection(poJtsGeometry.getFactory().createGeometryCollection(new com.vividsolutions.jts.geom.Geometry[] { poJtsGeometry }));
        } else {
            // The JTS type name is upper-cased to match the enum, e.g. "LineString" becomes
            // LINESTRING; a name with no matching constant makes valueOf throw
            // IllegalArgumentException.
            Geometries type = Geometries.valueOf(poJtsGeometry.getGeometryType().toUpperCase());
            // Every coordinate of the geometry is flattened into one point array with no part
            // boundaries. Polygons with holes are handled above so their rings stay separate parts.
            point2Ds = GeoPackageGeometryConversion.getPoint2Ds(poJtsGeometry.getCoordinates());
            enuType = GeoPackageGeometryConversion.getGeometryType(type);
            poValue = Geometry.fromPoint2Ds(point2Ds, enuType);
        }

        // A null result is returned at once, before any reprojection.
        if (poValue == null) {
            return poValue;
        }

        if (curCRS != null && prjCoordSys != null) {
            // The source system is first turned into a PrjCoordSys so the conversion tool can map
            // from it to the target, and the target is then recorded on the result.
            poValue = CoordinateConversionTool.convert(poValue, PrjCoordSysConversionTool.crsToPrjCoordSys(curCRS), prjCoordSys);
            poValue.prjCoordSys = prjCoordSys;
        }

        return poValue;
    }

    /**
     * regest ---> jts
     */
    public static com.vividsolutions.jts.geom.Geometry getJtsGeometry(Geometry geometry) {

        com.vividsolutions.jts.geom.Geometry poGeometry = null;

        // More than one part means a collection; parts must be non-null here or this line throws
        // NullPointerException.
        if (geometry.parts.length > 1) { // 复杂几何对象
            poGeometry = toJtsCollection(geometry);
        } else {
            poGeometry = toJtsGeometry(geometry.points, geometry.type);
        }

        if (poGeometry == null) {
            return poGeometry;
        }

        if(geometry.prjCoordSys!= null){
            // Only the EPSG code is carried over, as the SRID; no coordinate system object is put
            // in the user data.
            poGeometry.setSRID(geometry.prjCoordSys.epsgCode);
        }

        return poGeometry;
    }

    /**
     * Records one point count per ring or member in the same order as the collection's
     * coordinates. For example, a MultiPolygon whose first polygon has a 5-point shell and one
     * 4-point hole and whose second has a 4-point shell gives parts [5, 4, 4] over 13 points.
     * Polygon boundaries are not recorded, only ring sizes.
     */
    private static Geometry fromJtsCollection(GeometryCollection poJTSGeometry) {
        Point2D[] point2Ds;
        GeometryType enuType;
        List<Integer> partsList = new ArrayList<Integer>();
        for (int i = 0; i < poJTSGeometry.getNumGeometries(); i++) {
            com.vividsolutions.jts.geom.Geometry geometry = poJTSGeometry.getGeometryN(i);
            if (StringUtils.equalsIgnoreCase(geometry.getGeometryType(), Geometries.POLYGON.getName())) {
                Polygon polygon = (Polygon) geometry;
                if (polygon.getNumInteriorRing() != 0) {
                    partsList.add(polygon.getExteriorRing().getNumPoints());
                    for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                        partsList.add(polygon.getInteriorRingN(j).getNumPoints());
                    }
                } else {
                    // Without holes the polygon's point count equals its shell's point count.
                    partsList.add(polygon.getNumPoints());
                }
            } else {
                partsList.add(poJTSGeometry.getGeometryN(i).getNumPoints());
            }
        }

        // The type is taken from the first member only, or from the collection when it is empty,
        // so mixed members are all labelled with the first one's type.
        com.vividsolutions.jts.geom.Geometry first = poJTSGeometry.getNumGeometries() == 0 ? poJTSGeometry : poJTSGeometry.getGeometryN(0);
        Geometries type = Geometries.valueOf(first.getGeometryType().toUpperCase());
        // getCoordinates lists members in index order, the same order the part sizes were added,
        // so the part sizes add up to the point count.
        Coordinate[] coordinates = poJTSGeometry.getCoordinates();
        point2Ds = GeoPackageGeometryConversion.getPoint2Ds(coordinates);
        enuType = GeoPackageGeometryConversion.getGeometryType(type);
        Integer[] ints = partsList.toArray(new Integer[partsList.size()]);
        return Geometry.fromPoint2Ds(point2Ds, enuType, ArrayUtils.toPrimitive(ints));
    }

    /**
     * Maps each coordinate to a Point2D by index; the result has the same length as the input.
     */
    public static Point2D[] getPoint2Ds(Coordinate[] coordinates) {
        Point2D[] point2Ds = new Point2D[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            point2Ds[i] = getPoint2D(coordinates[i]);
        }
        return point2Ds;
    }

    public static Coordinate[] getCoordinates(Point2D[] point2ds) {
        Coordinate[] coordinates = new Coordinate[point2ds.length];
        for (int i = 0; i < point2ds.length; i++) {
            coordinates[i] = getCoordinate(point2ds[i]);
        }
        return coordinates;
    }

    public static Coordinate getCoordinate(Point2D point2d) {
        Coordinate coordinate = new Coordinate();
        coordinate.x = point2d.x;
        coordinate.y = point2d.y;
        return coordinate;
    }

    public static Point2D getPoint2D(Coordinate coordinate) {
        Point2D point2d = new Point2D();
        point2d.x = coordinate.x;
        point2d.y = coordinate.y;
        return point2d;
    }

    /**
     * Single and multi variants map to the same type, so whether a geometry is multi can only be
     * told from its part count. Every other kind, such as a generic collection, maps to UNKNOWN.
     */
    public static GeometryType getGeometryType(Geometries geometries) {
        if (geometries.equals(Geometries.POLYGON) || geometries.equals(Geometries.MULTIPOLYGON)) {
            return GeometryType.REGION;
        } else if (geometries.equals(Geometries.LINESTRING) || geometries.equals(Geometries.MULTILINESTRING)) {
            return GeometryType.LINE;
        } else if (geometries.equals(Geometries.POINT) || geometries.equals(Geometries.MULTIPOINT)) {
            return GeometryType.POINT;
        } else {
            return GeometryType.UNKNOWN;
        }
    }

    /**
     * POINT uses only the first point, so an empty array throws ArrayIndexOutOfBoundsException.
     * REGION treats all points as one shell, which JTS requires to be closed (first point equal to
     * last). UNKNOWN returns null. Each call uses a new default GeometryFactory, so the SRID
     * starts at 0.
     */
    private static com.vividsolutions.jts.geom.Geometry toJtsGeometry(Point2D[] poPoints, GeometryType type) {
        com.vividsolutions.jts.geom.Geometry poReturnGeometry = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        switch (type) {
        case LINE:
            poReturnGeometry = geometryFactory.createLineString(getCoordinates(poPoints));
            break;
        case POINT:
            poReturnGeometry = geometryFactory.createPoint(getCoordinate(poPoints[0]));
            break;
        case REGION:
            poReturnGeometry = geometryFactory.createPolygon(getCoordinates(poPoints));
            break;
        default:
            break;
        }
        return poReturnGeometry;
    }

    /**
     * Slices the flat points by the parts array; e.g. parts [5, 4] over 9 points gives slices [0,
     * 5) and [5, 9). Each slice becomes its own member of the given type, so for REGION every ring
     * turns into a separate polygon.
     */
    private static GeometryCollection toJtsCollection(Geometry geometry) {

        List<Point2D[]> listPoint2Ds = new ArrayList<Point2D[]>();
        int tem = 0;
        Point2D[] point2Ds = geometry.points;
        for (int i = 0; i < geometry.parts.length; i++) {
            // ArrayUtils.subarray clamps the end index to the array length, so parts adding up to
            // more than the point count give short or empty slices instead of an exception.
            listPoint2Ds.add(ArrayUtils.subarray(point2Ds, tem, tem + geometry.parts[i]));
            tem += geometry.parts[i];
        }

        com.vividsolutions.jts.geom.Geometry[] poGeometries = new com.vividsolutions.jts.geom.Geometry[listPoint2Ds.size()];
        for (int i = 0; i < listPoint2Ds.size(); i++) {
            poGeometries[i] = GeoPackageGeometryConversion.toJtsGeometry(listPoint2Ds.get(i), geometry.type);
        }

        GeometryFactory geometryFactory = new GeometryFactory();
        // The casts hold because toJtsGeometry builds the class that matches geometry.type; for
        // UNKNOWN no collection is built and null is returned.
        switch (geometry.type) {
        case LINE:
            LineString[] poStrings = new LineString[poGeometries.length];
            for (int i = 0; i < poGeometries.length; i++) {
                poStrings[i] = (LineString) poGeometries[i];
            }
            return geometryFactory.createMultiLineString(poStrings);
        case POINT:
            Point[] poPoints = new Point[poGeometries.length];
            for (int i = 0; i < poGeometries.length; i++) {
                poPoints[i] = (Point) poGeometries[i];
            }
            return geometryFactory.createMultiPoint(poPoints);
        case REGION:
            Polygon[] polygons = new Polygon[poGeometries.length];
            for (int i = 0; i < poGeometries.length; i++) {
                polygons[i] = (Polygon) poGeometries[i];
            }
            return geometryFactory.createMultiPolygon(polygons);
        default:
            break;
        }
        return null;
    }

}
