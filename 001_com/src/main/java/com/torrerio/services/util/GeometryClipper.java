/*
 * Clips point, text, line and polygon geometries against a rectangular window and wraps the output
 * in a ClipResult. Points are filtered one by one. Polygon rings are clipped edge by edge with a
 * parametric (Liang–Barsky style) test that also inserts window corner points. Lines go through a
 * Cohen–Sutherland segment clipper and can split into several polylines. While a ring is built,
 * addClippedPoint threads the outcodes of the previous and first points through two IntHolder
 * objects, so that edges lying on the window border can be reported as cutEdges.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <P/>Description:几何对象裁剪工具类<br>
 */
public class GeometryClipper {
    /**
     * Outcode bits: LEFT=1, RIGHT=2, BOTTOM=4, TOP=8. A point's code is the OR of the sides it
     * lies beyond, so two codes that share a bit mean both points are beyond the same side.
     */
    private static final int OUT_RIGHT = 1 << 1; // 0010 在右外侧
    private static final int OUT_TOP = 1 << 3; // 1000 在上外侧
    private static final int OUT_BOTTOM = 1 << 2; // 0100 在下外侧
    private static final int OUT_LEFT = 1 << 0; // 0001 在左外侧
    /**
     * Tolerance for near-equality of coordinates and for the collinearity cross product, passed to
     * Tool.equal.
     */
    private static final double EPSILON = 1E-20;

    /**
     * Window edges cached as plain doubles so the per-edge arithmetic does not have to call the
     * Rectangle2D getters.
     */
    private double left;
    private double bottom;
    private double right;
    private double top;
    private Rectangle2D bounds;

    /**
     * The rectangle itself is also kept for the containment test in clipPoints.
     */
    public GeometryClipper(Rectangle2D bounds) {
        this.left = bounds.getLeft();
        this.bottom = bounds.getBottom();
        this.right = bounds.getRight();
        this.top = bounds.getTop();
        this.bounds = bounds;
    }


    /**
     * 程序入口
     *
     * @param geometry
     * @param bounds
     * @return 裁剪结果（ClipResult）对象；不能保证返回对象及其属性不为null。调用者需要考虑处理为空的情况。
     */
    public static ClipResult clip(Geometry geometry, Rectangle2D bounds) {
        // Builds a new clipper for each call, so the window is fixed for the lifetime of that
        // clipper.
        return new GeometryClipper(bounds).clip(geometry);
    }

    /**
     * @param geometry
     * @return 裁剪结果（ClipResult）对象；不能保证返回对象及其属性不为null。调用者需要考虑处理为空的情况。
     */
    public ClipResult clip(Geometry geometry) {
        ClipResult result = null;
        // POINT and TEXT are filtered point by point; LINE, LINEM, RECTANGLE and REGION are
        // clipped as segments and rings.
        switch (geometry.type) {
            case POINT:
            case TEXT:
                result = clipPoints(geometry);
                break;
            case LINE:
            case LINEM:
            case RECTANGLE:
            case REGION:
                result = clipPolygons(geometry);
                break;
            default:
                // Any other type is returned unclipped as a copy made with the Geometry copy
                // constructor.
                result = new ClipResult(new Geometry(geometry));
                break;
        }
        return result;
    }

    /**
     * 一般点对象没有点组，本实现实际上在提供点组情况下依然正确实现逻辑。
     */
    private ClipResult clipPoints(Geometry geometry) {
        // With no point array there is nothing to filter, so a copy of the input is returned.
        if (geometry.points == null) {
            return new ClipResult(new Geometry(geometry));
        }

        // Only points that bounds.contains accepts are kept; their order is preserved.
        List<Point2D> list = new ArrayList<Point2D>();
        for (Point2D point2d : geometry.points) {
            if (bounds.contains(point2d)) {
                list.add(point2d);
            }
        }
        Geometry result = null;
        // Text geometries keep their text subclass; the texts and rotations arrays are cloned only
        // when they are non-empty, otherwise they stay at the new object's defaults.
        if (geometry instanceof GeometryText) {
            GeometryText temp = new GeometryText();
            GeometryText got = (GeometryText) geometry;
            if (ArrayUtils.isNotEmpty(got.texts)) {
                temp.texts = got.texts.clone();
            }
            if (ArrayUtils.isNotEmpty(got.rotations)) {
                temp.rotations = got.rotations.clone();
            }
            // The style is passed through the TextStyle copy constructor instead of being shared
            // with the input.
            temp.textStyle = new TextStyle(((GeometryText) geometry).textStyle);
            result = temp;
        } else {
            result = new Geometry();
        }

        result.points = list.toArray(new Point2D[list.size()]);
        // Every kept point becomes its own part of length 1. For example, 3 surviving points give
        // parts [1,1,1].
        result.parts = new int[result.points.length];
        Arrays.fill(result.parts, 1);

        result.type = geometry.type;
        result.id = geometry.id;

        return new ClipResult(result);
    }

