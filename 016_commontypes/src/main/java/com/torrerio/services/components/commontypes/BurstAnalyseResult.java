package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Result of a burst analysis: the valves that must be closed (critical nodes), the other nodes affected and the edges.
 */
public class BurstAnalyseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int[] criticalNodes;

    public int[] normalNodes;

    public int[] edges;

    public Feature[] criticalNodesFeatures;

    public Feature[] normalNodesFeatures;

    public Feature[] edgesFeatures;

    public BurstAnalyseResult() {
    }

    /**
     * Each array is cloned, so replacing entries in the copy leaves the source's arrays alone. The
     * Feature objects inside are still shared.
     */
    public BurstAnalyseResult(BurstAnalyseResult source) {
        this.criticalNodes = source.criticalNodes == null ? null : source.criticalNodes.clone();
        this.normalNodes = source.normalNodes == null ? null : source.normalNodes.clone();
        this.edges = source.edges == null ? null : source.edges.clone();
        this.criticalNodesFeatures = source.criticalNodesFeatures == null ? null : source.criticalNodesFeatures.clone();
        this.normalNodesFeatures = source.normalNodesFeatures == null ? null : source.normalNodesFeatures.clone();
        this.edgesFeatures = source.edgesFeatures == null ? null : source.edgesFeatures.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BurstAnalyseResult)) {
            return false;
        }
        BurstAnalyseResult target = (BurstAnalyseResult) obj;
        // EqualsBuilder compares arrays element by element, so results with equal contents are
        // equal even when the arrays are distinct.
        return new EqualsBuilder().append(criticalNodes, target.criticalNodes).append(normalNodes, target.normalNodes).append(edges, target.edges).append(criticalNodesFeatures, target.criticalNodesFeatures).append(normalNodesFeatures, target.normalNodesFeatures).append(edgesFeatures, target.edgesFeatures).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes array contents too, matching equals.
        return new HashCodeBuilder(1217, 1219).append(criticalNodes).append(normalNodes).append(edges).append(criticalNodesFeatures).append(normalNodesFeatures).append(edgesFeatures).toHashCode();
    }
}
