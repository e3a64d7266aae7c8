package com.torrerio.services.components.commontypes;

public enum AltitudeMode {
    /**
     * Reordering these constants changes ordinal(), so append new ones at the end.
     */
    ABSOLUTE,
    RELATIVE_TO_GROUND,
    ABSOLUTE_UNDER_GROUND
}