    /**
     * 面对象逐组（环）裁剪，线对象逐组裁剪为若干折线，然后再组合到一起。
     */
    private ClipResult clipPolygons(Geometry geometry) {

        // start walks through the input points part by part; offset counts the points already
        // emitted by kept rings, so cut-edge indices can be shifted into the combined output
        // array.
        int start = 0, offset = 0;
        List<List<Point2D>> listPart = new LinkedList<List<Point2D>>(); // 记录裁剪后独立多边形的列表。
        List<Integer> listCutEdge = new ArrayList<Integer>(); // 记录几何-裁剪多边形重合的线段下标列表。
        // Parts of these types are treated as closed rings; every other type routed here is
        // clipped as open polylines.
        GeometryType[] regionTypeArray = {GeometryType.REGION, GeometryType.RECTANGLE, GeometryType.REGION3D};

        for (int part : geometry.parts) {
            if (ArrayUtils.contains(regionTypeArray, geometry.type)) {
                List<Integer> cutEdgeIndices = null; // 记录外部多边形中与裁剪窗口相交线段下标列表。
                List<Point2D> listTemp = clipRingSegments(geometry, start, start + part - 1, cutEdgeIndices = new ArrayList<Integer>());
                // Smaller results are dropped. A closed ring needs at least three distinct
                // vertices plus the repeated closing point.
                if (listTemp.size() > 3) {
                    // 处理所有的线段下标
                    for (Integer idx : cutEdgeIndices) {
                        // Ring-local indices are shifted. For example, if the first kept ring has
                        // 5 points, index 2 of the second ring becomes 7.
                        listCutEdge.add(idx + offset);
                    }
                    listPart.add(listTemp); // 记录裁剪后独立的多边形.
                    offset += listTemp.size();
                }
            } else {
                // A single line part can break into several polylines, and each one becomes a
                // separate output part.
                listPart.addAll(clipLineParts(geometry, start, start + part - 1));
            }
            start += part;
        }
        // Concatenates all kept rings and polylines into one point array and records each piece's
        // length as its part size.
        int[] points = new int[listPart.size()];
        List<Point2D> list = new LinkedList<Point2D>();
        for (int i = 0; i < listPart.size(); i++) {
            List<Point2D> ring = listPart.get(i);
            points[i] = ring.size();
            list.addAll(ring);
        }
        Geometry result = new Geometry();
        result.type = geometry.type;
        result.points = list.toArray(new Point2D[list.size()]);
        result.parts = points;

        result.id = geometry.id;

        ClipResult retval = new ClipResult(result);
        // cutEdges stays null when no edge lies on the window border.
        if (listCutEdge.size() > 0) {
            retval.cutEdges = ArrayUtils.toPrimitive(listCutEdge.toArray(new Integer[listCutEdge.size()]));
        }

        return retval;
    }

