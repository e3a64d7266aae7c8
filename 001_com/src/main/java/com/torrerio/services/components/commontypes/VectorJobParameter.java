/*
 * Settings for a vector tile job: attribute inclusion, tile layers and compression tolerance. It
 * has a copy constructor and value equality over all four fields, including the deprecated
 * expands.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切矢量请求参数。
 */
public class VectorJobParameter implements Serializable {

    private static final long serialVersionUID = -2098789735611594496L;

    /**
     * 是否扩边
     */
    @Deprecated
    public String expands;

    /**
     * 是否包含属性
     */
    public boolean containAttributes;

    /**
     * 生成的矢量切片图层，可以由多个矢量图层生成为一个切片图层。
     */
    public VectorTileLayer[] layers;

    /**
     * 压缩程度，数值越大，切片文件体积越小。
     */
    public int compressTolerance;

    public VectorJobParameter() {

    }

    /**
     * A null argument throws NullPointerException; layers is rebuilt element by element through
     * VectorTileLayer's copy constructor, and a null array stays null.
     */
    public VectorJobParameter(VectorJobParameter vectorJobParameter) {
        this.expands = vectorJobParameter.expands;
        this.containAttributes = vectorJobParameter.containAttributes;
        if (vectorJobParameter.layers != null) {
            this.layers = new VectorTileLayer[vectorJobParameter.layers.length];
            for (int i = 0; i < vectorJobParameter.layers.length; i++) {
                this.layers[i] = new VectorTileLayer(vectorJobParameter.layers[i]);
            }
        }
        this.compressTolerance = vectorJobParameter.compressTolerance;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof VectorJobParameter)) {
            return false;
        }
        VectorJobParameter parameter = (VectorJobParameter) object;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.expands, parameter.expands);
        builder.append(this.containAttributes, parameter.containAttributes);
        // EqualsBuilder compares the layer arrays element by element using each VectorTileLayer's
        // equals.
        builder.append(this.layers, parameter.layers);
        builder.append(this.compressTolerance, parameter.compressTolerance);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        int builderHashCode = 1312241629;
        // Both constants are odd, which HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(builderHashCode, builderHashCode + 2);
        builder.append(this.expands);
        builder.append(this.containAttributes);
        builder.append(this.layers);
        builder.append(this.compressTolerance);
        // In lang3, HashCodeBuilder.hashCode returns the same value as toHashCode, so this is the
        // built hash and not the builder's identity hash.
        return builder.hashCode();
    }
}
