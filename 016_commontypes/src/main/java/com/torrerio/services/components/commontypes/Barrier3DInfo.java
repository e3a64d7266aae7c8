package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A barrier found by a 3D visibility analysis.
 */
public class Barrier3DInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public Barrier3DInfo() {
    }

    /**
     * There are no fields to copy, so the source is not read and may even be null.
     */
    public Barrier3DInfo(Barrier3DInfo source) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Barrier3DInfo)) {
            return false;
        }
        Barrier3DInfo target = (Barrier3DInfo) obj;
        // No fields are compared, so any two Barrier3DInfo objects are equal unless a subclass
        // overrides this.
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        // A constant hash, consistent with equals treating all instances alike.
        return new HashCodeBuilder(1215, 1217).toHashCode();
    }
}
