/*
 * Maps each color mode constant to its lowercase text form and back again.
 */
package com.torrerio.services.ogc.kml;

public enum ColorModeType {

    NORMAL("normal"),
    RANDOM("random");
    private final String value;

    ColorModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the text form exactly and is case-sensitive, so "Normal" or null throws an
     * IllegalArgumentException whose message is the given string.
     */
    public static ColorModeType fromValue(String v) {
        for (ColorModeType c : ColorModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
