/*
 * A tile column and row index extended with an optional list of AdjacentEdge values. Equality and
 * hashing ignore the order of that list, so the same edges given in any order give equal objects
 * with equal hash codes. toString appends the edge names after the base index text.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.TileIndex;

import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 支持相邻索引的切片索引类
 */
public class AdjacentTileIndex extends TileIndex {
    /**
     * 序列版本标识
     */
    private static final long serialVersionUID = 835477389756709666L;

    /**
     * 相邻的边
     */
    public AdjacentEdge[] adjacentEdges;

    /**
     * 指定列索引、行索引以及相邻边构造切片索引。
     * 
     * @param columnIndex
     *            列索引。
     * @param rowIndex
     *            行索引。
     * @param adjacentEdges
     *            相邻的边，为可选参数。
     */
    public AdjacentTileIndex(int columnIndex, int rowIndex, AdjacentEdge... adjacentEdges) {
        // A null varargs array leaves adjacentEdges null; any other array is copied, so later
        // changes to the caller's array do not reach this index.
        super(columnIndex, rowIndex);
        if (null != adjacentEdges) {
            this.adjacentEdges = Arrays.copyOf(adjacentEdges, adjacentEdges.length);
        }
    }

    /**
     * 指定切片索引对象和相邻边构造支持相邻索引的切片索引。
     * 
     * @param index
     *            切片索引对象。
     * @param adjacentEdges
     *            相邻的边，为可选参数。
     */
    public AdjacentTileIndex(TileIndex index, AdjacentEdge... adjacentEdges) {
        this(index.columnIndex, index.rowIndex, adjacentEdges);
    }

    /**
     * 根据支持相邻索引的切片索引对象构造支持相邻索引的切片索引对象。
     * 
     * @param index
     *            支持相邻索引的切片索引对象。
     */
    public AdjacentTileIndex(AdjacentTileIndex index) {
        this(index.columnIndex, index.rowIndex, index.adjacentEdges);
    }

    /**
     * 判断两个支持相邻索引的切片索引是否相等。
     * 
     * @param obj
     *            待比较的切片索引。
     * @return 相等则返回 true，否则返回 false。
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdjacentTileIndex)) {
            return false;
        }
        AdjacentTileIndex index = (AdjacentTileIndex) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Sorted copies make equality independent of order while keeping duplicates: {TOP, LEFT}
        // equals {LEFT, TOP}, but {LEFT} does not equal {LEFT, LEFT}.
        if (null != this.adjacentEdges && null != index.adjacentEdges) {
            AdjacentEdge[] edges1 = Arrays.copyOf(this.adjacentEdges, this.adjacentEdges.length);
            AdjacentEdge[] edges2 = Arrays.copyOf(index.adjacentEdges, index.adjacentEdges.length);
            // 排序
            Arrays.sort(edges1);
            Arrays.sort(edges2);
            builder.append(edges1, edges2);
        } else {
            // When either side is null, the arrays are compared unsorted, so a null list and an
            // empty list are not equal even though both hash the same.
            builder.append(this.adjacentEdges, index.adjacentEdges);
        }
        return super.equals(index) && builder.isEquals();
    }

    /**
     * 计算当前支持相邻索引的切片索引的哈希码。
     * 
     * @return 当前支持相邻索引的切片索引的哈希码。
     */
    @Override
    public int hashCode() {
        // The edge part of the hash is a sum, so two indexes that equal each other but list edges in
        // different orders get the same hash code.
        int edgesHash = 0;
        // Each edge adds its ordinal plus one: {LEFT, TOP} gives 1 + 4 = 5, and null entries add
        // 0.
        if (null != this.adjacentEdges) {
            for (AdjacentEdge edge : this.adjacentEdges) {
                edgesHash += null == edge ? 0 : edge.ordinal() + 1;
            }
        }
        return new HashCodeBuilder().append(super.hashCode()).append(edgesHash).toHashCode();
    }

    /**
     * 将当前支持相邻索引的切片索引转为字符串，相邻边的名称以分号分隔追加在切片索引字符串之后。
     * 
     * @return 当前支持相邻索引的切片索引的字符串形式。
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // Null entries are skipped, so edges {LEFT, null, TOP} give the base text followed by
        // ";LEFT;TOP".
        if (null != this.adjacentEdges) {
            for (AdjacentEdge edge : this.adjacentEdges) {
                if (null != edge) {
                    sb.append(';').append(edge.name());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 相邻的边
     */
    public enum AdjacentEdge {
        /**
         * Declaration order sets the ordinals used for sorting in equals and for the hash sum.
         */
        LEFT,
        BOTTOM,
        RIGHT,
        TOP
    }
}
