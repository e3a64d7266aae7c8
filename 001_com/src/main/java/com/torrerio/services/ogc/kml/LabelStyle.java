/*
 * Adds a scale to the inherited color fields; no constructor sets it, so unlike IconStyle it
 * starts at 0.0.
 */
package com.torrerio.services.ogc.kml;

public class LabelStyle extends AbstractStyle {
    protected double scale;

    public double getScale() {
        return scale;
    }

    public void setScale(double value) {
        this.scale = value;
    }
}
