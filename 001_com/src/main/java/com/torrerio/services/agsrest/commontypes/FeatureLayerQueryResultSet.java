/*
 * Collects per-layer query results in a single layers array.
 */
package com.torrerio.services.agsrest.commontypes;

public class FeatureLayerQueryResultSet {
    public FeatureLayerQueryResult[] layers;
}
