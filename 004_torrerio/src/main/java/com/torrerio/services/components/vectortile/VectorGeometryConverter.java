/*
 * Simplifies geometries with a Douglas–Peucker style split, using a tolerance taken from the
 * resolution, and turns them into map-coordinate or pixel-coordinate vector geometries. convert
 * builds a VectorGeometryGenerator and simplifies each part at once, recording kept and dropped
 * point indexes per part. A later convertToPixelGeometry or convertToMapGeometry call runs
 * compress. compress drops parts left with too few points for their type, re-adds dropped vertices
 * whose coordinate hash is in the shared validPoints set, and then remaps the clip "cut edge"
 * point pairs onto the new point numbering. Vertices listed in cutEdges are never removed by
 * simplification.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 几何转换工具类
 *
 */
public class VectorGeometryConverter {


    private double resolution;
    private Point2D origin;
    private double tolerance = 0.5;
    private int compressedPixels;

    //类型分组
    private static final GeometryType[] pointAndTextTypes = new GeometryType[]{GeometryType.POINT, GeometryType.TEXT};
    private static final GeometryType[] lineTypes = new GeometryType[]{GeometryType.LINE, GeometryType.LINEM};
    private static final GeometryType[] regionTypes = new GeometryType[]{GeometryType.REGION, GeometryType.RECTANGLE};

    /**
     * 构造函数
     *
     * @param resolution       分辨率
     * @param origin           原点
     * @param compressedPixels 压缩范围
     */
    public VectorGeometryConverter(double resolution, Point2D origin, int compressedPixels) {
        this.resolution = resolution;
        this.origin = new Point2D(origin);
        this.compressedPixels = compressedPixels;
        // Tolerance is in map units: (compressedPixels + 0.5) * resolution. With compressedPixels
        // 1 and resolution 2 it is 3.0, and any negative compressedPixels gives 0.
        tolerance = compressedPixels < 0 ? 0 : ((compressedPixels + 0.5) * resolution);
    }

    /**
     * 转换成屏幕坐标的图
     *
     * @param geometry 需要压缩的Geometry
     * @param cutEdges 裁切边, 为每条边的点序号
     * @return 像素坐标的图
     */
    public PixelGeometry convertToPixelGeometry(Geometry geometry, int[] cutEdges) {
        // A fresh empty set means no vertices are forced back in from other geometries, unlike the
        // convert overload used by VectorFeatureGenerator.
        return convert(Sets.newHashSet(), geometry, cutEdges).convertToPixelGeometry();

    }

    /**
     * 转换成地图坐标的图
     *
     * @param geometry 需要压缩的Geometry
     * @param cutEdges 裁切边
     * @return 地图坐标的图
     */
    public MapGeometry convertToMapGeometry(Geometry geometry, int[] cutEdges) {
        return convert(Sets.newHashSet(), geometry, cutEdges).convertToMapGeometry();
    }

    /**
     * 压缩转换对象
     *
     * @param geometry 待压缩对象
     * @param cutEdges 裁切边
     * @return 可转换的对象
     */
    public VectorGeometryGenerator convert(Set<Integer> validPoints, Geometry geometry, int[] cutEdges) {
        // The returned generator has already been simplified once, so its convertTo methods can be
        // called directly.
        return new VectorGeometryGenerator(validPoints, resolution, tolerance, origin, geometry, cutEdges).buildConvertResults();
    }


    /***
     * 内部抽象的点过滤器
     */
    private interface PointFilter {
        /**
         * 判断是否必须保留某点
         *
         * @param ptIndex
         * @return
         */
        boolean retain(int ptIndex);
    }


    /**
     * 点处理类型
     */
    public static class VectorGeometryGenerator {
        private int[] cutEdges;
        private double resolution;
        private Point2D origin;
        private double tolerance;
        private Geometry geometry;
        /**
         * Shared with the caller. simplifyRange adds the hash of every kept segment end, and
         * appendResultPoints restores dropped points whose hash is present.
         */
        private Set<Integer> validPoints;
        /**
         * Per-part simplification results, in the same order as getParts. compress nulls this
         * after use, so a second conversion rebuilds it.
         */
        private ConvertResults convertResults;

