/*
 * Clips geometries to an axis-aligned rectangle, held both as the rectangle and as four edge
 * coordinates. clip dispatches by the type field. Point and text types go to clipPoints. LINE and
 * LINEM go through clipParts to clipSegments, which cuts each part into visible runs using the
 * Cohen–Sutherland routine clipSegment. REGION and RECTANGLE go through clipParts to clipPath,
 * which rebuilds each ring along the rectangle border from each edge's entry and exit parameters.
 * clipPath feeds every vertex through addClipPoint, which drops duplicate and collinear vertices
 * and records consecutive ring vertices lying on one side; ClipResult returns these as cutEdges.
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
 * 几何对象裁剪类。
 *
 */
public class GeometryClipper {
	/**
     * 表示左外侧的标识
     */
    private static final int OUT_LEFT = 0x0001;
    /**
     * 表示右外侧的标识
     */
    private static final int OUT_RIGHT = 0x0002;
    /**
     * 表示下外侧的标识
     */
    private static final int OUT_BOTTOM = 0x0004;
    /**
     * 表示上外侧的标识
     */
    private static final int OUT_TOP = 0x0008;
    /**
     * Tolerance that nearlyEqual passes to Tool.equal. samePoint, isCollinear and the final
     * degenerate-segment check in clipSegment all depend on it.
     */
    private static final double EPSILON = 0.00000000000000000001;
    /**
     * Edge coordinates are copied from the bounds at construction. clipPath, clipSegment, outcode
     * and isInside read them directly instead of calling the rectangle's getters.
     */
    private double left = 0.0;
    private double bottom = 0.0;
    private double right = 0.0;
    private double top = 0.0;

    /**
     * Used only by clipPoints, which tests membership through the rectangle's contains method
     * rather than the edge fields.
     */
    private Rectangle2D bounds;

    /**
     * 根据指定的矩形范围创建一个新的几何对象裁剪类实例。
     *
     * @param bounds 用于裁剪的矩形范围。
     */
    public GeometryClipper(Rectangle2D bounds) {
        this.left = bounds.getLeft();
        this.bottom = bounds.getBottom();
        this.right = bounds.getRight();
        this.top = bounds.getTop();
        this.bounds = bounds;
        
    }

    /**
     * 静态方法，根据指定的范围裁剪指定的几何对象。
     *
     * @param sourceGeometry 待裁剪的几何对象。
     * @param bounds         用于裁剪的矩形范围。
     * @return 包含了被裁剪的几何对象的裁剪结果类实例。
     */
    public static ClipResult clip(Geometry sourceGeometry, Rectangle2D bounds) {
        // A fresh clipper is created per call. An instance keeps no mutable state besides the
        // bounds, so one instance can also clip many geometries.
        GeometryClipper clipper = new GeometryClipper(bounds);
        return clipper.clip(sourceGeometry);
    }

    /**
     * 裁剪实例方法。
     *
     * @param sourceGeometry 待裁剪的几何对象。
     * @return 包含被裁剪的几何对象的裁剪结果类实例。
     */
    public ClipResult clip(Geometry sourceGeometry) {
        // The switch uses the declared type field, not the runtime class; clipPoints still checks
        // instanceof GeometryText to decide whether to filter the points.
        switch (sourceGeometry.type) {
            case POINT:
            case TEXT:
                // 裁剪点类型对象
                return clipPoints(sourceGeometry);
            case LINEM:
            case LINE:
            case RECTANGLE:
            case REGION:
                // 裁剪包含多部件的对象
                return clipParts(sourceGeometry);
            default:
                break;
        }
        // Any other type, including REGION3D, comes back unclipped as a Geometry copy-constructor
        // copy, with cutEdges left null.
        return new ClipResult(new Geometry(sourceGeometry));
    }

