package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A supply center of a location analysis: its node, type, resource value and the largest weight it serves.
 */
public class SupplyCenter implements Serializable {

    private static final long serialVersionUID = 1L;

    public int nodeID;

    public SupplyCenterType type;

    public double resourceValue;

    public double maxWeight;

    public SupplyCenter() {
    }

    /**
     * source must not be null. All four fields are values or an enum, so the copy shares nothing
     * mutable.
     */
    public SupplyCenter(SupplyCenter source) {
        this.nodeID = source.nodeID;
        this.type = source.type;
        this.resourceValue = source.resourceValue;
        this.maxWeight = source.maxWeight;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SupplyCenter)) {
            return false;
        }
        SupplyCenter target = (SupplyCenter) obj;
        // Compares all four fields; resourceValue and maxWeight match only when their bit patterns
        // are equal.
        return new EqualsBuilder().append(nodeID, target.nodeID).append(type, target.type).append(resourceValue, target.resourceValue).append(maxWeight, target.maxWeight).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1209, 1211).append(nodeID).append(type).append(resourceValue).append(maxWeight).toHashCode();
    }
}
