package com.torrerio.services.components.commontypes;

public enum TileSplitType {
    /**
     * How tiles are split: GLOBAL or LOCAL.
     */
    GLOBAL,
    LOCAL
}
