package com.torrerio.services.components.commontypes;

/**
 * A geometry made of several parts, each a geometry of its own.
 */
public class GeometryCompound extends Geometry {
    private static final long serialVersionUID = 1L;

    /**
     * A part may itself be a compound, since each part is any Geometry.
     */
    public Geometry[] geoParts;
}
