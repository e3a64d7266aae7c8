/*
 * One result record: its field values as strings, a center point and a shape geometry.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class Record implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String[] fieldValues;
    public Point2D center;
    public Geometry shape;
    
    public Record(){

    }
}