        private VectorGeometryGenerator(Set<Integer> validPoints, double resolution, double tolerance, Point2D origin, Geometry geometry, int[] cutEdges) {
            this.cutEdges = cutEdges == null ? null : cutEdges.clone();
            this.geometry = geometry;
            this.resolution = resolution;
            this.origin = origin;
            this.tolerance = tolerance;
            this.validPoints = validPoints == null ? Sets.newHashSet() : validPoints;
        }

        //是否能符合设置要求
        private boolean isValidForType(int count, GeometryType geoType) {

            // count is the number of points kept by simplification, before validPoints re-adds
            // any. Line parts need 2 and region parts need 3, while POINT, TEXT and other types
            // are never rejected here.
            if (geoType.equals(GeometryType.POINT) && count == 1) {
                return true;
            }

            if (ArrayUtils.contains(lineTypes, geoType)
                    && count < 2) {
                return false;
            }

            if (ArrayUtils.contains(regionTypes, geoType) && count < 3) {
                return false;
            }

            return true;
        }


        private int[] toIntArray(List<Integer> source) {
            int[] array = new int[source.size()];
            for (int i = 0; i < source.size(); i++) {
                array[i] = source.get(i);
            }
            return array;
        }

        /**
         * 找到被移除的顶点在被压缩的图层里的序号
         *
         * @param deletedIndex 被删除的顶点序号
         * @return
         */
        private int resolveResultIndex(int deletedIndex, CompressResult compressResult) {
            // Takes an original global point index to its position in the compressed output. It
            // first tries mapPointsIndex, then the mapping filled by appendResultPoints, and
            // returns -1 when neither knows the index.
            int resultIndex = compressResult.mapPointsIndex.indexOf(deletedIndex);
            if (resultIndex < 0) {
                if (compressResult.cutEdgesToResultPointsIndexMapping.containsKey(deletedIndex)) {
                    resultIndex = compressResult.cutEdgesToResultPointsIndexMapping.get(deletedIndex);
                }
            }
            return resultIndex;
        }

        /**
         * 压缩切边信息到最后的结果里
         *
         * @param compressResult 压缩结果数据
         * @param originCutEdges 原始切边数据
         * @param compressed     压缩后对象
         */
        private void applyCutEdges(CompressResult compressResult, int[] originCutEdges, VectorGeometry compressed) {
            if (ArrayUtils.isEmpty(originCutEdges)) {
                return;
            }

            List<Integer> mergeCutEdges = new ArrayList<>(originCutEdges.length);

            //对每个需要裁切的顶点找对应的原始边和裁切边
            for (int i = 0; i < originCutEdges.length; i += 2) {
                int startIndex = originCutEdges[i];
                int endIndex = originCutEdges[i + 1];

                startIndex = resolveResultIndex(startIndex, compressResult);
                endIndex = resolveResultIndex(endIndex, compressResult);

                // A pair is discarded when either end was not carried into the output.
                if (startIndex < 0 || endIndex < 0) {
                    continue;
                }

                // Two ends that now map to the same output point form no edge, so they are
                // skipped.
                if (startIndex != endIndex) {
                    mergeCutEdges.add(startIndex);
                    mergeCutEdges.add(endIndex);
                }
            }

            // Merging may shorten the list. When no pair survives, compressed.cutEdges is left as
            // it was (null on a new geometry).
            mergeCutEdges = mergeCutEdgePairs(mergeCutEdges);
            if (mergeCutEdges.size() > 0) {
                compressed.cutEdges = ArrayUtils.toPrimitive(mergeCutEdges.toArray(new Integer[mergeCutEdges.size()]));
            }
        }


        private double perpendicularDistance(double x,
                                             double y,
                                             double lineStartX,
                                             double lineStartY,
                                             double lineEndX,
                                             double lineEndY) {
            double lineEndToPointDistance = distance(x, y, lineEndX, lineEndY);
            // A zero-length base has no line to project on, so the plain distance to that point is
            // used.
            if (lineStartX == lineEndX && lineStartY == lineEndY) {
                return lineEndToPointDistance;
            } else {
                double line = distance(lineStartX, lineStartY, lineEndX, lineEndY);
                double startToPointDistance = distance(x, y, lineStartX, lineStartY);
                double p = (line + lineEndToPointDistance + startToPointDistance) / 2.0D;
                // Heron's formula gives the triangle area, and 2 * area / base is the height. For
                // point (0,1) and base (0,0)-(2,0): sides 2, √5 and 1, p ≈ 2.618, area 1, distance
                // 1.
                return 2.0D * Math.sqrt(p * (p - line) * (p - lineEndToPointDistance) * (p - startToPointDistance)) / line;
            }
        }


