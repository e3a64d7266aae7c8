package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * What a workspace lacks for a transit transfer analysis service.
 */
public class TrafficTransferAnalystResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isStandardVersion;

    public boolean noTabularDataset;

    public boolean noLineDataset;

    public boolean noPointDataset;

    /**
     * Every flag starts false, and there is no copy constructor.
     */
    public TrafficTransferAnalystResult() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrafficTransferAnalystResult)) {
            return false;
        }
        TrafficTransferAnalystResult target = (TrafficTransferAnalystResult) obj;
        // Equality and the hash cover the same four flags, so equal results hash alike.
        return new EqualsBuilder().append(isStandardVersion, target.isStandardVersion).append(noTabularDataset, target.noTabularDataset).append(noLineDataset, target.noLineDataset).append(noPointDataset, target.noPointDataset).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1227, 1229).append(isStandardVersion).append(noTabularDataset).append(noLineDataset).append(noPointDataset).toHashCode();
    }
}