    /**
     * 裁剪点类型对象。
     *
     * @param sourceGeometry 待裁剪的点类型对象。
     * @return 被裁剪的点类型对象。
     */
    private ClipResult clipPoints(Geometry sourceGeometry) {
        // Without points there is nothing to filter, so a copy is returned. The parts array built
        // below needs a non-null points array.
        if (sourceGeometry.points == null) {
            return new ClipResult(new Geometry(sourceGeometry));
        }
        List<Point2D> pointList = new ArrayList<Point2D>();
        Geometry clipedResult = null;
        // Text geometries are not filtered: the result shares the source's points array, so labels
        // outside the bounds are kept. The texts and rotations arrays are cloned when non-empty,
        // and the style goes through the TextStyle copy constructor.
        if (sourceGeometry instanceof GeometryText) {
            clipedResult = new GeometryText();
            GeometryText clipedLabel = (GeometryText) clipedResult;
            GeometryText sourceLabel = (GeometryText) sourceGeometry;
            if (ArrayUtils.isNotEmpty(sourceLabel.texts)) {
                clipedLabel.texts = sourceLabel.texts.clone();
            }
            if (ArrayUtils.isNotEmpty(sourceLabel.rotations)) {
                clipedLabel.rotations = sourceLabel.rotations.clone();
            }
            clipedLabel.textStyle = new TextStyle(((GeometryText) sourceGeometry).textStyle);
            clipedResult.points = sourceGeometry.points;
        } else {
            clipedResult = new Geometry();
            // A plain point is kept only when the rectangle's contains accepts it. The kept
            // Point2D objects are the source's own, not copies.
            for (Point2D point : sourceGeometry.points) {
                if (bounds.contains(point)) {
                    pointList.add(point);
                }
            }
            clipedResult.points = pointList.toArray(new Point2D[pointList.size()]);
        }
        // 因为点没有parts做区分，我们给每个都设置1
        clipedResult.parts = new int[clipedResult.points.length];
        // Each point becomes its own part of length 1, so three kept points give parts {1, 1, 1}
        // and an empty result gives an empty parts array.
        Arrays.fill(clipedResult.parts, 1);
        clipedResult.type = sourceGeometry.type;
        clipedResult.id = sourceGeometry.id;
        return new ClipResult(clipedResult);
    }