        /**
         * 两点间距离
         *
         * @param x1
         * @param y1
         * @param x2
         * @param y2
         * @return
         */
        private double distance(double x1, double y1, double x2, double y2) {
            return Math.sqrt(Math.pow(x1 - x2, 2.0D) + Math.pow(y1 - y2, 2.0D));
        }


        /**
         * 删除一段区域的点
         *
         * @param points    全部点数据
         * @param beginIdx  开始下标
         * @param endIdx    结束下标
         * @param pIndexes  保留下标集合
         * @param rPIndexes 删除下标集合
         * @param filter    过滤器
         */
        private void simplifyRange(final double[] points, final int beginIdx, final int endIdx, List<Integer> pIndexes, List<Integer> rPIndexes, PointFilter filter) {
            final int pointsLen = (endIdx - beginIdx);
            // Ranges with no span (begin ≥ end) end the recursion. A single-point part therefore
            // keeps nothing and later fails isValidForType for lines and regions.
            if (pointsLen < 1) {
                return;
            }

            // index stays -1 when no interior point's distance exceeds Double.MIN_VALUE, which
            // happens with no interior points or all points collinear. This guard makes the
            // recursive calls on such a -1 index return.
            if (beginIdx < 0 || endIdx < 0) {
                return;
            }

            //始终保留开始顶点与结束顶点
            if (!pIndexes.contains(beginIdx)) {
                pIndexes.add(beginIdx);
                // The vertex's coordinate hash is recorded, so the same location is kept when it
                // shows up as a dropped point in another part or feature.
                validPoints.add(new Point2D(points[2 * beginIdx], points[2 * beginIdx + 1]).hashCode());
            }

            if (!pIndexes.contains(endIdx)) {
                pIndexes.add(endIdx);
                validPoints.add(new Point2D(points[2 * endIdx], points[2 * endIdx + 1]).hashCode());
            }


            final double beginX = points[2 * beginIdx];
            final double beginY = points[2 * beginIdx + 1];

            final double endX = points[2 * endIdx];
            final double endY = points[2 * endIdx + 1];

            // MIN_VALUE is the smallest positive double, so a point lying exactly on the base line
            // is never picked as farthest.
            double maxDis = Double.MIN_VALUE;
            int index = -1;


            //找到范围内距离最远的点
            for (int i = beginIdx + 1; i < endIdx; i++) {
                double dist = perpendicularDistance(points[2 * i], points[2 * i + 1], beginX, beginY, endX, endY);
                // A vertex the filter retains, such as a cut-edge vertex, forces a split at the
                // first such index with maximal distance. This guarantees the recursion keeps it.
                if (filter == null || !filter.retain(i)) {
                    if (dist > maxDis) {
                        maxDis = dist;
                        index = i;
                    }
                } else {
                    maxDis = Double.MAX_VALUE;
                    index = i;
                    break;
                }
            }

            // If every interior point is within tolerance, they are all dropped. Otherwise the
            // range is split at the farthest or retained point and both halves are simplified. For
            // (0,0),(1,0.2),(2,0) with tolerance 0.5, the middle point is dropped.
            if (maxDis < tolerance) {
                for (int i = beginIdx + 1; i < endIdx; i++) {
                    rPIndexes.add(i);
                }
            } else {
                //检查左右
                simplifyRange(points, beginIdx, index, pIndexes, rPIndexes, filter);
                simplifyRange(points, index, endIdx, pIndexes, rPIndexes, filter);
            }
        }

