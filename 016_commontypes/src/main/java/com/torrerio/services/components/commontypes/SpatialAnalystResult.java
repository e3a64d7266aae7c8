package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the results of spatial analysis: whether the analysis succeeded and, if not, why.
 */
public class SpatialAnalystResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean succeed;

    public String message;

    public SpatialAnalystResult() {
    }

    /**
     * Compares succeed and message only; instanceof lets a subclass instance equal a base one
     * whose two fields match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SpatialAnalystResult)) {
            return false;
        }
        SpatialAnalystResult target = (SpatialAnalystResult) obj;
        return new EqualsBuilder().append(succeed, target.succeed).append(message, target.message).isEquals();
    }

    /**
     * Hashes the fields equals compares; changing them while held in a hash set hides the entry.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(1133, 1135).append(succeed).append(message).toHashCode();
    }
}
