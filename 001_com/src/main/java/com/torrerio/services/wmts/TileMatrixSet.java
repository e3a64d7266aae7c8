/*
 * Describes a WMTS tile matrix set: an identifier, a well-known scale set name, scale and tile
 * settings, and two lists of TileMatrix entries. The constructors fill different subsets of the
 * fields, and a copy constructor duplicates another set field by field. equals and hashCode use
 * the same eight fields in the same order and leave supportedCRS out, so two sets that differ only
 * in their coordinate system compare equal and share a hash code.
 */
package com.torrerio.services.wmts;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WMTS 的切片矩阵集合描述类
 *
 */
public class TileMatrixSet implements Serializable {

    private static final long serialVersionUID = 4795470705018464680L;
    public String identifier = null;//切片矩阵集合标识
    public String supportedCRS = null;//切片矩阵集合支持的投影坐标系统编码
    public List<TileMatrix> tileMatrixs = null;//切片矩阵集合中的切片矩阵
    public String wellKnownScaleSet = null;
    public String scales = null;
    public Double dpi;
    public Integer tileWidth;
    public Integer tileHeight;
    public List<TileMatrix> matrixList = null;

    public TileMatrixSet() {
        super();
    }

    /**
     * 构造方法
     *
     * @param identifier 切片矩阵集合标识
     * @param wellKnownScaleSet 参见WellKnownScaleSet 类
     */
    public TileMatrixSet(String identifier, String wellKnownScaleSet, List<TileMatrix> tileMatrixs, String scales, Double dpi,
            Integer tileWidth, Integer tileHeight, List<TileMatrix> matrixList) {
        // supportedCRS is not a parameter here and stays null until assigned directly.
        super();
        this.identifier = identifier;
        this.tileMatrixs = tileMatrixs;
        this.wellKnownScaleSet = wellKnownScaleSet;
        this.scales = scales;
        this.dpi = dpi;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.matrixList = matrixList;
    }

    /**
     * 构造方法
     *
     * @param wellKnownScaleSet 参见WellKnownScaleSet 类
     */
    public TileMatrixSet(String wellKnownScaleSet) {
        // Only the scale set name is set; all other fields stay null, including both lists.
        super();
        this.wellKnownScaleSet = wellKnownScaleSet;
    }
    //拷贝构造方法

    public TileMatrixSet(TileMatrixSet tms) {
        // A null argument throws NullPointerException here. The two lists are assigned by
        // reference, so the copy and the source share them and a change to either list shows in
        // both.
        this.dpi = tms.dpi;
        this.identifier = tms.identifier;
        this.wellKnownScaleSet = tms.wellKnownScaleSet;
        this.scales = tms.scales;
        this.tileHeight = tms.tileHeight;
        this.tileWidth = tms.tileWidth;
        this.supportedCRS = tms.supportedCRS;
        this.tileMatrixs = tms.tileMatrixs;
        this.matrixList = tms.matrixList;
    }

    /**
     * TileMatrixSet equals
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof TileMatrixSet)) {
            return false;
        }
        TileMatrixSet otherMatrix = (TileMatrixSet) other;
        // Lists are compared with List.equals, which is order-sensitive and checks each pair of
        // TileMatrix entries with TileMatrix.equals.
        return new EqualsBuilder().append(this.identifier, otherMatrix.identifier).append(this.tileMatrixs, otherMatrix.tileMatrixs)
                .append(this.wellKnownScaleSet, otherMatrix.wellKnownScaleSet).append(this.scales, otherMatrix.scales).append(this.dpi, otherMatrix.dpi)
                .append(this.tileWidth, otherMatrix.tileWidth).append(this.tileHeight, otherMatrix.tileHeight).append(this.matrixList, otherMatrix.matrixList)
                .isEquals();
    }

    /**
     * TileMatrixSet hash code
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // The seeds 101 and 103 are odd, as HashCodeBuilder requires; both methods are final, so
        // subclasses cannot make them disagree.
        return new HashCodeBuilder(101, 103).append(this.identifier).append(this.tileMatrixs)
                .append(this.wellKnownScaleSet).append(this.scales).append(this.dpi)
                .append(this.tileWidth).append(this.tileHeight).append(this.matrixList)
                .toHashCode();
    }
}
