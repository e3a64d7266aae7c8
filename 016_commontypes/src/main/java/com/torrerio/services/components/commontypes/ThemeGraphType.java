package com.torrerio.services.components.commontypes;

/**
 * Graph shapes; each 3D variant is its own constant, not a flag.
 */
public enum ThemeGraphType {
    AREA,
    STEP,
    LINE,
    POINT,
    BAR,
    BAR3D,
    PIE,
    PIE3D,
    ROSE,
    ROSE3D,
    STACK_BAR,
    STACK_BAR3D,
    RING
}
