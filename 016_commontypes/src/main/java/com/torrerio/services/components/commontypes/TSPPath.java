package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A path of a travelling salesman analysis: a path with the order the stops are visited in.
 */
public class TSPPath extends Path {

    private static final long serialVersionUID = 1L;

    public int[] stopIndexes;

    public TSPPath() {
    }

    /**
     * Copies the Path part first; stopIndexes is cloned, so the copy's order can change without
     * touching the source.
     */
    public TSPPath(TSPPath source) {
        super(source);
        this.stopIndexes = source.stopIndexes == null ? null : source.stopIndexes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TSPPath)) {
            return false;
        }
        TSPPath target = (TSPPath) obj;
        // Path fields first, then stopIndexes element by element.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(stopIndexes, target.stopIndexes).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1205, 1207).appendSuper(super.hashCode()).append(stopIndexes).toHashCode();
    }
}
