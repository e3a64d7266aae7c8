package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * The service areas of the supply centers of a service area analysis, in the order of the centers.
 */
public class ServiceAreaResults<T> extends ArrayList<ServiceAreaResult<T>> {

    private static final long serialVersionUID = 1L;

    public ServiceAreaResults() {
    }
}
