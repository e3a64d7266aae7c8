/*
 * A cubic Cardinal spline geometry defined by an array of control points and typed
 * GeometryType.CARDINAL. The field constructor clones only the array, so it shares the points with
 * the caller. The copy constructor builds a new Point2D for each non-null point. equals runs
 * Geometry's check and then compares the arrays element by element, and hashCode mixes Geometry's
 * hash with the array contents.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三次Cardinal样条曲线。
 * <p>
 * 一条Cardinal曲线通过给定控制点数组来构成。
 * </p>
 */
public class GeoCardinal extends Geometry {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 控制点数组。
     */
    public Point2D[] controlPoints;

    /**
     * GeoCardinal的构造方法
     */
    public GeoCardinal() {
        this.type = GeometryType.CARDINAL;
    }

    /**
     * GeoCardinal构造方法
     * 
     * @param id
     *            样条线对象在索引中的ID
     * @param controlPoints
     *            控制点数组
     */
    public GeoCardinal(int id, Point2D[] controlPoints) {
        this.id = id;
        this.type = GeometryType.CARDINAL;
        if (controlPoints != null) {
            // This is a shallow clone. Later slot changes in the caller's array do not reach this
            // spline, but the Point2D objects are shared.
            this.controlPoints = controlPoints.clone();
        }
    }

    /**
     * 深拷贝方式
     * 
     * @param geoCardinal
     *            待拷贝对象
     */
    public GeoCardinal(GeoCardinal geoCardinal) {
        super(geoCardinal);
        if (geoCardinal.controlPoints != null) {
            // The copy keeps the source's length and leaves null slots null, so [p, null, q]
            // becomes [copy of p, null, copy of q].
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
        return (obj == this || this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // Geometry is the direct superclass, so its equals always runs before the control points
        // are compared.
        return GeoCardinal.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof GeoCardinal)) {
            return false;
        }
        GeoCardinal cardinal = (GeoCardinal) objToEqual;
        
        EqualsBuilder builder = new EqualsBuilder();
        // Each pair of points is compared with Point2D's equals in order; a different length or
        // order makes the splines unequal.
        builder.append(this.controlPoints, cardinal.controlPoints);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Geometry's hash goes in first, then the array is hashed by its contents, which keeps
        // equal splines on equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder(3212107, 3212109);
        builder.append(super.hashCode());
        builder.append(this.controlPoints);
        return builder.toHashCode();
    }

}
