package com.torrerio.services.components.commontypes;

/**
 * A rectangle together with the name of the coordinate reference system it is given in.
 */
public class BoundsWithCRS extends Rectangle2D {

    private static final long serialVersionUID = 1L;

    /**
     * Name of the coordinate system. The no-argument constructor leaves it null, and nothing
     * checks it against the edges.
     */
    public String crs;

    public BoundsWithCRS() {
    }

    public BoundsWithCRS(double left, double bottom, double right, double top, String crs) {
        super(left, bottom, right, top);
        this.crs = crs;
    }

    public BoundsWithCRS(Rectangle2D bounds, String crs) {
        super(bounds);
        this.crs = crs;
    }
}
