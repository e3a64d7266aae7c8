/*
 * Legend kinds, each carrying a fixed display string that getValue returns.
 */
package com.torrerio.services.components;

public enum LegendType {
    UNIQUE("Unique Values"), COLORMAP("Colormap"), STRETCHED("Stretched"), COMPOSITE("RGB Composite"), CLASSIFIED("Classified");

    /**
     * Set once by the constructor from the constant's argument.
     */
    private String value;

    LegendType(String type) {
        value = type;
    }

    public String getValue() {
        return value;
    }
}
