package com.torrerio.services.components.commontypes;

/**
 * The kinds of 3D theme, held in Theme3D.type.
 */
public enum Theme3DType {
    RANGE3D,
    UNIQUE3D,
    LABEL3D,
    GRAPH3D,
    CUSTOM
}
