package com.torrerio.services.components.commontypes;

/**
 * Type of a geographic coordinate system. The value is its EPSG code (-1 for a user-defined one).
 */
public enum CoordSysType {
    /**
     * -1 is not an EPSG code; it marks a user-defined system.
     */
    GCS_USER_DEFINE(-1),
    GCS_WGS_1984(4326),
    GCS_CHINA_2000(4490),
    GCS_XIAN_1980(4610),
    GCS_JAPAN_2000(4612),
    GCS_TIMBALAI_1948(4298);

    private final int value;

    private CoordSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The type with the given value, or null when there is none.
     */
    public static CoordSysType valueOf(int value) {
        // Linear scan over the six types. Unlike the built-in valueOf(String), which throws, this
        // returns null on no match.
        for (CoordSysType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
