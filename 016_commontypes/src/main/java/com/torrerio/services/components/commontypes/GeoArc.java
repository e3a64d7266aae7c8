/*
 * Describes a circular arc by its center point, radius, start angle and sweep angle, on top of the
 * inherited Geometry fields. Every constructor sets the type to ARC. Equality first defers to
 * Geometry's equals and then compares the four arc fields. hashCode mixes Geometry's hash with the
 * same four fields in the same order.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
* @Class GeoArc
*<p>
* 几何要素类——弧
*<p>
* 该类描述了几何要素弧的中心点坐标、半径、起始角度和扫描角度
* </p>
*/
public class GeoArc extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 圆弧的中心点坐标点,类型为Point2D
     */
    public Point2D center;

    /**
     * 圆弧的中半径
     */
    public double radius;

    /**
     * 圆弧的起始角度
     */
    public double startAngle;

    /**
     * 弧的扫描角度
     */
    public double sweepAngle;

    public GeoArc() {
        super();
        this.type = GeometryType.ARC;
    }

    /**
     * Keeps the caller's Point2D as the center rather than copying it, so the caller and the arc
     * share one object. No range check is made on the radius or the angles.
     */
    public GeoArc(int id, Point2D center, double radius, double startAngle, double sweepAngle) {
        super();
        this.id = id;
        this.type = GeometryType.ARC;
        this.center = center;
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * The Geometry part is copied by the superclass constructor. The center becomes a new Point2D,
     * or stays null when the source has none.
     */
    public GeoArc(GeoArc geoArc) {
        super(geoArc);
        if (geoArc.center != null) {
            this.center = new Point2D(geoArc.center);
        }
        this.radius = geoArc.radius;
        this.startAngle = geoArc.startAngle;
        this.sweepAngle = geoArc.sweepAngle;
    }

    @Override
    public Point2D getCenter() {
        return this.center;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // GeoArc extends Geometry, so this test is false and the result is Geometry's own equals.
        if (GeoArc.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GeoArc other = null;
        if (obj instanceof GeoArc) {
            other = (GeoArc) obj;
        } else {
            return false;
        }

        // Doubles are compared through their long bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 differ.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.center, other.center);
        equalsBuilder.append(this.radius, other.radius);
        equalsBuilder.append(this.startAngle, other.startAngle);
        equalsBuilder.append(this.sweepAngle, other.sweepAngle);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Starts at 3212103 and, for each append, multiplies by 3212105 and adds that value's
        // hash. Including super.hashCode() ties the hash to the Geometry state that preEqual
        // checks.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212103, 3212105);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.radius);
        hashCodeBuilder.append(this.startAngle);
        hashCodeBuilder.append(this.sweepAngle);
        return hashCodeBuilder.toHashCode();
    }
}
