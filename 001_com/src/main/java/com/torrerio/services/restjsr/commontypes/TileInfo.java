/*
 * Pairs a full-extent rectangle with a resolution and gives the pair value equality and hashing
 * over both fields. The fields are public and mutable, so an instance must not be changed while it
 * is stored in a hash-based collection.
 */
package com.torrerio.services.restjsr.commontypes;

import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class  TileInfo {

    public double resolution;

    public Rectangle2D entireBounds;

    public TileInfo(Rectangle2D entireBounds, double resolution) {
        this.entireBounds = entireBounds;
        this.resolution = resolution;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Uses the same fields as equals; the bounds part depends on Rectangle2D's own equals and
        // hashCode.
        builder.append(entireBounds).append(resolution);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            EqualsBuilder builder = new EqualsBuilder();
            TileInfo loc = (TileInfo) other;
            builder.append(this.entireBounds, loc.entireBounds);
            builder.append(this.resolution, loc.resolution);
            return builder.isEquals();
        }
    }
}
