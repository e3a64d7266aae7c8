package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The tracking layer of a map: the highlighted targets drawn over it.
 */
public class TrackingLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, not null, on a new layer. Only the copy constructor can leave it null.
     */
    public List<HighlightTarget> highlightTargets = new ArrayList<>();

    public TrackingLayer() {
    }

    public TrackingLayer(TrackingLayer source) {
        // Builds a new list holding the same HighlightTarget objects. A null source throws
        // NullPointerException.
        this.highlightTargets = source.highlightTargets == null ? null : new ArrayList<>(source.highlightTargets);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrackingLayer)) {
            return false;
        }
        TrackingLayer target = (TrackingLayer) obj;
        return new EqualsBuilder().append(highlightTargets, target.highlightTargets).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1223, 1225).append(highlightTargets).toHashCode();
    }
}
