package com.torrerio.services.components.commontypes;

public enum PixelFormat {
    /**
     * Reordering these constants changes their ordinal values.
     */
    UBIT1,
    UBIT4,
    UBIT8,
    BIT16,
    UBIT32,
    BIT32,
    BIT64,
    SINGLE,
    DOUBLE,
    RGB,
    BIT8,
    UBIT16,
    RGBA
}
