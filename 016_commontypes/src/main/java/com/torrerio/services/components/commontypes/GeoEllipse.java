/*
 * Describes an ellipse by its center, a rotation and two semi-axis lengths on top of the inherited
 * Geometry fields, with the type set to ELLIPSE. The full constructor takes rotation before the
 * axis lengths. equalTo and hashCode use the same field order. Equality requires Geometry's equals
 * to pass and then the four ellipse fields to match.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*
* @Class GeoEllipse
*<p>
* 几何要素类——椭圆
*<p>
*该类描述椭圆的中心点坐标、长轴半径、短轴半径以及旋转角度
* </p>
*/

public class GeoEllipse extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 中心点坐标,Point2D类型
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
     * 旋转角度
     */
    public double rotation;

    public GeoEllipse() {
        super();
        this.type = GeometryType.ELLIPSE;
    }

    /**
     * The parameter order is center, rotation, semimajor axis, semiminor axis. This differs from
     * GeoChord's constructor, where rotation comes last. The center reference is stored without
     * copying.
     */
    public GeoEllipse(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis) {
        super();
        this.id = id;
        this.type = GeometryType.ELLIPSE;
        this.center = center;
        this.rotation = rotation;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
    }

    public GeoEllipse(GeoEllipse geoEllipse) {
        super(geoEllipse);
        // The copy gets its own center Point2D, so the two ellipses do not share it.
        this.center = geoEllipse.center == null ? null : new Point2D(geoEllipse.center);
        this.rotation = geoEllipse.rotation;
        this.semimajorAxis = geoEllipse.semimajorAxis;
        this.semiminorAxis = geoEllipse.semiminorAxis;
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
        // GeoEllipse extends Geometry, so this test is false and Geometry's equals gives the
        // result.
        if (GeoEllipse.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GeoEllipse other = null;
        if (obj instanceof GeoEllipse) {
            other = (GeoEllipse) obj;
        } else {
            return false;
        }

        // The four fields are compared null-safely for the center and by long bit pattern for the
        // doubles, so NaN equals NaN.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.center, other.center);
        equalsBuilder.append(this.rotation, other.rotation);
        equalsBuilder.append(this.semimajorAxis, other.semimajorAxis);
        equalsBuilder.append(this.semiminorAxis, other.semiminorAxis);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Starts at 3212111 and multiplies by 3212113 before each value is added. super.hashCode()
        // comes first, followed by the center, then rotation and the two axes, in the order
        // equalTo uses.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212111, 3212113);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.rotation);
        hashCodeBuilder.append(this.semimajorAxis);
        hashCodeBuilder.append(this.semiminorAxis);
        return hashCodeBuilder.toHashCode();
    }

}
