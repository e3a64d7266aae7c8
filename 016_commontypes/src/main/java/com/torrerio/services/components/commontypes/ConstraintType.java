package com.torrerio.services.components.commontypes;

/**
 * How the clip regions of a model clip constrain it.
 */
public enum ConstraintType {
    /**
     * Ordinals follow declaration order: SOFTCONSTRAINT is 0 and WHITELIST is 1.
     */
    SOFTCONSTRAINT,
    WHITELIST
}
