package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Measures of one 3D geometry: its volume and surface area (-1 when not measurable).
 */
public class Geometry3DInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields start at 0, not -1, until they are set.
     */
    public double volume;

    public double surfaceArea;
}