    /**
     * 用参数化方法对多边形的一个环逐边裁剪，求出各边与裁剪窗口的入、出交点
     */
    private List<Point2D> clipRingSegments(Geometry geometry, int start, int end, List<Integer> listCutEdgeIndex) {
        // Processes the edges from points[start]→points[start+1] up to points[end-1]→points[end].
        // For each edge it emits entry and exit intersections and window corners through
        // addClippedPoint, then closes the ring. listCutEdgeIndex receives index pairs into the
        // returned list.
        List<Point2D> listPoint = new ArrayList<Point2D>(end - start + 1);

        // holder1 carries the outcode of the last point added, and holder2 the outcode of the
        // first point. Both start at 0 for each ring.
        IntHolder holder1 = new IntHolder(0);
        IntHolder holder2 = new IntHolder(0);

        // The upper bound also stops before the final array element, so points[i + 1] is always
        // readable.
        for (int i = start; i < end && i < geometry.points.length - 1; i++) {
            // 入边界、出边界的区域编码
            int codeXIn = OUT_LEFT;
            int codeXOut = OUT_RIGHT;
            int codeYIn = OUT_BOTTOM;
            int codeYOut = OUT_TOP;

            double x0 = geometry.points[i].x;
            double x1 = geometry.points[i + 1].x;
            double y0 = geometry.points[i].y;
            double y1 = geometry.points[i + 1].y;
            double dx = x1 - x0;
            double dy = y1 - y0;
            double xIn;
            double xOut;
            // The entering and leaving x-boundaries are chosen from the edge direction. A vertical
            // edge to the right of the window is handled like a rightward edge, and any other
            // vertical edge like a leftward one. The same rule is applied to y below.
            if ((dx > 0.0) || ((dx == 0.0) && (x0 > right))) {
                xIn = left;
                xOut = right;
            } else {
                xIn = right;
                xOut = left;
                codeXIn = OUT_RIGHT;
                codeXOut = OUT_LEFT;
            }
            double yIn;
            double yOut;
            if ((dy > 0.0) || ((dy == 0.0) && (y0 > top))) {
                yIn = bottom;
                yOut = top;
            } else {
                yIn = top;
                yOut = bottom;
                codeYOut = OUT_BOTTOM;
                codeYIn = OUT_TOP;
            }
            // 线段到达出边界的参数 t
            double tOutX;
            // For a vertical edge the parameter is infinite: +MAX when x lies within [left,right],
            // so the x-exit never limits the edge, and -MAX when it lies outside.
            if (dx != 0.0) {
                tOutX = (xOut - x0) / dx;
            } else if (x0 <= right && left <= x0) {
                tOutX = Double.MAX_VALUE;
            } else {
                tOutX = -Double.MAX_VALUE;
            }
            double tOutY;
            if (dy != 0.0) {
                tOutY = (yOut - y0) / dy;
            } else if (y0 <= top && bottom <= y0) {
                tOutY = Double.MAX_VALUE;
            } else {
                tOutY = -Double.MAX_VALUE;
            }
            double tOut1;
            double tOut2;
            // tOut1 is the first exit crossing and tOut2 the second; the edge can be visible only
            // between the last entry and the first exit.
            if (tOutX < tOutY) {
                tOut1 = tOutX;
                tOut2 = tOutY;
            } else {
                tOut1 = tOutY;
                tOut2 = tOutX;
            }

            // If both exit parameters are ≤ 0, the edge lies wholly past the window in its travel
            // direction and adds nothing.
            if (tOut2 > 0.0) {
                // 线段到达入边界的参数 t
                double tInX;
                if (dx != 0.0) {
                    tInX = (xIn - x0) / dx;
                } else {
                    tInX = -Double.MAX_VALUE;
                }
                double tInY;
                if (dy != 0.0) {
                    tInY = (yIn - y0) / dy;
                } else {
                    tInY = -Double.MAX_VALUE;
                }
                double tIn2;
                if (tInX < tInY) {
                    tIn2 = tInY;
                } else {
                    tIn2 = tInX;
                }
                // When the first exit comes before the last entry, the edge misses the window. A
                // corner point is still added if that exit falls within the edge, so the ring
                // follows the window border.
                if (tOut1 < tIn2) {
                    // 线段不穿过窗口，必要时添加转角点
                    if (0.0 < tOut1 && tOut1 <= 1.0) {
                        if (tInX < tInY) {
                            addClippedPoint(listPoint, listCutEdgeIndex, xOut, yIn, codeXOut | codeYIn, holder1, holder2);
                        } else {
                            addClippedPoint(listPoint, listCutEdgeIndex, xIn, yOut, codeXIn | codeYOut, holder1, holder2);
                        }
                    }
                } else if (0.0 < tOut1 && tIn2 <= 1.0) {
                    // 入边界交点
                    if (0.0 <= tIn2) {
                        // The entry point lies on whichever boundary is crossed later: x = xIn
                        // when tInX is the larger parameter, otherwise y = yIn.
                        if (tInX > tInY) {
                            addClippedPoint(listPoint, listCutEdgeIndex, xIn, y0 + tInX * dy, codeXIn, holder1, holder2);
                        } else {
                            addClippedPoint(listPoint, listCutEdgeIndex, x0 + tInY * dx, yIn, codeYIn, holder1, holder2);
                        }
                    }
                    // 出边界交点，或者线段终点在窗口内
                    if (1.0 >= tOut1) {
                        if (tOutX < tOutY) {
                            addClippedPoint(listPoint, listCutEdgeIndex, xOut, y0 + tOutX * dy, codeXOut, holder1, holder2);
                        } else {
                            addClippedPoint(listPoint, listCutEdgeIndex, x0 + tOutY * dx, yOut, codeYOut, holder1, holder2);
                        }
                    } else {
                        // Example with window 0..10 on both axes and edge (-5,5)→(5,5): tInX=0.5
                        // gives the entry point (0,5) with code LEFT, and tOutX=1.5 > 1, so the
                        // endpoint (5,5) is added with code 0.
                        addClippedPoint(listPoint, listCutEdgeIndex, x1, y1, 0, holder1, holder2);
                    }
                }
                // 出边界的转角点
                if (0.0 < tOut2 && tOut2 <= 1.0) {
                    // The second exit inside the edge marks the window corner the ring turns
                    // around; its code has two bits set.
                    addClippedPoint(listPoint, listCutEdgeIndex, xOut, yOut, codeXOut | codeYOut, holder1, holder2);
                }
            }
        }
        // 闭合结果环
        if (listPoint.size() > 0 && !listPoint.get(listPoint.size() - 1).equals(listPoint.get(0))) {
            // The closing point reuses the first point's outcode, so a closing edge that runs
            // along a window side is also recorded as a cut edge.
            addClippedPoint(listPoint, listCutEdgeIndex, listPoint.get(0).x, listPoint.get(0).y, holder2.value, holder1, holder2);
        }
        return listPoint;
    }

