/*
 * Stores a shape as one flat points array split into consecutive runs by parts, so part i starts
 * at the sum of the earlier part counts, along with its type, style, projection and partTopo. The
 * static factories check point counts against the type and copy each input point before storing
 * it. getBounds scans every point, and isPointInPolygon walks the same runs to test a point
 * against region rings. getCenter picks a strategy by type: lines use a vertex of their longest
 * part, and regions cast a horizontal scan line through their longest ring, with quickSort, median
 * and intersectLineSect as helpers.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 几何对象抽象类。是 Feature 的几何属性。Geometry 描述几何对象的不同形态，包括点、线、面、区域等。
 * </p>
 * <p>
 * Geometry 对象包含{@link Geometry#id 标识}、{@link Geometry#points 坐标数组}、
 * {@link Geometry#parts 坐标串数}、{@link Geometry#partTopo 面拓扑数组}、
 * {@link Geometry#type 几何类型}、{@link Geometry#style 风格}、 {@link Geometry#prjCoordSys 投影}属性。
 * </p>
 * <p>
 * {@link Geometry#id 标识}：唯一标识当前 Geometry 对象，在选择查询中表示已选择要素的标识。 {@link Geometry#points
 * 坐标数组}：用于存放 Geometry
 * 各顶点点坐标，对象由{@link PrjCoordSys 空间参考系}所描述的二维点坐标组成，可用于表达不同形态的空间关系， <br>
 * 在点线面对象中分别代表点、线串、面要素数量。坐标串数{@link Geometry#parts 节点组成的数组}，即是标识每个面或线由多少个坐标串组成，每个坐标串用来记录面(线)的拐点。其中坐标串长度为1为点类型，长度大于1为线类型，长度大于等于3且首尾相等为面类型。<br>
 * {@link Geometry#partTopo 面拓扑数组}：某些类型的 Geometry，记录
 * SimpleFillStyle，Line3DStyle（墙体类型）中的面线拓扑数据，即每个面其起始点（该面在 points 数组中的起始位置）。<br>
 * {@link Geometry#type 几何类型}：标识当前 Geometry 对象对应实体要素的类型(即点，线，面等)。<br>
 * {@link Geometry#style 风格}：可视化时对面要素和线要素有效，用来表述颜色、填充色、线宽、线类型等。<br>
 * {@link Geometry#prjCoordSys 投影}：标识当前 Geometry 的投影。
 * </p>
 * 
 * @see GeometryType
 * @see Feature
 *      <p>
 *      几何对象的子类型还有，
 *      </p>
 *      <p>
 *      {@link GeoRegion 面对象}、
 *      {@link GeoLine 线对象}、
 *      {@link GeoPoint 点对象}、
 *      {@link GeoText 文本对象}、
 *      {@link GeoRectangle 矩形对象}、
 *      {@link GeoEllipse 椭圆对象}、
 *      {@link GeoCardinal 经典曲线对象}、
 *      {@link GeoCurve 基本曲线对象}、
 *      {@link GeoRoundRectangle 圆角矩形对象}
 *      、 {@link GeoBSpline 闭合B样条曲线对象}、
 *      {@link GeoChord 闭合扇形对象}、 {@link GeoPie 饼对象}、
 *      {@link GeoEllipticArc 椭圆圆弧对象}、
 *      {@link GeoArc 弧形对象}、{@link GeoCircle 圆对象}。
 *      </p>
 */
