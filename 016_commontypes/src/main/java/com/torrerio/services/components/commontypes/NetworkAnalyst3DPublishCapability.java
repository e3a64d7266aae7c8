package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Whether a workspace holds what a 3D network analysis service needs.
 */
public class NetworkAnalyst3DPublishCapability implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean hasNetworkDataset3D;

    public NetworkAnalyst3DPublishCapability() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NetworkAnalyst3DPublishCapability)) {
            return false;
        }
        NetworkAnalyst3DPublishCapability target = (NetworkAnalyst3DPublishCapability) obj;
        // Equality depends on the single flag, so there are only two possible hash codes.
        return new EqualsBuilder().append(hasNetworkDataset3D, target.hasNetworkDataset3D).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1225, 1227).append(hasNetworkDataset3D).toHashCode();
    }
}
