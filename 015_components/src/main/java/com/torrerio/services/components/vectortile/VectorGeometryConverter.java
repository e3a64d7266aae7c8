/*
 * Converts a clipped Geometry into a simplified MapGeometry in map units or PixelGeometry in
 * integer pixels measured from a top-left origin. Each public call wraps the geometry in a fresh
 * InnerConverter, which walks the parts in order and flattens each into x,y pairs. Line and region
 * parts are thinned by recursive Douglas-Peucker against a map-unit tolerance derived from the
 * pixel tolerance, parts left with too few points are dropped, and survivors are concatenated.
 * Cut-edge indexes are pairs of original point indexes whose points simplification must keep;
 * afterwards they are remapped to result positions, and chained pairs are merged.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.MapGeometryText;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.VectorGeometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>
 * 简要说明：几何对象变换类，该类可以将Map几何对象转换为PixelGeometry，也可以将Map对象转换为MapGeometry。
 * </p>
 * 
 */
public class VectorGeometryConverter {

    /*
     * 分辨率 - 每个像素对应的地图单位长度。
     */
    private double resolution;
    /*
     * 当前地图的显示范围的左上角坐标
     */
    private Point2D origin;
    /*
     * 线压缩的容差（地图单位）
     */
    private double tolerance = .5;
    /*
     * 压缩容限（像素）
     */
    private int compressTolerance;

    /**
     * POINT_TYPES keep only the first point of each part and skip simplification; LINE_TYPES and
     * REGION_TYPES fix the minimum kept point counts, 2 and 3, checked by isPointCountValid.
     */
    private static final GeometryType[] POINT_TYPES = new GeometryType[] { GeometryType.POINT,
            GeometryType.TEXT };
    private static final GeometryType[] LINE_TYPES = new GeometryType[] { GeometryType.LINE,
            GeometryType.LINEM };
    private static final GeometryType[] REGION_TYPES = new GeometryType[] { GeometryType.REGION,
            GeometryType.RECTANGLE };

    /**
     * 构造几何对象变换类
     * 
     * @param resolution 分辨率，每个像素对应的地图单位长度
     * @param origin 当前地图的显示范围的左上角坐标
     * @param compressTolerance 压缩容限像素
     */
    public VectorGeometryConverter(double resolution, Point2D origin, int compressTolerance) {
        this.resolution = resolution;
        this.origin = new Point2D(origin);
        this.compressTolerance = compressTolerance;
        // The map-unit tolerance is the pixel tolerance plus half a pixel, times resolution:
        // compressTolerance 1 at resolution 2 gives (1 + 0.5) * 2 = 3 map units, and 0 still drops
        // deviations under half a pixel.
        this.tolerance = (this.compressTolerance + .5) * resolution;
    }

    /**
     * 将几何对象转换成为当前像素图层的像素几何对象
     * 
     * @param geometry 要转换的几何对象
     * @param cutEdges 几何对象的剪裁边信息
     * @return 当前像素图层的像素几何对象
     */
    public PixelGeometry convertToPixelGeometry(Geometry geometry, final int[] cutEdges) {
        // A new InnerConverter per call means no per-geometry state survives between calls; only
        // resolution, origin and tolerance come from this object.
        InnerConverter converter = new InnerConverter(geometry, cutEdges);
        return converter.convertToPixelGeometry();
    }

    /**
     * 将几何对象转为地图几何对象
     * 
     * @param geometry 要转换的几何对象
     * @param cutEdges 几何对象的剪裁边信息
     * @return 地图几何对象
     */
    public MapGeometry convertToMapGeometry(Geometry geometry, int[] cutEdges) {
        InnerConverter converter = new InnerConverter(geometry, cutEdges);
        return converter.convertToMapGeometry();
    }

    /**
     * 根据容差过滤掉的点的记录：
     * <ol>
     * <li>压缩后的分部点个数数组 parts；</li>
     * <li>保留的点坐标索引mapPointsIndex</li>
     * <li>几何对象切边信息在结果几何对象中的对应压缩结果:Map<Integer, Integer> cutEdgesToResultPointsIndexMapping，
     * key 值为切边中的原始点索引，value 为结果点数组中的点索引</li>
     * <li>压缩并抽稀结果的点坐标个数：finalTotal</li>
     * </ol>
     *
     */
    private static class CompressResult {
        /*
         * 分部点个数数组（压缩后结果）
         */
        public int[] parts;
        /*
         * 压缩后的所有分部的点数组
         */
        public double[] mapPoints;
        /*
         * 保留的点坐标索引集合
         */
        public List<Integer> mapPointsIndex;

