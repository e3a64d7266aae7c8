package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * How the result of an interpolation is clipped.
 */
public class ClipParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public ClipParameter() {
    }

    public ClipParameter(ClipParameter source) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClipParameter)) {
            return false;
        }
        ClipParameter target = (ClipParameter) obj;
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1211, 1213).toHashCode();
    }
}
