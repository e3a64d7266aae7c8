package com.torrerio.services.components.commontypes;

/**
 * Spatial relation of two 3D geometries.
 */
public enum PositionMode {
    UNKNOWN,
    DISJOINT,
    IDENTICAL,
    INTERSECTS,
    CONTAINS,
    WITHIN,
    INTERSECTSORCONTAINS
}
