package com.torrerio.services.ogc.kml;

/**
 * Line style; width stays 0.0 until set, and a width of 0 is not written out.
 */
public class LineStyle extends AbstractStyle {

    /**
     * Any double is stored as given; no range check is made here.
     */
    protected double width;

    public double getWidth() {
        return width;
    }

    public void setWidth(double value) {
        this.width = value;
    }
}
