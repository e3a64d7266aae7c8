/*
 * Describes a circle by its center point and radius on top of the inherited Geometry fields, with
 * the type set to CIRCLE by every constructor. Equality first runs Geometry's equals and then
 * compares the center and the radius. hashCode combines Geometry's hash with the same two fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*  
* @Class GeoCircle
*<p>
 * 几何要素类——圆形
*<p>
 *该类描述圆形的中心点坐标以及半径
* </p>
*/
public class GeoCircle extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 中心点
     */
    public Point2D center;

    /**
     * 半径
     */
    public double radius;

    public GeoCircle() {
        super();
        this.type = GeometryType.CIRCLE;
    }

    /**
     * Stores the given Point2D reference as the center, so it is shared with the caller. Any
     * radius value, including a negative one, is accepted.
     */
    public GeoCircle(int id, Point2D center, double radius) {
        super();
        this.id = id;
        this.type = GeometryType.CIRCLE;
        this.center = center;
        this.radius = radius;
    }

    /**
     * The center is duplicated into a new Point2D, or left null when the source has none. The
     * radius is copied by value.
     */
    public GeoCircle(GeoCircle geoCircle) {
        super(geoCircle);
        if (geoCircle.center != null) {
            this.center = new Point2D(geoCircle.center);
        }
        this.radius = geoCircle.radius;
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
        // The superclass is Geometry, not Object, so control always falls through to Geometry's
        // equals.
        if (GeoCircle.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GeoCircle other = null;
        if (obj instanceof GeoCircle) {
            other = (GeoCircle) obj;
        } else {
            return false;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.center, other.center);
        equalsBuilder.append(this.radius, other.radius);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Starts at 3212101 and multiplies by 3212103 before adding each value's hash. A null
        // center only multiplies, and a 0.0 radius adds 0.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212101, 3212103);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.radius);
        return hashCodeBuilder.toHashCode();
    }
}