    /**
     * 裁剪包含部件的对象。
     *
     * @param sourceGeometry 待裁剪的包含部件的对象。
     * @return 被裁剪的包含部件的对象。
     */
    private ClipResult clipParts(Geometry sourceGeometry) {
        // pointIndex walks the source points part by part and partIndex walks the parts.
        // pointsCount counts points already kept, so ring-local cut edge indices can be shifted
        // into indices of the combined points array.
        int pointIndex = 0, partIndex = 0, pointsCount = 0;
        // Holds one List<Point2D> per output part. A region ring yields at most one output part,
        // while a line part may split into several.
        List<Object> geoParts = new LinkedList<Object>();
        List<Integer> partTopo = new LinkedList<Integer>();
        List<Integer> cutEdges = new ArrayList<Integer>();
        GeometryType[] regions = new GeometryType[]{GeometryType.REGION, GeometryType.RECTANGLE, GeometryType.REGION3D};
        // partTopo is carried over only when it has one entry per source part. Each kept ring
        // appends its source part's entry, so a dropped ring drops its entry too.
        boolean hasTopo = ArrayUtils.isNotEmpty(sourceGeometry.parts)
                && ArrayUtils.isNotEmpty(sourceGeometry.partTopo)
                && sourceGeometry.partTopo.length == sourceGeometry.parts.length;
        // parts is read without a null check, so a geometry reaching here must have one. Each
        // entry is the point count of one part, and parts are taken in order from points.
        while (partIndex < sourceGeometry.parts.length) {
            int partLength = sourceGeometry.parts[partIndex];
            if (ArrayUtils.contains(regions, sourceGeometry.type)) {
                List<Integer> cutEdge;
                cutEdge = new ArrayList<>();
                // The part spans indices pointIndex through pointIndex + partLength - 1 inclusive.
                // cutEdge receives indices relative to this ring's own output list.
                List<Point2D> cliped = clipPath(sourceGeometry, pointIndex, pointIndex + partLength - 1, cutEdge);
                //剔除裁剪后的空对象。
                if (cliped.size() > 3) {
                    for (int idx : cutEdge) {
                        // For example, if earlier rings contributed 10 points, a cut edge at ring
                        // indices 2 and 3 is stored as 12 and 13.
                        cutEdges.add(idx + pointsCount);
                    }
                    geoParts.add(cliped);
                    if (hasTopo) {
                        partTopo.add(sourceGeometry.partTopo[partIndex]);
                    }
                    pointsCount += cliped.size();
                }
            } else {
                //裁剪线对象的部件
                geoParts.addAll(clipSegments(sourceGeometry, pointIndex, pointIndex + partLength - 1));
            }
            pointIndex += partLength;
            partIndex++;
        }

        // Flattens the kept parts into the Geometry layout: pp gets each part's length, and
        // vertices gets the part's points in the same order.
        int[] pp = new int[geoParts.size()];
        int[] topos = hasTopo ? new int[partTopo.size()] : null;

        List<Point2D> vertices = new LinkedList<Point2D>();
        for (int i = 0; i < geoParts.size(); i++) {
            @SuppressWarnings("unchecked")
            List<Point2D> seg = (List<Point2D>) geoParts.get(i);
            pp[i] = seg.size();
            if (hasTopo) {
                topos[i] = partTopo.get(i);
            }
            vertices.addAll(seg);
        }
        // 构造结果
        Geometry geometryClip = new Geometry();
        geometryClip.type = sourceGeometry.type;
        geometryClip.points = vertices.toArray(new Point2D[vertices.size()]);
        geometryClip.parts = pp;
        geometryClip.id = sourceGeometry.id;
        if (hasTopo) {
            geometryClip.partTopo = topos;
        }
        ClipResult result = new ClipResult(geometryClip);
        // cutEdges stays null on the result when no pair of ring vertices was recorded.
        if (cutEdges.size() > 0) {
            result.cutEdges = ArrayUtils.toPrimitive(cutEdges.toArray(new Integer[cutEdges.size()]));
        }
        return result;
    }


