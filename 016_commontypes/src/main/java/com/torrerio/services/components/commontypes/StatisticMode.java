package com.torrerio.services.components.commontypes;

/**
 * Serialized by name; renaming a constant breaks stored values.
 */
public enum StatisticMode {
    AVERAGE,
    MAX,
    MIN,
    STDDEVIATION,
    SUM,
    VARIANCE
}
