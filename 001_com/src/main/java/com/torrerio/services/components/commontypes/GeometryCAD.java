package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * CAD 几何对象类
 */

public class GeometryCAD extends Geometry {
    private static final long      serialVersionUID = 1L;

    // / <summary>
    // / 中心 (椭圆、扇形等的)。
    // / </summary> 
    public Point2D                 center;

    // / <summary>
    // / 半径 (圆形的)。
    // / </summary> 
    public double                  radius;

    // / <summary>
    // / 起始角度 (弧线、扇形等的)，单位为弧度。
    // / </summary>
    public double                  startAngle;

    // / <summary>
    // / 扫描角度 (弧线、扇形等的)，单位为弧度。
    // / </summary> 
    public double                  sweepAngle;

    // / <summary>
    // / 角度 (椭圆、扇形等，独立于与扫描角度)，单位为弧度。
    // / </summary>
    public double                  rotation;

    // / <summary>
    // / 半长轴 (椭圆、弓形等的)。
    // / </summary> 
    public double                  semimajorAxis;

    // / <summary>
    // / 半短轴 (椭圆、弓形等的)。
    // / </summary>
    public double                  semiminorAxis;

    // / <summary>
    // / 控制点 (2D)，建于 CAD 的曲线。
    // / </summary>
    public Point2D[]               controlPoints;

    // / <summary>
    // / 高度。
    // / </summary>
    public double                  height;

    // / <summary>
    // / 宽度。
    // / </summary>
    public double                  width;

    // / <summary>
    // / X 半径，矩形角的弧角。
    // / </summary>
    public double                  radiusX;

    // / <summary>
    // / Y 半径，在矩形角的弧角。
    // / </summary>
    public double                  radiusY;

    /**
     * 构造器
     */
    public GeometryCAD() {
    }

    /**
     * Deep copy: center and each control point get new Point2D objects, and null array slots stay
     * null. A null argument throws NullPointerException at the center check.
     */
    public GeometryCAD(GeometryCAD geometry) {
        super(geometry);
        if (geometry.center != null) {
            this.center = new Point2D(geometry.center);
        }
        this.radius = geometry.radius;
        this.startAngle = geometry.startAngle;
        this.sweepAngle = geometry.sweepAngle;
        this.rotation = geometry.rotation;
        this.semimajorAxis = geometry.semimajorAxis;
        this.semiminorAxis = geometry.semiminorAxis;
        if (geometry.controlPoints != null) {
            this.controlPoints = new Point2D[geometry.controlPoints.length];
            for (int i = 0; i < this.controlPoints.length; i++) {
                if (geometry.controlPoints[i] != null) {
                    this.controlPoints[i] = new Point2D(geometry.controlPoints[i]);
                }
            }
        }
        this.height = geometry.height;
        this.width = geometry.width;
        this.radiusX = geometry.radiusX;
        this.radiusY = geometry.radiusY;
    }

    @Override
    public boolean equals(Object target) {
        // Equal when identical, or when Geometry.equals holds and every CAD field matches.
        return target == this || (preEqual(target) && equalTo(target));
    }

    private boolean preEqual(Object target) {
        // The superclass is Geometry, never Object, so super.equals is always checked.
        return GeometryCAD.class.getSuperclass().equals(Object.class) || super.equals(target);
    }

