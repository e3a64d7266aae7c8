/*
 * Adds icon settings to the inherited color fields: a scale, a heading, an icon link and a hot
 * spot position.
 */
package com.torrerio.services.ogc.kml;

public class IconStyle extends AbstractStyle {
    protected double scale;
    protected double heading;
    protected BasicLink icon;
    /**
     * When x, y or the units of this position are unset, Vec2Type reports 1.0 and fraction units
     * for them.
     */
    protected Vec2Type hotSpot;

    /**
     * Scale starts at 1.0 and heading at 0.0, while icon and hotSpot stay null until set.
     */
    public IconStyle() {
        scale = 1.0;
        heading = 0.0;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double value) {
        this.scale = value;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double value) {
        this.heading = value;
    }

    public BasicLink getIcon() {
        return icon;
    }

    public void setIcon(BasicLink value) {
        this.icon = value;
    }

    public Vec2Type getHotSpot() {
        return hotSpot;
    }

    public void setHotSpot(Vec2Type value) {
        this.hotSpot = value;
    }

}
