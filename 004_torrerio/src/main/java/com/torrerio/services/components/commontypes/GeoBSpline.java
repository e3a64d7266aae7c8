/*
 * A B-spline geometry defined by an array of control points and typed GeometryType.BSPLINE. The
 * field constructor copies only the array, so it shares the points with the caller. The copy
 * constructor instead builds a new Point2D for each non-null point. equals runs Geometry's check
 * and then compares the arrays element by element, and hashCode mixes Geometry's hash with the
 * array contents.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 二维B样条曲线类
 * <p>
 * 一条B样条曲线通过给定控制点数组来构成。
 * </p>
 */
public class GeoBSpline extends Geometry {

    /**
     * 序列化 ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * 控制点数组
     */
    public Point2D[] controlPoints;

    /**
     * 构造方法
     */
    public GeoBSpline() {
        this.type = GeometryType.BSPLINE;
    }

    /**
     * GeoBSpline 构造方法
     * 
     * @param id
     *        B 样条曲线对象在索引中的 ID
     * @param controlPoints
     *        控制点数组
     */
    public GeoBSpline(int id, Point2D[] controlPoints) {
        this.id = id;
        this.type = GeometryType.BSPLINE;
        if (controlPoints != null) {
            // This is a shallow clone. Reassigning slots of the caller's array later does not
            // affect this spline, but the Point2D objects themselves are shared.
            this.controlPoints = controlPoints.clone();
        }
    }

    /**
     * 深拷贝方式
     * 
     * @param geoBSpline
     *        待拷贝的对象
     */
    public GeoBSpline(GeoBSpline geoBSpline) {
        super(geoBSpline);
        if (geoBSpline.controlPoints != null) {
            // The new array keeps the source's length and null slots stay null, so a source of [p,
            // null] copies to [copy of p, null].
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
        return (obj == this || this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // Geometry is the direct superclass, so its equals is always consulted before the control
        // points.
        return GeoBSpline.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof GeoBSpline)) {
            return false;
        }
        GeoBSpline spline = (GeoBSpline) objToEqual;
        
        EqualsBuilder builder = new EqualsBuilder();
        // The arrays are compared element by element with each Point2D's equals, so arrays of
        // different length, or with points in a different order, are unequal.
        builder.append(this.controlPoints, spline.controlPoints);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3212105, 3212107);
        // Geometry's hash is mixed in before the array, which is hashed by its contents.
        builder.append(super.hashCode());
        builder.append(this.controlPoints);
        return builder.toHashCode();
    }

}