    /**
     * 按裁剪范围裁剪多边形的一个部件。
     *
     * @param sourceGeometry 待裁剪的多边形对象。
     * @param from           开始裁剪的索引位置。
     * @param to             结束裁剪的索引位置。
     * @param cutEdges       用于接收位于裁剪边上的顶点索引。
     * @return 被裁剪的多边形对象。
     */
    private List<Point2D> clipPath(Geometry sourceGeometry, int from, int to, List<Integer> cutEdges) {
        // dx0 and dy0 stay zero and serve only as the base for the direction tests. dx1 and dy1
        // are overwritten with each edge's deltas.
        double dx0 = 0.0;
        double dx1 = Double.MAX_VALUE;
        double dy0 = 0.0;
        double dy1 = Double.MAX_VALUE;
        List<Point2D> out = new ArrayList<Point2D>(to - from + 1);
        IntHolder holderCode = new IntHolder(0);
        IntHolder firstCode = new IntHolder(0);
        // Visits each edge from point i to i + 1 inside the part; the points.length bound keeps i
        // + 1 in range. Only points computed below reach out. An inside source vertex is therefore
        // emitted as the end of the edge arriving at it, and a closed ring's first vertex comes
        // from its closing edge.
        for (int i = from; i < to && i < sourceGeometry.points.length - 1; i++) {
            // edgeHitFlags is the side where the edge enters across x, and edgeHitLeftOrRightFlags
            // the side where it leaves across x. edgeHitTopOrBottomFlags is the y entry side and
            // currEdgeIndex the y exit side. The defaults fit an edge moving right and up and are
            // swapped below for other directions.
            int edgeHitFlags = OUT_LEFT;
            int edgeHitLeftOrRightFlags = OUT_RIGHT;
            int edgeHitTopOrBottomFlags = OUT_BOTTOM;
            int currEdgeIndex = OUT_TOP;
            double firstPointX, secondPointX, firstPointY, secondPointY, sx0, sy0, sx1, sy1, t0, t1;
            firstPointX = sourceGeometry.points[i].x;
            secondPointX = sourceGeometry.points[i + 1].x;
            firstPointY = sourceGeometry.points[i].y;
            secondPointY = sourceGeometry.points[i + 1].y;
            dx1 = secondPointX - firstPointX;
            dy1 = secondPointY - firstPointY;
            {
                // 与左右边的交叉点。
                if ((dx1 > dx0) || (dx1 == dx0 && firstPointX > right)) {
                    sx0 = right;
                    sx1 = left;
                } else {
                    sx0 = left;
                    sx1 = right;
                    edgeHitFlags = OUT_RIGHT;
                    edgeHitLeftOrRightFlags = OUT_LEFT;
                }
            }
            {
                // 与上下边的交叉点。
                if ((dy1 > dy0) || (dy1 == dy0 && firstPointY > top)) {
                    sy0 = bottom;
                    sy1 = top;
                } else {
                    sy0 = top;
                    sy1 = bottom;
                    edgeHitTopOrBottomFlags = OUT_TOP;
                    currEdgeIndex = OUT_BOTTOM;
                }
            }
            // t0 and t1 are the edge parameters at the x and y exit lines, with 0 at point i and 1
            // at point i + 1. For an edge parallel to an axis, the value is +MAX when the edge
            // lies within that slab, so it never exits, and -MAX when it lies outside.
            if (dx1 != 0) {
                t0 = (sx0 - firstPointX) / dx1;
            } else {
                if (firstPointX <= right && firstPointX >= left) {
                    t0 = Double.MAX_VALUE;
                } else {
                    t0 = -Double.MAX_VALUE;
                }
            }
            if (dy1 != 0) {
                t1 = (sy1 - firstPointY) / dy1;
            } else {
                if (firstPointY <= top && firstPointY >= bottom) {
                    t1 = Double.MAX_VALUE;
                } else {
                    t1 = -Double.MAX_VALUE;
                }
            }
            double tIn;
            double tOut;
            // tIn is the earlier of the two exits and tOut the later one.
            if (t0 < t1) {
                tIn = t0;
                tOut = t1;
            } else {
                tIn = t1;
                tOut = t0;
            }
            // When the later exit lies behind point i, the edge has already passed both exit lines
            // and adds nothing.
            if (tOut > 0.0) {
                double b0;
                double b1;
                // b0 and b1 are the parameters of the x and y entry lines, and b is the later of
                // the two, where the edge is first inside both slabs.
                if (dx1 != 0) {
                    b0 = (sx1 - firstPointX) / dx1;
                } else {
                    b0 = -Double.MAX_VALUE;
                }
                if (dy1 != 0) {
                    b1 = (sy0 - firstPointY) / dy1;
                } else {
                    b1 = -Double.MAX_VALUE;
                }
                double b;
                if (b0 < b1) {
                    b = b1;
                } else {
                    b = b0;
                }
                // If the edge leaves one slab before entering the other, it never crosses the
                // interior. It then adds only the corner where the later entry line meets the
                // other axis's exit line, and only when tIn lies in (0, 1].
                if (tIn < b) {
                    if (0.0 < tIn && tIn <= 1.0) {
                        if (b0 < b1) {
                            addClipPoint(out, cutEdges, sx0, sy0, edgeHitLeftOrRightFlags | edgeHitTopOrBottomFlags, holderCode, firstCode);
                        } else {
                            addClipPoint(out, cutEdges, sx1, sy1, edgeHitFlags | currEdgeIndex, holderCode, firstCode);
                        }
                    }
                } else {
                    // Otherwise the edge crosses the interior between b and tIn. The entry point
                    // is added when b lies in [0, 1]: on the x entry line if b0 is later,
                    // otherwise on the y entry line. The exit point on the earlier exit line
                    // follows if tIn <= 1; if not, the edge ends inside and point i + 1 itself is
                    // added.
                    if (0.0 < tIn && b <= 1.0) {
                        if (0.0 <= b) {
                            if (b0 > b1) {
                                addClipPoint(out, cutEdges, sx1, firstPointY + dy1 * b0, edgeHitFlags, holderCode, firstCode);
                            } else {
                                addClipPoint(out, cutEdges, firstPointX + dx1 * b1, sy0, edgeHitTopOrBottomFlags, holderCode, firstCode);
                            }
                        }
                        // Example with bounds 0..10 on both axes and edge (5,5) to (15,5): t0 =
                        // 0.5, t1 = +MAX, b0 = -0.5 and b1 = -MAX. So b = -0.5 adds no entry
                        // point, and tIn = 0.5 adds the exit (10, 5) flagged OUT_RIGHT.
                        if (1.0 >= tIn) {
                            if (t0 < t1) {
                                addClipPoint(out, cutEdges, sx0, firstPointY + dy1 * t0, edgeHitLeftOrRightFlags, holderCode, firstCode);
                            } else {
                                addClipPoint(out, cutEdges, firstPointX + dx1 * t1, sy1, currEdgeIndex, holderCode, firstCode);
                            }
                        } else {
                            addClipPoint(out, cutEdges, secondPointX, secondPointY, 0, holderCode, firstCode);
                        }
                    }
                }

                // If the later exit also falls within the edge, the edge passes the corner where
                // both exit lines meet. That corner is added carrying both side flags.
                if (0.0 < tOut && tOut <= 1.0) {
                    addClipPoint(out, cutEdges, sx0, sy1, edgeHitLeftOrRightFlags | currEdgeIndex, holderCode, firstCode);
                }
            }
        }

        // Closes the ring by repeating its first output point when the last point differs from it.
        // firstCode is passed so that a closing pair on the same side is still recorded as a cut
        // edge. An empty result stays empty.
        if (out.size() > 0 && !out.get(out.size() - 1).equals(out.get(0))) {
            addClipPoint(out, cutEdges, out.get(0).x, out.get(0).y, firstCode.value, holderCode, firstCode);
        }
        return out;
    }