        /*
         * 在进行压缩抽稀后，切边信息在结果几何对象中的对应压缩结果，
         * key : 切边中的原始点索引；value : 结果点数组中的点索引。
         */
        public Map<Integer, Integer> cutEdgesToResultPointsIndexMapping = new HashMap<Integer, Integer>();
        /*
         * 压缩并抽稀结果的点坐标个数
         */
        public int finalTotal = 0;
    }

    /**
     * Holds one part's points flattened as x,y pairs, its point count and the original index of
     * its first point, which turns part-local indexes back into the original indexes that cut
     * edges use.
     */
    private static class CaculatePartPointsResult {
        public int pointsCount;
        /*
         * 当前 part 的点数组对应的点索引，如果存在切边信息，点索引数组用于后面的切边信息映射到压缩抽稀结果中
         */
        public List<Integer> mapPointIndexes;
        public double[] mapPoints;

        /*
         * 当前计算的部分点在原始点数组中起始点索引
         */
        public int partStartIndex = 0;
    }

    /**
     * Wraps one geometry and its own clone of the cut-edge array, so later changes to the caller's
     * array do not affect it; the entries are read both as start/end pairs and as points that must
     * survive simplification.
     */
    private class InnerConverter {
        private Geometry geometry;
        private int[] cutEdgeIndexes;

        public InnerConverter(Geometry geometry, int[] cutEdges) {
            this.cutEdgeIndexes = cutEdges == null ? null : cutEdges.clone();
            this.geometry = geometry;
        }

        /**
         * A POINT part of exactly one point is accepted at once; lines need at least 2 kept points
         * and regions 3, and every other type or count passes, for example a TEXT part.
         */
        private boolean isPointCountValid(int count, GeometryType type) {
            if (type.equals(GeometryType.POINT) && count == 1) {
                return true;
            }

            boolean result = true;
            if (ArrayUtils.contains(VectorGeometryConverter.LINE_TYPES, type) && count < 2) {
                result = false;
            } else if (ArrayUtils.contains(VectorGeometryConverter.REGION_TYPES, type) && count < 3) {
                result = false;
            }
            return result;
        }

        private int[] toIntArray(List<Integer> list) {
            int[] result = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
            return result;
        }

        /**
         * Turns an original point index into its position in the combined result, first via
         * mapPointsIndex and then via the mapping filled while appending points; -1 means the
         * point was not kept.
         */
        private int mapToResultIndex(int index, CompressResult compressResult) {
            int result = compressResult.mapPointsIndex.indexOf(index);
            if (result < 0 && compressResult.cutEdgesToResultPointsIndexMapping.containsKey(index)) {
                result = compressResult.cutEdgesToResultPointsIndexMapping.get(index);
            }
            return result;
        }

        private void applyCutEdges(CompressResult compressResult, int[] cutEdges,
                VectorGeometry vectorGeometry) {
            if (ArrayUtils.isEmpty(cutEdges)) {
                return;
            }

            List<Integer> cuts = new ArrayList<>(cutEdges.length);
            // Entries are read two at a time, so the array is expected to have even length.
            for (int i = 0; i < cutEdges.length; i += 2) {
                int start = mapToResultIndex(cutEdges[i], compressResult);
                int end = mapToResultIndex(cutEdges[i + 1], compressResult);

                // A pair is kept only when both ends survive simplification and do not land on the
                // same result point.
                if (start >= 0 && end >= 0 && start != end) {
                    cuts.add(start);
                    cuts.add(end);
                }
            }

            List<Integer> cutsEdgesIndexIntList = mergeConsecutiveEdges(cuts);

            // cutEdges is written only when at least one pair survived; otherwise the geometry's
            // field is left as it was.
            if (cuts.size() > 0) {
                vectorGeometry.cutEdges = ArrayUtils
                        .toPrimitive(cutsEdgesIndexIntList.toArray(new Integer[cutsEdgesIndexIntList.size()]));
            }
        }

        /*
         * 计算点到直线的距离（垂直距离）
         */
        private double pointLineDistance(double pointX, double pointY, double p1X, double p1Y,
                double p2X, double p2Y) {
            // The height of the triangle comes from Heron's formula: for point (0,1) and segment
            // (0,0)-(2,0) the sides are 2, √5 and 1, s ≈ 2.618, area = 1, so the distance is 2 * 1
            // / 2 = 1. A zero-length segment falls back to the plain distance.
            double distanceP = distance(pointX, pointY, p2X, p2Y);
            if (p1X == p2X && p1Y == p2Y) {
                return distanceP;
            }
            double distanceP1 = distance(p1X, p1Y, p2X, p2Y);
            double distanceP2 = distance(pointX, pointY, p1X, p1Y);
            double s = (distanceP1 + distanceP + distanceP2) / 2;
            double area = Math.sqrt(s * (s - distanceP1) * (s - distanceP) * (s - distanceP2));
            return 2 * area / distanceP1;
        }

