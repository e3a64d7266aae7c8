/*
 * Represents a map arc as a Geometry with a centre point, radius, start angle and sweep angle.
 * Both field-setting constructors tag it with GeometryType.ARC. The copy constructor lets Geometry
 * copy the inherited part and puts the centre into a new Point2D. equals first requires Geometry's
 * equals to accept, then compares the four arc fields; hashCode mixes Geometry's hash with the
 * same four fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 圆弧类，表示地图上的一个圆弧。
 * <p>
 * 它通过给定圆心、半径、起始角度和扫描角度来构成一个地图上的圆弧。
 * </p>
 */
public class GeoArc extends Geometry {

    /**
     * 序列化 ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * 圆心
     */
    public Point2D center;
    /**
     * 半径
     */
    public double radius;
    /**
     * 圆弧起始的角度
     */
    public double startAngle;
    /**
     * 圆弧扫描的角度
     */
    public double sweepAngle;

    /**
     * 构造方法
     */
    public GeoArc() {
        // The type tag is the only field set here; the centre stays null and the numbers stay 0.0.
        this.type = GeometryType.ARC;
    }

    /**
     * GeoArc 的构造方法
     * 
     * @param id
     *        圆弧对象在索引中的 ID
     * @param center
     *        圆弧对象的圆心点
     * @param radius
     *        圆弧的半径
     * @param startAngle
     *        圆弧的起始角度
     * @param sweepAngle
     *        圆弧的扫描角度
     */
    public GeoArc(int id, Point2D center, double radius, double startAngle, double sweepAngle) {
        this.id = id;
        this.type = GeometryType.ARC;
        // The centre is kept by reference, so later changes to the caller's Point2D move this arc
        // too.
        this.center = center;
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * 深拷贝方式
     * 
     * @param geoArc
     *        待拷贝对象
     */
    public GeoArc(GeoArc geoArc) {
        // Geometry's copy constructor runs first and copies the inherited fields before the arc's
        // own fields are set.
        super(geoArc);
        // A fresh Point2D keeps the copy independent of the source's centre; a null centre stays
        // null.
        if (geoArc.center != null) {
            this.center = new Point2D(geoArc.center);
        }
        this.radius = geoArc.radius;
        this.startAngle = geoArc.startAngle;
        this.sweepAngle = geoArc.sweepAngle;
    }

    /**
     * 获取对象的几何中心点
     * 
     * @return 对象的几何中心点
     */
    @Override
    public Point2D getCenter() {
        // Returns the stored centre object itself, so changing the returned point changes this
        // arc.
        return this.center;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Geometry, not Object, so Geometry's equals always runs and must
        // accept obj before the arc fields are compared.
        return GeoArc.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof GeoArc)) {
            return false;
        }
        GeoArc arc = (GeoArc) objToEqual;
        
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.center, arc.center);
        builder.append(this.radius, arc.radius);
        builder.append(this.startAngle, arc.startAngle);
        builder.append(this.sweepAngle, arc.sweepAngle);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3212103, 3212105);
        // Geometry's hash is folded in first, so this hash also varies with whatever Geometry's
        // hashCode covers.
        builder.append(super.hashCode());
        builder.append(this.center);
        builder.append(this.radius);
        builder.append(this.startAngle);
        builder.append(this.sweepAngle);
        return builder.toHashCode();
    }

}