        public PixelGeometry convertToPixelGeometry() {
            CompressResult compressResult = compress();
            PixelGeometry quantizedGeometry = createPixelGeometry();
            int[] ints = new int[compressResult.finalTotal * 2];
            for (int i = 0; i < compressResult.finalTotal; i++) {
                // Pixel x = floor((x − origin.x) / resolution). BigDecimal keeps the dividend's
                // scale while flooring: x 105.5, origin 100 and resolution 2 gives 5.5 / 2 = 2.7,
                // which floors to pixel 2.
                ints[2 * i] = (int) Math.floor(BigDecimal.valueOf(compressResult.mapPoints[2 * i] - origin.x).divide(BigDecimal.valueOf(resolution), RoundingMode.FLOOR).doubleValue());
                // The Y axis is flipped because origin is the top edge and pixel rows grow
                // downward. origin.y 200, y 195 and resolution 2 gives 5.0 / 2 = 2.5, so row 2.
                ints[2 * i + 1] = (int) Math.floor(BigDecimal.valueOf(origin.y - compressResult.mapPoints[2 * i + 1]).divide(BigDecimal.valueOf(resolution), RoundingMode.FLOOR).doubleValue());
            }



            quantizedGeometry.points = ints;
            quantizedGeometry.parts = compressResult.parts;
            quantizedGeometry.partTopo = compressResult.partTopos;
            quantizedGeometry.type = geometry.type;
            // Cut edges are remapped last, because only compress knows which output index each
            // original vertex received.
            applyCutEdges(compressResult, cutEdges, quantizedGeometry);
            return quantizedGeometry;
        }


        /**
         * 把压缩结果转换成地图坐标的图
         *
         * @return 被压缩过的图信息
         */
        public MapGeometry convertToMapGeometry() {

            CompressResult compressResult = compress();
            MapGeometry quantizedGeometry = createMapGeometry();
            // The point array from compress is trimmed to exactly finalTotal points.
            quantizedGeometry.points = compressResult.mapPoints;
            quantizedGeometry.parts = compressResult.parts;
            quantizedGeometry.partTopo = compressResult.partTopos;
            quantizedGeometry.type = geometry.type;
            applyCutEdges(compressResult, cutEdges, quantizedGeometry);
            return quantizedGeometry;
        }

        /**
         * 压缩点
         *
         * @return
         */

        private CompressResult compress() {

            // Simplification is redone when a previous compress consumed the results, so
            // conversions can be repeated on one generator.
            if (convertResults == null) {
                buildConvertResults();
            }

            int[] parts = getParts();
            int[] partTopos = getPartTopo();
            boolean hasTopo = partTopos != null;
            CompressResult compressResult = new CompressResult();
            ArrayList<Integer> resultPartList = new ArrayList<>();
            List<Integer> resultPartTopoList = new ArrayList<>();
            // Sized for every input point, which is an upper bound on what the output can hold. It
            // is trimmed to finalTotal points at the end.
            double[] doubles = new double[geometry.points.length * 2];
            int converterResultCount = convertResults.results.size();
            List<Integer> pointIndexes = null;
            if (ArrayUtils.isNotEmpty(cutEdges)) {
                pointIndexes = new ArrayList<>();
            }

            int parsedPartLength = 0;
            // Parts and simplification results are walked together. A part that fails the type
            // check is skipped entirely, together with its partTopo entry.
            for (int i = 0; i < parts.length && i < converterResultCount; i++) {
                int partLength = parts[i];

                //处理某一部分最终的缩略结果
                ConvertResult partConvertResult = convertResults.results.get(i);
                //获取此部分点的数据
                CaculatePartPointsResult partPointsResult = extractPartPoints(geometry.points, partLength, parsedPartLength, cutEdges);


                if (isValidForType(partConvertResult.keptIndexes.size(), geometry.type)) {
                    //当符合条件时, 就缩略此部分的结果
                    if (hasTopo && i < partTopos.length) {
                        resultPartTopoList.add(partTopos[i]);
                    }
                    appendResultPoints(compressResult, partConvertResult.keptIndexes, partConvertResult.droppedIndexes, partPointsResult, resultPartList, doubles);
                }

                //清理操作
                partConvertResult.droppedIndexes.clear();
                // appendResultPoints changes keptIndexes by re-adding and sorting, so these lists
                // cannot be used for a second conversion and are cleared.
                partConvertResult.keptIndexes.clear();
                parsedPartLength += partLength;
            }

            compressResult.parts = toIntArray(resultPartList);
            if (hasTopo) {
                compressResult.partTopos = toIntArray(resultPartTopoList);
            }

            double[] resultDouble = new double[compressResult.finalTotal * 2];
            System.arraycopy(doubles, 0, resultDouble, 0, compressResult.finalTotal * 2);

            compressResult.mapPoints = resultDouble;
            if (ArrayUtils.isNotEmpty(cutEdges)) {
                compressResult.mapPointsIndex = pointIndexes;
            }
            // Dropping the results forces buildConvertResults to run again on the next compress.
            convertResults.results.clear();
            convertResults = null;
            return compressResult;
        }

