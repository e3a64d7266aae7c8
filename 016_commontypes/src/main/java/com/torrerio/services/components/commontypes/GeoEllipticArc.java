/*
 * Describes an elliptical arc by its center, rotation, two semi-axis lengths, and start and sweep
 * angles, on top of the inherited Geometry fields, with the type set to ELLIPTICARC. Both the full
 * constructor and the copy constructor store the center by reference. A copy and its source
 * therefore refer to one Point2D. Equality requires Geometry's equals to pass and then all six arc
 * fields to match. hashCode mixes Geometry's hash with the same six fields in the same order.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*
* @Class GeoEllipticArc
*<p>
* 几何要素类——椭圆弧
*<p>
*该类描述椭圆弧的中心点坐标、长轴半径、短轴半径、起始角度、扫描角度和旋转角度
* </p>
*/

public class GeoEllipticArc extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 中心点
     */
    public Point2D center;

    /**
     * 长轴半径
     */
    public double semimajorAxis;

    /**
     * 短轴半径
     */
    public double semiminorAxis;

    /**
     * 起始角度
     */
    public double startAngle;

    /**
     * 弧的扫描角度
     */
    public double sweepAngle;

    /**
     * 旋转角度
     */
    public double rotation;

    public GeoEllipticArc() {
        super();
        this.type = GeometryType.ELLIPTICARC;
    }

    /**
     * The parameter order is center, rotation, semimajor axis, semiminor axis, start angle, sweep
     * angle. No value is checked, and the center is kept as the caller's object.
     */
    public GeoEllipticArc(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis,
            double startAngle, double sweepAngle) {
        super();
        this.id = id;
        this.type = GeometryType.ELLIPTICARC;
        this.center = center;
        this.rotation = rotation;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * The doubles are copied by value, but the center is assigned by reference. The new arc and
     * the source therefore hold the same Point2D object.
     */
    public GeoEllipticArc(GeoEllipticArc geoEllipticArc) {
        super(geoEllipticArc);
        this.center = geoEllipticArc.center;
        this.rotation = geoEllipticArc.rotation;
        this.semimajorAxis = geoEllipticArc.semimajorAxis;
        this.semiminorAxis = geoEllipticArc.semiminorAxis;
        this.startAngle = geoEllipticArc.startAngle;
        this.sweepAngle = geoEllipticArc.sweepAngle;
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
        // The superclass is Geometry, so this always defers to Geometry's equals.
        if (GeoEllipticArc.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Null and non-GeoEllipticArc arguments return false. Subclass instances go on to the field
     * comparison.
     */
    private boolean equalTo(Object obj) {
        GeoEllipticArc other = null;
        if (obj instanceof GeoEllipticArc) {
            other = (GeoEllipticArc) obj;
        } else {
            return false;
        }

        // The center uses null-safe equals, and each double is compared by bit pattern, so 0.0 and
        // -0.0 count as different.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.center, other.center);
        equalsBuilder.append(this.rotation, other.rotation);
        equalsBuilder.append(this.semimajorAxis, other.semimajorAxis);
        equalsBuilder.append(this.semiminorAxis, other.semiminorAxis);
        equalsBuilder.append(this.startAngle, other.startAngle);
        equalsBuilder.append(this.sweepAngle, other.sweepAngle);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Starts at 3212113 and multiplies by 3212115 before each addition. A null center adds
        // nothing, and a double contributes its bits folded from 64 to 32 by XOR of the high and
        // low halves.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212113, 3212115);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.rotation);
        hashCodeBuilder.append(this.semimajorAxis);
        hashCodeBuilder.append(this.semiminorAxis);
        hashCodeBuilder.append(this.startAngle);
        hashCodeBuilder.append(this.sweepAngle);
        return hashCodeBuilder.toHashCode();
    }

}
