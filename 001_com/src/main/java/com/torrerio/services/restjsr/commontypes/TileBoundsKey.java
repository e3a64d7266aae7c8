/*
 * Value key made of a projected coordinate system, a resolution and a dataset name, for use in
 * hash-based maps or sets; two keys match only when all three parts are equal.
 */
package com.torrerio.services.restjsr.commontypes;

import com.torrerio.services.components.commontypes.PrjCoordSys;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TileBoundsKey {

    private PrjCoordSys coordSys;

    private double res;

    private String datasetName;

    public TileBoundsKey(PrjCoordSys coordSys, double res, String datasetName) {
        this.coordSys = coordSys;
        this.res = res;
        this.datasetName = datasetName;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys always land in the same
        // bucket.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(coordSys).append(res).append(datasetName);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // The exact class must match, so an instance of a subclass never equals a TileBoundsKey.
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            EqualsBuilder builder = new EqualsBuilder();
            TileBoundsKey loc = (TileBoundsKey) other;
            builder.append(this.coordSys, loc.coordSys);
            // EqualsBuilder compares doubles by their bit patterns, so 0.0 and -0.0 differ while
            // NaN equals NaN.
            builder.append(this.res, loc.res);
            builder.append(this.datasetName, loc.datasetName);
            return builder.isEquals();
        }
    }
}