public class Geometry implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 判断最短线段长度 */
    private static final double SMALL_VALUE = 1E-10;
    /** 资源文件 */
    private static final ResourceManager RESOURCE =
            ResourceManager.getCommontypesResource();

    /**
     * Key shared by all four count checks of the single-part fromPoint2Ds.
     */
    private static final String GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL = "Geometry.fromPoint2Ds.points.illegal";

    /**
     * 几何对象的 ID。
     */
    public int id;
    /**
     * <p>
     * 描述对象的一组坐标点的数组。
     * </p>
     * <p>
     * <ul>
     * <li>二维坐标点由 Double 数据类型所构成的二维点 Point2D 表示。</li>
     * <li>点对象在 Geometry 对象中对应 Point2D 数组的一个 Point2D 对象,其 Geometry 的 parts 数组只能包括一项*：1。</li>
     * <li>点集对象在Geometry 对象中对应 Point2D 数组的多个Point2D 对象，其 Geometry 的 parts 数组只能包括一项，以点对象个数做为值。</li>
     * <li>线对象在 Geometry 对象中对应 Point2D 数组的有序 Point2D 对象。</li>
     * <li>面对象在 Geometry 对象中对应 Point2D 数组的有序 Point2D 对象串。 它的 Geometry 的 parts
     * 数组有一项或多项，其中每个 parts 项的值对应每个子面的 Point2D 个数（包括内洞面）。</li>
     * </ul>
     * </p>
     */
    public Point2D[] points;
    /**
     * 用来标识几何对象是由那几个 part 构成。 对于点线面所组成的 Geometry，记录相应的点线面要素数据，即每个节点的个数。
     */
    public int[] parts;
    /**
     * <p>
     * 面要素中拓扑关系数据，即每个面其起始点（该面在 points 数组中的起始位置 ）。
     * </p>
     * <p>
     * 某些类型的 Geometry，记录 SimpleFillStyle， Line3DStyle（墙体类型）中的面线拓扑数据，
     * 即每个面其起始点（该面在 points 数组中的起始位置 ）。
     * </p>
     */
    public int[] partTopo;
    /**
     * <p>
     * 几何对象的类型，是一个 {@link com.torrerio.services.components.commontypes.GeometryType}
     * 对象。
     * </p>
     * <p>
     * <ul>
     * <li>点对象（POINT）：standardStyle 在 Geometry 对象中包括一个描述有效坐标的Point2D 对象。</li>
     * <li>点集对象（MULTIPOINT）: standardStyle 在 Geometry 对象中包括多个描述有效坐标的 Point2D 对象。</li>
     * <li>线对象（LINE）： standardStyle
     * 在Geometry对象中至少包括描述线路坐标的2个Point2D对象。当 LineStyle是平行线风格时，为中心线的2个坐标点，或沿中心线的多个坐标点 。</li>
     * <li>面对象（REGION）： standardStyle
     * 在 Geometry 对象中至少包括描述面边界坐标的三个Point2D对象。</li>
     * <li>文本对象（TEXT）： standardStyle在 Geometry 对象中包括一个描述有效坐标的 Point2D 对象。</li>
     * <li>图表对象（CHART）： standardStyle在 Geometry 对象中包括一个有效坐标的 Point2D 对象。</li>
     * </ul>
     * </p>
     * 
     * @see GeometryType
     */
    public GeometryType type;
    /**
     * <p>
     * 几何图形的风格。
     * </p>
     * <p>
     * 风格是一个 {@link com.torrerio.services.components.commontypes.Style} 对象。
     * </p>
     */
    public Style style;
    /**
     * 对象的空间参考系。 {@link PrjCoordSys 其定义}
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 默认构造函数。
     */
    public Geometry() {
        // default constructor
    }

    /**
     * <p>
     * 根据指定 Geometry 对象构造新对象。
     * </p>
     * 
     * @param original 原 Geometry 对象。
     * @throws IllegalArgumentException 当且仅当 original 为 null 时抛出。
     */
    public Geometry(Geometry original) {
        // A null original is rejected up front, so every field read below can be taken from a live
        // object.
        if (original == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    "constructor.argument.null", Geometry.class.getName()));
        }
        // TODO 这里需要拷贝吗？如果不拷贝，构造函数还有必要吗？
        this.id = original.id;

        // Each point goes through the Point2D copy constructor, so later edits to the original's
        // points do not reach this copy; a null array stays null here.
        if (original.points != null) {
            this.points = new Point2D[original.points.length];
            for (int i = 0; i < original.points.length; i++) {
                this.points[i] = new Point2D(original.points[i]);
            }
        }

        // Copied element by element into a fresh array, so both objects can change their part
        // counts independently.
        if (original.parts != null) {
            this.parts = new int[original.parts.length];
            for (int i = 0; i < original.parts.length; i++) {
                this.parts[i] = original.parts[i];
            }
        }

        // type is assigned as-is rather than copied; it is compared with == elsewhere and hashed
        // by name(), so it is treated as a shared enum constant.
        if (original.type != null) {
            this.type = original.type;
        }
        // style and prjCoordSys are rebuilt through their own copy constructors, and a null source
        // leaves the field null.
        if (original.style != null) {
            this.style = new Style(original.style);
        }
        if (original.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(original.prjCoordSys);
        }
        // ArrayUtils.clone returns null for a null array, so no separate null check is needed for
        // partTopo.
        this.partTopo = ArrayUtils.clone(original.partTopo);
    }

    /**
     * 通过一组二维地理点创建一个 Geometry 对象；geoType 为 Geometry 的类型。
     * 
     * @param points 一组二维地理点
     * @param geoType Geometry 的类型
     * @throws IllegalArgumentException
     *             point2Ds 为 null 或长度为 0 时抛出该异常。
     * @throws IllegalArgumentException
     *             point2Ds 数组中有 null 元素抛出
     * @return 通过一组二维地理点创建的 Geometry 对象
     */
    public static Geometry fromPoint2Ds(Point2D[] points, GeometryType geoType) {
        // An empty array is rejected for every type; the three checks after it add minimum counts
        // only for POINT, LINE and REGION, while any other type accepts one or more points.
        if (points == null || points.length == 0) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL));
        }

        // A single-part point geometry must hold exactly one point; a multi-point set has to go
        // through the parts overload instead.
        if (geoType == GeometryType.POINT && points.length != 1) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL));
        }

        // A region needs at least 3 points, but nothing requires the ring to be closed;
        // fromRect2D, for example, repeats the first corner as a fifth point.
        if (geoType == GeometryType.LINE && points.length < 2) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL));
        }

        if (geoType == GeometryType.REGION && points.length < 3) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL));
        }

        // The result always has exactly one part covering the whole array, e.g. 4 points give
        // parts = {4}.
        Geometry geometry = new Geometry();
        geometry.type = geoType;
        geometry.parts = new int[] { points.length };
        geometry.points = new Point2D[points.length];
        for (int i = 0; i < points.length; i++) {
            // Elements are checked while they are copied, so a null partway through throws after
            // the earlier copies are made, and the returned object is never built.
            if (points[i] == null) {
                // The message reports a 1-based position: a null at index 2 is reported as element
                // 3.
                String message =
                        RESOURCE.getMessage(
                                "Geometry.fromPoint2Ds.points.elementnull",
                                String.valueOf(i + 1));
                throw new IllegalArgumentException(message);
            }
            geometry.points[i] = new Point2D(points[i]);
        }
        return geometry;
    }

    /**
     * 通过一组二维地理点创建一个 Geometry 对象；geoType 为 Geometry 的类型
     * 
     * @param points 一组二维地理点
     * @param geoType Geometry 的类型
     * @param parts 组成 Geometry 的部件
     * @return 通过一组二维地理点创建的 Geometry 对象
     * @throws IllegalArgumentException point2Ds,geoType,partsOfGeo 为null时抛出该异常。
     * @throws IllegalArgumentException
     *             geotype为GeometryType.POINT 且partsOfGeo的元素不等于1时抛出
     * @throws IllegalArgumentException
     *             geotype为GeometryType.LINE 且partsOfGeo的元素小于2时抛出
     * @throws IllegalArgumentException
     *             geotype为GeometryType.REGION 且partsOfGeo的元素小于3时抛出
     * @throws IllegalArgumentException
     *             partsOfGeo所有元素之和不等于point2Ds的长度时抛出
     * @see #fromPoint2Ds(Point2D[], GeometryType)
     */
    public static Geometry fromPoint2Ds(Point2D[] points, GeometryType geoType,
            int[] parts) {
        // 校验非空
        if (points == null || geoType == null || parts == null) {
            // All three arguments are required here, unlike the single-part overload, which has no
            // geoType null check.
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    "Geometry.fromPoint2DsByparts.argument.null"));
        }
        int partsSum = 0;
        // Every part is checked against the per-type minimum before the counts are summed. For
        // example, REGION with parts {3, 2} fails on the second part. Empty parts with an empty
        // points array passes, because 0 equals 0.
        for (int i = 0; i < parts.length; i++) {
            if (GeometryType.POINT.equals(geoType) && parts[i] != 1) {
                throw new IllegalArgumentException(RESOURCE.getMessage(
                        "Geometry.fromPoint2DsByparts.parts.illegal"));
            } else if (GeometryType.LINE.equals(geoType) && parts[i] < 2) {
                throw new IllegalArgumentException(RESOURCE.getMessage(
                        "Geometry.fromPoint2DsByparts.parts.illegal"));
            } else if (GeometryType.REGION.equals(geoType) && parts[i] < 3) {
                throw new IllegalArgumentException(RESOURCE.getMessage(
                        "Geometry.fromPoint2DsByparts.parts.illegal"));
            }
            // The running total must end equal to points.length, e.g. REGION parts {4, 5} needs
            // exactly 9 points, laid out as the first ring's 4 followed by the second ring's 5.
            partsSum += parts[i];
        }
        // 校验parts和point2Ds的元素个数是否相等
        if (partsSum != points.length) {
            // Thrown when the part counts do not add up to the number of points, so the runs
            // described by parts always tile the points array exactly.
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    "Geometry.fromPoint2DsByparts.partspointsnomatch"));
        }
        Geometry geometry = new Geometry();
        // Points are copied one by one through the Point2D copy constructor, and parts by
        // arraycopy, so the caller's arrays can be reused afterwards.
        geometry.points = new Point2D[points.length];
        for (int i = 0; i < geometry.points.length; i++) {
            geometry.points[i] = new Point2D(points[i]);
        }
        geometry.parts = new int[parts.length];
        System.arraycopy(parts, 0, geometry.parts, 0, geometry.parts.length);
        geometry.type = geoType;
        return geometry;
    }

    /**
     * 通过单个二维点构建 Geometry 对象
     * 
     * @param point2D 一个二维点
     * @return 通过一个二维点构建的 Geometry 对象
     */
    public static Geometry fromPoint2D(Point2D point2D) {
        // A null point yields null instead of an exception, which differs from how fromPoint2Ds
        // treats a null input.
        if (point2D == null) {
            return null;
        }
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.POINT;
        // This matches what fromPoint2Ds(new Point2D[]{p}, POINT) builds: one part holding one
        // copied point.
        geometry.parts = new int[] { 1 };
        geometry.points = new Point2D[] { new Point2D(point2D) };
        return geometry;
    }

    /**
     * 判断指定点是否在指定 Geometry 内。
     * 
     * @param point2D 点
     * @param geometry 几何对象
     * @return 如果指定点在指定 Geometry 中返回 true，否则返回 false。
     */
    public static boolean isPointInPolygon(Point2D point2D, Geometry geometry) {
        // Only REGION geometries can contain a point; every other type returns false without
        // looking at its points.
        if (geometry.type != GeometryType.REGION) {
            return false;
        }
        boolean pointInPolygon = false;

        // A quick bounding-box rejection before any edge work. getBounds throws when there are no
        // points, so an empty region fails here rather than returning false.
        Rectangle2D bounds = geometry.getBounds();
        if (point2D.x < bounds.leftBottom.x || point2D.x > bounds.rightTop.x
                || point2D.y < bounds.leftBottom.y
                || point2D.y > bounds.rightTop.y) {
            return false;
        }

        // First pass: decide whether the point lies on any ring edge. Edges on the border count as
        // inside and end the method early.
        int num = 0;
        int startPartID = 0;
        boolean isOnLineBorder = false;
        for (; num < geometry.parts.length; num++) {
            for (int j = 0; j < geometry.parts[num]; j++) {
                Point2D startPout = geometry.points[startPartID + j];
                Point2D endPoint = null;
                // The last vertex of each part is joined back to that part's first vertex, so
                // every ring is treated as closed whether or not its closing point is stored.
                if (j == geometry.parts[num] - 1) {
                    endPoint = geometry.points[startPartID];
                } else {
                    endPoint = geometry.points[startPartID + j + 1];
                }
                // Zero-length edges, such as the repeated closing point of a stored closed ring,
                // are skipped because the collinearity test below would accept any point for them.
                if (startPout.x == endPoint.x && startPout.y == endPoint.y) {
                    continue;
                }
                // The 2D cross product is zero only when the point is collinear with the edge. For
                // point (1,0) and edge (0,0)-(2,0): (1-0)*(0-0) - (0-0)*(2-0) = 0.
                double point = (point2D.x - startPout.x)
                        * (endPoint.y - startPout.y)
                        - (point2D.y - startPout.y)
                        * (endPoint.x - startPout.x);
                // Collinear alone is not enough; the point must also fall within the edge's x and
                // y spans, so (3,0) on the line through (0,0)-(2,0) is rejected.
                boolean xbool = point2D.x <= Math.max(startPout.x, endPoint.x)
                        && point2D.x >= Math.min(startPout.x, endPoint.x);
                boolean ybool = point2D.y <= Math.max(startPout.y, endPoint.y)
                        && point2D.y >= Math.min(startPout.y, endPoint.y);
                // The comparison is exact (== 0.0), so a point only near an edge within rounding
                // is left to the crossing test below.
                isOnLineBorder = (point == 0.0d) && xbool && ybool;
                if (isOnLineBorder) {
                    break;
                }
            }
            if (isOnLineBorder) {
                break;
            }
            // Advance to the next part's first point in the flat array.
            startPartID = startPartID + geometry.parts[num];
        }
        if (isOnLineBorder) {
            return true;
        }
        // Second pass: an even-odd ray cast toward negative x, counting edges whose crossing with
        // the horizontal line through the point lies strictly left of it.
        int pointID = 0;
        for (int i = 0; i < geometry.parts.length; i++) {
            int nPolyNum = geometry.parts[i];
            double[] dblX = new double[nPolyNum];
            double[] dblY = new double[nPolyNum];
            double dPx = point2D.x;
            double dPy = point2D.y;
            // Copies the current part's coordinates into local arrays so that index n can wrap to
            // 0 within the part.
            for (int k = 0, s = 0; k < nPolyNum; k++) {
                dblX[s] = geometry.points[pointID + k].x;
                dblY[s++] = geometry.points[pointID + k].y;
            }

            for (int m = 0, n = 0; m < nPolyNum; m++) {
                boolean boolEqualY = false;
                // n is always the vertex after m, wrapping to 0 on the last vertex, so the edge
                // (m, n) closes the ring.
                n++;
                if (n == nPolyNum)
                    n = 0;
                // The half-open rule (one end strictly below, the other at or above) counts a
                // vertex lying exactly on the ray once, not twice. Horizontal edges never pass it,
                // so the division below never sees equal y values.
                if (dblY[m] < dPy && dblY[n] >= dPy) {
                    boolEqualY = true;
                }
                if (dblY[n] < dPy && dblY[m] >= dPy) {
                    boolEqualY = true;
                }
                // Interpolates the edge's x at height dPy. For square
                // (0,0),(2,0),(2,2),(0,2),(0,0) and point (1,1), only edge (0,2)-(0,0) crosses
                // left (x = 0 < 1); edge (2,0)-(2,2) crosses at x = 2, so one flip gives true.
                if (boolEqualY
                        && (dblX[m] + (dPy - dblY[m]) / (dblY[n] - dblY[m])
                                * (dblX[n] - dblX[m]) < dPx)) {
                    pointInPolygon = !pointInPolygon;
                }
            }
            // pointInPolygon is not reset between parts. Crossings of every part, holes included,
            // add up to one even-odd result.
            pointID += geometry.parts[i];
        }

        // Reached only when the point is not on any border; an odd total of crossings means
        // inside.
        return pointInPolygon;
    }

    /**
     * 判断指定 Geometry 是否为 CAD 几何对象
     * 
     * @param geo Geometry
     * @return 如果指定 Geometry 为 CAD 几何对象则返回 true，否则返回false。
     */
    public static boolean isGeometryCAD(Geometry geo) {
        // Matches by runtime class against eleven subclasses; a plain Geometry, a null argument,
        // and types not listed such as GeoText or GeoRegion give false.
        return (geo instanceof GeoCircle) || (geo instanceof GeoArc)
                || (geo instanceof GeoBSpline)
                || (geo instanceof GeoRoundRectangle)
                || (geo instanceof GeoRectangle) || (geo instanceof GeoPie)
                || (geo instanceof GeoEllipticArc) || (geo instanceof GeoCurve)
                || (geo instanceof GeoEllipse) || (geo instanceof GeoChord)
                || (geo instanceof GeoCardinal);
    }

    /**
     * 通过一个二维矩形创建 Geometry 对象。
     * 
     * @param rect2D 二维矩形
     * @return 通一个二维矩形创建 Geometry 对象
     */
    public static Geometry fromRect2D(Rectangle2D rect2D) {
        // Any missing corner gives null instead of an exception.
        if (rect2D == null || rect2D.leftBottom == null
                || rect2D.rightTop == null) {
            return null;
        }
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        // Five points make a closed ring, the first corner repeated at the end, which the
        // polygon-centre scan needs to see the closing edge.
        geometry.parts = new int[] { 5 };
        geometry.points = new Point2D[5];

        // Counter-clockwise from the bottom-left corner: leftBottom (0,0) and rightTop (4,3) give
        // (0,0), (4,0), (4,3), (0,3), (0,0).
        geometry.points[0] = new Point2D(rect2D.leftBottom);
        geometry.points[1] = new Point2D(rect2D.rightTop.x,
                rect2D.leftBottom.y);
        geometry.points[2] = new Point2D(rect2D.rightTop);
        geometry.points[3] = new Point2D(rect2D.leftBottom.x,
                rect2D.rightTop.y);
        geometry.points[4] = new Point2D(rect2D.leftBottom);
        return geometry;
    }

    /**
     * 获取几何对象的范围。
     * 
     * @throws IllegalArgumentException 没有坐标点时抛出该异常。
     * @return 几何对象的范围
     */
    public Rectangle2D getBounds() {
        // An empty or missing points array has no bounds to report, so an exception is thrown
        // instead of a degenerate rectangle.
        if (this.points == null || this.points.length == 0) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    "Geometry.getBounds.nopoints"));
        }

        Rectangle2D bounds = null;
        // Seeds all four extremes from the first point, so the loop can start at index 1 and a
        // single point yields a zero-size box.
        double xmin = this.points[0].x;
        double ymin = this.points[0].y;
        double xmax = xmin;
        double ymax = ymin;
        int length = this.points.length;
        // One pass over every point of every part, holes included. For (1,5), (-2,3), (4,0) the
        // result is min (-2,0), max (4,5).
        for (int i = 1; i < length; i++) {
            if (this.points[i].x < xmin) {
                xmin = this.points[i].x;
            }
            if (this.points[i].y < ymin) {
                ymin = this.points[i].y;
            }
            if (this.points[i].x > xmax) {
                xmax = this.points[i].x;
            }
            if (this.points[i].y > ymax) {
                ymax = this.points[i].y;
            }
        }
        bounds = new Rectangle2D(xmin, ymin, xmax, ymax);
        return bounds;
    }

    /**
     * 获取几何对象的中心点
     * 
     * @return 几何对象的中心点
     */
    public Point2D getCenter() {

        // Without a type no strategy can be chosen, so null is returned.
        if (this.type == null) {
            return null;
        }

        Rectangle2D smBounds;
        Point2D result;

        // Point and text geometries use their first point directly; this branch reads points[0]
        // without checking the array first.
        if (this.type.equals(GeometryType.POINT)
                || this.type.equals(GeometryType.TEXT)) {
            result = new Point2D();
            result.x = this.points[0].x;
            result.y = this.points[0].y;
        } else if (this.type.equals(GeometryType.LINE)) {
            // Lines use a vertex or segment midpoint on their longest part, not the bounding-box
            // centre.
            result = this.calcLineCenter(this.points, this.parts);

        } else if (this.type.equals(GeometryType.REGION)) {
            // Regions need both points and parts, because calcPolygonCenter walks rings by the
            // part counts.
            if (this.points == null || this.points.length <= 0
                    || this.parts == null || this.parts.length <= 0) {
                result = null;
            } else {
                // Bounds are computed over all parts and used only to size the horizontal scan
                // segment so it reaches past the geometry on both sides.
                smBounds = this.getBounds();
                result = this.calcPolygonCenter(this.points, this.parts,
                        smBounds);
            }
        } else {
            // Types with no strategy here, such as MULTIPOINT, give null.
            result = null;
        }

        return result;
    }

    /**
     * @param point2D: Point2D 待设置的中点。
     * @return 返回值:void 无。
     *         <p>
     *         <b>说明：</b>设置中心点。
     *         </p>
     */
    public void setCenter(Point2D point2D) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Geometry)) {
            return false;
        }

        Geometry another = (Geometry) obj;

        // EqualsBuilder compares the arrays element by element with equals, so two separately
        // built geometries with equal points, parts and partTopo are equal.
        return new EqualsBuilder().append(this.id, another.id)
                .append(this.points, another.points)
                .append(this.parts, another.parts)
                .append(this.type, another.type)
                .append(this.style, another.style)
                .append(this.prjCoordSys, another.prjCoordSys)
                .append(this.partTopo, another.partTopo).isEquals();
    }

    /**
     * 按指定的精度比较两个 Geometry 对象是否相等
     * 
     * @param geo1 Geometry
     * @param geo2 Geometry
     * @param errorRange 坐标点允许的误差。
     * @return 若两个对象相等则返回true，否则返回false。
     */
    public static boolean equals(Geometry geo1, Geometry geo2, double errorRange) {
        // Every field except points and partTopo must match exactly; partTopo is not compared at
        // all here.
        if (!(new EqualsBuilder().append(geo1.id, geo2.id)
                .append(geo1.parts, geo2.parts).append(geo1.type, geo2.type)
                .append(geo1.style, geo2.style)
                .append(geo1.prjCoordSys, geo2.prjCoordSys).isEquals())) {
            return false;
        }
        // Arrays of different length can never match, whatever the tolerance.
        if (geo1.points.length != geo2.points.length) {
            return false;
        }
        int length = geo1.points.length;
        // Each coordinate may differ by up to errorRange. With errorRange 0.001, x values 1.0000
        // and 1.0005 still match, while 1.002 does not.
        for (int i = 0; i < length; i++) {
            if (Math.abs(geo1.points[i].x - geo2.points[i].x) > errorRange
                    || Math.abs(geo1.points[i].y - geo2.points[i].y) > errorRange) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal geometries produce equal hash codes.
        HashCodeBuilder builder =
                new HashCodeBuilder(21, 23).append(this.id).append(this.points)
                        .append(this.parts).append(this.style)
                        .append(this.prjCoordSys).append(this.partTopo);
        // The enum is hashed through its name string, not through Enum.hashCode, which is
        // identity-based; this keeps the value the same from one JVM run to the next. A null type
        // adds nothing.
        if (this.type != null) {
            builder.append(this.type.name());
        }

        return builder.toHashCode();
    }

    /**
     * Picks the part with the most points and returns a point on it: the midpoint of a two-point
     * part, or else the vertex at the middle index of that part.
     */
    private Point2D calcLineCenter(Point2D[] points, int[] parts) {
        if (points == null) {
            return null;
        }
        Point2D result = new Point2D();
        int[] partstemp = null;
        // When parts is missing or empty, the whole points array is treated as one part.
        if (parts != null && parts.length >= 1) {
            partstemp = new int[parts.length];
            System.arraycopy(parts, 0, partstemp, 0, parts.length);
        } else {
            partstemp = new int[1];
            partstemp[0] = points.length;
        }

        // The <= comparison means a tie goes to the later part: parts {3, 5, 5} selects index 2.
        long max = partstemp[0];
        int maxIndex = 0;
        for (int i = 0; i < partstemp.length; i++) {
            if (max <= partstemp[i]) {
                max = partstemp[i];
                maxIndex = i;
            }
        }
        // The selected part starts after all earlier parts' points; for parts {3, 5}, part 1
        // starts at index 3.
        int startPointIndex = 0;
        for (int i = 0; i < maxIndex; i++) {
            startPointIndex += partstemp[i];
        }
        // 如果有两节点则取中间值，如果多个节点，取中间点的节点
        if (partstemp[maxIndex] == 2) {
            // A two-point part has no middle vertex, so the segment midpoint is used: (0,0)-(4,2)
            // gives (2,1).
            result.x =
                    (points[startPointIndex].x + points[startPointIndex + 1].x) / 2.0;
            result.y =
                    (points[startPointIndex].y + points[startPointIndex + 1].y) / 2.0;
        } else {
            // For three or more points, integer division picks the vertex at index count/2 of the
            // part. For parts {3, 5}: 3 + 5/2 = 5, the third point of the second part. A one-point
            // part yields that point.
            int midIndex = startPointIndex + (partstemp[maxIndex] / 2);
            result.x = points[midIndex].x;
            result.y = points[midIndex].y;
        }

        return result;
    }

    /**
     * Finds a point inside a region by scanning horizontally. A line at the middle height of the
     * largest ring is cut against every edge of every part, the crossings are sorted into inside
     * intervals, and the midpoint of the widest interval is returned. If the crossing count is not
     * even and at least 2, the Point2D() built at the start is returned unchanged.
     */
    private Point2D calcPolygonCenter(Point2D[] point2Ds, int[] parts,
            Rectangle2D bounds) {
        Point2D result = new Point2D();
        int[] partstemp = null;
        if (parts != null && parts.length >= 1) {
            partstemp = new int[parts.length];
            System.arraycopy(parts, 0, partstemp, 0, parts.length);
        } else {
            partstemp = new int[1];
            partstemp[0] = points.length;
        }

        double intresultx = 0, interesultY = 0;
        int startntID = 0, nMinID = 0, nMaxID = 0;

        // Again the largest part wins, and ties go to the later one because of <=.
        int len = partstemp[0];
        int MaxIndex = 0;
        for (int i = 0; i < partstemp.length; i++) {
            if (len <= partstemp[i]) {
                len = partstemp[i];
                MaxIndex = i;
            }
        }

        // startntID becomes the flat index of the largest part's first point.
        for (int n = 0; n < MaxIndex; n++) {
            startntID = startntID + partstemp[n];
        }

        // Only the largest part's y range sets the scan height, so holes and smaller parts never
        // move the line.
        double dYMax = point2Ds[startntID].y;
        double dYMin = point2Ds[startntID].y;// Y的最大值和最小值

        for (int i = 0; i < partstemp[MaxIndex]; i++) {
            if (dYMax <= point2Ds[startntID + i].y) {
                dYMax = point2Ds[startntID + i].y;
            }
            if (dYMin >= point2Ds[startntID + i].y) {
                dYMin = point2Ds[startntID + i].y;
            }
        }

        double maxbardy, minbardy;// 水平扫描线的 Y 值
        // The scan line starts at mid-height; both y ends stay equal throughout, so the scan
        // segment is always horizontal.
        maxbardy = minbardy = (dYMax + dYMin) / 2.0;

        double maxbardx, minbardx, intertemp, y3, s;
        // 扫描线左端点 X，位于范围左侧之外
        maxbardx = minbardx =
                bounds.leftBottom.x - Math.abs(bounds.rightTop.x
                        - bounds.leftBottom.x);
        // 扫描线右端点 X，位于范围右侧之外
        maxbardx = bounds.rightTop.x
            + Math.abs(bounds.rightTop.x - bounds.leftBottom.x);

         // nOld is the flat start of the current part; dbldistinrtx collects crossing x values
         // across all parts, with nNewCounts as its count of valid entries; intertemp keeps the
         // start y of the last edge that produced a crossing.
         int nOld = 0;
         int nNewCounts = 0;
         double[] dbldistinrtx = null;
         dbldistinrtx = new double[1];
         y3 = 0;
         intertemp = 0;
        boolean bService;
        // Edges run only between consecutive stored points of a part, so a ring's closing edge is
        // counted only when the part repeats its first point at the end, as fromRect2D does.
        for (int i = 0; i < partstemp.length; i++) {
            // 当前子面内的交点个数
            int nPartCounts = 0;

            // Sorts the crossings gathered from earlier parts; before the first crossing
            // nNewCounts - 1 is -1, and quickSort returns at once for an empty range.
            quickSort(dbldistinrtx, 0, nNewCounts - 1);

            for (int j = 1; j < partstemp[i]; j++) {
                double ax = point2Ds[nOld + j - 1].x;
                double ay = point2Ds[nOld + j - 1].y;
                double bx = point2Ds[nOld + j].x;
                double by = point2Ds[nOld + j].y;

                bService = false;
                // Edges that are horizontal within SMALL_VALUE are skipped, since they would lie
                // along the scan line rather than cross it.
                if (((by - ay) > SMALL_VALUE) || ((by - ay) < -SMALL_VALUE)) {
                    bService = true;
                    // If the scan height falls within SMALL_VALUE of an edge endpoint, the scan y
                    // is snapped exactly onto that endpoint, so the vertex tests below compare
                    // against a value they can match.
                    if (((ay - maxbardy) > -SMALL_VALUE)
                            && ((ay - maxbardy) < SMALL_VALUE)) {// 如果是a点，则换bar值
                        maxbardy = ay;
                        minbardy = maxbardy;
                    } else if ((by - maxbardy) > -SMALL_VALUE
                            && (by - maxbardy) < SMALL_VALUE) {
                        maxbardy = by;
                        minbardy = maxbardy;
                    }
                    // y3 is the previous vertex's y minus a's y. For the first edge the previous
                    // vertex is taken at count-2, the point before the repeated closing point.
                    int i1 = -1;
                    if (j == 1) {
                        y3 = point2Ds[nOld + partstemp[i] - 2].y
                                - point2Ds[nOld].y;
                        i1 = partstemp[i] - 2;

                    } else {
                        y3 = point2Ds[nOld + j - 2].y
                                - point2Ds[nOld + j - 1].y;
                        i1 = j - 2;
                    }
                    s = by - ay;
                    // When a lies on the scan line, walk backwards past vertices at the same
                    // height, wrapping to count-2, until a non-flat neighbour is found.
                    if (((ay - maxbardy) > -SMALL_VALUE)
                            && ((ay - maxbardy) < SMALL_VALUE)) {
                        while (y3 > -SMALL_VALUE && y3 < SMALL_VALUE) {
                            i1--;
                            if (i1 < 0) {
                                i1 = partstemp[i] - 2;
                            }
                            y3 = point2Ds[nOld + i1].y
                                    - point2Ds[nOld + j - 1].y;
                        }
                        // The edge counts only when that neighbour and b lie on the same side of a
                        // in y (y3 * s > 0), that is, when a is a local top or bottom of the ring
                        // at the scan height.
                        bService = y3 * s > 0;
                    }
                }
                Point2D pout = new Point2D();
                boolean b = false;
                // pout is filled only when the two segments actually cross.
                if (bService) {
                    b = intersectLineSect(minbardx, maxbardy, maxbardx,
                            minbardy, ax, ay, bx, by, pout);

                }
                if (b) {
                    // The array grows by one per crossing, so after this step nNewCounts equals
                    // its length.
                    nNewCounts++;
                    double dbldistinrtx1[] = new double[nNewCounts];
                    System.arraycopy(dbldistinrtx, 0, dbldistinrtx1, 0,
                            dbldistinrtx.length);
                    dbldistinrtx = dbldistinrtx1;
                    dbldistinrtx[nNewCounts - 1] = pout.x;
                    nPartCounts++;
                    // Two equal consecutive x values in one part come from the shared vertex of
                    // adjacent edges. The second one is dropped when the earlier edge's start and
                    // this edge's end lie on opposite sides of that vertex in y, so a ring passing
                    // straight through a vertex counts one crossing.
                    if ((nPartCounts > 1)
                            && (dbldistinrtx[nNewCounts - 1] == dbldistinrtx[nNewCounts - 2])
                            && ((intertemp - ay) * (by - ay)) < 0) {
                        nNewCounts--;
                        nPartCounts--;
                    }
                    intertemp = ay;
                }
            }
            // The same single-crossing rule applied at the part's first vertex: if the latest
            // crossing equals the first stored one and the ring passes through vertex 0 (its
            // neighbours' y values on opposite sides), one copy is removed.
            if ((nNewCounts - 1 >= 0)
                    && (nNewCounts - 1 < dbldistinrtx.length)
                    && dbldistinrtx[nNewCounts - 1] == dbldistinrtx[0]) {
                intertemp = point2Ds[nOld + 1].y;
                if (((intertemp - point2Ds[nOld].y) * (point2Ds[nOld
                        + partstemp[i] - 1].y - point2Ds[nOld].y)) < 0) {
                    nNewCounts--;
                }
            }
            // Advance nOld past the current part's points.
            nOld = nOld + Math.abs(partstemp[i]);
        }
        // Pairs of crossings bound the inside intervals, so an odd or too-small count cannot be
        // paired and the default point is returned.
        if (nNewCounts % 2 == 0 && nNewCounts >= 2) {
            // Starts near the lowest double value, so the first pair always becomes the candidate;
            // gaps after sorting are never negative.
            double dMaxValue = -1.7E308;
            double dpartValue = 0;
            int nIndex = -1;
            quickSort(dbldistinrtx, 0, nNewCounts - 1);
            for (int i1 = 0; i1 <= (nNewCounts / 2 - 1); i1++) {
                // Pair k spans sorted crossings 2k and 2k+1. For the square ring
                // (0,0),(2,0),(2,2),(0,2),(0,0): scan y is 1, crossings are [0, 2], the gap is 2,
                // and the result is (1, 1).
                dpartValue = dbldistinrtx[2 * i1 + 1] - dbldistinrtx[2 * i1];
                if (dpartValue > dMaxValue) {
                    dMaxValue = dpartValue;
                    nIndex = i1;
                }
            }
            result.x = (dbldistinrtx[2 * nIndex + 1] + dbldistinrtx[2 * nIndex]) / 2.0;
            result.y = maxbardy;
        }
        return result;
    }

    /**
     * Sorts values[head..tail] in place, inclusive at both ends; an empty or one-element range
     * returns at once, and a two-element range is handled by a single compare-and-swap.
     */
    private void quickSort(double[] values, int head, int tail) {
        if (tail - head < 1) {
            return;
        } else if (tail - head == 1) {
            if (values[head] > values[tail]) {
                double temp = values[head];
                values[head] = values[tail];
                values[tail] = temp;
            }
            return;
        } else {
            // 找枢轴
            double median = median(values, head, tail);
            // 将枢轴置于 tail -1 的位置
            // 创建两个指针
            int i = head;
            // After median, values[head] is at most the pivot and values[tail] at least it, so
            // these sentinels stop the pre-increment and pre-decrement scans from running off the
            // range.
            int j = tail - 1;
            // 开始扫描这个数组集合
            while (i < j) { // 左右指针未相遇前
                // 寻找比枢轴数值大的数据
                while (values[++i] < median)
                    ;
                // 寻找比枢轴数值小的数据
                while (values[--j] > median)
                    ;
                // 未相遇，则交换数据
                if (i < j) {
                    // Swaps an element not below the pivot from the left with one not above it
                    // from the right.
                    double temp = values[i];
                    values[i] = values[j];
                    values[j] = temp;
                }
            }
            // 扫描结束，置枢轴于正确位置(i为扫描中最后一个增加了的数，应该放在枢轴后)
            values[tail - 1] = values[i];
            // The pivot, parked at tail-1 by median, moves into position i, and the displaced
            // value takes tail-1.
            values[i] = median;

            // 递归排枢轴左边的数组
            if (j > head) {
                // The left range ends at j and the right starts at i, so the pivot slot is
                // included in the right-hand call.
                quickSort(values, head, j);
            }
            // 递归排枢轴右边的数组
            if (i < tail) {
                quickSort(values, i, tail);
            }
        }
    }

    /**
     * Median-of-three: orders head, middle and tail so head <= mid <= tail, then swaps the middle
     * value into tail-1 and returns it as the pivot. The range must span at least three slots for
     * tail-1 to differ from head.
     */
    private double median(double[] values, int head, int tail) {
        // Computed as head + (tail - head) / 2 to find the midpoint of the range.
        int midIndex = head + (tail - head) / 2;
        // For {9, 4, 7, 1}: head and tail swap to {1, 4, 7, 9}, the other two comparisons do
        // nothing, then mid (index 1) swaps with tail-1 (index 2) to give {1, 7, 4, 9}, and 4 is
        // returned.
        if (values[head] > values[tail]) {
            double temp = values[head];
            values[head] = values[tail];
            values[tail] = temp;
        }
        if (values[head] > values[midIndex]) { // 交换 head 和 mid 位的数据
            double temp = values[head];
            values[head] = values[midIndex];
            values[midIndex] = temp;
        }
        if (values[midIndex] > values[tail]) { // 交换 mid 和 tail 位的数据
            double temp = values[midIndex];
            values[midIndex] = values[tail];
            values[tail] = temp;
        }
        // 上面的三个数据形成了 “三数据取中法” 的底座。把中间值置于 tail
        // -1, 并返回中间值数据以供其他需要的调用
        double temp = values[tail - 1];
        values[tail - 1] = values[midIndex];
        values[midIndex] = temp;
        return values[tail - 1];
    }

    /**
     * Tests whether segment (bl_x, bl_y)-(tr_x, tr_y) crosses segment (lxs, lys)-(lxe, lye). If
     * they cross, writes the crossing into p and returns true; otherwise p is left untouched.
     */
    private boolean intersectLineSect(double bl_x, double bl_y, double tr_x,
            double tr_y, double lxs, double lys, double lxe, double lye,
            Point2D p) {
        // 快速排斥实验：以两线段为对角线的矩形不相交，则两线段不相交
        boolean bin = Math.min(bl_x, tr_x) <= Math.max(lxs, lxe)
                && Math.min(lxs, lxe) <= Math.max(bl_x, tr_x)
                && Math.min(bl_y, tr_y) <= Math.max(lys, lye)
                && Math.min(lys, lye) <= Math.max(bl_y, tr_y);

        // 跨立实验
        if (bin) {
            // Straddle test with cross products: true when one segment's endpoints lie strictly on
            // opposite sides of the other segment's line. Either direction satisfies it, since the
            // two are joined with ||.
            bin = ((bl_x - lxs) * (bl_y - tr_y) - (bl_y - lys) * (bl_x - tr_x))
                    * ((bl_x - lxe) * (bl_y - tr_y) - (bl_y - lye) * (bl_x - tr_x)) < 0
                    || ((lxs - bl_x) * (lys - lye) - (lys - bl_y) * (lxs - lxe))
                    * ((lxs - tr_x) * (lys - lye) - (lys - tr_y) * (lxs - lxe)) < 0;
        }

        // The crossing formula is picked so no division uses a zero denominator: first a vertical
        // first segment, then a vertical second segment.
        if (bin && (Math.abs(bl_x - tr_x) < SMALL_VALUE)) {
            p.x = bl_x;
            p.y = ((lys - lye) * bl_x + lxs * lye - lxe * lys)
                    / (lxs - lxe);
        } else if (bin && (Math.abs(lxs - lxe) < SMALL_VALUE)) {
            // Scan (-2,1)-(4,1) against edge (2,0)-(2,2): x is 2, and y is (0*2 + (-2)*1 - 4*1) /
            // (-2 - 4) = 1.
            p.x = lxs;
            p.y = ((bl_y - tr_y) * lxs + bl_x * tr_y - tr_x * bl_y)
                    / (bl_x - tr_x);
        } else if (bin && (Math.abs(bl_y - tr_y) < SMALL_VALUE)) {
            // A horizontal first segment, such as the scan line, keeps its y and interpolates x
            // along the other segment. For the edge (0,0)-(2,2) at y 1: ((0-2)*1 + 0*2 - 2*0) /
            // (0-2) = 1.
            p.y = bl_y;
            p.x = ((lxs - lxe) * bl_y + lys * lxe - lye * lxs) / (lys - lye);
        } else if (bin && (Math.abs(lys - lye) < SMALL_VALUE)) {
            p.y = lys;
            p.x = ((bl_x - tr_x) * lys + bl_y * tr_x - tr_y * bl_x)
                    / (bl_y - tr_y);
        } else if (bin) {
            // The general case intersects two slope-intercept lines. It is reached only when
            // neither segment is vertical or horizontal, so both slopes are finite and nonzero.
            double k1 = (bl_y - tr_y) / (bl_x - tr_x); // 计算直线的斜率 ，下面如此
            double k2 = (lys - lye) / (lxs - lxe);
            double b1 = (bl_x * tr_y - tr_x * bl_y) / (bl_x - tr_x); // 计算直线的截距
            double b2 = (lxe * lys - lxs * lye) / (lxe - lxs);
            p.x = (b2 - b1) / (k1 - k2);
            p.y = (b1 * k2 - b2 * k1) / (k2 - k1);
        }
        // Returns the straddle result; p was written only when this is true.
        return bin;
    }
}
