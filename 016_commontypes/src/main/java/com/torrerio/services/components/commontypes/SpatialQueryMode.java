package com.torrerio.services.components.commontypes;

/**
 * Enums serialize by name, so renaming a constant breaks stored values.
 */
public enum SpatialQueryMode {
    NONE,
    IDENTITY,
    DISJOINT,
    INTERSECT,
    TOUCH,
    OVERLAP,
    CROSS,
    WITHIN,
    CONTAIN
}
