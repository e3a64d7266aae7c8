/*
 * Maps each unit kind for a 2D position to its text form, including the camel-case insetPixels.
 */
package com.torrerio.services.ogc.kml;

public enum UnitsType {

    FRACTION("fraction"),
    PIXELS("pixels"),
    INSET_PIXELS("insetPixels");
    private final String value;

    UnitsType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The lookup is exact and case-sensitive, so "insetpixels", null or any unlisted string throws
     * an IllegalArgumentException.
     */
    public static UnitsType fromValue(String v) {
        for (UnitsType c : UnitsType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
