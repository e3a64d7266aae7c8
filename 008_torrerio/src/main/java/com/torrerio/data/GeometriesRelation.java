package com.torrerio.data;

import java.util.ArrayList;

/**
 * 
 * <p>
 * <b>介绍:</b>
 * <p>
 * 几何对象关系类，用于表示几何对象的分布关系。
 * </p>
 * </p>
 * <p>
 * <b>示例:</b>
 * <p>
 * 创建GeometriesRelation对象，初始化两个对象，一个几何对象用于导入其中，一个对象用于做比较，调用matches方法即可返回其空间关系。<br>
 * JAVA:
 * <p>
 * <pre>
 * GeometriesRelation oMatch = new GeometriesRelation();
 * Point2Ds points1 = new Point2Ds();
 * points1.add(new Point2D(2, 2));
 * points1.add(new Point2D(1, 3));
 * points1.add(new Point2D(3, 3));
 * points1.setItem(0, new Point2D(2, 4));
 * Point2Ds points2 = new Point2Ds();
 * points2.add(new Point2D(0, 0));
 * points2.add(new Point2D(1, 5));
 * points2.add(new Point2D(3, 0));
 * Point2Ds points3 = new Point2Ds();
 * points3.add(new Point2D(2, 2));
 * points3.add(new Point2D(3, 5));
 * points3.add(new Point2D(5, 2));
 * Point2Ds points4 = new Point2Ds();
 * points4.add(new Point2D(0, 0));
 * points4.add(new Point2D(2, 4));
 * points4.add(new Point2D(4, 0));
 * Point2Ds point5 = new Point2Ds();
 * point5.add(new Point2D(2, 0));
 * point5.add(new Point2D(2, 8));
 * point5.add(new Point2D(5, 8));
 * point5.add(new Point2D(5, 0));
 * Point2Ds point6 = new Point2Ds();
 * point6.add(new Point2D(2, 0));
 * point6.add(new Point2D(2, 5));
 * point6.add(new Point2D(7, 5));
 * point6.add(new Point2D(7, 0));
 * 
 * Geometry g1 = new GeoRegion(points1);
 * Geometry g2 = new GeoRegion(points2);
 * Geometry g3 = new GeoRegion(points3);
 * Geometry g4 = new GeoRegion(points4);
 * Geometry g5 = new GeoRegion(point5);
 * Geometry g6 = new GeoRegion(point6);
 * oMatch.insert(g1, 0);
 * oMatch.insert(g2, 1);
 * oMatch.insert(g3, 2);
 * oMatch.insert(g4, 3);
 * oMatch.insert(g5, 4);
 * oMatch.insert(g6, 5);
 * Geometry g7 = new GeoRegion(point5);
 * Geometry g8 = new GeoRegion(point6);
 * Geometry [] g = new Geometry[]{g7,g8};
 * int [] matches1 = oMatch.intersectExtents(g1.getBounds());
 * int [] matches2 = oMatch.matches(g2, SpatialQueryMode.CONTAIN, new int[] { 0,1 });
 * int [] matches3 = oMatch.matches(new Point2D(4, 2), SpatialQueryMode.CONTAIN);
 * int [] matches4 = oMatch.matches(g, SpatialQueryMode.CONTAIN);
 * </pre>
 * </p>
 * </p>
 * </p>
 *
 */

public class GeometriesRelation extends InternalHandleDisposable {

    /**
     * Holds a Java reference to each geometry passed to insert, in insertion order, until dispose
     * clears the list. Entries are never removed one by one.
     */
    private ArrayList<Geometry> m_aryGeos = new ArrayList<Geometry>();
    /**
     * Cached number of source geometries as reported by the native side; -1 means it has not been
     * read yet. It is set by the first match or isMatch call and reset by insert.
     */
    private int m_nSource = -1;

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 构造一个新的几何对象关系实例。
     * </p>
     * </p>
     * <p>
     * <b>示例:</b>
     * <p>
     * <pre>
     * GeoRegion g1 = new GeoRegion();
     * GeoRegion g2 = new GeoRegion();
     * g1.setStyle(new GeoStyle());
     * g2.setStyle(new GeoStyle());
     * Point2Ds points1 = new Point2Ds();
     * points1.add(new Point2D(2, 2));
     * points1.add(new Point2D(1, 3));
     * points1.add(new Point2D(3, 3));
     * points1.setItem(0, new Point2D(2, 4));
     * g1.addPart(points1);
     * Point2Ds points2 = new Point2Ds();
     * points2.add(new Point2D(0, 0));
     * points2.add(new Point2D(1, 5));
     * points2.add(new Point2D(3, 0));
     * g2.addPart(points2);
     * GeometriesRelation oMatch = new GeometriesRelation();
     * oMatch.insert(g1, 0);
     * oMatch.insert(g2, 1);
     * </pre>
     * </p>
     * </p>
     */

