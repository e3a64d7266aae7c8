/*
 * Thins geometries by dropping vertices closer than a tolerance to the last kept vertex, and
 * measures the distance between two points. It also checks a geometry's consistency: the part
 * lengths must sum to the point count, and region rings must be closed with at least four points.
 * simpleCompress rebuilds the points and parts arrays part by part on a copy, while valid only
 * reads.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 几何对象工具类。
 */

public final class GeometryUtil {

    /**
     * 简单压缩几何对象数组。 相邻两个点距小于指定的容限时，将第二个顶点舍弃。
     *
     * @param sources  待压缩的几何对象。
     * @param tolerant 压缩容限。
     * @return 压缩后的几何对象。
     */
    public static Geometry[] simpleCompress(Geometry[] sources, double tolerant) {
        Geometry[] geometries = new Geometry[sources.length];
        for (int i = 0; i < sources.length; i++) {
            Geometry source = sources[i];
            geometries[i] = simpleCompress(source, tolerant);
        }
        return geometries;
    }

    /**
     * 简单压缩几何对象。 相邻两个点距小于指定的容限时，将第二个顶点舍弃。
     *
     * @param source   待压缩的几何对象。
     * @param tolerant 压缩容限。
     * @return 压缩后的几何对象。
     */
    public static Geometry simpleCompress(Geometry source, double tolerant) {
        Geometry result = new Geometry(source);
        int index = 0;
        List<Integer> parts = new ArrayList<>();
        List<Point2D> points = new ArrayList<>(source.points.length);
        for (int part : source.parts) {
            int rePointCount = 0;
            // Each vertex is compared with the last kept vertex, not its original neighbour, so a
            // run of short steps is thinned until the gap reaches the tolerance. With tolerance 1
            // on (0,0), (0.5,0), (0.9,0), (1.2,0), the middle two points are dropped and (1.2,0)
            // is kept. A tolerance of zero or less drops nothing.
            for (int k = 0; k < part; k++) {
                Point2D currentPoint = source.points[index + k];
                if (k == 0) {
                    points.add(new Point2D(currentPoint));
                    rePointCount++;
                } else {
                    Point2D temp = points.get(points.size() - 1);
                    double distance = distance(temp, currentPoint);
                    if (distance < tolerant) {
                        continue;
                    } else {
                        points.add(new Point2D(currentPoint));
                        rePointCount++;
                    }
                }
            }
            // 保证面及闭合部件首末点一致
            boolean closed = GeometryType.REGION.equals(source.type)
                    || source.points[index].equals(source.points[index + part - 1]);
            if (closed && !points.get(points.size() - 1).equals(source.points[index])) {
                // This applies to every ring of a region and every closed part, and restores a
                // closing point dropped as too close; an open line stays open.
                points.add(new Point2D(source.points[index]));
                rePointCount++;
            }
            // rePointCount is the part's kept length, which keeps parts aligned with points. A
            // part always keeps at least its first vertex.
            parts.add(rePointCount);
            index += part;
        }
        result.parts = ArrayUtils.toPrimitive(parts.toArray(new Integer[parts.size()]));
        result.points = points.toArray(new Point2D[points.size()]);
        return result;
    }

    /**
     * 求两个点度距离
     *
     * @param p1 点1
     * @param p2 点2
     * @return 两点间的距离
     */
    public static double distance(Point2D p1, Point2D p2) {
        // Euclidean distance computed from the squared coordinate differences.
        return Math.sqrt(Math.pow((p1.x - p2.x), 2.0) + Math.pow((p1.y - p2.y), 2.0));
    }


    /**
     * 检查几何对象的合法性。
     *
     * @param geometries 待检查的几何对象数组。
     * @return 是否全部合法的几何对象。
     */
    public static boolean valid(Geometry[] geometries) {
        for (Geometry item : geometries) {
            if (!valid(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查几何对象的合法性。
     *
     * @param item 待检查的几何对象。
     * @return 是否是合法的几何对象。
     */
    public static boolean valid(Geometry item) {
        // A geometry with no parts is invalid. Each region ring needs at least four points, with
        // its first and last points equal under equals. For every type the part lengths must add
        // up to exactly the point count, so parts {4, 5} need nine points.
        if (ArrayUtils.isEmpty(item.parts)) {
            return false;
        }
        int pointIndex = 0;
        for (int partLength : item.parts) {
            if (GeometryType.REGION.equals(item.type) && (partLength < 4)) {
                return false;
            }
            if (GeometryType.REGION.equals(item.type)
                    && !item.points[pointIndex].equals(item.points[pointIndex + partLength - 1])) {
                return false;
            }
            pointIndex += partLength;
        }
        if (pointIndex != item.points.length) {
            return false;
        }
        return true;
    }

}
