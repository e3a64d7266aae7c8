package com.torrerio.services.components.commontypes;

/**
 * Type of a projected coordinate system. The value is its EPSG code where there is one (0 for a
 * non-earth plane, 1 for plain longitude/latitude, -1 for a user-defined system, 9101xx for the
 * offset GCJ-02 and BD-09 systems).
 */
public enum PrjCoordSysType {
    PCS_USER_DEFINED(-1),
    PCS_NON_EARTH(0),
    PCS_EARTH_LONGITUDE_LATITUDE(1),
    PCS_WGS84(4326),
    PCS_MERCATOR(3857),
    /**
     * Shares 3857 with PCS_MERCATOR, so valueOf(3857) returns PCS_MERCATOR and never this
     * constant.
     */
    PCS_WGS_1984_WEB_MERCATOR(3857),
    PCS_ADINDAN_UTM_37N(20137),
    PCS_GCJ02(910101),
    PCS_BD(910102),
    PCS_GCJ02MERCATOR(910111),
    PCS_BDMERCATOR(910112),
    PCS_ALL(-1000);

    private final int value;

    private PrjCoordSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The first type with the given value, or null when there is none.
     */
    public static PrjCoordSysType valueOf(int value) {
        // A linear scan in declaration order. The first constant with a matching value wins, so
        // duplicated codes resolve to the earlier one.
        for (PrjCoordSysType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
