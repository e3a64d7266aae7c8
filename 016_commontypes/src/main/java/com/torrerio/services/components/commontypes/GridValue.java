package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 栅格数据集中一个单元格的值：所在行列、单元格中心点与栅格值。
 */
public class GridValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public int row;

    public int column;

    public Point2D centerPoint;

    public double value;

    public GridValue() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GridValue)) {
            return false;
        }
        GridValue target = (GridValue) obj;
        return new EqualsBuilder().append(row, target.row).append(column, target.column).append(centerPoint, target.centerPoint)
                .append(value, target.value).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1253, 1255).append(row).append(column).append(centerPoint).append(value).toHashCode();
    }
}