        /*
         * 计算平面上两点的距离
         */
        private double distance(double p1X, double p1Y, double p2X, double p2Y) {
            return (Math.sqrt(Math.pow((p1X - p2X), 2) + Math.pow((p1Y - p2Y), 2)));
        }

        /**
         * 递归求解单个折线，并将结果存储到 pointsIndex 中
         * 
         * @param points 平面点组，即点组中的点循环了一圈，将点组的每个点的 x、y 放到数组里
         * @param start 该部分的点组中某个点的索引，本次计算的开始点
         * @param end 该部分的点组中某个点的索引，本次计算的结束点
         * @param pointsIndex 存储保留下来的点在该部分点组中的索引
         * @param filter 点的保留规则，满足规则的点直接保留，不再判断距离
         */
        private void simplifyLine(double[] points, int start, int end, List<Integer> pointsIndex,
                PointFilter filter) {
            // A range without two points adds nothing, so a one-point part yields an empty index
            // list and fails the line or region count check.
            if (end - start < 1) {
                return;
            }

            // The contains checks keep each index once, because neighbouring recursive calls share
            // their split point as end and start.
            if (!pointsIndex.contains(start)) {
                pointsIndex.add(start);
            }

            if (!pointsIndex.contains(end)) {
                pointsIndex.add(end);
            }
            // 找到中间点中到基准距离（起始点和结束点连线）最长的点索引，记做：长点
            // 计算 长点 到基准的距离是否超过容差，若超过则保留该点，并且以该点为基准递归的向两侧平分，一分为二，直到每侧的点组到基准的距离都不超过容差；
            // 若 长点 到基准的距离未超过容差，那么就将基准间的点全部过滤。
            double maxDistance = Double.MIN_VALUE;
            // maxDistance starts at Double.MIN_VALUE, the smallest positive double, so when there
            // are no interior points index stays -1 and the recursion stops for any ordinary
            // tolerance.
            int index = -1;
            for (int i = start + 1; i < end; i++) {
                double distance = 0;
                distance = pointLineDistance(points[2 * i], points[2 * i + 1], points[2 * start],
                        points[2 * start + 1], points[2 * end], points[2 * end + 1]);
                // The first interior point the filter retains wins outright: MAX_VALUE always
                // reaches the tolerance, so the range is split at it and it is kept even when it
                // lies on the chord.
                if (filter != null && filter.retain(i)) {
                    maxDistance = Double.MAX_VALUE;
                    index = i;
                    break;
                }
                if (distance > maxDistance) {
                    maxDistance = distance;
                    index = i;
                }
            }
            // 如果最大距离小于容差，就过滤掉中间的点，否则就在该点进行分割
            if (maxDistance >= tolerance) {
                // Example with tolerance 1: for (0,0),(1,2),(2,0) the middle point lies 2 from the
                // chord, so it is kept and both halves have no interior points, leaving indexes
                // {0, 2, 1}, which are sorted later.
                simplifyLine(points, start, index, pointsIndex, filter);
                simplifyLine(points, index, end, pointsIndex, filter);
            }
        }

        /*
         * 合并连接的包含边
         */
        private List<Integer> mergeConsecutiveEdges(List<Integer> cuts) {
            // Joins pairs where one ends at the point the next starts: [2,3, 3,5, 7,8] becomes
            // [2,5, 7,8], since 3→5 extends 2→3 while 7 breaks the chain. Only directly following
            // pairs are chained.
            List<Integer> temp = new ArrayList<>(cuts.size());
            for (int i = 0; i < cuts.size(); i += 2) {
                temp.add(cuts.get(i));
                int end = cuts.get(i + 1);
                for (int j = i + 2; j < cuts.size(); j += 2) {
                    if (cuts.get(j) == end) {
                        end = cuts.get(j + 1);
                    } else {
                        // Setting i to j - 2 lets the outer i += 2 resume at the first pair that
                        // did not chain; i = j below marks each absorbed pair as consumed.
                        i = j - 2;
                        break;
                    }
                    i = j;
                }
                temp.add(end);
            }
            return temp;
        }

