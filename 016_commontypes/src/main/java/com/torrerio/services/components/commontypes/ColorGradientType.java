package com.torrerio.services.components.commontypes;

/**
 * Preset colour ramps, picked by name.
 */
public enum ColorGradientType {
    GREENORANGEVIOLET,
    YELLOWRED,
    YELLOWGREEN,
    RAINBOW,
    TERRAIN
}
