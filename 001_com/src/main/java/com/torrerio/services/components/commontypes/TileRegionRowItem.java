/*
 * Describes a closed range of columns within a tile row. Items order by start column and then end
 * column, and isMixed tells whether two ranges overlap or touch so unionTo can widen one to cover
 * both. toRectangle places the range on the tile grid from an origin, a tile size and a row index,
 * and toJTSGeometry passes that rectangle to JTSGeometris.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切片单元列对象，描述了切片的列，使用闭区间使用 colStart 开始，colEnd 作为结束。
 */
public class TileRegionRowItem implements Serializable, Comparable<TileRegionRowItem> {

    private static final long serialVersionUID = 5090301797536068803L;

    /** 开始列号, 0 开始 */
    public int colStart;

    /**
     * <p>
     * 结束列号, 0 开始。
     * </p>
     * 这是闭区间。
     */
    public int colEnd;

    /**
     * <p>
     * 构造函数。
     * </p>
     */
    public TileRegionRowItem() {
    }

    /**
     * <p>
     * 构造函数。
     * </p>
     * 
     * @param colStart
     * @param colEnd
     */
    public TileRegionRowItem(int colStart, int colEnd) {
        this.colStart = colStart;
        this.colEnd = colEnd;
    }

    /**
     * <p>
     * 转为 JTSGeometry 对象。
     * </p>
     * 
     * @param tileWidth
     * @param tileHeight
     * @param orgin
     * @param rowIndex
     */
    public com.vividsolutions.jts.geom.Geometry toJTSGeometry(double tileWidth, double tileHeight, Point2D orgin,
            int rowIndex) {
        return JTSGeometris.fromRect2D(toRectangle(orgin, tileWidth, tileHeight, rowIndex));
    }

    @Override
    public int compareTo(TileRegionRowItem toCompare) {
        if (toCompare == null) {
            // Null is rejected with NullPointerException, so sorting a list that holds null also
            // fails.
            throw new NullPointerException("toCompare null");
        }
        int colStartCompare = this.compareValues(this.colStart, toCompare.colStart);
        if (colStartCompare != 0) {
            return colStartCompare;
        }
        int colEndCompare = this.compareValues(this.colEnd, toCompare.colEnd);
        return colEndCompare;
    }

    /**
     * <p>
     * 和提供的 {@link TileRegionRowItem}合并范围。
     * </p>
     * 请先使用<code>isMixed()</code>判定是否可以合并。
     * 
     * @param item
     */
    public void unionTo(TileRegionRowItem item) {
        if (!this.isMixed(item)) {
            return;
        }
        // Takes the smaller start and the larger end; for [2,4] and [5,9] this gives [2,9].
        this.colStart = this.colStart <= item.colStart ? this.colStart : item.colStart;
        this.colEnd = this.colEnd >= item.colEnd ? this.colEnd : item.colEnd;
    }

    /**
     * <p>
     * 判断是否可以合并当前对象和提供的 {@link TileRegionRowItem}的范围。
     * </p>
     * <p>
     * 此方法不关注可合并的方向，方向无所谓。
     * </p>
     * <p>
     * 这个方法结果应该是对称的。
     * </p>
     * 
     * @param item
     */
    public boolean isMixed(TileRegionRowItem item) {
        // False only when one range starts first and ends at least two columns before the other
        // starts, leaving a gap: [0,2] and [4,6] fail since 2 + 1 < 4, while [0,2] and [3,3] touch
        // and pass. Equal start columns always pass.
        if (this.colStart < item.colStart && (this.colEnd + 1) < item.colStart || this.colStart > item.colStart
                && this.colStart > item.colEnd + 1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        return this.preEqual(obj) && this.equalTo(obj);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCode = new HashCodeBuilder(201315, 201317);
        hashCode.append(this.colStart);
        hashCode.append(this.colEnd);
        return hashCode.toHashCode();
    }

    /**
     * <p>
     * 转为 Rectangle2D
     * </p>
     * 
     * @param tileOrigon
     * @param tileWidth
     * @param tileHeight
     * @param rowIndex
     */
    Rectangle2D toRectangle(Point2D tileOrigon, double tileWidth, double tileHeight, int rowIndex) {
        // Columns run right from the origin's x and rows run down from its y; colEnd + 1 puts the
        // right edge at the far side of the last tile. Example: origin (100, 50), tiles 10 by 10,
        // row 2, columns 1 to 3 give left 110, right 140, top 30, bottom 20.
        double leftX = tileOrigon.x + this.colStart * tileWidth;
        double rightX = tileOrigon.x + (this.colEnd + 1) * tileWidth;
        double topY = tileOrigon.y - rowIndex * tileHeight;
        double bottomY = topY - tileHeight;
        // Arguments are passed as left, bottom, right, top.
        return new Rectangle2D(leftX, bottomY, rightX, topY);
    }

    /**
     * 比较两个 Int 值。
     * 
     * @param value
     * @param valueTo
     * @return 0 为相等。1 为 value 大。-1 为 valueTo 大。
     */
    int compareValues(int value, int valueTo) {
        // Explicit comparisons instead of subtraction keep the sign right even for extreme int
        // values.
        if (value > valueTo) {
            return 1;
        } else if (value < valueTo) {
            return -1;
        } else {
            return 0;
        }
    }

    @SuppressWarnings("javadoc")
    private boolean preEqual(Object obj) {
        // The superclass is Object, so this always returns true.
        if (TileRegionRowItem.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    @SuppressWarnings("javadoc")
    private boolean equalTo(Object obj) {
        if (!(obj instanceof TileRegionRowItem)) {
            return false;
        }
        TileRegionRowItem castObj = (TileRegionRowItem) obj;
        EqualsBuilder equals = new EqualsBuilder();
        equals.append(this.colStart, castObj.colStart);
        equals.append(this.colEnd, castObj.colEnd);
        return equals.isEquals();
    }

}