    private boolean equalTo(Object target) {

        if (!(target instanceof GeometryCAD)) {
            return false;
        }
        GeometryCAD geometryCAD = (GeometryCAD) target;
        // EqualsBuilder compares doubles by bit pattern, so NaN equals NaN but 0.0 differs from
        // -0.0. controlPoints are compared element by element.
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.center, geometryCAD.center);// 点
        eb.append(this.radius, geometryCAD.radius);// 半径 (圆形的)。
        eb.append(this.startAngle, geometryCAD.startAngle);// 起始角度 (弧线、扇形等的)，单位为弧度。
        eb.append(this.sweepAngle, geometryCAD.sweepAngle);// 扫描角度 (弧线、扇形等的)，单位为弧度。
        eb.append(this.rotation, geometryCAD.rotation);// 角度 (椭圆、扇形等，独立于与扫描角度)，单位为弧度。
        eb.append(this.semimajorAxis, geometryCAD.semimajorAxis);// 半长轴 (椭圆、弓形等的)。
        eb.append(this.semiminorAxis, geometryCAD.semiminorAxis);// 半短轴 (椭圆、弓形等的)。
        eb.append(this.controlPoints, geometryCAD.controlPoints);// 控制点 (2D)。
        eb.append(this.height, geometryCAD.height);// 高度。
        eb.append(this.width, geometryCAD.width);// 宽度。
        eb.append(this.radiusX, geometryCAD.radiusX);// X 半径，矩形角的弧角。
        eb.append(this.radiusY, geometryCAD.radiusY);// Y半径，在矩形角的弧角。
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs two odd numbers. It hashes the same fields as equals, plus
        // super.hashCode, so equal objects get equal hashes.
        HashCodeBuilder hcb = new HashCodeBuilder(20121, 20123);
        hcb.append(super.hashCode());
        hcb.append(this.center);
        hcb.append(this.radius);
        hcb.append(this.startAngle);
        hcb.append(this.sweepAngle);
        hcb.append(this.rotation);
        hcb.append(this.semimajorAxis);
        hcb.append(this.semiminorAxis);
        hcb.append(this.controlPoints);
        hcb.append(this.height);
        hcb.append(this.width);
        hcb.append(this.radiusX);
        hcb.append(this.radiusY);
        return hcb.toHashCode();
    }

    /**
     * 该方法取得中心点值
     * 
     * @return Point2D
     */
    @Override
    public Point2D getCenter() {
        // Returns the field itself, not a copy. It is null for the spline and curve factories,
        // which set no center.
        return this.center;
    }

    /**
     * 该方法设置圆弧
     *
     * @param id id
     * @param center center
     * @param radius 半径
     * @param startAngle 起始角度
     * @param sweepAngle 扫描角度
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoArc(int id, Point2D center, double radius,
            double startAngle, double sweepAngle) {
        // The center is copied, so later changes to the argument do not reach the geometry. Fields
        // not set here stay 0 or null. Angles are in radians.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.ARC;
        geometry.center = new Point2D(center);
        geometry.radius = radius;
        geometry.startAngle = startAngle;
        geometry.sweepAngle = sweepAngle;
        return geometry;
    }

    /**
     * 该方法设置样条
     *
     * @param id id
     * @param controlPoints 控制点
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoBSpline(int id, Point2D[] controlPoints) {
        // A null array leaves controlPoints null. Unlike the copy constructor, array elements are
        // copied with no null check.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.BSPLINE;

        if (controlPoints != null) {
            geometry.controlPoints = new Point2D[controlPoints.length];
            for (int i = 0; i < controlPoints.length; i++) {
                geometry.controlPoints[i] = new Point2D(controlPoints[i]);
            }
        }
        return geometry;
    }

    /**
     * 该方法设置基本样条
     *
     * @param id id
     * @param controlPoints 控制点
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoCardinal(int id, Point2D[] controlPoints) {
        // Same copying rules as fromGeoBSpline.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.CARDINAL;
        if (controlPoints != null) {
            geometry.controlPoints = new Point2D[controlPoints.length];
            for (int i = 0; i < controlPoints.length; i++) {
                geometry.controlPoints[i] = new Point2D(controlPoints[i]);
            }
        }
        return geometry;
    }

    /**
     * 该方法获取弦
     *
     * @param id id
     * @param center 中心点
     * @param semimajorAxis 半长轴
     * @param semiminorAxis 半短轴
     * @param startAngle 起始角度
     * @param sweepAngle 扫描角度
     * @param rotation 旋转因子
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoChord(int id, Point2D center, double semimajorAxis,
            double semiminorAxis, double startAngle, double sweepAngle, double rotation) {
        // Parameter order: both axes, then start and sweep, then rotation last. fromGeoEllipse
        // takes rotation before the axes.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.CHORD;
        geometry.center = new Point2D(center);
        geometry.semimajorAxis = semimajorAxis;
        geometry.semiminorAxis = semiminorAxis;
        geometry.startAngle = startAngle;
        geometry.sweepAngle = sweepAngle;
        geometry.rotation = rotation;
        return geometry;
    }

    /**
     * 该方法获取圆
     *
     * @param id id
     * @param center 中心点
     * @param radius 半径
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoCircle(int id, Point2D center, double radius) {
        // Only center and radius are set.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.CIRCLE;
        geometry.center = new Point2D(center);
        geometry.radius = radius;
        return geometry;
    }

    /**
     * 该方法设置多点曲线
     *
     * @param id id
     * @param controlPoints 控制点
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoCurve(int id, Point2D[] controlPoints) {
        // Same copying rules as fromGeoBSpline.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.CURVE;
        if (controlPoints != null) {
            geometry.controlPoints = new Point2D[controlPoints.length];
            for (int i = 0; i < controlPoints.length; i++) {
                geometry.controlPoints[i] = new Point2D(controlPoints[i]);
            }
        }
        return geometry;
    }

    /**
     * 该方法获取椭圆信息
     *
     * @param id id
     * @param center 中心点
     * @param rotation 角度
     * @param semimajorAxis 半长轴
     * @param semiminorAxis 半短轴
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoEllipse(int id, Point2D center, double rotation,
            double semimajorAxis, double semiminorAxis) {
        // Rotation comes before the axes here, unlike fromGeoChord.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.ELLIPSE;
        geometry.center = new Point2D(center);
        geometry.rotation = rotation;
        geometry.semimajorAxis = semimajorAxis;
        geometry.semiminorAxis = semiminorAxis;
        return geometry;
    }

    /**
     * 该方法获取椭圆圆弧
     *
     * @param id id
     * @param center 中心点
     * @param rotation 角度 (椭圆圆弧等，独立于扫描角)
     * @param semimajorAxis 半长轴
     * @param semiminorAxis 半短轴
     * @param startAngle 开始角
     * @param sweepAngle 扫描角
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoEllipticArc(int id, Point2D center, double rotation,
            double semimajorAxis, double semiminorAxis, double startAngle, double sweepAngle) {
        // Same argument order as fromGeoPie; only the type differs.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.ELLIPTICARC;
        geometry.center = new Point2D(center);
        geometry.rotation = rotation;
        geometry.semimajorAxis = semimajorAxis;
        geometry.semiminorAxis = semiminorAxis;
        geometry.startAngle = startAngle;
        geometry.sweepAngle = sweepAngle;
        return geometry;
    }

    /**
     * 该方法获取饼图
     *
     * @param id id
     * @param center 中心点
     * @param rotation 角度 (椭圆、扇形等，独立于与扫描角度)，单位为弧度。
     * @param semimajorAxis 半长轴
     * @param semiminorAxis 半短轴
     * @param startAngle 开始角
     * @param sweepAngle 扫描角
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoPie(int id, Point2D center, double rotation,
            double semimajorAxis, double semiminorAxis, double startAngle, double sweepAngle) {
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.PIE;
        geometry.center = new Point2D(center);
        geometry.rotation = rotation;
        geometry.semimajorAxis = semimajorAxis;
        geometry.semiminorAxis = semiminorAxis;
        geometry.startAngle = startAngle;
        geometry.sweepAngle = sweepAngle;
        return geometry;
    }

    /**
     * 该方法获取矩形
     *
     * @param id id
     * @param center 中心点
     * @param height 高度
     * @param width 宽度
     * @param rotation 角度
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoRectangle(int id, Point2D center, double height,
            double width, double rotation) {
        // Height comes before width.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.RECTANGLE;
        geometry.center = new Point2D(center);
        geometry.height = height;
        geometry.width = width;
        geometry.rotation = rotation;
        return geometry;
    }

    /**
     * 该方法获取圆角矩形
     *
     * @param id id
     * @param center 中心点
     * @param height 高度
     * @param width 宽度
     * @param radiusX X 半径，在矩形角的弧线 
     * @param radiusY Y 半径，在矩形角的弧线 
     * @param rotation 角度 (椭圆、圆弧、扇形等，独立于扫描角度); 
     *
     * @return GeometryCAD
     */
    public static GeometryCAD fromGeoRoundRectangle(int id, Point2D center, double height,
            double width, double radiusX, double radiusY, double rotation) {
        // Corner radii come before rotation, and rotation is last.
        GeometryCAD geometry = new GeometryCAD();
        geometry.id = id;
        geometry.type = GeometryType.ROUNDRECTANGLE;
        geometry.center = new Point2D(center);
        geometry.height = height;
        geometry.width = width;
        geometry.radiusX = radiusX;
        geometry.radiusY = radiusY;
        geometry.rotation = rotation;
        return geometry;
    }
}