    /**
     * Appends one vertex to a clipped ring. currHitFlag carries the side flags of the last added
     * point across calls, and firstEdgeFlag those of the ring's first point. Both are IntHolders
     * so that the owning clipPath call sees the updates.
     */
    private void addClipPoint(List<Point2D> out, List<Integer> cutEdges, double pointX, double pointY, int hitFlag, IntHolder currHitFlag, IntHolder firstEdgeFlag) {
        Point2D point = new Point2D(pointX, pointY);
        // A point within EPSILON of the last one is skipped, leaving both stored flags unchanged.
        if (out.size() > 0 && samePoint(out.get(out.size() - 1), point)) {
            // 重复点不要加
            return;
        }
        if (out.size() == 0) {
            firstEdgeFlag.value = hitFlag;
        }
        // When the new point lies on the line through the last two, the last point is moved onto
        // it instead of appending one, so a straight run keeps only its ends. Every point in out
        // is created in this method, so this never changes a source point.
        if(isCollinear(out, point)){
            // 共线的不要加
        	Point2D last=out.get(out.size()-1);
        	last.x=point.x;
        	last.y=point.y;
            currHitFlag.value = hitFlag;
            return;
    	}else{
    		out.add(point);
    	}
        //处理裁切边：相邻两点落在同一条裁剪边上时，记录这两个点的索引
        if ((currHitFlag.value & hitFlag) > 0) {
            cutEdges.add(out.size() - 2);
            cutEdges.add(out.size() - 1);
        }
        currHitFlag.value = hitFlag;
    }

    private boolean samePoint(Point2D p1, Point2D p2) {
        return nearlyEqual(p1.x, p2.x) && nearlyEqual(p1.y, p2.y);
    }

