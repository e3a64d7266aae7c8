package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the 3D theme types.
 */
public abstract class Theme3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public Theme3DType type;

    public Theme3D() {
    }

    /**
     * Theme3D has no copy constructor, so each subclass copies type itself.
     */
    public abstract Theme3D copy();

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Theme3D)) {
            return false;
        }
        Theme3D target = (Theme3D) obj;
        // Equality and hash rest on type alone, so a subclass with more state must override both.
        return new EqualsBuilder().append(type, target.type).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1227, 1229).append(type).toHashCode();
    }
}
