/*
 * Extends MapGeometry with an array of texts, a text style and optional rotation angles used when
 * drawing annotations. hashCode and equals add texts, textStyle and rotations to the inherited
 * points, parts, type, cut edges and coordinate type. The builders compare and hash the arrays
 * element by element. The rule that the coordinate type must be Map is inherited.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

public class MapGeometryText extends MapGeometry {
    private static final long serialVersionUID = -3921477845329817007L;
    public String[] texts;
    public TextStyle textStyle;
    /**
     * 用于注记外业勘误,代表经过外部手段计算得出的注记绘制时,对应的旋转角度,
     * 该内容的设置将由其它外部组件/模块根据实际情况进行设置指定
     */
    public double[] rotations;

    @Override
    public int pointsLength() {
        // This gives the same result as in MapGeometry: the length of points, or 0 when points is
        // null.
        return ArrayUtils.getLength(points);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(193, 195);
        // Uses the same seeds as MapGeometry, with the text fields and rotations appended to the
        // inherited ones.
        builder.append(points).append(parts).append(type).append(cutEdges).append(texts).append(textStyle)
                .append(String.valueOf(getCoordinateType())).append(rotations);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof MapGeometryText)) {
            return false;
        }

        MapGeometryText rhs = (MapGeometryText) obj;
        return new EqualsBuilder().append(this.points, rhs.points).append(this.parts, rhs.parts)
                .append(this.type, rhs.type).append(this.texts, rhs.texts).append(this.textStyle, rhs.textStyle)
                .append(this.getCoordinateType(), rhs.getCoordinateType()).append(this.cutEdges, rhs.cutEdges)
                .append(this.rotations, rhs.rotations).isEquals();
    }
}
