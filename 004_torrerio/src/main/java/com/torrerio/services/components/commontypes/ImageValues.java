/*
 * Holds a two-dimensional grid of ImageValue entries together with row, column and value counts
 * that the code sets separately and never checks against the array's dimensions. The copy
 * constructor, and copy() through it, pass the grid on by reference. equals and hashCode go
 * through the grid element by element together with the three counts.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示一个影像数值数组的描述
 */
public class ImageValues implements Serializable {
    private static final long serialVersionUID = -8879952262338316517L;

    /**
     * 构造函数
     */
    public ImageValues() {

    }

    /**
     * 拷贝构造函数
     *
     * @param src 被拷贝的对象
     */
    public ImageValues(ImageValues src) {
        // A null src fails here with a NullPointerException; the counts are copied as plain ints.
        this.rowCount = src.rowCount;
        this.columnCount = src.columnCount;
        this.valuesCount = src.valuesCount;
        // The same array is shared, so changing a cell through either object is visible in both.
        this.values = src.values;
    }

    public int rowCount;

    public int columnCount;

    public int valuesCount;

    public ImageValue[][] values;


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

    public ImageValue[][] getValues() {
        return values;
    }

    public void setValues(ImageValue[][] values) {
        this.values = values;
    }

    /**
     * 检查两个 {@link ImageValues }的实例是否相等
     *
     * @param obj {@link ImageValues }的实例与本实例进行比较
     * @return 如果相等返回true, 否则返回false
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (obj.getClass() != getClass()) {
            return false;
        }
        ImageValues imageValues = (ImageValues) obj;
        return new EqualsBuilder().append(this.values, imageValues.values).append(rowCount, imageValues.rowCount)
                .append(columnCount, imageValues.columnCount).append(valuesCount, imageValues.valuesCount).isEquals();
    }

    /**
     * 返回 {@link ImageValues }实例的哈希值
     *
     * @return 对象的哈希值
     */
    @Override
    public int hashCode() {

        // The builder hashes the nested array by its contents, which keeps the result consistent
        // with equals for grids holding equal values.
        return new HashCodeBuilder(1291, 1293).append(this.values).append(this.rowCount).append(this.columnCount)
                .append(this.valuesCount).toHashCode();
    }

    /**
     * 构建一个本实例的备份
     * @return  备份构建好的类
     */
    public ImageValues copy() {
        return new ImageValues(this);
    }
}
