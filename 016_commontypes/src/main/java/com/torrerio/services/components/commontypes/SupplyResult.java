package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The result of one supply center in a location analysis.
 */
public class SupplyResult extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    public int nodeID;

    public SupplyCenterType type;

    public double resourceValue;

    public double actualResourceValue;

    public double maxWeight;

    /**
     * Nothing here ties averageWeight to totalWeights or demandCount; each is set on its own.
     */
    public double averageWeight;

    public double totalWeights;

    public int demandCount;

    public SupplyResult() {
    }

    /**
     * source must not be null; copies the eight fields declared here.
     */
    public SupplyResult(SupplyResult source) {
        this.nodeID = source.nodeID;
        this.type = source.type;
        this.resourceValue = source.resourceValue;
        this.actualResourceValue = source.actualResourceValue;
        this.maxWeight = source.maxWeight;
        this.averageWeight = source.averageWeight;
        this.totalWeights = source.totalWeights;
        this.demandCount = source.demandCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SupplyResult)) {
            return false;
        }
        SupplyResult target = (SupplyResult) obj;
        // Compares the eight fields declared here; doubles match by bit pattern, so NaN equals
        // NaN.
        return new EqualsBuilder().append(nodeID, target.nodeID).append(type, target.type).append(resourceValue, target.resourceValue).append(actualResourceValue, target.actualResourceValue).append(maxWeight, target.maxWeight).append(averageWeight, target.averageWeight).append(totalWeights, target.totalWeights).append(demandCount, target.demandCount).isEquals();
    }

    @Override
    public int hashCode() {
        // Same eight fields as equals, so equal results hash equal.
        return new HashCodeBuilder(1211, 1213).append(nodeID).append(type).append(resourceValue).append(actualResourceValue).append(maxWeight).append(averageWeight).append(totalWeights).append(demandCount).toHashCode();
    }
}
