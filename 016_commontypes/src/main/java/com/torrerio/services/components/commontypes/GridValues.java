package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 栅格数据集中一个区域内各单元格的值，按行排列。
 */
public class GridValues implements Serializable {

    private static final long serialVersionUID = 1L;

    public int rowCount;

    public int columnCount;

    public int valuesCount;

    public GridValue[][] values;

    public GridValues() {
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getValuesCount() {
        return valuesCount;
    }

    public void setValuesCount(int valuesCount) {
        this.valuesCount = valuesCount;
    }

    public GridValue[][] getValues() {
        return values;
    }

    public void setValues(GridValue[][] values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GridValues)) {
            return false;
        }
        GridValues target = (GridValues) obj;
        return new EqualsBuilder().append(rowCount, target.rowCount).append(columnCount, target.columnCount)
                .append(valuesCount, target.valuesCount).append(values, target.values).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1257, 1259).append(rowCount).append(columnCount).append(valuesCount).append(values)
                .toHashCode();
    }
}
