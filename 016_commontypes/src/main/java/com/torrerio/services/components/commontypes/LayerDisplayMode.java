package com.torrerio.services.components.commontypes;

public enum LayerDisplayMode {
    /**
     * Reordering these constants changes their ordinal values.
     */
    SINGLE,
    COMBINE
}