    private boolean nearlyEqual(double d1, double d2) {
        return Tool.equal(d1, d2, EPSILON);
    }
    
    /**
	 * 判断两条线段是否共线<br>
	 * 说明：如果点a、b、c共线，则会满足(a.x-b.x)*(a.y-c.y)=(a.x-c.x)*(a.y-b.y)
	 * 
	 * @param ringPoints 已有的顶点，取最后两个点参与判断。
	 * @param point      待判断的点。
	 * @return 如果为true则为共线
	 */
	private boolean isCollinear(List<Point2D> ringPoints, Point2D point) {
		// Takes the last two ring points as a and b and compares the cross product of b - a and
		// point - a with zero through nearlyEqual. With fewer than two points there is no line
		// yet, so nothing counts as collinear.
		int ringPointsCount = ringPoints.size();
		if (ringPointsCount < 2) {
			return false;
		}
		
	    double abx = ringPoints.get(ringPointsCount - 1).x - ringPoints.get(ringPointsCount - 2).x;
	    double aby = ringPoints.get(ringPointsCount - 1).y - ringPoints.get(ringPointsCount - 2).y;
	    double ax = point.x - ringPoints.get(ringPointsCount - 2).x;
	    double ay = point.y - ringPoints.get(ringPointsCount - 2).y;
	    return nearlyEqual(abx * ay, ax * aby);
	}

    /**
     * 裁剪非区域对象的组成部分。
     *
     * @param sourceGeometry 待裁剪的对象。
     * @param from           开始裁剪的索引位置。
     * @param to             结束裁剪的索引位置。
     * @return 裁剪后保留下来的部分。
     */
    private List<List<Point2D>> clipSegments(Geometry sourceGeometry, int from, int to) {
        // Grows part while vertices are strictly inside, and moves it into outParts whenever the
        // line leaves the rectangle. Because inside is strict, a vertex exactly on the border
        // counts as outside here, although outcode gives it no bit.
        List<List<Point2D>> outParts = new LinkedList<List<Point2D>>();
        List<Point2D> part = new LinkedList<Point2D>();

        double firstPointX = sourceGeometry.points[from].x;
        double firstPointY = sourceGeometry.points[from].y;
        boolean currPointVisible = isInside(firstPointX, firstPointY);

        if (currPointVisible) {
            part.add(new Point2D(firstPointX, firstPointY));
        }
        double[] linePoints = new double[4];
        // Starts at the vertex after from and includes to, stopping early at the end of the points
        // array.
        for (int i = from + 1; i <= to && i < sourceGeometry.points.length; i++) {
            double secondPointX = sourceGeometry.points[i].x;
            double secondPointY = sourceGeometry.points[i].y;
            boolean nextPointVisible = isInside(secondPointX, secondPointY);
            // If both ends are inside, the whole edge is visible. If both are outside, the edge
            // may still cut across the rectangle, so unless both ends lie beyond the same side it
            // is clipped. Any surviving piece becomes its own two-point part.
            if (nextPointVisible == currPointVisible) {
                if (nextPointVisible) {
                    part.add(new Point2D(secondPointX, secondPointY));
                } else {
                    if (!isTriviallyOutside(firstPointX, firstPointY, secondPointX, secondPointY)) {
                        linePoints[0] = firstPointX;
                        linePoints[1] = firstPointY;
                        linePoints[2] = secondPointX;
                        linePoints[3] = secondPointY;
                        // clipSegment writes into linePoints and returns that same array. The
                        // values are therefore copied into new points before the array is reused
                        // for the next edge.
                        double[] clipResult = clipSegment(linePoints);
                        if (clipResult != null && clipResult.length > 0) {
                            List<Point2D> line = new LinkedList<Point2D>();
                            line.add(new Point2D(clipResult[0], clipResult[1]));
                            line.add(new Point2D(clipResult[2], clipResult[3]));
                            outParts.add(line);
                        }
                    }
                }
            } else {
                // When visibility changes, an exiting edge keeps its start, so only the exit point
                // (indices 2 and 3) is appended and the finished run is stored. An entering edge
                // appends the entry point and the inside end to start a new run. With bounds
                // 0..10, (5,5) to (15,5) appends (10,5) and closes the run.
                linePoints[0] = firstPointX;
                linePoints[1] = firstPointY;
                linePoints[2] = secondPointX;
                linePoints[3] = secondPointY;
                double[] clipResult = clipSegment(linePoints);
                if (clipResult != null) {
                    if (currPointVisible) {
                        part.add(new Point2D(clipResult[2], clipResult[3]));
                    } else {
                        part.add(new Point2D(clipResult[0], clipResult[1]));
                        part.add(new Point2D(clipResult[2], clipResult[3]));
                    }
                    if (currPointVisible) {
                        outParts.add(part);
                        part = new LinkedList<Point2D>();
                    }
                } else {
                    int b = 0;
                }
            }
            firstPointX = secondPointX;
            firstPointY = secondPointY;
            currPointVisible = nextPointVisible;
        }
        // A run still open at the end is kept only if it has at least two points.
        if (part.size() > 1) {
            outParts.add(part);
        }

        return outParts;
    }

