package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The location of a place in the third-party (Baidu, Google) place search results: latitude and
 * longitude in WGS84.
 */
public class ThirdPartyLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    public double lat;

    public double lng;

    public ThirdPartyLocation() {
    }

    public ThirdPartyLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThirdPartyLocation)) {
            return false;
        }
        ThirdPartyLocation target = (ThirdPartyLocation) obj;
        // Coordinates are compared by their double bits, so 0.0 and -0.0 differ and NaN equals
        // NaN.
        return new EqualsBuilder().append(lat, target.lat).append(lng, target.lng).isEquals();
    }

    @Override
    public int hashCode() {
        // hashCode uses the same two fields as equals.
        return new HashCodeBuilder().append(lat).append(lng).toHashCode();
    }
}
