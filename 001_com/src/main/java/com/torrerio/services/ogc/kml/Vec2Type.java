/*
 * Holds a 2D position whose coordinates and unit kinds may be absent. The setters accept null, and
 * each of the four getters then substitutes a default, so a new instance reads as (1.0, 1.0) in
 * FRACTION units.
 */
package com.torrerio.services.ogc.kml;

public class Vec2Type {
    protected Double x;
    protected Double y;
    protected UnitsType xunits;
    protected UnitsType yunits;

    /**
     * An unset x reads as 1.0, and setting null again brings that default back.
     */
    public double getX() {
        if (x == null) {
            return 1.0;
        }
        return x;
    }

    public void setX(Double value) {
        this.x = value;
    }

    public double getY() {
        if (y == null) {
            return 1.0;
        }
        return y;
    }

    public void setY(Double value) {
        this.y = value;
    }

    /**
     * Unset units read as FRACTION, and the same holds for y units below.
     */
    public UnitsType getXunits() {
        if (xunits == null) {
            return UnitsType.FRACTION;
        }
        return xunits;
    }

    public void setXunits(UnitsType value) {
        this.xunits = value;
    }

    public UnitsType getYunits() {
        if (yunits == null) {
            return UnitsType.FRACTION;
        }
        return yunits;
    }

    public void setYunits(UnitsType value) {
        this.yunits = value;
    }

}
