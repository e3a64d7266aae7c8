package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.ServiceAreaResult;
import com.torrerio.services.components.commontypes.ServiceAreaResults;

import java.util.ArrayList;
import java.util.List;

/**
 * REST-side wrapper that copies a component's service area results into the list its result
 * shows (serviceAreaList, the key RestTransportationAnalystProvider reads back).
 */
public class ServiceAreas {
    public List<ServiceAreaResult> serviceAreaList;

    public ServiceAreas() {
    }

    /**
     * A null argument throws NullPointerException at size(); an empty one leaves serviceAreaList
     * null rather than empty.
     */
    public ServiceAreas(ServiceAreaResults<?> serviceAreaResults) {
        // For an empty input, serviceAreaList stays null, as in the path wrappers.
        if (serviceAreaResults.size() > 0) {
            // Copies the element references once; later changes to the component results do not
            // reach serviceAreaList.
            serviceAreaList = new ArrayList<ServiceAreaResult>(serviceAreaResults);
        }
    }
}
