package com.torrerio.services.components.commontypes;

/**
 * Type of a reference spheroid. The value is its EPSG ellipsoid code.
 */
public enum SpheroidType {
    SPHEROID_WGS_1984(7030),
    SPHEROID_EVEREST_DEF_1967(7016);

    private final int value;

    /**
     * The code is independent of ordinal(), so reordering constants keeps it.
     */
    private SpheroidType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The type with the given value, or null when there is none.
     */
    public static SpheroidType valueOf(int value) {
        // Linear scan: valueOf(7030) gives SPHEROID_WGS_1984, valueOf(0) gives null.
        for (SpheroidType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
