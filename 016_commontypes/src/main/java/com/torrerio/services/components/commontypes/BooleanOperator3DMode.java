package com.torrerio.services.components.commontypes;

/**
 * Boolean operation between two 3D bodies.
 */
public enum BooleanOperator3DMode {
    /**
     * Ordinals follow declaration order, so UNKNOWN is ordinal 0.
     */
    UNKNOWN,
    INTERSECT,
    ERASE,
    UNION
}
