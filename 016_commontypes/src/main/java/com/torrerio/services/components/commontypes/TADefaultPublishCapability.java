package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Whether a network analysis service can be published on a workspace by default.
 */
public class TADefaultPublishCapability implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean iServerStandard;

    public boolean noTALicense;

    /**
     * A plain count; nothing here ties it to support.
     */
    public int networkDatasetCount;

    public boolean support;

    public TADefaultPublishCapability() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TADefaultPublishCapability)) {
            return false;
        }
        TADefaultPublishCapability target = (TADefaultPublishCapability) obj;
        // Compares all four fields; they are public and mutable, so an instance changed inside a
        // hash set can no longer be found.
        return new EqualsBuilder().append(iServerStandard, target.iServerStandard).append(noTALicense, target.noTALicense).append(networkDatasetCount, target.networkDatasetCount).append(support, target.support).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1229, 1231).append(iServerStandard).append(noTALicense).append(networkDatasetCount).append(support).toHashCode();
    }
}