    /**
     * nOutCode 表示该点所在裁剪区域边界的编码；holder1 记录上一个点的编码，holder2 记录第一个点的编码。
     * 相邻两点位于同一边界时，记录该线段的下标。
     */
    private void addClippedPoint(List<Point2D> listPoint, List<Integer> listCutEdgeIndex, double x, double y, int nOutCode, IntHolder holder1,
                                 IntHolder holder2) {
        // Adds one vertex to the ring under construction, dropping near-duplicates and merging
        // collinear runs, and records cut-edge index pairs.
        Point2D pt = new Point2D(x, y);

        // 检查与上一个点是否接近重合
        if (listPoint.size() > 0 && samePoint(listPoint.get(listPoint.size() - 1), pt)) {
            // A point that nearly equals the previous one is ignored entirely, and holder1 is not
            // updated.
            return;
        }

        if (listPoint.size() == 0) {
            // The first point's outcode is saved for the closing step in clipRingSegments.
            holder2.value = nOutCode;
        }

        if (isCollinear(listPoint, pt)) {
            // 与前两点共线时，用新点替换最后一个点
            Point2D tmpPt = listPoint.get(listPoint.size() - 1);
            // The existing last Point2D is moved in place, which lengthens the segment without
            // adding a vertex; any cut-edge pair already recorded for it still points to the same
            // indices.
            tmpPt.x = pt.x;
            tmpPt.y = pt.y;
            // 针对两点在同一条直线上的情况，nOutCode最终取值应该是最后一个结果编码值
            holder1.value = nOutCode;
        } else {
            listPoint.add(pt);
            // Two successive points on the same window side make a border edge. For example,
            // previous code LEFT(1) and new code LEFT|TOP(9) give 1 & 9 = 1, so indices size-2 and
            // size-1 are recorded.
            if ((holder1.value & nOutCode) > 0) {
                listCutEdgeIndex.add(listPoint.size() - 2);
                listCutEdgeIndex.add(listPoint.size() - 1);
            }
            holder1.value = nOutCode;
        }
    }

    private boolean samePoint(Point2D p1, Point2D p2) {
        // Both coordinates must pass the EPSILON comparison.
        return nearlyEqual(p1.x, p2.x) && nearlyEqual(p1.y, p2.y);
    }

    private boolean nearlyEqual(double a, double b) {
        // All near-equality checks in this clipper go through Tool.equal with EPSILON.
        return Tool.equal(a, b, EPSILON);
    }

    /**
     * 判断列表最后两点和参考点是否在一条直线上
     */
    private boolean isCollinear(List<Point2D> list, Point2D pointToAdd) {
        int size = list.size();
        if (size < 2) {
            return false;
        }
        // Compares the two sides of the cross product of (last − secondLast) and (new −
        // secondLast); near equality means the three points lie on one line.
        double x1 = list.get(size - 1).x - list.get(size - 2).x;
        double y1 = list.get(size - 1).y - list.get(size - 2).y;
        double x2 = pointToAdd.x - list.get(size - 2).x;
        return nearlyEqual(x1 * (pointToAdd.y - list.get(size - 2).y), x2 * y1);
    }


