/*
 * Holds one WMTS tile matrix as plain public fields and gives it value semantics: two instances
 * are equal, and hash alike, when all eight fields match. hashCode and equals append the same
 * fields in the same order, which keeps equal objects at equal hash codes, so a new field must be
 * added to both.
 */
package com.torrerio.services.wmts;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WMTS 的切片矩阵（TileMatrix）描述类
 *
 */
public class TileMatrix implements Serializable {

    private static final long serialVersionUID = -2011370328081131606L;
    public String identifier = null;//切片矩阵标识符
    public double scaleDenominator = 0.0d;//缩放系数
    public double resolution = 0.0d;//分辨率
    public String topLeftCorner = null;//切片矩阵内切片原点坐标
    /**
     * The 512 defaults only survive the no-arg constructor; the full constructor overwrites both.
     */
    public int tileWidth = 512;//每个切片的列数,单位px ,默认512
    public int tileHeight = 512;//每个切片的行数,单位px ,默认512
    public int matrixWidth = 0;//矩阵列数
    public int matrixHeight = 0;//矩阵行数

    public TileMatrix(String identifier, double scaleDenominator, double resolution, String topLeftCorner, int tileWidth,
            int tileHeight, int matrixWidth, int matrixHeight) {
        super();
        this.identifier = identifier;
        this.scaleDenominator = scaleDenominator;
        this.resolution = resolution;
        this.topLeftCorner = topLeftCorner;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.matrixWidth = matrixWidth;
        this.matrixHeight = matrixHeight;
    }

    public TileMatrix() {
        super();
    }

    /**
     * TileMatrix hash code
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int seed1 = 1185;
        int seed2 = 1187;

        // HashCodeBuilder rejects zero or even seeds with an exception, so both values must stay
        // odd.
        HashCodeBuilder hcb = new HashCodeBuilder(seed1, seed2);
        hcb.append(this.identifier);
        hcb.append(this.scaleDenominator);
        hcb.append(this.resolution);
        hcb.append(this.topLeftCorner);
        hcb.append(this.tileWidth);
        hcb.append(this.tileHeight);
        hcb.append(this.matrixWidth);
        hcb.append(this.matrixHeight);

        return hcb.toHashCode();
    }

    /**
     * TileMatrix equals
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // TileMatrix extends Object directly, so the first test is true and Object identity is
        // never consulted; equality rests on equalTo.
        return TileMatrix.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {

        TileMatrix tileMatrix;

        // instanceof is false for null, so equals(null) returns false; a subclass instance with
        // the same field values also compares equal.
        if (obj instanceof TileMatrix) {
            tileMatrix = (TileMatrix) obj;
        } else {
            return false;
        }

        EqualsBuilder eb = new EqualsBuilder();

        eb.append(this.identifier, tileMatrix.identifier);
        // Doubles are compared through their bit patterns, so NaN equals NaN while 0.0 and -0.0
        // differ.
        eb.append(this.scaleDenominator, tileMatrix.scaleDenominator);
        eb.append(this.resolution, tileMatrix.resolution);
        eb.append(this.topLeftCorner, tileMatrix.topLeftCorner);
        eb.append(this.tileWidth, tileMatrix.tileWidth);
        eb.append(this.tileHeight, tileMatrix.tileHeight);
        eb.append(this.matrixWidth, tileMatrix.matrixWidth);
        eb.append(this.matrixHeight, tileMatrix.matrixHeight);

        return eb.isEquals();
    }

}
