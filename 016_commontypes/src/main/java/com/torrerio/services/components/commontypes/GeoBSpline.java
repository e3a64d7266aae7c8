/*
 * Represents a B-spline curve as an array of Point2D control points plus the inherited Geometry
 * fields. Every constructor sets the type to BSPLINE. The array constructor copies only the array,
 * while the copy constructor also copies each point. equals and hashCode both treat the array by
 * its contents.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
* @Class GeoBSpline
*<p>
* 几何要素类——BSpline 样条曲线
*<p>
*该类表示样条曲线对象，样条曲线由曲线拟合的点数组描述，通过该点的数组可以描述出对应的样条曲线形状
* </p>
*/
public class GeoBSpline extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * 控制顶点数组
     */
    public Point2D[] controlPoints;

    public GeoBSpline() {
        super();
        this.type = GeometryType.BSPLINE;
    }

    /**
     * clone gives this object its own array, so later slot assignments in the caller's array have
     * no effect here, but the Point2D elements themselves are shared. A null array leaves
     * controlPoints null.
     */
    public GeoBSpline(int id, Point2D[] controlPoints) {
        super();
        this.id = id;
        this.type = GeometryType.BSPLINE;
        if (controlPoints != null) {
            this.controlPoints = controlPoints.clone();
        }
    }

    /**
     * Makes a deep copy that keeps the source's length: each non-null point becomes a new Point2D
     * and null slots stay null. For example, three points with a null in the middle give three
     * slots with a null in the middle.
     */
    public GeoBSpline(GeoBSpline geoBSpline) {
        super(geoBSpline);
        if (geoBSpline.controlPoints != null) {
            this.controlPoints = new Point2D[geoBSpline.controlPoints.length];
            for (int i = 0; i < this.controlPoints.length; i++) {
                if (geoBSpline.controlPoints[i] != null) {
                    this.controlPoints[i] = new Point2D(geoBSpline.controlPoints[i]);
                }
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        if (GeoBSpline.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GeoBSpline other = null;
        if (obj instanceof GeoBSpline) {
            other = (GeoBSpline) obj;
        } else {
            return false;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Point2D elements are compared one by one with their equals, so arrays of equal points in
        // the same order match, and two null arrays match too.
        equalsBuilder.append(this.controlPoints, other.controlPoints);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212105, 3212107);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.controlPoints);
        return hashCodeBuilder.toHashCode();
    }

}
