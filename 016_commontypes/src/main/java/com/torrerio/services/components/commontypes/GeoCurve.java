/*
 * Represents a general curve as an array of Point2D control points on top of the inherited
 * Geometry fields, with the type set to CURVE. The id-and-array constructor clones the array but
 * shares its points, while the copy constructor copies every point. equals and hashCode both look
 * at the array's elements rather than its identity.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*
* @Class GeoCurve
*<p>
* 几何要素类——曲线
*<p>
*该类描述曲线中各个点的坐标,通过点集合可以描述出曲线的形状
* </p>
*/
public class GeoCurve extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 控制顶点数组
     */
    public Point2D[] controlPoints;

    public GeoCurve() {
        super();
        this.type = GeometryType.CURVE;
    }

    /**
     * Cloning protects this object from later slot changes in the caller's array, not from changes
     * to the shared Point2D objects. A null array stays null.
     */
    public GeoCurve(int id, Point2D[] controlPoints) {
        super();
        this.id = id;
        this.type = GeometryType.CURVE;
        if (controlPoints != null) {
            this.controlPoints = controlPoints.clone();
        }
    }

    /**
     * Allocates an array of the source's length and fills each slot with a new Point2D copy. A
     * null source slot stays null.
     */
    public GeoCurve(GeoCurve geoCurve) {
        super(geoCurve);
        if (geoCurve.controlPoints != null) {
            this.controlPoints = new Point2D[geoCurve.controlPoints.length];
            for (int i = 0; i < this.controlPoints.length; i++) {
                if (geoCurve.controlPoints[i] != null) {
                    this.controlPoints[i] = new Point2D(geoCurve.controlPoints[i]);
                }
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        if (GeoCurve.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GeoCurve other = null;
        if (obj instanceof GeoCurve) {
            other = (GeoCurve) obj;
        } else {
            return false;
        }

        // The arrays match only when they have the same length and equal points at each index, or
        // are both null.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.controlPoints, other.controlPoints);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Elements of controlPoints are each folded in by HashCodeBuilder, keeping the hash
        // consistent with the element-wise equality above.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212111, 3212113);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.controlPoints);
        return hashCodeBuilder.toHashCode();
    }

}