        private int[] getPartTopo() {
            return geometry.partTopo;
        }


        private class ConvertResults {
            List<ConvertResult> results = Lists.newArrayList();
        }

        private class ConvertResult {
            List<Integer> keptIndexes = new ArrayList<>();
            List<Integer> droppedIndexes = new ArrayList<>();
        }

        /**
         * 预转换 VectorGeometry
         * 注意这里需要与其他方法相对应
         *
         * @return
         */
        private VectorGeometryGenerator buildConvertResults() {
            int[] parts = getParts();
            int parsedPartLength = 0;
            convertResults = new ConvertResults();
            for (int i = 0; i < parts.length; i++) {
                int partLength = parts[i];
                final CaculatePartPointsResult partPointsResult = extractPartPoints(geometry.points, partLength, parsedPartLength, cutEdges);
                ConvertResult partResult = new ConvertResult();

                // Points and text keep only the first coordinate of each part, and every other
                // point in the part is discarded.
                if (ArrayUtils.contains(pointAndTextTypes, geometry.type)) {
                    partResult.keptIndexes.add(0);
                } else {
                    // Simplification runs over the whole part, from the first to the last point.
                    // Indexes are local to the part and turned into global ones by adding
                    // partStartIndex.
                    simplifyRange(partPointsResult.mapPoints, 0, partPointsResult.pointsCount - 1, partResult.keptIndexes, partResult.droppedIndexes, new PointFilter() {
                        @Override
                        public boolean retain(int ptIndex) {
                            if (ArrayUtils.isEmpty(cutEdges))
                                return false;

                            int globalPointIndex = partPointsResult.partStartIndex +  ptIndex;
                            // A vertex is protected when its global index appears anywhere in
                            // cutEdges, whether as the start or the end of a pair.
                            return ArrayUtils.contains(cutEdges, globalPointIndex);
                        }
                    });
                }
                convertResults.results.add(partResult);
                parsedPartLength += partLength;
            }
            return this;
        }

        private int[] getParts() {
            int[] parts = geometry.parts;
            if (parts == null) {
                // A geometry without parts is treated as a single part of one point, so only the
                // first point is read.
                parts = new int[]{1};
            }
            return parts;
        }

        private void appendResultPoints(CompressResult compressResult, List<Integer> keptIndexes, List<Integer> remIndexes, CaculatePartPointsResult partPointsResult, List<Integer> resultPartList, double[] doubles) {
            for (final int remIdx : remIndexes) {
                final double x = partPointsResult.mapPoints[2 * remIdx];
                final double y = partPointsResult.mapPoints[2 * remIdx + 1];
                // Dropped points are restored when their coordinate hash is in validPoints, unless
                // already present, so shared vertices stay consistent across parts and features.
                if (validPoints.contains(new Point2D(x, y).hashCode()) && !keptIndexes.contains(remIdx)) {
                    keptIndexes.add(remIdx);
                }
            }

            // The part length includes restored points. Sorting puts the kept indexes back into
            // their original order along the part.
            resultPartList.add(keptIndexes.size());
            Collections.sort(keptIndexes);
            for (final int idx : keptIndexes) {
                doubles[2 * compressResult.finalTotal] = partPointsResult.mapPoints[2 * idx];
                doubles[2 * compressResult.finalTotal + 1] = partPointsResult.mapPoints[2 * idx + 1];

                if (ArrayUtils.isNotEmpty(cutEdges)) {
                    int globalPointIndex =  partPointsResult.partStartIndex + idx;
                    int cutEdgeIndex = ArrayUtils.indexOf(cutEdges, globalPointIndex);
                    if (cutEdgeIndex >= 0) {
                        // Records the original global index → output index. This lets
                        // applyCutEdges find the output position of each cut-edge vertex.
                        compressResult.cutEdgesToResultPointsIndexMapping.put(cutEdges[cutEdgeIndex], compressResult.finalTotal);
                    }
                }
                compressResult.finalTotal++;
            }
        }