    /**
     * CohenCSutherland裁剪过程。
     *
     * @param points 线段起止点坐标，依次为起点x、起点y、终点x、终点y。
     * @return 裁剪后的线段坐标；线段在范围外时返回空数组，裁剪后退化为一点时返回 null。
     */
    private double[] clipSegment(double[] points) {
        // Each pass moves one outside endpoint onto the boundary line named by its outcode,
        // checking top, bottom, right and then left. It then recomputes that endpoint's code, and
        // stops once both codes are zero.
        double finalPointX, finalPointY, lineStartPointX, lineStartPointY, lineEndPointX,
                lineEndPointY;
        lineStartPointX = points[0];
        lineStartPointY = points[1];
        lineEndPointX = points[2];
        lineEndPointY = points[3];
        //区域码
        int regionCode1 = outcode(lineStartPointX, lineStartPointY, left, bottom, right, top);
        int regionCode2 = outcode(lineEndPointX, lineEndPointY, left, bottom, right, top);
        int i = 0;
        while ((regionCode1 | regionCode2) != 0) {
            // 直线完全在视域外。
            if ((regionCode1 & regionCode2) > 0)
                return new double[0];

            // 顺序查找起始点和终点的位置偏移，通常的设计思想是同时判别两个点的偏移位置，
            // 但是由于顺序不确定，所以这里就只能一个一个判断了
            // 确定哪个点在区域外，然后得到该端点的区域代码
            int o = regionCode1 != 0 ? regionCode1 : regionCode2;
            // The chosen endpoint is beyond this side and the other is not, or the shared bit
            // would have returned above, so the denominator is non-zero. Both endpoints lie on the
            // same line, so the intersection can be computed from the current start point for
            // either one.
            if ((o & OUT_TOP) != 0) // 顶部外侧
            {
                finalPointX = lineStartPointX + (lineEndPointX - lineStartPointX)
                        * (top - lineStartPointY) / (lineEndPointY - lineStartPointY);
                finalPointY = top;
            } else if ((o & OUT_BOTTOM) != 0) // 底部外侧
            {
                finalPointX = lineStartPointX + (lineEndPointX - lineStartPointX)
                        * (bottom - lineStartPointY) / (lineEndPointY - lineStartPointY);
                finalPointY = bottom;
            } else if ((o & OUT_RIGHT) != 0) // 右侧外侧
            {
                finalPointY = lineStartPointY + (lineEndPointY - lineStartPointY)
                        * (right - lineStartPointX) / (lineEndPointX - lineStartPointX);
                finalPointX = right;
            } else // 左侧外侧
            {
                finalPointY = lineStartPointY + (lineEndPointY - lineStartPointY)
                        * (left - lineStartPointX) / (lineEndPointX - lineStartPointX);
                finalPointX = left;
            }

            // 判别哪个点在区域外（或内），并更新该端点的区域代码
            if (o == regionCode1) {
                lineStartPointX = finalPointX;
                lineStartPointY = finalPointY;
                regionCode1 = outcode(finalPointX, finalPointY, left, bottom, right, top);
            } else {
                lineEndPointX = finalPointX;
                lineEndPointY = finalPointY;
                regionCode2 = outcode(finalPointX, finalPointY, left, bottom, right, top);
            }

            // After five passes the segment is treated as outside and an empty array is returned.
            // Each endpoint starts with at most one x bit and one y bit.
            if (++i >= 5) {
                return new double[0];
            }
        }
        // The clipped ends are written back into the caller's array. When clipping shrinks the
        // segment to one point within EPSILON, null is returned instead.
        if(!nearlyEqual(lineStartPointX, lineEndPointX) || !nearlyEqual(lineStartPointY, lineEndPointY) ){
        	points[0] = lineStartPointX;
        	points[1] = lineStartPointY;
        	points[2] = lineEndPointX;
        	points[3] = lineEndPointY;
        	return points;
        }else{
        	return null;
        }        
    }