        /*
         * 地图坐标转屏幕坐标
         */
        public PixelGeometry convertToPixelGeometry() {

            CompressResult compressResult = compressParts();

            PixelGeometry copyGeometry = createPixelGeometry();

            int[] points = new int[2 * compressResult.finalTotal];

            for (int i = 0; i < compressResult.finalTotal; i++) {
                // Pixel x is the offset from the origin in pixels, rounded: with origin (100, 500)
                // and resolution 2, map point (110, 490) becomes (5, 5).
                points[2 * i] = (int) Math
                        .round((compressResult.mapPoints[2 * i] - origin.x) / resolution);
                // Y is measured downward from the top edge, hence origin.y minus the map y.
                points[2 * i + 1] = (int) Math
                        .round((origin.y - compressResult.mapPoints[2 * i + 1]) / resolution);
            }
            copyGeometry.points = points;
            copyGeometry.parts = compressResult.parts;
            copyGeometry.type = geometry.type;
            // Cut edges are applied last because their remapping needs the result positions that
            // compressParts recorded.
            applyCutEdges(compressResult, cutEdgeIndexes, copyGeometry);
            return copyGeometry;
        }

        public MapGeometry convertToMapGeometry() {
            CompressResult compressResult = compressParts();
            MapGeometry copyGeometry = createMapGeometry();
            // Map output keeps the simplified coordinates in map units without rounding.
            copyGeometry.points = compressResult.mapPoints;
            copyGeometry.parts = compressResult.parts;
            copyGeometry.type = geometry.type;
            applyCutEdges(compressResult, cutEdgeIndexes, copyGeometry);
            return copyGeometry;
        }

        /*
         * 对单个图形进行压缩，并存储到 parts
         */
        private CompressResult compressParts() {
            int[] parts = geometry.parts;
            // A null parts array is read as one part holding a single point, so only the first
            // point is used.
            if (null == parts) {
                parts = new int[] { 1 };
            }
            int partStartIndex = 0;
            ArrayList<Integer> pointsCount = new ArrayList<>();
            // allPoints is sized for every input point as an upper bound and is trimmed to
            // finalTotal pairs after all parts are processed.
            double[] allPoints = new double[geometry.points.length * 2];
            ArrayList<Integer> mapPointsIndex = null;
            if (ArrayUtils.isNotEmpty(cutEdgeIndexes)) {
                mapPointsIndex = new ArrayList<>();
            }

            CompressResult result = new CompressResult();
            for (int i = 0; i < parts.length; i++) {
                int count = parts[i];
                CaculatePartPointsResult partPoints = extractPartPoints(geometry.points, count,
                        partStartIndex, cutEdgeIndexes);
                List<Integer> simplifiedPointsIndex = new ArrayList<>();

                // Point and text parts keep only their first point; everything else goes through
                // simplification.
                if (ArrayUtils.contains(VectorGeometryConverter.POINT_TYPES, geometry.type)) {
                    simplifiedPointsIndex.add(0);
                } else {
                    simplifyLine(partPoints.mapPoints, 0, partPoints.pointsCount - 1,
                            simplifiedPointsIndex, new PointFilter() {
                                @Override
                                public boolean retain(int i) {
                                    if (ArrayUtils.isEmpty(cutEdgeIndexes)) {
                                        return false;
                                    }
                                    // The filter gets part-local indexes, so adding partStartIndex
                                    // gives the original index that cutEdgeIndexes hold.
                                    int realIndex = partPoints.partStartIndex + i;
                                    return ArrayUtils.contains(cutEdgeIndexes, realIndex);
                                }
                            });
                }
                // A part failing the count check adds nothing and no entry to pointsCount, so the
                // result parts array lists only surviving parts, while partStartIndex still
                // advances past it.
                if (isPointCountValid(simplifiedPointsIndex.size(), geometry.type)) {
                    appendPartPoints(result, simplifiedPointsIndex, partPoints, pointsCount,
                            allPoints);
                }
                partStartIndex += count;
            }
            result.parts = toIntArray(pointsCount);
            double[] mapPoints = new double[result.finalTotal * 2];
            System.arraycopy(allPoints, 0, mapPoints, 0, result.finalTotal * 2);
            result.mapPoints = mapPoints;
            if (ArrayUtils.isNotEmpty(cutEdgeIndexes)) {
                result.mapPointsIndex = mapPointsIndex;
            }
            return result;
        }

