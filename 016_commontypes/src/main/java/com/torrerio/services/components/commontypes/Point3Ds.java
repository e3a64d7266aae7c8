package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * An ordered list of points in space.
 */
public class Point3Ds extends ArrayList<Point3D> {

    /**
     * Adds nothing to ArrayList, so it may hold null elements.
     */
    private static final long serialVersionUID = 1L;

    public Point3Ds() {
    }
}