    /**
     * 判断一个点是否是在该裁剪范围内
     *
     * @param x 待判断点的x坐标。
     * @param y 待判断点的y坐标。
     * @return 如果在裁剪的范围内，返回 true，否则返回false。
     */
    private boolean isInside(double x, double y) {
        // Strict comparisons: a point exactly on an edge is not inside.
        return x > this.left && x < this.right && y > this.bottom && y < this.top;
    }

    /**
     * 判断线段的两个端点是否位于裁剪范围同一侧之外。
     *
     * @param x1 起点的x坐标。
     * @param y1 起点的y坐标。
     * @param x2 终点的x坐标。
     * @param y2 终点的y坐标。
     * @return 如果两个端点位于同一侧之外，返回 true。
     */
    private boolean isTriviallyOutside(double x1, double y1, double x2, double y2) {
        int code1, code2;
        code1 = outcode(x1, y1, left, bottom, right, top);
        code2 = outcode(x2, y2, left, bottom, right, top);
        // True only when both ends share a side bit, which means the segment cannot reach the
        // rectangle.
        return (code1 & code2) > 0;
    }

    /**
     * 定义了一个方法，用于判别顶点在视域内外、左右、上下位置的代码
     *
     * @param lfx    顶点的x坐标。
     * @param lfy    顶点的y坐标。
     * @param left   指定裁剪范围的左边界。
     * @param bottom 指定裁剪范围的下边界。
     * @param right  指定裁剪范围的右边界。
     * @param top    指定裁剪范围的上边界。
     * @return 顶点的区域代码。
     */
    private int outcode(double lfx, double lfy, double left, double bottom, double right, double top) {
        // Sets at most one x bit and one y bit, and a point on a border line gets no bit for that
        // axis. With bounds 0..10, (15, -2) gives OUT_RIGHT | OUT_BOTTOM = 0x0006.
        int code = 0;
        if (lfx > right) {
            code |= OUT_RIGHT;
        } else if (lfx < left) {
            code |= OUT_LEFT;
        }

        if (lfy > top) {
            code |= OUT_TOP;
        } else if (lfy < bottom) {
            code |= OUT_BOTTOM;
        }

        return code;
    }

    /**
     * Mutable int box that lets addClipPoint update flags owned by a single clipPath call.
     */
    private static class IntHolder {
        public IntHolder(int value) {
            this.value = value;
        }

        public int value = 0;
    }


    /**
     * 裁剪结果内部类。
     *
     */
    public static class ClipResult {

        public ClipResult() {
            super();
        }

        public ClipResult(Geometry geo) {
            super();
            geometry = geo;
        }

        /**
         * cutEdges lists pairs of indices into geometry.points whose consecutive vertices lie on
         * the same rectangle side; it stays null when there are none.
         */
        public Geometry geometry;
        public int[] cutEdges;
    }
}
