package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A path found by a network analysis: its route, guide, total and per-stop weights, and the nodes and edges it passes.
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    public Route route;

    public PathGuideItem[] pathGuideItems;

    public double weight;

    public double[] stopWeights;

    public int[] nodeIDs;

    public int[] edgeIDs;

    public Feature[] nodeFeatures;

    public Feature[] edgeFeatures;

    public Path() {
    }

    public Path(Path source) {
        // route gets its own copy. The cloned arrays are new, but their PathGuideItem and Feature
        // elements are shared with the source.
        this.route = source.route == null ? null : new Route(source.route);
        this.pathGuideItems = source.pathGuideItems == null ? null : source.pathGuideItems.clone();
        this.weight = source.weight;
        this.stopWeights = source.stopWeights == null ? null : source.stopWeights.clone();
        this.nodeIDs = source.nodeIDs == null ? null : source.nodeIDs.clone();
        this.edgeIDs = source.edgeIDs == null ? null : source.edgeIDs.clone();
        this.nodeFeatures = source.nodeFeatures == null ? null : source.nodeFeatures.clone();
        this.edgeFeatures = source.edgeFeatures == null ? null : source.edgeFeatures.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Path)) {
            return false;
        }
        Path target = (Path) obj;
        // Arrays are compared element by element. weight goes through Double.doubleToLongBits, so
        // NaN equals NaN.
        return new EqualsBuilder().append(route, target.route).append(pathGuideItems, target.pathGuideItems).append(weight, target.weight).append(stopWeights, target.stopWeights).append(nodeIDs, target.nodeIDs).append(edgeIDs, target.edgeIDs).append(nodeFeatures, target.nodeFeatures).append(edgeFeatures, target.edgeFeatures).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields in the same order as equals.
        return new HashCodeBuilder(1203, 1205).append(route).append(pathGuideItems).append(weight).append(stopWeights).append(nodeIDs).append(edgeIDs).append(nodeFeatures).append(edgeFeatures).toHashCode();
    }
}
