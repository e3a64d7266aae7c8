package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The 3D box a geometry lies in, by its lower and upper corners.
 */
public class BoundingBox implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both corners are public and unchecked, and either may be null.
     */
    public Point3D lower;

    public Point3D upper;
}
