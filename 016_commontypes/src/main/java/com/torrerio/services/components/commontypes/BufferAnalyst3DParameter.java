package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings of a 3D buffer analysis: the distance, how the corners are joined, the result type and whether coordinates are longitude/latitude.
 */
public class BufferAnalyst3DParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public double distance;

    public String joinType;

    public String resultType;

    public boolean lonlat;

    public BufferAnalyst3DParameter() {
    }

    /**
     * All fields are primitives or strings, so the copy shares nothing that can be changed.
     */
    public BufferAnalyst3DParameter(BufferAnalyst3DParameter source) {
        this.distance = source.distance;
        this.joinType = source.joinType;
        this.resultType = source.resultType;
        this.lonlat = source.lonlat;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BufferAnalyst3DParameter)) {
            return false;
        }
        BufferAnalyst3DParameter target = (BufferAnalyst3DParameter) obj;
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        return new EqualsBuilder().append(distance, target.distance).append(joinType, target.joinType).append(resultType, target.resultType).append(lonlat, target.lonlat).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1201, 1203).append(distance).append(joinType).append(resultType).append(lonlat).toHashCode();
    }
}