    public GeometriesRelation() {
        // The native object is created here and owned by this instance, so dispose is allowed to
        // delete it.
        setHandle(GeometriesRelationNative.jni_New(false), true);
    }

    /**
     * <p>
     * <b>功能:</b>
     * <p>
     * 释放几何对象关系类所占用的资源。
     * </p>
     * </p>
     */

    @Override
    public void dispose() {
        // An object whose handle it does not own cannot be disposed, so this throws instead of
        // freeing a handle that belongs elsewhere.
        if (!super.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }

        // A second dispose finds the handle already 0 and only clears the list again, so repeated
        // calls do no harm.
        if (super.getHandle() != 0) {
            GeometriesRelationNative.jni_Delete(super.getHandle());
            setHandle(0);
        }
        // Dropping the list releases the references held for inserted geometries; the geometries
        // themselves are not disposed.
        m_aryGeos.clear();
    }

    /**
     * 设置几何对象关系区分空间关系的区间大小
     * <p>
     * <b>参数:</b>
     * <p>
     * interval 几何对象相对分布关系时区间大小值。
     * </p>
     * </p>
     */

    public void setTolerance(double interval) {
        // Every public method first checks the handle, so any call after dispose throws
        // UnsupportedOperationException.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // A negative interval is rejected; zero is accepted.
        if (interval < 0) {
            String message = InternalResource.loadString("interval",
                    "Global_ArgumentShouldNotBeNegative",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        GeometriesRelationNative.jni_SetInterval(getHandle(), interval);
    }

    /**
     * 获取几何对象关系区分空间关系的区间大小。
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回几何对象相对分布关系时区间大小值。
     * </p>
     * </p>
     */

    public double getTolerance() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        return GeometriesRelationNative.jni_GetInterval(getHandle());
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 返回索引级别
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回用以判断空间包含关系时的索引级别。
     * </p>
     * </p>
     * 
     */

    public GriddingLevel getGridding() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        int level = GeometriesRelationNative.jni_GetGriddingLevel(getHandle());
        // The native level number is mapped back to the matching GriddingLevel constant.
        return (GriddingLevel) Enum.parse(GriddingLevel.class, level);
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 设置索引级别
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * level 用以判断空间包含关系时的索引级别。
     * </p>
     * </p>
     */

    public void setGridding(GriddingLevel level) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // level is read without a null check, so a null level throws NullPointerException here.
        GeometriesRelationNative.jni_SetGriddingLevel(getHandle(),
                level.getUGCValue());
    }

    /**
     * 向几何对象相对分布关系信息中插入作为参考的几何对象。
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * geometry 作为参考的几何对象。
     * </p>
     * <p>
     * value 用于标识该几何对象的整型索引值。
     * </p>
     * </p>
     * <p>
     * <b>返回值:</b>
     * <p>
     * 插入操作成功返回true，否则返回false。
     * </p>
     * </p>
     */

    public boolean insert(Geometry geometry, int value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (geometry == null) {
            String message = InternalResource.loadString("geometry",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // A geometry whose handle is 0 has been disposed and cannot be inserted.
        if (geometry.getHandle() == 0) {
            String message = InternalResource.loadString("geometry",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only point, line and region geometries can be inserted; any other type is rejected
        // before the list or the native side is touched.
        if (geometry.getType() != GeometryType.GEOPOINT
                && geometry.getType() != GeometryType.GEOLINE
                && geometry.getType() != GeometryType.GEOREGION) {
            String message = InternalResource.loadString("geometry",
                    "Geometry_Type_Invalid",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Index values must be zero or greater. Duplicate values are not checked here.
        if (value < 0) {
            String message = InternalResource.loadString("value",
                    "Global_ArgumentShouldNotBeNegative",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The geometry is added to the list before the native insert runs, so it stays referenced
        // even when jni_Insert returns false.
        m_aryGeos.add(geometry);
        m_nSource = -1;
        return GeometriesRelationNative.jni_Insert(getHandle(),
                geometry.getHandle(), value);
    }

    /**
     * 返回几何对象关系中的几何对象数量。
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回内含的几何对象数量。
     * </p>
     * </p>
     */

    public int getSourcesCount() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }

        // Always asks the native side directly and does not read or update the cached m_nSource.
        return GeometriesRelationNative.jni_GetSrcCount(getHandle());
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 返回几何对象关系中的所有插入对象的最大范围。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回几何对象关系信息的最大范围。
     * </p>
     * </p>
     */

    public Rectangle2D getBounds() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // The native call fills four values, which are passed in order as the rectangle's
        // constructor arguments.
        double[] values = new double[4];
        GeometriesRelationNative.jni_GetBounds(getHandle(), values);
        return new Rectangle2D(values[0], values[1], values[2], values[3]);
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 判断该几何对象的几何形状与此关系中用于插入的几何对象的空间关系。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * geometry 参与分布关系计算的几何对象。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回整型数组，该几何对象在此关系中以用于插入的几何对象的空间关系。
     * </p>
     * </p>
     * 
     * @see SpatialQueryMode
     */

    public int[] matches(Geometry geometry, SpatialQueryMode mode) {
        // Same as the three-argument form with no exclude list.
        return matches(geometry, mode, null);
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 判断该几何对象的几何形状与此关系中用于插入的几何对象的空间关系。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * geometry 参与分布关系计算的几何对象。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * <p>
     * excludes 插入几何对象的索引值数组，随查询一并交给底层处理。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回整型数组，返回该几何对象在此关系中以用于插入的几何对象的空间关系。
     * </p>
     * </p>
     */

    public int[] matches(Geometry geometry, SpatialQueryMode mode,
            int[] excludes) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (geometry == null) {
            String message = InternalResource.loadString("geometry",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // A disposed query geometry is rejected before the source count is read.
        if (geometry.getHandle() == 0) {
            String message = InternalResource.loadString("geometry",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The source count is read from the native side on the first query after an insert and
        // kept in m_nSource for later calls until the next insert; -1 marks it as not yet read. With zero
        // sources a query is rejected before any native matching runs.
        if (m_nSource == -1) {
            m_nSource = getSourcesCount();
        }
        if (m_nSource == 0) {
            String message = InternalResource.loadString(
                    "GeometriesRelation",
                    "SourceGeometyCountMustBeGreaterThan0",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The native side decides whether this geometry type may be used with this query mode. A
        // false result becomes an IllegalArgumentException here instead of a native call with an
        // unsupported pair.
        boolean bCheck = GeometriesRelationNative.jni_Check(getHandle(),
                geometry.getType().getUGCValue(), mode.getUGCValue());
        if (bCheck == false) {
            String message = InternalResource.loadString("mode",
                    "Geometry_Type_Invalid",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // excludes is passed through unchanged and may be null, as the two-argument overload
        // passes it.
        return GeometriesRelationNative.jni_Match1(getHandle(),
                geometry.getHandle(), mode.getUGCValue(), excludes);
    }

    /**
     * 判断 geometries 的几何对象的几何形状与此关系中用于插入的几何对象的空间关系。
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * geometries 参与分布关系计算的几何对象数组。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * </p>
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回整型数组，若查询到相应的几何对象在此关系中以用于插入的几何对象的空间关系，则返回整型数组。
     * </p>
     * </p>
     */

    public int[] matches(Geometry[] geometries, SpatialQueryMode mode) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (geometries == null) {
            String message = InternalResource.loadString("geometries",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // An empty array is rejected rather than returning an empty result.
        if (geometries.length == 0) {
            String message = InternalResource.loadString("geometries",
                    "Invalid_ArgumentValue",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (m_nSource == -1) {
            m_nSource = getSourcesCount();
        }
        if (m_nSource == 0) {
            String message = InternalResource.loadString(
                    "GeometriesRelation",
                    "SourceGeometyCountMustBeGreaterThan0",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Handles are gathered into a parallel array, so handles[i] belongs to geometries[i].
        long[] handles = new long[geometries.length];
        for (int i = 0; i < geometries.length; i++) {
            Geometry geometry = geometries[i];
            if (geometry == null) {
                String message = InternalResource.loadString(
                        String.format("geometries[%d]", i),
                        "Global_ArgumentNull",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }
            // A disposed element throws UnsupportedOperationException, unlike the
            // IllegalArgumentException used for a disposed single geometry.
            if (geometry.getHandle() == 0) {
                String message = InternalResource.loadString(
                        String.format("geometries[%d]", i),
                        "Handle_ObjectHasBeenDisposed",
                        "data_resources");
                throw new UnsupportedOperationException(message);
            }
            // Every element is validated and type-checked against the mode before any handle is
            // passed on, so one bad element fails the whole call and no partial result is
            // returned.
            boolean bCheck = GeometriesRelationNative.jni_Check(getHandle(),
                    geometry.getType().getUGCValue(), mode.getUGCValue());
            if (bCheck == false) {
                String message = InternalResource.loadString(String.format(
                        "mode & geometries[%d]", i),
                        "Geometry_Type_Invalid",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }

            handles[i] = geometry.getHandle();
        }

        // All handles go to the native side in one call, in the same order as the input array.
        return GeometriesRelationNative.jni_Match4(getHandle(), handles,
                mode.getUGCValue());
    }

    /**
     * 判断点 point 的几何对象的几何形状与此关系中用于插入的几何对象的空间关系。
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * point 参与分布关系计算的点对象。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回整型数组，若查询到该点的几何对象在此关系中以用于插入的几何对象的空间关系，则返回整型数组。
     * </p>
     * </p>
     */

    public int[] matches(Point2D point, SpatialQueryMode mode) {
        // Same as the three-argument form with no exclude list.
        return matches(point, mode, null);
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 判断点 point 的几何对象的几何形状与此关系中用于插入的几何对象的空间关系。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * point 参与分布关系计算的点对象。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * <p>
     * excludes 插入几何对象的索引值数组，随查询一并交给底层处理。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回整型数组，若查询到该点的几何对象在此关系中以用于插入的几何对象的空间关系，则返回整型数组。
     * </p>
     * </p>
     */

    public int[] matches(Point2D point, SpatialQueryMode mode, int[] excludes) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (point == null) {
            String message = InternalResource.loadString("point",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // mode is checked for null here, while the geometry overloads use mode without such a
        // check.
        if (mode == null) {
            String message = InternalResource.loadString("mode",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (m_nSource == -1) {
            m_nSource = getSourcesCount();
        }
        if (m_nSource == 0) {
            String message = InternalResource.loadString(
                    "GeometriesRelation",
                    "SourceGeometyCountMustBeGreaterThan0",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Point queries are always checked as GEOPOINT against the mode, whatever geometries were
        // inserted.
        boolean bCheck = GeometriesRelationNative.jni_Check(getHandle(),
                GeometryType.GEOPOINT.getUGCValue(), mode.getUGCValue());
        if (bCheck != true) {
            String message = InternalResource.loadString("mode",
                    "Geometry_Type_Invalid",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // excludes may be null here as well; the point is sent as its x and y values.
        return GeometriesRelationNative.jni_Match2(getHandle(), point.getX(),
                point.getY(), mode.getUGCValue(), excludes);

    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 判断 points 的几何对象的几何形状与此关系中用于插入的几何对象的空间关系。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * points 参与分布关系计算的点对象数组。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * </p>
     */

    public int[] matches(Point2D[] points, SpatialQueryMode mode) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (points == null) {
            String message = InternalResource.loadString("points",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // An empty array is rejected rather than returning an empty result.
        if (points.length == 0) {
            String message = InternalResource.loadString("points",
                    "Invalid_ArgumentValue",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Null elements are rejected before the source count is read, so a bad array never reaches
        // the native side.
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                String message = InternalResource.loadString(
                        String.format("points[%d]", i),
                        "Invalid_ArgumentValue",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }
        }
        if (m_nSource == -1) {
            m_nSource = getSourcesCount();
        }
        if (m_nSource == 0) {
            String message = InternalResource.loadString(
                    "GeometriesRelation",
                    "SourceGeometyCountMustBeGreaterThan0",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The mode is checked once for all points, since every element is treated as GEOPOINT.
        boolean bCheck = GeometriesRelationNative.jni_Check(getHandle(),
                GeometryType.GEOPOINT.getUGCValue(), mode.getUGCValue());
        if (bCheck != true) {
            String message = InternalResource.loadString("mode",
                    "Geometry_Type_Invalid",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Coordinates are split into two parallel arrays; xs[i] and ys[i] are the x and y of
        // points[i]. For two points (1, 2) and (3, 4), xs is {1, 3} and ys is {2, 4}.
        double[] xs = new double[points.length];
        double[] ys = new double[points.length];
        for (int i = 0; i < points.length; i++) {
            xs[i] = points[i].x;
            ys[i] = points[i].y;
        }
        return GeometriesRelationNative.jni_Match3(getHandle(), xs, ys,
                mode.getUGCValue());
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 判断该几何对象是否满足 mode 指定的关系。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * point 参与分布关系计算的点对象。
     * </p>
     * <p>
     * srcValue 指定匹配的插入 geo 的几何对象的索引值。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 判断成功返回true，否则返回false。
     * </p>
     * </p>
     */

    public boolean isMatch(Point2D point, int srcValue, SpatialQueryMode mode) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (point == null) {
            String message = InternalResource.loadString("point",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (mode == null) {
            String message = InternalResource.loadString("mode",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (m_nSource == -1) {
            m_nSource = getSourcesCount();
        }
        if (m_nSource == 0) {
            String message = InternalResource.loadString(
                    "GeometriesRelation",
                    "SourceGeometyCountMustBeGreaterThan0",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        boolean bCheck = GeometriesRelationNative.jni_Check(getHandle(),
                GeometryType.GEOPOINT.getUGCValue(), mode.getUGCValue());
        if (bCheck == false) {
            String message = InternalResource.loadString("mode",
                    "Geometry_Type_Invalid",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // srcValue is passed to the native side unchecked; it is not tested for being negative
        // here.
        return GeometriesRelationNative.jni_isMatch1(getHandle(),
                point.getX(), point.getY(), mode.getUGCValue(), srcValue);
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 判断该几何对象是否满足 mode 指定的关系。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * geometry 参与分布关系计算的几何对象。
     * </p>
     * <p>
     * srcValue 指定匹配的插入 geo 的几何对象的索引值。
     * </p>
     * <p>
     * mode 查询类型。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 判断成功返回true，否则返回false。
     * </p>
     * </p>
     */

    public boolean isMatch(Geometry geometry, int srcValue, SpatialQueryMode mode) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (geometry == null) {
            String message = InternalResource.loadString("geometry",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (geometry.getHandle() == 0) {
            String message = InternalResource.loadString("geometry",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (m_nSource == -1) {
            m_nSource = getSourcesCount();
        }
        if (m_nSource == 0) {
            String message = InternalResource.loadString(
                    "GeometriesRelation",
                    "SourceGeometyCountMustBeGreaterThan0",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        boolean bCheck = GeometriesRelationNative.jni_Check(getHandle(),
                geometry.getType().getUGCValue(), mode.getUGCValue());
        if (bCheck == false) {
            String message = InternalResource.loadString("mode",
                    "Geometry_Type_Invalid",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // srcValue is passed to the native side unchecked, as in the point overload.
        return GeometriesRelationNative.jni_isMatch2(getHandle(),
                geometry.getHandle(), mode.getUGCValue(), srcValue);
    }

    /**
     * 
     * <p>
     * <b>功能:</b>
     * <p>
     * 计算与给定的矩形范围相交的对象。
     * </p>
     * </p>
     * 
     * <p>
     * <b>参数:</b>
     * <p>
     * extents 矩形范围。
     * </p>
     * </p>
     * 
     * <p>
     * <b>返回值:</b>
     * <p>
     * 返回整型数组，返回与给定的矩形范围相交的对象；若没有结果，则返回长度为 0 的数组。
     * </p>
     * </p>
     */

    public int[] intersectExtents(Rectangle2D extents) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("GeometriesRelation",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (extents == null) {
            String message = InternalResource.loadString("extents",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The rectangle is passed as left, top, right, bottom.
        int[] arrResult = GeometriesRelationNative
                .jni_intersectExtents(getHandle(), extents.getLeft(),
                        extents.getTop(), extents.getRight(),
                        extents.getBottom());
        // A null native result is turned into an empty array, so callers never receive null.
        if (arrResult != null) {
            return arrResult;
        } else {
            return new int[0];
        }
    }
}
