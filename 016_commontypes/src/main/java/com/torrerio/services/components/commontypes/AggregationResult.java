package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the results of an aggregation query.
 */
public class AggregationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public AggregationResult() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AggregationResult)) {
            return false;
        }
        AggregationResult target = (AggregationResult) obj;
        // No fields are compared, so any two AggregationResult objects, subclasses included, are
        // equal unless a subclass overrides equals.
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        // A constant hash, consistent with equals treating all instances alike.
        return new HashCodeBuilder(1219, 1221).toHashCode();
    }
}
