/*
 * Holds a vector shape as one flat array of vertices, cut into consecutive parts by the counts in
 * parts, and tagged with a FeatureType and an id. Static factories build point, line and polygon
 * shapes from points or from a rectangle, and copy each vertex. isPointInPolygon first rejects
 * points outside getBounds, then tests every edge for contact, then runs an even-odd ray cast.
 * getCenter picks its method by feature: a point returns its vertex, a line a vertex or midpoint
 * of its largest part, and a polygon the middle of the widest span that a horizontal scan line
 * cuts, found with intersectLineSect, quickSort and median. These helpers share the tolerance
 * smallValue.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Part i owns parts[i] vertices, starting at the sum of the counts before it, so the counts are
 * expected to add up to point2Ds.length for the index loops below to stay inside the array.
 */
class Geometry implements Serializable {

    private static final long    serialVersionUID = 1L;
    /**
     * Looks up the localized messages for the exceptions below by their IServer2Resource keys.
     */
    private static ResourceManager resource       = new ResourceManager("resource/IServer2");

    public Geometry() {
    }

    /**
     * Builds a new Point2D for each vertex and a new parts array, so later edits to the copy's
     * vertices or counts leave the source alone; id is copied, feature is shared, and null arrays
     * stay null.
     */
    public Geometry(Geometry Geometry) {
        if (Geometry == null)
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.GEOMETRY_CONSTRUCTOR_ARGUMENT_NULL));
        this.id = Geometry.id;
        if (Geometry.point2Ds != null) {
            this.point2Ds = new Point2D[Geometry.point2Ds.length];
            for (int i = 0; i < Geometry.point2Ds.length; i++) {
                this.point2Ds[i] = new Point2D(Geometry.point2Ds[i]);
            }
        }
        if (Geometry.parts != null) {
            this.parts = new int[Geometry.parts.length];
            for (int i = 0; i < Geometry.parts.length; i++) {
                this.parts[i] = Geometry.parts[i];
            }
        }
        if (Geometry.feature != null) {
            this.feature = Geometry.feature;
        }
    }

    /**
     * Feature types other than the three checked, null included, only need a non-empty array.
     */
    public static Geometry fromPoint2Ds(Point2D[] point2Ds, FeatureType feature) {
        if (point2Ds == null || point2Ds.length == 0) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.GEOMETRY_METHOD_FROMPOINT2DS_ARGUMENT_ILLEGAL));
        }//point2Ds是Point类型时，Point2Ds的长度必须为1.
        else if (feature == FeatureType.POINT && point2Ds.length != 1) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.GEOMETRY_METHOD_FROMPOINT2DS_ARGUMENT_ILLEGAL));
        }
        //point2Ds是Line类型时，Point2Ds的长度必须大于1.
        else if (feature == FeatureType.LINE && point2Ds.length < 2) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.GEOMETRY_METHOD_FROMPOINT2DS_ARGUMENT_ILLEGAL));
        }
        //point2Ds是Polygon类型时，Point2Ds的长度必须大于2.
        else if (feature == FeatureType.POLYGON && point2Ds.length < 3) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.GEOMETRY_METHOD_FROMPOINT2DS_ARGUMENT_ILLEGAL));
        }
        Geometry geometry = new Geometry();
        geometry.feature = feature;
        // One part holds all the points, so three LINE points give parts {3}.
        geometry.parts = new int[]{point2Ds.length};
        geometry.point2Ds = new Point2D[point2Ds.length];
        for (int i = 0; i < point2Ds.length; i++) {
            // A null element stops the whole call, and the message carries its 1-based position,
            // so a null first element is reported as 1.
            if (point2Ds[i] == null) {
                String message = resource.getMessage(IServer2Resource.GEOMETRY_METHOD_FROMPOINT2DS_POINT_NULL, (i + 1));
                throw new IllegalArgumentException(message);
            }
            geometry.point2Ds[i] = new Point2D(point2Ds[i]);
        }
        return geometry;
    }

    /**
     * Unlike fromPoint2Ds, a null point returns null instead of throwing; otherwise it builds a
     * one-part POINT that holds a copy of the point.
     */
    @SuppressWarnings("javadoc")
    public static Geometry fromPoint2D(Point2D point2D) {
        if (point2D == null) {
            return null;
        }
        Geometry Geometry = new Geometry();
        Geometry.feature = FeatureType.POINT;
        Geometry.parts = new int[]{1};
        Geometry.point2Ds = new Point2D[1];
        Geometry.point2Ds[0] = new Point2D(point2D);
        return Geometry;
    }


    /**
     * Returns true when the point lies on any edge or inside a polygon, holes left out;
     * non-polygons always give false. The geometry, its feature and the point must be non-null.
     */
    public static boolean isPointInPolygon(Point2D point2D, Geometry geometry) {
        if (!geometry.feature.equals(FeatureType.POLYGON))
            return false;
        // getBounds throws IllegalStateException when the geometry has no vertices.
        Rect2D rect2D = geometry.getBounds();
        if (point2D.x < rect2D.leftBottom.x || point2D.x > rect2D.rightTop.x || point2D.y < rect2D.leftBottom.y
                || point2D.y > rect2D.rightTop.y)//不在geometry最小外接矩形范围内
            return false;
        boolean isOnBoundaries = false;
        //判断点是否在边界上
        int beginPoint = 0;
        // Each part is treated as a closed ring: its last vertex joins back to the vertex at
        // beginPoint, so a part has as many edges as vertices.
        for (int i = 0; i < geometry.parts.length; i++) {
            for (int j = 0; j < geometry.parts[i]; j++) {
                Point2D begin = geometry.point2Ds[beginPoint + j], end;
                if (j == geometry.parts[i] - 1)
                    end = geometry.point2Ds[beginPoint];
                else
                    end = geometry.point2Ds[beginPoint + j + 1];
                if (begin.x == end.x && begin.y == end.y) {//起止点重合的线段
                    continue;
                }
                //若在线上，矢量叉积应为0
                if ((point2D.x - begin.x) * (end.y - begin.y) - (point2D.y - begin.y) * (end.x - begin.x) == 0) {
                    //若在矢量边界上，且在begin,end的范围内，则该点在边界上
                    if ((point2D.x <= Math.max(begin.x, end.x)) && (point2D.x >= Math.min(begin.x, end.x))
                            && (point2D.y <= Math.max(begin.y, end.y)) && (point2D.y >= Math.min(begin.y, end.y))) {
                        // Example: point (1,1) against edge (0,0)-(2,2) gives 1*2-1*2=0 and lies
                        // inside the edge's box, so it counts as boundary; the test uses exact
                        // equality, not smallValue.
                        isOnBoundaries = true;
                        break;
                    }
                }
            }
            // The inner break only leaves the current part, so this check also stops the outer
            // loop.
            if (isOnBoundaries) {
                break;
            }
            // Moves to the first vertex of the next part.
            beginPoint += geometry.parts[i];
        }
        if (isOnBoundaries) {
            return true;
        }
        //判断点是否在内部
        //射线法
        beginPoint = 0;
        boolean iscontained = false;
        // Even-odd ray cast towards negative x over every part, so a point in a hole is outside.
        for (int i = 0; i < geometry.parts.length; i++) {
            int pointCount = geometry.parts[i];// 读入该子对象的顶点
            // The part's coordinates are copied into plain arrays before the crossing test.
            double[] x = new double[pointCount], y = new double[pointCount];
            double px = point2D.x, py = point2D.y;

            int j = 0;
            for (int k = 0; k < pointCount; k++) {
                x[k] = geometry.point2Ds[beginPoint + k].x;
                y[k] = geometry.point2Ds[beginPoint + k].y;
            }
            for (int k = 0; k < pointCount; k++) {

                // j runs one step ahead of k and wraps to 0, so the last edge joins the final
                // vertex to the first.
                if (++j == pointCount)
                    j = 0;
                // An edge counts only when one end is strictly below py and the other at or above
                // it, so y[j]-y[k] is never zero here; the crossing's x at height py must also lie
                // left of px. Example: point (1,1) and edge (0,0)-(0,3) give 0 + (1/3)*0 = 0 < 1,
                // so the state flips.
                if ((((y[k] < py) && (y[j] >= py))
                        || ((y[j] < py) && (y[k] >= py)))
                        && (x[k] + (py - y[k]) / (y[j] - y[k]) * (x[j] - x[k]) < px)) {
                    iscontained = !iscontained;
                }
            }
            beginPoint += pointCount;
        }
        return iscontained;
    }

    /**
     * Builds a closed five-vertex ring in the order leftBottom, right-bottom corner, rightTop,
     * left-top corner, leftBottom again; for (0,0)-(2,1) that is (0,0),(2,0),(2,1),(0,1),(0,0). A
     * null rectangle or a null corner gives null.
     */
    @SuppressWarnings("javadoc")
    public static Geometry fromRect2D(Rect2D Rect2D) {
        if (Rect2D == null || Rect2D.leftBottom == null || Rect2D.rightTop == null) {
            return null;
        }
        Geometry Geometry = new Geometry();
        Geometry.feature = FeatureType.POLYGON;
        Geometry.parts = new int[]{5};
        Geometry.point2Ds = new Point2D[5];
        Geometry.point2Ds[0] = new Point2D(Rect2D.leftBottom);
        Geometry.point2Ds[1] = new Point2D(Rect2D.rightTop.x, Rect2D.leftBottom.y);
        Geometry.point2Ds[2] = new Point2D(Rect2D.rightTop);
        Geometry.point2Ds[3] = new Point2D(Rect2D.leftBottom.x, Rect2D.rightTop.y);
        Geometry.point2Ds[4] = new Point2D(Rect2D.leftBottom);
        return Geometry;
    }

    /**
     * Starts from the first vertex and scans the rest of the vertices of all parts for the least
     * and greatest x and y, so a single vertex gives a zero-size rectangle at that point.
     */
    @SuppressWarnings("javadoc")
    public Rect2D getBounds() {
        if (point2Ds == null || point2Ds.length == 0)
            throw new IllegalStateException("There are no point2Ds in this Geometry.");
        double left = point2Ds[0].x, bottom = point2Ds[0].y, right, top;
        right = left;
        top = bottom;
        int length = point2Ds.length;
        for (int i = 1; i < length; i++) {
            if (point2Ds[i].x < left) {
                left = point2Ds[i].x;
            }
            if (point2Ds[i].y < bottom) {
                bottom = point2Ds[i].y;
            }
            if (point2Ds[i].x > right) {
                right = point2Ds[i].x;
            }
            if (point2Ds[i].y > top) {
                top = point2Ds[i].y;
            }
        }
        return new Rect2D(left, bottom, right, top);
    }

    /**
     * feature must be non-null, and any type other than the three checked throws
     * IllegalArgumentException; the POINT case copies the first vertex into a new Point2D.
     */
    public Point2D getCenter() {
        Point2D point2D = null;
        if (feature.equals(FeatureType.POINT)) {
            point2D = new Point2D();
            point2D.x = point2Ds[0].x;
            point2D.y = point2Ds[0].y;
        } else if (feature.equals(FeatureType.LINE))
            point2D = calcLineCenter(point2Ds, parts);
        else if (feature.equals(FeatureType.POLYGON))
            point2D = calcPolygonCenter(point2Ds, parts, getBounds());
        else
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.GEOMETRY_METHOD_GETCENTER_FEATURETYPE_ILLEGAL));
        return point2D;
    }

    /**
     * EqualsBuilder compares parts and point2Ds element by element, so two separately built
     * geometries with equal vertices, counts, id and feature are equal.
     */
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
        Geometry rhs = (Geometry) obj;
        EqualsBuilder builder = new EqualsBuilder();
        return builder.append(this.smallValue, rhs.smallValue)
                .append(id, rhs.id)
                .append(this.feature, rhs.feature)
                .append(this.parts, rhs.parts)
                .append(this.point2Ds, rhs.point2Ds)
                .isEquals();
    }

    /**
     * Hashes id, parts, smallValue and the point array element-wise, and adds the feature's name
     * only when feature is non-null.
     */
    @Override
    public int hashCode() {
        int PRIME1 = 2855; // An odd number.
        int PRIME2 = 2857; // An odd prime number.

        HashCodeBuilder builder = new HashCodeBuilder(PRIME1, PRIME2)
                .append(id)
                .append(parts)
                .append(smallValue)
                .append(point2Ds);
        if (feature != null) {
            builder.append(feature.getName());
        }
        return builder.toHashCode();
    }



    /**
     * Picks the part with the most vertices, ties going to the later part because of <=. A
     * two-vertex part gives its midpoint, and a longer part its vertex at offset count/2: parts
     * {2,5} picks part 1 at index 2, and 5/2=2 gives point2Ds[4]. Null or empty parts treat all
     * vertices as one part.
     */
    private Point2D calcLineCenter(Point2D[] point2Ds, int[] parts) {
        Point2D point2D = new Point2D();
        if (parts == null || parts.length < 1) {
            parts = new int[1];
            parts[0] = point2Ds.length;
        }
        long partsCount = parts[0];
        int subIndex = 0;
        for (int i = 0; i < parts.length; i++) {
            if (partsCount <= parts[i]) {
                partsCount = parts[i];
                subIndex = i;
            }
        }
        int index = 0;//重心点在点集的位置
        for (int j = 0; j < subIndex; j++) {
            index += parts[j];
        }
        if (parts[subIndex] == 2) {
            point2D.x = (point2Ds[index].x + point2Ds[index + 1].x) / 2;
            point2D.y = (point2Ds[index].y + point2Ds[index + 1].y) / 2;
        } else {
            index += parts[subIndex] / 2;
            point2D.x = point2Ds[index].x;
            point2D.y = point2Ds[index].y;
        }
        return point2D;
    }

    /**
     * Sets a horizontal scan line halfway between the lowest and highest y of the part with the
     * most vertices, and collects its crossings with the edges of every part. It sorts them, pairs
     * them as 0-1, 2-3 and so on, and returns the middle of the widest pair at height sy.
     */
    private Point2D calcPolygonCenter(Point2D[] point2Ds, int[] parts, Rect2D rect2D) {
        Point2D point2D = new Point2D();

        if (parts == null || parts.length < 1) {
            parts = new int[1];
            parts[0] = point2Ds.length;
        }
        double x0 = 0, y0 = 0;

        int scanVLineI = 0;//穿过多边形次数
        int indexBase = 0;//point2Ds 所在下标
        int subIndex = 0;//点数最多的子对象下标
        int partNum = parts[0];//点数最多的子对象的点数
        for (int i = 0; i < parts.length; i++) {
            if (partNum <= parts[i]) {
                partNum = parts[i];
                subIndex = i;
            }
        }
        for (int i = 0; i < subIndex; i++) {
            indexBase += parts[i];
        }
        double bigY = point2Ds[indexBase].y;
        double smallY = point2Ds[indexBase].y;
        for (int i = 0; i < parts[subIndex]; i++) {
            if (bigY <= point2Ds[indexBase + i].y)
                bigY = point2Ds[indexBase + i].y;
            if (smallY >= point2Ds[indexBase + i].y)
                smallY = point2Ds[indexBase + i].y;
        }
        // Example: if the largest part runs from y 0 to y 4, sy starts at 2.
        double sy = (bigY + smallY) / 2;//扫描线

        // The scan segment reaches one rectangle width past each side, so bounds x 0..10 give
        // -10..20 and every crossing falls inside it.
        double maxX = rect2D.leftBottom.x - Math.abs(rect2D.rightTop.x - rect2D.leftBottom.x);//防止 扫描线与边重合、端点重合而交点个数错误
        // 边扩展到rect2D外
        double bigger_x = rect2D.rightTop.x + Math.abs(rect2D.rightTop.x - rect2D.leftBottom.x);

        // Grows by one slot per accepted crossing through Arrays.copyOf; scanVLineI is the count
        // in use and can fall below the array length after a duplicate is dropped.
        double[] scanVLine_x = new double[1];//存放扫描线与多边形边的交点
        indexBase = 0;
        double ystart_for_scanline = 0;
        for (int j = 0; j < parts.length; j++) {
            int partIntersections = 0;//当前子对象与扫描线的交点数

            // Edges join consecutive stored vertices starting at i=1, with no wrap edge, which
            // fits rings that repeat their first vertex at the end, as fromRect2D builds.
            for (int i = 1; i < parts[j]; i++) {
                x0 = point2Ds[indexBase + i - 1].x;
                y0 = point2Ds[indexBase + i - 1].y;
                double xnext = point2Ds[indexBase + i].x;
                double ynext = point2Ds[indexBase + i].y;
                boolean side = true;// 判断相交的边不和扫描线重合,否则不记交点
                // Edges that are horizontal within smallValue are skipped, since they lie along
                // the scan line or never cross it.
                if (ynext - y0 > smallValue || ynext - y0 < -smallValue)
                    side = true;
                else
                    side = false;
                if (side == true) {
                    // 顶点落在扫描线附近时，将扫描线移到该顶点上
                    if (y0 - sy > -smallValue && y0 - sy < smallValue) {// 边的起点在扫描线上
                        sy = y0;
                    } else if (ynext - sy > -smallValue && ynext - sy < smallValue) {
                        sy = ynext;
                    }
                    int preNumber = -1;// 边的前一个顶点的位置信息(y1 - y0)
                    double py = 0;
                    // For the first edge, the previous vertex wraps to parts[j]-2, the vertex
                    // before the closing repeat.
                    if (i == 1) {
                        preNumber = parts[j] - 2;
                        py = point2Ds[indexBase + preNumber].y - y0;
                    } else {
                        py = point2Ds[indexBase + i - 2].y - y0;
                        preNumber = i - 2;
                    }
                    double sb = ynext - y0;
                    if (y0 - sy > -smallValue && y0 - sy < smallValue) {
                        // Walks back over earlier vertices at y0's height, wrapping the same way,
                        // to find the nearest one off the line.
                        while (py > -smallValue && py < smallValue) {
                            preNumber--;
                            if (preNumber < 0) {
                                preNumber = parts[j] - 2;
                            }
                            py = point2Ds[indexBase + preNumber].y - y0;
                        }
                        // An edge starting on the scan line is kept only when the vertices before
                        // and after lie on the same side of it. A path through the vertex is then
                        // counted once, by the incoming edge, and a touching peak or valley twice,
                        // which keeps the parity right. Example: previous y 3, y0 2 and next y 1
                        // give 1*-1<0, so the edge is skipped.
                        side = py * sb > 0 ? true : false;
                        if (side == false) {
                            continue;
                        }
                    }
                } else {
                    continue;
                }
                Point2D point2D1 = new Point2D();
                // A hit writes the crossing into point2D1.
                boolean isInterseced = intersectLineSect(maxX, sy, bigger_x, sy, x0, y0, xnext, ynext, point2D1);
                if (isInterseced) {
                    scanVLine_x = Arrays.copyOf(scanVLine_x, scanVLineI + 1);
                    scanVLine_x[scanVLineI] = point2D1.x;
                    partIntersections++;
                    scanVLineI++;
                    if (partIntersections > 1) {
                        // ystart_for_scanline holds the start y of the previous accepted edge; a
                        // repeated x with that start and this edge's end on opposite sides of y0
                        // is a pass-through, so the second copy is dropped.
                        if (scanVLine_x[scanVLineI - 1] == scanVLine_x[scanVLineI - 2] && (ystart_for_scanline - y0) * (ynext - y0) < 0) {
                            scanVLineI--;
                            partIntersections--;
                        }
                    }
                    ystart_for_scanline = y0;
                }
            }
            // When the last crossing equals the first one in the array, and the part's second and
            // last vertices lie on opposite sides of its first vertex's height, the ring's start
            // was counted twice and one count is removed.
            if (scanVLineI > 0 && scanVLine_x[scanVLineI - 1] == scanVLine_x[0]) {
                ystart_for_scanline = point2Ds[indexBase + 1].y;
                y0 = point2Ds[indexBase].y;
                if ((ystart_for_scanline - y0) * (point2Ds[indexBase + parts[j] - 1].y - y0) < 0) {
                    scanVLineI--;
                }
            }
            // Moves indexBase to the first vertex of the next part.
            indexBase += Math.abs(parts[j]);
        }
        // Only an even count of at least two forms pairs; otherwise the returned Point2D is never
        // assigned here.
        if (scanVLineI % 2 == 0 && scanVLineI >= 2) {
            quickSort(scanVLine_x, 0, (short) (scanVLineI - 1));
            // Starts far below any real width, so the first span wins unless a later one is
            // strictly wider. Example: sorted {0,2,5,9} gives widths 2 and 4, so x=(9+5)/2=7.
            double length = -1.7E308;
            int orderinal = -1;
            for (int i = 0; i <= scanVLineI / 2 - 1; i++) {
                double templength = scanVLine_x[2 * i + 1] - scanVLine_x[2 * i];
                if (templength > length) {
                    length = templength;
                    orderinal = i;
                }
            }
            point2D.x = (scanVLine_x[2 * orderinal + 1] + scanVLine_x[2 * orderinal]) / 2;
            point2D.y = sy;
        }
        return point2D;
    }

    /**
     * Sorts a[lo..hi] in place, both ends inclusive; ranges of one or two elements are settled
     * directly, and larger ones use a median-of-three pivot.
     */
    private void quickSort(double[] a, int lo, int hi)
    {
        if (hi - lo < 1)
        {
            return;
        }
        if (hi - lo == 1)
        {
            if (a[lo] > a[hi])
            {
                double temp = a[lo];
                a[lo] = a[hi];
                a[hi] = temp;
            }
            return;
        }
        // median leaves a[lo] <= m <= a[hi] and puts m at hi-1, so the scans starting at lo and
        // hi-1 stop at these values without bounds checks.
        double m = median(a, lo, hi);
        int i = lo;
        int j = hi - 1;
        while (i < j)
        {
            do
            {
                i++;
            }
            while (a[i] < m);
            do
            {
                j--;
            }
            while (a[j] > m);

            if (i < j)
            {
                double temp = a[i];
                a[i] = a[j];
                a[j] = temp;
            }
        }
        // Moves the pivot into its final slot i, and the element that was there into hi-1.
        a[hi - 1] = a[i];
        a[i] = m;
        if (j > lo)
        {
            quickSort(a, lo, j);
        }
        if (i < hi)
        {
            quickSort(a, i, hi);
        }
    }

    /**
     * Orders a[head], a[mid] and a[tail], then parks the median at tail-1 as a sentinel. mid
     * is the midpoint of head and tail, so for head 3 and tail 5 it is 4.
     */
    private double median(double[] a, int head, int tail)
    {
        int mid = head + (tail - head) / 2;
        // After these three compare-and-swaps, a[head] <= a[mid] <= a[tail].
        if (a[head] > a[tail])
        {
            double temp = a[head];
            a[head] = a[tail];
            a[tail] = temp;
        }
        if (a[head] > a[mid])
        {
            double temp = a[head];
            a[head] = a[mid];
            a[mid] = temp;
        }
        if (a[mid] > a[tail])
        {
            double temp = a[mid];
            a[mid] = a[tail];
            a[tail] = temp;
        }
        double temp = a[tail - 1];
        a[tail - 1] = a[mid];
        a[mid] = temp;
        return a[tail - 1];
    }

    /**
     * Tests whether the line through the first two points meets the segment (px3,py3)-(px4,py4).
     * para1 is the position along that second segment and must lie in 0..1 within smallValue; a
     * near-zero denominator means parallel lines and no hit. The point is then solved with
     * separate cases for vertical or horizontal segments and written to curPoint only on a hit.
     * Example: line y=2 from x -10 to 20 against edge (0,0)-(0,4) gives para1 60/120=0.5 and point
     * (0,2).
     */
    private boolean intersectLineSect(double px1, double py1, double px2, double py2, double px3, double py3,
                                      double px4, double py4, Point2D curPoint) {
        //求解如下方程组
        //para1*(px1-px2)+para2*(px3-px4)=px3-px1
        //para1*(py1-py2)+para2*(py3-py4)=py3-py1
        boolean isInterseced = false;
        double paraDen = (py4 - py3) * (px2 - px1) - (px4 - px3) * (py2 - py1);
        if (Math.abs(paraDen) > smallValue) {
            double para1 = ((px2 - px1) * (py1 - py3) - (py2 - py1) * (px1 - px3)) / paraDen;
            if (para1 > -smallValue && para1 < 1 + smallValue) {
                isInterseced = true;
            }
        }
        double x, y;
        if (isInterseced) {
            if (Math.abs(px1 - px2) < smallValue) {
                x = px1;
                y = (py3 - py4) * px1 + px3 * py4 - px4 * py3;
                y /= px3 - px4;
            } else if (Math.abs(px3 - px4) < smallValue) {
                x = px3;
                y = (py1 - py2) * px3 + px1 * py2 - px2 * py1;
                y /= px1 - px2;
            } else if (Math.abs(py1 - py2) < smallValue) {
                y = py1;
                x = (px3 - px4) * py1 + py3 * px4 - py4 * px3;
                x /= py3 - py4;
            } else if (Math.abs(py3 - py4) < smallValue) {
                y = py3;
                x = (px1 - px2) * py3 + py1 * px2 - py2 * px1;
                x /= py1 - py2;
            } else {
                double k1 = (py1 - py2) / (px1 - px2);
                double k2 = (py3 - py4) / (px3 - px4);
                double d1 = (py1 * px2 - py2 * px1) / (px2 - px1);
                double d2 = (py3 * px4 - py4 * px3) / (px4 - px3);
                x = (d2 - d1) / (k1 - k2);
                y = (d1 * k2 - d2 * k1) / (k2 - k1);
            }
            curPoint.x = x;
            curPoint.y = y;
        }
        return isInterseced;
    }
    
    /**
     * Tolerance for the near-zero and near-equal tests in the center helpers; isPointInPolygon
     * compares exactly.
     */
    private final double 	smallValue = 1.0e-10;

    public int id;

    /**
     * Vertices of every part, stored back to back.
     */
    public Point2D[] point2Ds;

    /**
     * Vertex count of each part, in order: {5,4} means vertices 0-4, then 5-8.
     */
    public int[] parts;

    public FeatureType feature;
}
