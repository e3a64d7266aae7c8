package com.torrerio.services.components.commontypes;

/**
 * Spatial relation asked for by a spatial relation query.
 */
public enum SpatialRelationType {
}
