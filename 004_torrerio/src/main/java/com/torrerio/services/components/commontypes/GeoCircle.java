/*
 * A circle geometry made of a centre point and a radius and typed GeometryType.CIRCLE. The copy
 * constructor lets Geometry copy the inherited part and puts the centre into a new Point2D. equals
 * requires Geometry's equals to accept and then compares the centre and radius, and hashCode mixes
 * Geometry's hash with those two.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 圆几何对象
 * <p>
 * 它通过给定中心点和半径来构成一个圆。
 * </p>
 */
public class GeoCircle extends Geometry {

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
     * 构造方法
     */
    public GeoCircle() {
        // Only the type tag is set; the centre stays null and the radius 0.0.
        this.type = GeometryType.CIRCLE;
    }

    /**
     * GeoCircle构造方法
     * 
     * @param id
     *            圆对象在索引中的ID
     * @param center
     *            圆心中心点坐标
     * @param radius
     *            圆半径
     */
    public GeoCircle(int id, Point2D center, double radius) {
        this.id = id;
        this.type = GeometryType.CIRCLE;
        // The centre is kept by reference, so later edits to the caller's Point2D move this
        // circle.
        this.center = center;
        this.radius = radius;
    }

    /**
     * 深拷贝方式
     * 
     * @param geoCircle
     *            待拷贝的圆对象
     */
    public GeoCircle(GeoCircle geoCircle) {
        super(geoCircle);
        // Copying into a new Point2D keeps the two circles independent; a null centre stays null.
        if (geoCircle.center != null) {
            this.center = new Point2D(geoCircle.center);
        }
        this.radius = geoCircle.radius;
    }

    /**
     * 获取圆对象的几何中心点
     * 
     * @return 圆几何中心点，返回圆心坐标
     */
    @Override
    public Point2D getCenter() {
        // Returns the stored centre object itself, so editing the result moves this circle.
        return this.center;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // Geometry is the direct superclass, so its equals always decides first.
        return GeoCircle.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof GeoCircle)) {
            return false;
        }
        GeoCircle circle = (GeoCircle) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // The centre is compared with Point2D's equals and the radius by its double bit pattern.
        builder.append(this.center, circle.center);
        builder.append(this.radius, circle.radius);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3212101, 3212103);
        // Geometry's hash is mixed in with the centre and radius, the same fields equalTo checks.
        builder.append(super.hashCode());
        builder.append(this.center);
        builder.append(this.radius);
        return builder.toHashCode();
    }

}
