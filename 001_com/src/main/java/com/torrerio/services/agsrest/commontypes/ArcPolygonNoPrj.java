/*
 * Serializable polygon rings indexed as ring, vertex, coordinate, with no spatial reference.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class ArcPolygonNoPrj implements Serializable {

    private static final long serialVersionUID = 1L;
    public double[][][] rings;
}
