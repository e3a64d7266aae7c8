package com.torrerio.services.components.commontypes;

/**
 * How the extent of a terrain analysis result is taken from its inputs.
 */
public enum BoundsType {
    /**
     * Only value: the result covers just the area where the inputs overlap.
     */
    INTERSECTION
}
