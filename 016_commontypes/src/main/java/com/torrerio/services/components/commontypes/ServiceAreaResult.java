package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The service area of one supply center: its region and the nodes and edges it reaches.
 */
public class ServiceAreaResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public T supplyCenter;

    public Geometry serviceRegion;

    public int[] nodeIDs;

    public int[] edgeIDs;

    public Feature[] nodeFeatures;

    public Feature[] edgeFeatures;

    /** The routes from the supply center through the area. */
    public Geometry[] routes;

    public ServiceAreaResult() {
    }

    public T getSupplyCenter() {
        return supplyCenter;
    }
}
