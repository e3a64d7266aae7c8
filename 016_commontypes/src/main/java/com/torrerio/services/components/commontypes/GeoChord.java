/*
 * Describes an elliptical chord through its center, two semi-axis lengths, start and sweep angles
 * and a rotation, on top of the inherited Geometry fields, with the type set to CHORD. The full
 * constructor takes the axis lengths before the angles and puts rotation last. equalTo and
 * hashCode visit the fields in that same sequence. Equality needs Geometry's equals to pass and
 * then all six chord fields to match.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*  
* @Class GeoChord
*<p>
* 几何要素类——弦
*<p>
*该类描述弦的中心点坐标、长半轴长度、短半轴长度、起始角度和扫描角度
* </p>
*/

public class GeoChord extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 中心点
     */
    public Point2D center;

    /**
     *长轴半径
     */
    public double semimajorAxis;

    /**
     *短轴半径
     */
    public double semiminorAxis;

    /**
     * 起始角度
     */
    public double startAngle;

    /**
     * 扫描角度
     */
    public double sweepAngle;

    /**
     * 旋转角度
     */
    public double rotation;

    public GeoChord() {
        super();
        this.type = GeometryType.CHORD;
    }

    /**
     * Keeps the caller's Point2D for the center instead of copying it. Values are taken as given,
     * with no check that the axes are positive or that the angles lie in any range.
     */
    public GeoChord(int id, Point2D center, double semimajorAxis, double semiminorAxis, double startAngle,
            double sweepAngle, double rotation) {
        super();
        this.id = id;
        this.type = GeometryType.CHORD;
        this.center = center;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.rotation = rotation;
    }

    public GeoChord(GeoChord geoChord) {
        super(geoChord);
        // Like GeoArc and GeoCircle, the copy gets its own center Point2D, independent of the source.
        this.center = geoChord.center == null ? null : new Point2D(geoChord.center);
        this.semimajorAxis = geoChord.semimajorAxis;
        this.semiminorAxis = geoChord.semiminorAxis;
        this.startAngle = geoChord.startAngle;
        this.sweepAngle = geoChord.sweepAngle;
        this.rotation = geoChord.rotation;
    }

    /**
     * Returns the stored center itself, not a copy, so the caller and this chord share one
     * Point2D.
     */
    @Override
    public Point2D getCenter() {
        return this.center;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // GeoChord extends Geometry, so this test fails and Geometry's equals is used.
        if (GeoChord.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * The instanceof test rejects null and other types but lets a GeoChord subclass through to the
     * field comparison.
     */
    private boolean equalTo(Object obj) {
        GeoChord other = null;
        if (obj instanceof GeoChord) {
            other = (GeoChord) obj;
        } else {
            return false;
        }

        // Each double is compared by its long bit pattern, so NaN equals NaN and 0.0 differs from
        // -0.0.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.center, other.center);
        equalsBuilder.append(this.semimajorAxis, other.semimajorAxis);
        equalsBuilder.append(this.semiminorAxis, other.semiminorAxis);
        equalsBuilder.append(this.startAngle, other.startAngle);
        equalsBuilder.append(this.sweepAngle, other.sweepAngle);
        equalsBuilder.append(this.rotation, other.rotation);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // With super hash h, a null center and all five doubles 0.0, the result is (3212109 ×
        // 3212111 + h) × 3212111 to the sixth power, wrapped to int. This holds because a null
        // center and each 0.0 bit pattern add nothing and only multiply.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212109, 3212111);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.semimajorAxis);
        hashCodeBuilder.append(this.semiminorAxis);
        hashCodeBuilder.append(this.startAngle);
        hashCodeBuilder.append(this.sweepAngle);
        hashCodeBuilder.append(this.rotation);
        return hashCodeBuilder.toHashCode();
    }

}
