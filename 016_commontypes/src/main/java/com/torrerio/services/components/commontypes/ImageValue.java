package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 影像数据集中一个像素的值：所在行列、像素中心点，单波段影像的像素值与颜色，多波段影像各波段的值。
 */
public class ImageValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public int row;

    public int column;

    public Point2D centerPoint;

    public int value;

    public Color color;

    public int[] bounds;

    public ImageValue() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageValue)) {
            return false;
        }
        ImageValue target = (ImageValue) obj;
        // EqualsBuilder compares the bounds arrays element by element, so two arrays holding the
        // same values are equal.
        return new EqualsBuilder().append(row, target.row).append(column, target.column).append(centerPoint, target.centerPoint)
                .append(value, target.value).append(color, target.color).append(bounds, target.bounds).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds to be odd, or it throws IllegalArgumentException.
        return new HashCodeBuilder(1217, 1219).append(row).append(column).append(centerPoint).append(value).append(color)
                .append(bounds).toHashCode();
    }
}