        private CaculatePartPointsResult extractPartPoints(Point2D[] geoPoints, int partLength, int parsedPartLength, int[] cutEdges) {
            // Copies the part into an interleaved x,y array. parsedPartLength + partLength must
            // not exceed geoPoints.length.
            double[] ret = new double[partLength * 2];
            int pointsCount = partLength;
            CaculatePartPointsResult result = new CaculatePartPointsResult();
            result.mapPointIndexes = new ArrayList<>(partLength);
            for (int i = 0; i < partLength; i++) {
                int globalPointIndex = parsedPartLength + i;
                Point2D p2D = geoPoints[parsedPartLength + i];
                ret[2 * i] = p2D.x;
                ret[2 * i + 1] = p2D.y;

                //收集点序号
                if (ArrayUtils.isNotEmpty(cutEdges)) {
                    result.mapPointIndexes.add(globalPointIndex);
                }
            }
            result.pointsCount = pointsCount;
            result.mapPoints = ret;
            result.partStartIndex = parsedPartLength;
            return result;
        }


        private MapGeometry createMapGeometry() {

            MapGeometry mapGeometry = null;
            if (this.geometry instanceof GeometryText) {
                GeometryText geometryText = (GeometryText) this.geometry;
                MapGeometryText mapGeometryText = new MapGeometryText();
                // Text geometries keep their texts, style and rotations. ArrayUtils.clone returns
                // null for null texts, while the pixel version below copies texts only when they
                // are non-empty.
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


        private PixelGeometry createPixelGeometry() {
            PixelGeometry quantizedGeometry = null;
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
                quantizedGeometry = pixelGeometryText;
            } else {
                quantizedGeometry = new PixelGeometry();
            }
            return quantizedGeometry;
        }

        /**
         * 把cutEdges标志的点序号进行合并, 以减少数据量
         * 首尾相接的点序号对合并为一个区间
         * <p>
         * 注意: 函数的调用方应确保参数集合的元素个数必须是偶数个
         *
         * @param cutEdges 被标记的点索引的， 必须是成对的
         * @return 合并后的结果
         */
        private List<Integer> mergeCutEdgePairs(List<Integer> cutEdges) {
            List<Integer> ret = new ArrayList<>(cutEdges.size());
            // Joins consecutive pairs whose start equals the current end. [1,2, 2,3, 7,8] becomes
            // [1,3, 7,8], while pairs that only match further along the list are not joined.
            for (int i = 0; i < cutEdges.size(); i += 2) {
                ret.add(cutEdges.get(i));
                int range = cutEdges.get(i + 1);
                for (int m = i + 2; m < cutEdges.size(); m += 2) {
                    if (cutEdges.get(m) == range) {
                        range = cutEdges.get(m + 1);
                        i = m;
                    } else {
                        // Resets i so that the outer step of +2 lands on the pair that broke the
                        // chain.
                        i = m - 2;
                        break;
                    }
                }

                ret.add(range);
            }

            return ret;
        }
    }


    /**
     * 压缩结果
     */
    static class CompressResult {
        //new parts
        public int[] parts;
        //new partTopo
        public int[] partTopos;

        //压缩过的点坐标
        public double[] mapPoints;
        //新点集合的在旧版的序号
        public List<Integer> mapPointsIndex;
        //压缩过后的总顶点数量
        public int finalTotal = 0;
        //被删除的切边与实际点的映射
        public Map<Integer, Integer> cutEdgesToResultPointsIndexMapping = new HashMap<>();
    }

    /**
     * Holds one part's points, copied out as interleaved x,y values, together with the part's
     * offset in the full point array.
     */
    private static class CaculatePartPointsResult {
        public List<Integer> mapPointIndexes;
        public double[] mapPoints;
        public int pointsCount;
        public int partStartIndex = 0;
    }
}