    /**
     * 将线对象的一组点按裁剪区域裁剪为若干条折线
     */
    private List<List<Point2D>> clipLineParts(Geometry geoline, int start, int end) {
        // Walks consecutive point pairs and keeps the visible stretches as separate polylines.
        // listPart is the run currently being built, and listRet collects the finished ones.
        List<List<Point2D>> listRet = new LinkedList<List<Point2D>>();
        List<Point2D> listPart = new LinkedList<Point2D>();
        double x1, x2, y1, y2;
        boolean bInside1, bInside2;
        x1 = geoline.points[start].x;
        y1 = geoline.points[start].y;
        // isInside is strict, so a start point lying exactly on the window border counts as
        // outside here.
        bInside1 = isInside(x1, y1);
        if (bInside1) {
            listPart.add(new Point2D(x1, y1));
        }
        double[] results = null;

        // The start point was handled above, so each pass compares a point with its predecessor.
        for (int i = start + 1; i <= end && i < geoline.points.length; i++) {
            x2 = geoline.points[i].x;
            y2 = geoline.points[i].y;
            bInside2 = isInside(x2, y2);
            // 点都在区域外侧 或者 都在区域内侧 只判断是否穿越
            if (bInside2 == bInside1) {
                if (bInside2) { // 都在内侧
                    listPart.add(new Point2D(x2, y2)); // 添加点，连线
                } else {
                    // 都在外侧
                    // 两点不在裁剪窗口同一边的外侧时，线段可能穿越窗口
                    if (!sharesOutsideSide(x1, y1, x2, y2)) {
                        // Both ends are outside but on different sides, so the segment may cross
                        // the window; any visible stretch becomes its own two-point polyline.
                        results = new double[4];
                        results[0] = x1;
                        results[1] = y1;
                        results[2] = x2;
                        results[3] = y2;
                        results = clipSegment(results);
                        if (results != null && results.length > 0) {
                            List<Point2D> list = new LinkedList<Point2D>();
                            list.add(new Point2D(results[0], results[1]));
                            list.add(new Point2D(results[2], results[3]));
                            listRet.add(list); // 添加到结果集中
                        }
                    }
                }
            } else { // 一点在区域内、一点在区域外 裁剪，求交点
                // Exactly one endpoint is inside, so clipSegment shortens the segment to the
                // window.
                results = new double[4];
                results[0] = x1;
                results[1] = y1;
                results[2] = x2;
                results[3] = y2;
                results = clipSegment(results);
                if (results != null) {
                    if (bInside1) {
                        // 将点添加到列表
                        listPart.add(new Point2D(results[2], results[3]));
                    } else {
                        // Coming from outside, the entry point and the inside endpoint both start
                        // or extend the current run.
                        Point2D pt = new Point2D(results[0], results[1]);
                        listPart.add(pt);
                        listPart.add(new Point2D(results[2], results[3]));
                    }
                    if (bInside1) {
                        // Going from inside to outside ends the current run at the exit point, and
                        // a fresh run starts.
                        listRet.add(listPart);
                        listPart = new LinkedList<Point2D>();
                    }
                } else {
                    results = null;
                }
            }
            bInside1 = bInside2;
            x1 = x2;
            y1 = y2;
        }
        // A trailing run with only one point is discarded, because it cannot form a line.
        if (listPart.size() > 1) {
            listRet.add(listPart);
        }
        return listRet;
    }

