/*
 * Serializable polyline paths indexed as path, vertex, coordinate, with no spatial reference.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class ArcPolylineNoPrj implements Serializable {

    private static final long serialVersionUID = 1L;
    public double[][][] paths;
}
