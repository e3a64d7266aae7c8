/*
 * Converts between JTS geometries and the server Geometry, which stores every point in one flat
 * array with per-part point counts (parts) and, for regions, a per-part marker in partTopo (1 for
 * an outer ring, -1 for a hole). Going to the server, getGeometry resolves the source CRS,
 * flattens single, multi or mixed-collection input into points and counts, and reprojects with
 * CoordinateConversionTool when a target is given. Going back, getJtsGeometry slices the points by
 * parts; for regions, buildRegions attaches each hole to the smallest enclosing outer ring before
 * the result is wrapped in a Multi* geometry.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.Geometries;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * 应用于 GeoTools Geometry 与 Server 的矢量类型之间的转换。
 */
public final class
GeoPackageGeometryConversion {

    /**
     * 获取由jtsGeometry转换来的Server Geometry。
     * 
     * @param jtsGeometry 源JtsGeometry。
     * @return server Geometry。 
     */
    public static Geometry
    getGeometry(org.locationtech.jts.geom.Geometry jtsGeometry) {
        // With no source, target or filter type, no reprojection happens, and a GeometryCollection
        // input yields null because fromCollectionByType rejects a null type.
        return getGeometry(jtsGeometry, null, null);
    }
    /**
     * 拆分MultiPolygon类型的geo数据 
     * 
     * @param jtsGeometry 源JtsGeometry。
     * @return server JtsGeometry数组
     */
    public static List<org.locationtech.jts.geom.Geometry>
    getGeosFromMultiPolygonWithHoles(final org.locationtech.jts.geom.Geometry jtsGeometry) {
        // A non-MultiPolygon input is passed back unchanged as the only element of the list.
        List<org.locationtech.jts.geom.Geometry> result = new ArrayList<org.locationtech.jts.geom.Geometry>();
        if (!(jtsGeometry instanceof MultiPolygon)){
            result.add(jtsGeometry);
            return result;
        }
        MultiPolygon multiGeo = (MultiPolygon)jtsGeometry;
        int count = multiGeo.getNumGeometries();
        boolean hasHoles = false;
        for (int i = 0; i < count; i++){
            org.locationtech.jts.geom.Geometry geometryN = multiGeo.getGeometryN(i);
            // Once one polygon with a hole has been found, the remaining parts are no longer
            // inspected for holes but are still collected.
            if (!hasHoles && geometryN instanceof Polygon){
                Polygon polygon = (Polygon)geometryN;
                if (polygon.getNumInteriorRing() >= 1){
                    hasHoles = true;
                }
            }
            // Each part inherits the parent's user data, so a CoordinateReferenceSystem stored
            // there is still found when getGeometry reads getUserData on the part.
            geometryN.setUserData(jtsGeometry.getUserData());
            result.add(geometryN);
        }
        // The multipolygon is split only if at least one member has an interior ring. For example,
        // three polygons where the second has one hole give a list of three polygons, while three
        // hole-free polygons give the original multipolygon alone.
        if (!hasHoles){
            result.clear();
            result.add(jtsGeometry);
        }
        return result;
    }

    /**
     * 获取由jtsGeometry转换来的Server Geometry。
     * 
     * <p>转换过程中需要指定原始Geometry的坐标系和目标坐标系。
     * 原始Geometry的坐标系优先采用其自身的坐标系。</p>
     * 
     * @param jtsGeometry 源JtsGeometry。
     * @param source 源坐标系。
     * @param target 目标坐标系。
     * @return server Geometry。 
     */
    public static Geometry
    getGeometry(org.locationtech.jts.geom.Geometry jtsGeometry, PrjCoordSys source, PrjCoordSys target) {
        // Delegates with no filter type, so a GeometryCollection input returns null here as well.
        return getGeometry(jtsGeometry, source, target, null);
    }

    /**
     * 获取由jtsGeometry转换来的Server Geometry。
     *
     * <p>转换过程中需要指定原始Geometry的坐标系和目标坐标系。
     * 原始Geometry的坐标系优先采用其自身的坐标系。</p>
     * 当Geometry数据包含多中空间类型时可以根据指定类型进行拆分
     *
     * @param jtsGeometry 源JtsGeometry。
     * @param source 源坐标系。
     * @param target 目标坐标系。
     * @param targetGeometryType 识别类型标识。
     * @return server Geometry。
     */
    public static Geometry
    getGeometry(org.locationtech.jts.geom.Geometry jtsGeometry, PrjCoordSys source, PrjCoordSys target, Geometries targetGeometryType) {
        Geometry geometry = null;
        // 解析源坐标系
        CoordinateReferenceSystem src = null;
        // The geometry's own CRS wins: a CoordinateReferenceSystem in user data first, then a
        // positive SRID decoded as an EPSG code (SRID 4326 becomes "EPSG:4326").
        Object sourceCrs = jtsGeometry.getUserData();
        if (sourceCrs != null && sourceCrs instanceof CoordinateReferenceSystem) {
            src = (CoordinateReferenceSystem) sourceCrs;
        } else if (jtsGeometry.getSRID() > 0) {
            try {
                src = CRS.decode("EPSG:" + jtsGeometry.getSRID());
            } catch (NoSuchAuthorityCodeException e) {
                src = null;
            } catch (FactoryException e) {
                src = null;
            }
        }
        // 处理多个类型的数据
        if (jtsGeometry.getGeometryType() != null && jtsGeometry.getGeometryType() == "GeometryCollection") {
            geometry = fromCollectionByType((GeometryCollection) jtsGeometry, targetGeometryType);
        } else if (ArrayUtils.contains(new String[] { "MultiPolygon", "MultiLineString", "MultiPoint" }, jtsGeometry.getGeometryType())) {
            geometry = fromCollection((GeometryCollection) jtsGeometry);
        } else {
            // The JTS type name is upper-cased to match the Geometries constant, e.g. "LineString"
            // becomes LINESTRING.
            Geometries type = Geometries.valueOf(jtsGeometry.getGeometryType().toUpperCase());
            Point2D[] point2Ds = getPoint2Ds(jtsGeometry.getCoordinates());
            // An empty geometry keeps its mapped type with a zero-length point array instead of
            // going through fromPoint2Ds.
            if (point2Ds == null || point2Ds.length == 0) {
                geometry = new Geometry();
                geometry.type = getGeometryType(type);
                geometry.points = new Point2D[0];
            } else {
                geometry = Geometry.fromPoint2Ds(point2Ds, getGeometryType(type));
                // JTS lists polygon coordinates shell first and then each hole, so the ring counts
                // line up with the points. A shell of 5 points plus one hole of 4 gives parts [5,
                // 4] and partTopo [1, -1].
                if (type == Geometries.POLYGON) {
                    List<Integer> countsList = new ArrayList<Integer>();
                    List<Integer> topologyList = new ArrayList<Integer>();
                    collectPolygonCounts((Polygon) jtsGeometry, countsList, topologyList);
                    geometry.partTopo = ArrayUtils.toPrimitive(topologyList.toArray(new Integer[topologyList.size()]));
                    geometry.parts = ArrayUtils.toPrimitive(countsList.toArray(new Integer[countsList.size()]));
                }
            }
        }
        // Null reaches here only from fromCollectionByType with an unsupported filter type.
        if (geometry == null) {
            return geometry;
        }
        // 将几何对象转换到target指定的坐标系
        if (target != null) {
            if (src != null) {
                PrjCoordSys fromPrjCoordSys = PrjCoordSysConversionTool.crsToPrjCoordSys(src);
                geometry = CoordinateConversionTool.convert(geometry, fromPrjCoordSys, target);
                geometry.prjCoordSys = target;
            } else if (source != null) {
                geometry = CoordinateConversionTool.convert(geometry, source, target);
                geometry.prjCoordSys = target;
            }
        }
        return geometry;
    }

    /**
     * 获取由Geometry转换来的Jts Geometry。
     * 
     * <p>如果Geometry包含多部件，则返回JtsMultiGeometry。</p>
     * 
     * @param geometry 源Geometry。
     * @return JtsGeometry。 
     */
    public static org.locationtech.jts.geom.Geometry
    getJtsGeometry(Geometry geometry) {
        org.locationtech.jts.geom.Geometry jtsGeometry = null;

        if (geometry == null) {
            return jtsGeometry;
        }

        // Geometry with no parts array or exactly one part is built directly from all its points;
        // any other parts array goes through toMultiGeometry.
        if (geometry.parts == null || geometry.parts.length == 1) {
            jtsGeometry = createJtsGeometry(geometry.points, geometry.type);
        } else {
            jtsGeometry = toMultiGeometry(geometry);
        }

        // Null comes from an UNKNOWN type or from a parts/partTopo count mismatch in buildRegions.
        if (jtsGeometry == null) {
            return jtsGeometry;
        }

        if (geometry.prjCoordSys != null) {
            // Only the EPSG code is carried over, as the JTS SRID; getGeometry can decode it again
            // later.
            jtsGeometry.setSRID(geometry.prjCoordSys.epsgCode);
        }

        return jtsGeometry;
    }
    /**
     * Collects only collection members whose type name matches geoType, ignoring case, into one
     * server geometry with one part per point or line and one part per polygon ring. For a
     * collection of point, line and point filtered by POINT, the result has two parts of one point
     * each.
     */
    private static Geometry
    fromCollectionByType(GeometryCollection collection, Geometries geoType){
        // Only the three single types are accepted; any other value, including null, gives null.
        if (geoType != Geometries.POINT && geoType != Geometries.LINESTRING && geoType != Geometries.POLYGON) {
            return null;
        }
        List<Integer> partCountList = new ArrayList<Integer>();
        List<Point2D> point2dListList = new ArrayList<Point2D>();
        List<Integer> partTopoList = new ArrayList<Integer>();
        for (int i = 0; i < collection.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry geometry = collection.getGeometryN(i);
            if (StringUtils.equalsIgnoreCase(geometry.getGeometryType(), geoType.getName())) {
                switch (geoType) {
                case POINT:
                    Point point = (Point) geometry;
                    partCountList.add(point.getNumPoints());
                    point2dListList.add(new Point2D(point.getX(), point.getY()));
                    break;
                case LINESTRING:
                    LineString lineString = (LineString) geometry;
                    int numPoints = lineString.getNumPoints();
                    partCountList.add(numPoints);
                    for (int j = 0; j < numPoints; j++) {
                        Point point2 = lineString.getPointN(j);
                        point2dListList.add(new Point2D(point2.getX(), point2.getY()));
                    }
                    break;
                case POLYGON:
                    // Polygons append their ring counts, 1/-1 markers and ring points together, so
                    // counts and points stay aligned.
                    collectPolygonParts((Polygon) geometry, partCountList, partTopoList, point2dListList);
                default:
                    break;
                }
            }
        }
        // If no member matched, the lists are empty and fromPoint2Ds receives empty arrays.
        Integer[] counts = new Integer[partCountList.size()];
        Geometry geo = Geometry.fromPoint2Ds(point2dListList.toArray(new Point2D[point2dListList.size()]),
                getGeometryType(geoType), ArrayUtils.toPrimitive(partCountList.toArray(counts)));
        // partTopo is set only when polygons contributed markers, so point and line results keep
        // whatever fromPoint2Ds assigns.
        if (partTopoList.size() >= 1) {
            geo.partTopo = ArrayUtils.toPrimitive(partTopoList.toArray(new Integer[partTopoList.size()]));
        }
        return geo;
    }

    /**
     * 从MultiGeometry中提取各子部件，构建server Geometry。
     * 
     * @param collection 原始的GeometryCollection。
     * @return server Geometry。 
     */
    private static Geometry
    fromCollection(GeometryCollection collection){
        // Builds counts only; the points come from collection.getCoordinates, which lists members
        // and rings in the same order as these counts.
        List<Integer> partCountList = new ArrayList<Integer>();
        List<Integer> partTopoList = new ArrayList<Integer>();
        for (int i = 0; i < collection.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry geometry = collection.getGeometryN(i);
            // Polygon members add one count per ring with 1/-1 markers, and every other member
            // adds its total point count as one part.
            if (StringUtils.equalsIgnoreCase(geometry.getGeometryType(), Geometries.POLYGON.getName())) {
                collectPolygonCounts((Polygon) geometry, partCountList, partTopoList);
            } else {
                partCountList.add(collection.getGeometryN(i).getNumPoints());
            }
        }

        // An empty collection takes its type from the collection's own name, so an empty
        // "MultiPolygon" becomes MULTIPOLYGON and then REGION.
        if (collection.getNumGeometries() == 0) {
            Geometry empty = new Geometry();
            empty.type = getGeometryType(Geometries.valueOf(collection.getGeometryType().toUpperCase()));
            empty.points = new Point2D[0];
            return empty;
        }
        // The server type comes from the first member; getGeometry sends only homogeneous Multi*
        // types here.
        Geometries type = Geometries.valueOf(collection.getGeometryN(0).getGeometryType().toUpperCase());
        Integer[] counts = new Integer[partCountList.size()];
        Geometry g = Geometry.fromPoint2Ds(getPoint2Ds(collection.getCoordinates()), getGeometryType(type), ArrayUtils.toPrimitive(partCountList.toArray(counts)));
        if (partTopoList.size() >= 1) {
            g.partTopo = ArrayUtils.toPrimitive(partTopoList.toArray(new Integer[partTopoList.size()]));
        }
        return g;
    }

    /**
     * Appends the exterior ring's point count with marker 1, then each interior ring's count with
     * marker -1, and copies the ring points in the same order. For a shell of 5 points and holes
     * of 4 and 4, the counts are 5, 4, 4, the markers are 1, -1, -1, and 13 points are added.
     */
    private static void
    collectPolygonParts(Polygon polygon, List<Integer> countsList, List<Integer> topologyList, List<Point2D> point2ds) {
        if (countsList == null) {
            countsList = new ArrayList<Integer>();
        }
        if (topologyList == null) {
            topologyList = new ArrayList<Integer>();
        }
        if (point2ds == null) {
            point2ds = new ArrayList<Point2D>();
        }
        LineString lineString = polygon.getExteriorRing();
        int numExRingPoints = polygon.getExteriorRing().getNumPoints();
        countsList.add(numExRingPoints);
        topologyList.add(1);
        for (int i = 0; i < lineString.getNumPoints(); i++) {
            Point point = lineString.getPointN(i);
            point2ds.add(new Point2D(point.getX(), point.getY()));
        }
        int numInteriorRing = polygon.getNumInteriorRing();
        if (numInteriorRing != 0) {
            for (int i = 0; i < numInteriorRing; i++) {
                LineString interiorRingN = polygon.getInteriorRingN(i);
                countsList.add(interiorRingN.getNumPoints());
                topologyList.add(-1);
                for (int j = 0; j < interiorRingN.getNumPoints(); j++) {
                    Point point = interiorRingN.getPointN(j);
                    point2ds.add(new Point2D(point.getX(), point.getY()));
                }
            }
        }
    }

    /**
     * Records the same ring counts and markers as collectPolygonParts without copying points, for
     * callers that take points from getCoordinates.
     */
    private static void
    collectPolygonCounts(Polygon polygon, List<Integer> countsList, List<Integer> topologyList) {
        if (countsList == null) {
            countsList = new ArrayList<Integer>();
        }
        if (topologyList == null) {
            topologyList = new ArrayList<Integer>();
        }
        int numExRingPoints = polygon.getExteriorRing().getNumPoints();
        countsList.add(numExRingPoints);
        topologyList.add(1);
        for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
            countsList.add(polygon.getInteriorRingN(j).getNumPoints());
            topologyList.add(-1);
        }
    }
    /**
     * 完成JtsCoordinate到Point2D的转换。
     * 
     * @param coordinates 源JtsCoordinate数组。
     * @return Point2D数组。 
     */
    public static Point2D[]
    getPoint2Ds(Coordinate[] coordinates) {
        // Only x and y are kept, and the output has the same length and order as the input, so
        // part counts computed elsewhere still index into it.
        Point2D[] point2Ds = new Point2D[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            point2Ds[i] = getPoint2D(coordinates[i]);
        }
        return point2Ds;
    }

    /**
     * 完成Point2D到JtsCoordinate的转换。
     * 
     * @param point2Ds 源Point2D数组。
     * @return JtsCoordinate数组。 
     */
    public static Coordinate[]
    getCoordinates(Point2D[] point2Ds) {
        Coordinate[] coordinates = new Coordinate[point2Ds.length];
        for (int i = 0; i < point2Ds.length; i++) {
            coordinates[i] = getCoordinate(point2Ds[i]);
        }
        return coordinates;
    }

    /**
     * 完成Point2D到JtsCoordinate的转换。
     * 
     * @param point2D 源Point2D。
     * @return JtsCoordinate。 
     */
    public static Coordinate
    getCoordinate(Point2D point2D) {
        // Only x and y are set; z keeps the default from Coordinate's no-argument constructor.
        Coordinate coordinate = new Coordinate();
        coordinate.x = point2D.x;
        coordinate.y = point2D.y;
        return coordinate;
    }

    /**
     * 完成JtsCoordinate到Point2D的转换。
     * 
     * @param coordinate 源JtsCoordinate。
     * @return Point2D。 
     */
    public static Point2D
    getPoint2D(Coordinate coordinate) {
        Point2D point2D = new Point2D();
        point2D.x = coordinate.x;
        point2D.y = coordinate.y;
        return point2D;
    }

    /**
     * 完成Geometries到GeometryType的转换。
     * 
     * @param type 源Geometries。
     * @return GeometryType。 
     */
    public static GeometryType
    getGeometryType(Geometries type) {
        // Single and multi variants map to the same server type, so whether a geometry has several
        // parts is carried only by its parts array; every other Geometries value maps to UNKNOWN.
        if (type.equals(Geometries.POLYGON) || type.equals(Geometries.MULTIPOLYGON)) {
            return GeometryType.REGION;
        }

        if (type.equals(Geometries.LINESTRING) || type.equals(Geometries.MULTILINESTRING)) {
            return GeometryType.LINE;
        }

        if (type.equals(Geometries.POINT) || type.equals(Geometries.MULTIPOINT)) {
            return GeometryType.POINT;
        }

        return GeometryType.UNKNOWN;
    }

    /**
     * 通过点和类型，创建通用Geometry。
     * 
     * @param point2Ds 点数组。
     * @param type 类型。
     * @return Geometry。 
     */
    private static org.locationtech.jts.geom.Geometry
    createJtsGeometry(Point2D[] point2Ds, GeometryType type) {
        // POINT uses only the first point. REGION passes the points as one shell ring, which JTS
        // requires to be closed.
        GeometryFactory factory = new GeometryFactory();
        switch (type) {
        case POINT:
            return factory.createPoint(getCoordinate(point2Ds[0]));
        case LINE:
            return factory.createLineString(getCoordinates(point2Ds));
        case REGION:
            return factory.createPolygon(getCoordinates(point2Ds));
        default:
            return null;
        }
    }

    /**
     * 将多部件的Geometry转换为多部件的JtsGeometry。
     * 
     * @param geometry 源Geometry。
     * @return JtsGeometryCollection。 
     */
    private static GeometryCollection
    toMultiGeometry(Geometry geometry) {
        List<Point2D[]> partPoints = new ArrayList<Point2D[]>();

        // Slices the flat point array by consecutive counts. For example, parts [4, 5] over 9
        // points give the ranges [0, 4) and [4, 9).
        int start = 0;
        Point2D[] points = geometry.points;
        for (int i = 0; i < geometry.parts.length; i++) {
            partPoints.add(ArrayUtils.subarray(points, start, start + geometry.parts[i]));
            start += geometry.parts[i];
        }

        org.locationtech.jts.geom.Geometry[] jtsGeometries = null;
        // 处理REGION中包含空洞的情况
        if (geometry.type == GeometryType.REGION && geometry.partTopo != null) {
            jtsGeometries = buildRegions(partPoints, geometry.partTopo);
            // A mismatch between the number of parts and the number of topology markers makes the
            // whole conversion return null.
            if (jtsGeometries == null) {
                return null;
            }
        } else {
            jtsGeometries = new org.locationtech.jts.geom.Geometry[partPoints.size()];
            for (int i = 0; i < partPoints.size(); i++) {
                jtsGeometries[i] = createJtsGeometry(partPoints.get(i), geometry.type);
            }
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        // Each part is cast to the element type of the matching Multi* collection, which relies on
        // createJtsGeometry or buildRegions having built that type.
        switch (geometry.type) {
        case POINT:
            Point[] points2 = new Point[jtsGeometries.length];
            for (int i = 0; i < jtsGeometries.length; i++) {
                points2[i] = (Point) jtsGeometries[i];
            }
            return geometryFactory.createMultiPoint(points2);
        case LINE:
            LineString[] lineStrings = new LineString[jtsGeometries.length];
            for (int i = 0; i < jtsGeometries.length; i++) {
                lineStrings[i] = (LineString) jtsGeometries[i];
            }
            return geometryFactory.createMultiLineString(lineStrings);
        case REGION:
            Polygon[] polygons = new Polygon[jtsGeometries.length];
            for (int i = 0; i < jtsGeometries.length; i++) {
                polygons[i] = (Polygon) jtsGeometries[i];
            }
            return geometryFactory.createMultiPolygon(polygons);
        default:
            return null;
        }
    }

    /**
     * 按照部件拓扑（1为岛，-1为洞）构建多部件的区面。
     * 
     * @param partList 原始的区面部件数据。
     * @param topology 区面部件数据的组织方式。
     * @return JtsGeometry数组。 
     */
    private static org.locationtech.jts.geom.Geometry[]
    buildRegions(List<Point2D[]> partList, int[] topology) {
        // Each part must have exactly one topology marker.
        if (partList.size() != topology.length) {
            return null;
        }

        List<TempIsland> islands = new ArrayList<TempIsland>();
        List<TempRegion> regions = new ArrayList<TempRegion>();

        // Marker 1 makes an outer ring (island) and -1 a hole candidate; parts with any other
        // marker are left out of the result.
        for (int i = 0; i < topology.length; i++) {
            if (topology[i] == 1) {
                islands.add(new TempIsland(partList.get(i)));
            } else if (topology[i] == -1) {
                regions.add(new TempRegion(partList.get(i)));
            }
        }

        if (regions.size() >= 1) {
            // With one island, every hole is attached to it without a containment test.
            if (islands.size() == 1) {
                for (TempRegion tempRegion : regions) {
                    List<Point2D[]> point2DsList = islands.get(0).getPoint2dsList();
                    point2DsList.add(tempRegion.getPoint2ds());
                }
            } else {
                // Islands are sorted by ascending area, so the first island that contains a hole
                // is the smallest one. A hole of area 4 inside islands of areas 10 and 100 goes to
                // the island of area 10.
                Collections.sort(islands, new Comparator<TempRegion>() {

                    @Override
                    public int compare(TempRegion o1, TempRegion o2) {
                        return o1.getArea().compareTo(o2.getArea());
                    }
                });

                for (TempRegion r : regions) {
                    for (TempIsland island : islands) {
                        // The cheap area comparison runs before the polygon containment test.
                        if (r.getArea() < island.getArea()) {
                            // A hole contained by no island is dropped from the output.
                            if (island.Contains(r)) {
                                island.getPoint2dsList().add(r.getPoint2ds());
                                break;
                            }
                        }
                    }
                }
            }
        }
        // One polygon is built per island, in the sorted order when sorting ran.
        org.locationtech.jts.geom.Geometry[] geometries = new org.locationtech.jts.geom.Geometry[islands.size()];
        for (int i = 0; i < islands.size(); i++) {
            geometries[i] = buildPolygon(islands.get(i).getPoint2dsList());
        }
        return geometries;
    }

    /**
     * 构建一个JtsPolygon。
     * 
     * @param list 用于构建JtsPolygon的数据。
     * @return JtsPolygon。 
     */
    private static org.locationtech.jts.geom.Geometry
    buildPolygon(List<Point2D[]> list) {
        // A lone ring becomes a plain polygon; an empty list falls through to the null below.
        if (list.size() == 1) {
            return createJtsGeometry(list.get(0), GeometryType.REGION);
        }

        if (list.size() < 2) {
            return null;
        }

        GeometryFactory factory = new GeometryFactory();
        // Index 0 is the island's own ring, added by the TempIsland constructor, and every later
        // entry becomes a hole.
        LinearRing linearRing = factory.createLinearRing(getCoordinates(list.get(0)));
        LinearRing[] holes = new LinearRing[list.size() - 1];
        for (int i = 1; i < list.size(); i++) {
            holes[i - 1] = factory.createLinearRing(getCoordinates(list.get(i)));
        }
        return factory.createPolygon(linearRing, holes);
    }

    /**
     * 区面构建的临时数据结构类。
     * 
     */
    public static class
    TempRegion {

        /**
         * Ring points, also returned unchanged by getPoint2ds for attaching as a hole.
         */
        private Point2D[] points2D;

        public TempRegion(Point2D[] points2D) {
            this.points2D = points2D;
        }

        /**
         * Area cache filled by getArea.
         */
        private Double area;

        /**
         * Polygon built lazily from points2D and reused by getArea and Contains.
         */
        private Polygon polygon;

        public Polygon
        getPolygon() {
            // The polygon is built once from the ring points; later calls reuse it.
            if (polygon != null) {
                return polygon;
            }

            polygon = new GeometryFactory().createPolygon(toCoordinates(points2D));
            return polygon;
        }

        private Coordinate[]
        toCoordinates(Point2D[] temp) {
            Coordinate[] coordinates = new Coordinate[temp.length];
            for (int i = 0; i < temp.length; i++) {
                coordinates[i] = getCoordinate(temp[i]);
            }
            return coordinates;
        }

        public Coordinate
        getCoordinate(Point2D point2D) {
            Coordinate coordinate = new Coordinate();
            coordinate.x = point2D.x;
            coordinate.y = point2D.y;
            return coordinate;
        }

        public Point2D[]
        getPoint2ds() {
            return points2D;
        }

        public Double
        getArea() {
            // Only a nonzero area is treated as cached, so a zero-area ring is measured again on
            // each call.
            if (area != null && area.doubleValue() != 0.0) {
                return area;
            }
            area = getPolygon().getArea();
            return area;
        }

        public boolean
        Contains(TempRegion region) {
            // Uses JTS containment of the whole polygon, not only its bounding box.
            return getPolygon().contains(region.getPolygon());
        }
    }

    /**
     * 用于区面构建的临时数据的结构类。
     * 
     */
    public static class
    TempIsland extends TempRegion {

        /**
         * Rings of the polygon to build: the island's own ring first, then any holes appended by
         * buildRegions.
         */
        private List<Point2D[]> point2dsList = new ArrayList<Point2D[]>();

        public List<Point2D[]>
        getPoint2dsList() {
            return point2dsList;
        }

        /**
         * The outer ring is added first so that buildPolygon uses it as the shell.
         */
        public TempIsland(Point2D[] points2D) {
            super(points2D);
            point2dsList.add(points2D);
        }
    }
}