        private void appendPartPoints(CompressResult result, List<Integer> simplifiedPointsIndex,
                CaculatePartPointsResult partPoints, List<Integer> pointsCount, double[] allPoints) {
            pointsCount.add(simplifiedPointsIndex.size());

            // Recursion records start, end and then split points out of order, so sorting restores
            // the original point order before copying.
            Collections.sort(simplifiedPointsIndex);
            for (int index : simplifiedPointsIndex) {
                allPoints[2 * result.finalTotal] = partPoints.mapPoints[2 * index];
                allPoints[2 * result.finalTotal + 1] = partPoints.mapPoints[2 * index + 1];
                if (ArrayUtils.isNotEmpty(cutEdgeIndexes)) {
                    int realIndex = partPoints.partStartIndex + index;
                    int edgeIndex = ArrayUtils.indexOf(cutEdgeIndexes, realIndex);
                    // Only kept points that appear in the cut-edge array get a mapping from
                    // original index to result position.
                    if (edgeIndex >= 0) {
                        result.cutEdgesToResultPointsIndexMapping.put(cutEdgeIndexes[edgeIndex],
                                result.finalTotal);
                    }
                }
                result.finalTotal++;
            }
        }

        /*
         * 提取 part 部分的点
         * 
         * @param points 平面点组，即点组中的点循环了一圈，将点组的每个点的 x、y 放到数组里
         * @param part 点组中某一部分的个数 如：点组中有两个图形，第一个图形有 100 个点第二个图形有 80 个点 part 的值为 100
         * @param startIndex 点组中该部分的点组的第一个点的索引（注意：是全局的点组）
         */
        private CaculatePartPointsResult extractPartPoints(Point2D[] points, int part,
                int startIndex, int[] cutEdges) {
            double[] mapPoints = new double[part * 2];
            int pointsCount = part;
            Point2D point;
            CaculatePartPointsResult result = new CaculatePartPointsResult();
            result.mapPointIndexes = new ArrayList<>(part);
            for (int i = 0; i < part; i++) {
                int realIndex = startIndex + i;
                // The part's points are read from startIndex onward, so parts must not sum past
                // the points array length.
                point = points[startIndex + i];
                mapPoints[2 * i] = point.x;
                mapPoints[2 * i + 1] = point.y;
                if (ArrayUtils.isNotEmpty(cutEdges)) {
                    result.mapPointIndexes.add(realIndex);
                }
            }
            result.pointsCount = pointsCount;
            result.mapPoints = mapPoints;
            result.partStartIndex = startIndex;
            return result;
        }

        /*
         * 根据 GeometryText 类型创建 MapGeometryText 或 MapGeometry 对象
         */
        private MapGeometry createMapGeometry() {
            MapGeometry mapGeometry = null;

            // Text geometries keep their texts, style and, when present, rotations alongside the
            // converted points; others become plain map geometries.
            if (this.geometry instanceof GeometryText) {
                GeometryText geometryText = (GeometryText) this.geometry;
                MapGeometryText mapGeometryText = new MapGeometryText();
                mapGeometryText.texts = ArrayUtils.clone(geometryText.texts);
                mapGeometryText.textStyle = new TextStyle(geometryText.textStyle);
                if (ArrayUtils.isNotEmpty(geometryText.rotations)) {
                    mapGeometryText.rotations = geometryText.rotations.clone();
                }
                mapGeometry = mapGeometryText;
            } else {
                mapGeometry = new MapGeometry();
            }
            return mapGeometry;
        }

        /*
         * 根据 GeometryText 类型创建 PixelGeometryText 或 PixelGeometry 对象
         */
        private PixelGeometry createPixelGeometry() {
            PixelGeometry pixelGeometry = null;

            // Mirrors the map case for pixel output; texts are copied only when non-empty, so an
            // empty texts array leaves the field unset.
            if (this.geometry instanceof GeometryText) {
                GeometryText geometryText = (GeometryText) this.geometry;
                PixelGeometryText pixelGeometryText = new PixelGeometryText();
                if (ArrayUtils.isNotEmpty(geometryText.texts)) {
                    pixelGeometryText.texts = geometryText.texts.clone();
                }
                if (ArrayUtils.isNotEmpty(geometryText.rotations)) {
                    pixelGeometryText.rotations = geometryText.rotations.clone();
                }
                pixelGeometryText.textStyle = new TextStyle(geometryText.textStyle);
                pixelGeometry = pixelGeometryText;
            } else {
                pixelGeometry = new PixelGeometry();
            }
            return pixelGeometry;
        }
    }

    /**
     * 表示点的过滤规则，即什么情况下保留点；
     */
    private interface PointFilter {
        /**
         * 是否可以保留, 返回值为 true 则不需要再判断距离准则，直接保留
         * 
         * @param i 当前计算的部分的点组的点索引
         * @return 点是否保留
         */
        public boolean retain(int i);
    }

}
