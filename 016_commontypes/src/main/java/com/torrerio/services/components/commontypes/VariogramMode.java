package com.torrerio.services.components.commontypes;

/**
 * Reordering constants changes their ordinal() values, and renaming changes valueOf() text.
 */
public enum VariogramMode {
    EXPONENTIAL,
    GAUSSIAN,
    SPHERICAL
}
