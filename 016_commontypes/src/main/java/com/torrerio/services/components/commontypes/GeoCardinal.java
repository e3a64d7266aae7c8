/*
 * Represents a cardinal spline as an array of Point2D control points on top of the inherited
 * Geometry fields. Every constructor sets the type to CARDINAL. Copying with the copy constructor
 * duplicates each point, while the id-and-array constructor only duplicates the array. Equality
 * requires Geometry's equals to pass and then the arrays to match element by element.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*
* @Class GeoCardinal
*<p>
* 几何要素类——基数曲线
*<p>
*该类描述基数曲线的形状信息，由曲线拟合的点数组描述，通过这些点可以绘出该基数曲线
* </p>
*/
public class GeoCardinal extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 基数样条曲线的控制顶点数组
     */
    public Point2D[] controlPoints;

    public GeoCardinal() {
        super();
        this.type = GeometryType.CARDINAL;
    }

    /**
     * The cloned array belongs to this object, but its Point2D entries are the caller's own
     * instances. A null argument leaves controlPoints null.
     */
    public GeoCardinal(int id, Point2D[] controlPoints) {
        super();
        this.id = id;
        this.type = GeometryType.CARDINAL;
        if (controlPoints != null) {
            this.controlPoints = controlPoints.clone();
        }
    }

    /**
     * Each non-null point is copied into a new Point2D at the same index and null entries are
     * kept. The copy therefore has the source's length and shares no point with it.
     */
    public GeoCardinal(GeoCardinal geoCardinal) {
        super(geoCardinal);
        if (geoCardinal.controlPoints != null) {
            this.controlPoints = new Point2D[geoCardinal.controlPoints.length];
            for (int i = 0; i < this.controlPoints.length; i++) {
                if (geoCardinal.controlPoints[i] != null) {
                    this.controlPoints[i] = new Point2D(geoCardinal.controlPoints[i]);
                }
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // GeoCardinal extends Geometry, so this check never returns true and the Geometry equals
        // decides.
        if (GeoCardinal.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GeoCardinal other = null;
        if (obj instanceof GeoCardinal) {
            other = (GeoCardinal) obj;
        } else {
            return false;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.controlPoints, other.controlPoints);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // An appended array is hashed per element, which agrees with the content comparison in
        // equalTo. A null array only multiplies the running total by 3212109.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212107, 3212109);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.controlPoints);
        return hashCodeBuilder.toHashCode();
    }
}
