package com.torrerio.services.components.commontypes;

/**
 * The kind of a Theme.
 */
public enum ThemeType {
    UNIQUE,
    RANGE,
    GRAPH,
    GRADUATEDSYMBOL,
    DOTDENSITY,
    LABEL,
    CUSTOM,
    GRIDUNIQUE,
    GRIDRANGE
}
