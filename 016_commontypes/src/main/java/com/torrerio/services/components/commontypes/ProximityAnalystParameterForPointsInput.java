/*
 * Holds proximity-analysis input given directly as an array of Point2D points, alongside the
 * settings of AbstractProximityAnalystParameter. The copy constructor builds a new array of the
 * same length and copies every point. equals and hashCode combine the superclass result with the
 * points array, which is compared element by element.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示点集合做为输入参数时的临近区域分析入参
 */
public class ProximityAnalystParameterForPointsInput extends AbstractProximityAnalystParameter {
    private static final long serialVersionUID = 1L;
    /**
     * 点集合做为输入的参数，表示点要素输入要素的集合。
     */
    public Point2D[]          points;

    /**
     * ProximityAnalystParameterForPointsInput的构造函数。
     */
    public ProximityAnalystParameterForPointsInput() {
        super();
    }

    /**
     * 拷贝构造函数
     * @param sourceParam 被拷贝的临近区域分析参数
     */
    public ProximityAnalystParameterForPointsInput(
            ProximityAnalystParameterForPointsInput sourceParam) {
        super(sourceParam);

        // A null points array stays null in the copy; otherwise each element goes through the
        // Point2D copy constructor, so changing a point in the copy leaves the source untouched.
        if (sourceParam.points != null) {
            this.points = new Point2D[sourceParam.points.length];
            for (int i = 0; i < this.points.length; i++) {
                this.points[i] = new Point2D(sourceParam.points[i]);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is AbstractProximityAnalystParameter, so this always goes to
        // super.equals, matching the super.hashCode() mixed in below.
        if (ProximityAnalystParameterForPointsInput.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean equalTo(Object obj) {
        ProximityAnalystParameterForPointsInput ppm = null;

        if (!(obj instanceof ProximityAnalystParameterForPointsInput)) {
            return false;
        }

        ppm = (ProximityAnalystParameterForPointsInput) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        // EqualsBuilder compares arrays element by element, so distinct arrays with equal points
        // in the same order are equal, while {a, b} and {b, a} are not.
        equalsBuilder.append(this.points, ppm.points);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {

        HashCodeBuilder builder = new HashCodeBuilder(1221, 1223);
        builder.append(super.hashCode());
        builder.append(this.points);
        return builder.toHashCode();
    }
}
