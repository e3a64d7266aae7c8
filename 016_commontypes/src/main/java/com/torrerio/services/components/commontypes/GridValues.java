package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 栅格数据集一个范围内的单元格值：行数、列数、值的个数，以及单元格值数组。
 */
public class GridValues implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The counts are stored as given. Nothing in this class keeps them in step with the values
     * array.
     */
    public int rowCount;

    public int columnCount;

    public int valuesCount;

    public GridValue[][] values;

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setValuesCount(int valuesCount) {
        this.valuesCount = valuesCount;
    }

    public void setValues(GridValue[][] values) {
        this.values = values;
    }
}
