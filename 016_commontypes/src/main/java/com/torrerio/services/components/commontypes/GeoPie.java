/*
 * Describes a pie sector of an ellipse by its center, rotation, two semi-axis lengths, and start
 * and sweep angles, on top of the inherited Geometry fields, with the type set to PIE. The full
 * constructor and the copy constructor both keep the center by reference, so copies share that
 * Point2D with their source. Equality requires Geometry's equals and then the six sector fields to
 * match. hashCode follows the same field order.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*
* @Class GeoPie
*<p>
* 几何要素类——饼对象
*<p>
*该类描述饼对象的中心点位置、长半轴半径、短半轴半径、起始角度、扫描角度以及旋转角度
* </p>
*/
public class GeoPie extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 中心点坐标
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
     *   弧的扫描角度
     */
    public double sweepAngle;

    /**
     * 旋转角度
     */
    public double rotation;

    public GeoPie() {
        super();
        this.type = GeometryType.PIE;
    }

    /**
     * Arguments arrive as center, rotation, semimajor axis, semiminor axis, start angle, sweep
     * angle. Rotation comes before the axes, as in GeoEllipse. No argument is validated.
     */
    public GeoPie(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis,
            double startAngle, double sweepAngle) {
        super();
        this.id = id;
        this.type = GeometryType.PIE;
        this.center = center;
        this.rotation = rotation;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * Numeric fields are copied by value. The center is the same Point2D object as in geoPie, so
     * the two pies share it.
     */
    public GeoPie(GeoPie geoPie) {
        super(geoPie);
        this.center = geoPie.center;
        this.rotation = geoPie.rotation;
        this.semimajorAxis = geoPie.semimajorAxis;
        this.semiminorAxis = geoPie.semiminorAxis;
        this.startAngle = geoPie.startAngle;
        this.sweepAngle = geoPie.sweepAngle;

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
        // GeoPie extends Geometry, so this check is false and the Geometry equals result is
        // returned.
        if (GeoPie.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Returns false for null or any object that is not a GeoPie. A subclass instance is compared
     * field by field.
     */
    private boolean equalTo(Object obj) {
        GeoPie other = null;
        if (obj instanceof GeoPie) {
            other = (GeoPie) obj;
        } else {
            return false;
        }

        // Doubles are compared through Double bit patterns, so NaN matches NaN and -0.0 does not
        // match 0.0.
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
        // Starts at 3212115 and multiplies by 3212117 before adding each value. For example, a
        // null center and a 0.0 field each only multiply the running total.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212115, 3212117);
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
