package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One cell of a geohash grid aggregation.
 */
public class GeoHashGridBucket implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoHashGridBucket() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeoHashGridBucket)) {
            return false;
        }
        GeoHashGridBucket target = (GeoHashGridBucket) obj;
        // The class has no fields, so any two buckets are equal. The constant hash stays
        // consistent with that.
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1221, 1223).toHashCode();
    }
}