    /**
     * 按 Cohen-Sutherland 算法裁剪线段，求交点。
     * <p/>
     * 返回 null 表示裁剪后退化为一个点，返回空数组表示线段位于窗口之外。
     */
    private double[] clipSegment(double[] p) {
        double x0, y0, x1, y1;
        int outCode0, outCode1;
        // Works on a copy of the four coordinates in p. A visible result is written back into p,
        // so the caller's array is modified and returned.
        x0 = p[0];
        y0 = p[1];
        x1 = p[2];
        y1 = p[3];
        outCode0 = computeOutCode(x0, y0, left, bottom, right, top);
        outCode1 = computeOutCode(x1, y1, left, bottom, right, top);

        int count = 0;
        while (true) {
            if ((outCode0 | outCode1) == 0) { // 完全显示在窗口之内
                // 裁剪后退化为一个点
                if (Tool.equal(x0, x1, EPSILON) && Tool.equal(y0, y1, EPSILON)) {
                    return null;
                }
                p[0] = x0;
                p[1] = y0;
                p[2] = x1;
                p[3] = y1;
                break;
            } else if ((outCode0 & outCode1) > 0) { // 完全处于窗口之外
                p = new double[0];
                break;
            } else {
                double x = 0, y = 0;
                // Each pass moves the endpoint that is outside, trying the boundaries in the order
                // top, bottom, right, left.
                int outCodeOut = (outCode0 != 0) ? outCode0 : outCode1;
                if ((outCodeOut & OUT_TOP) != 0) { // 与窗口上边界求交
                    // The division is defined here: this endpoint is above top and the other is
                    // not (their codes share no bit), so y1 − y0 is not zero. The same reasoning
                    // holds for the other three branches.
                    x = x0 + (x1 - x0) * (top - y0) / (y1 - y0);
                    y = top;
                } else if ((outCodeOut & OUT_BOTTOM) != 0) { // 与窗口下边界求交
                    x = x0 + (x1 - x0) * (bottom - y0) / (y1 - y0);
                    y = bottom;
                } else if ((outCodeOut & OUT_RIGHT) != 0) { // 与窗口右边界求交
                    y = y0 + (y1 - y0) * (right - x0) / (x1 - x0);
                    x = right;
                } else { // 与窗口左边界求交
                    y = y0 + (y1 - y0) * (left - x0) / (x1 - x0);
                    x = left;
                }

                // Only the moved endpoint's outcode is recomputed. Example with window 0..10:
                // (-5,5)→(5,5) has code LEFT, moves to (0,5) with code 0, and the next pass
                // accepts [0,5,5,5].
                if (outCodeOut == outCode0) {
                    x0 = x;
                    y0 = y;
                    outCode0 = computeOutCode(x0, y0, left, bottom, right, top);
                } else {
                    x1 = x;
                    y1 = y;
                    outCode1 = computeOutCode(x1, y1, left, bottom, right, top);
                }
            }
            // After five endpoint moves the loop stops and reports the segment as outside.
            if (++count == 5) {
                return new double[0];
            }
        }

        return p;
    }

    /**
     * 点是否在裁剪区域内部
     */
    private boolean isInside(double x, double y) {
        // All comparisons are strict, so points on the border are not inside. computeOutCode gives
        // those same points code 0.
        return (x > left && x < right && y > bottom && y < top);
    }

    /**
     * 两点是否在裁剪窗口同一边的外侧
     */
    private boolean sharesOutsideSide(double x1, double y1, double x2, double y2) {
        int outCode1 = computeOutCode(x1, y1, left, bottom, right, top);
        int outCode2 = computeOutCode(x2, y2, left, bottom, right, top);
        // A shared outcode bit means both points lie beyond the same side, so the segment cannot
        // reach the window.
        return ((outCode1 & outCode2) > 0);
    }

    private int computeOutCode(double x, double y, double left, double bottom, double right, double top) {
        // Top and bottom are mutually exclusive, as are right and left, so a code has at most two
        // bits set; a point on a border gets no bit for that side.
        int outCode = 0;
        if (y > top) {
            outCode |= OUT_TOP;
        } else if (y < bottom) {
            outCode |= OUT_BOTTOM;
        }

        if (x > right) {
            outCode |= OUT_RIGHT;
        } else if (x < left) {
            outCode |= OUT_LEFT;
        }
        return outCode;
    }

    /**
     * Mutable int box that lets addClippedPoint update the previous and first outcodes for its
     * caller.
     */
    private static class IntHolder {
        public int value = 0;

        public IntHolder(int value) {
            this.value = value;
        }
    }

    /**
     * 裁剪结果类型
     *
     */
    public static class ClipResult {

        /**
         * Clipped geometry. cutEdges holds index pairs into geometry.points, each pair giving the
         * two ends of one border segment, and is null when there are none.
         */
        public Geometry geometry = null;
        /**
         * 几何对象中与裁剪区域边界重合的线段（以外环为计数开始）的端点下标数组
         */
        public int[] cutEdges = null;

        public ClipResult() {
        }

        public ClipResult(Geometry geoClipped) {
            this.geometry = geoClipped;
        }
    }
}
