/*
 * Runs a closest-facility network analysis over REST. createArithParamClassMappings declares the
 * scalar parameters. runArithMetic adds the event node and the facility node ids, read through
 * TransportationAnalystRESTUtil, and then hands the search to that same helper. The helper also
 * supplies the network data map.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ClosestFacilitiesResource extends NetworkAnalystResource {
    private TransportationAnalystRESTUtil        transportationAnalystUtil      = new TransportationAnalystRESTUtil(
                                                                                        this);
    public ClosestFacilitiesResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected final Map<String, Object> getAttParamMap() {
        return this.transportationAnalystUtil.getNetworkDataMap();
    }

    protected final Map<String, Class> createArithParamClassMappings() {
        Map map = new HashMap();
        map.put("expectFacilityCount", Integer.TYPE);
        map.put("fromEvent", Boolean.TYPE);
        map.put("maxWeight", Double.TYPE);
        map.put("parameter", TransportationAnalystParameter.class);
        return map;
    }

    @Override
    protected final Object runArithMetic(Map<String, Object> atrithParamMapping) {
        // When either the event or the facilities cannot be read, the string "closestfacility" is
        // returned instead of an analysis result, and no search runs.
        Object event = this.transportationAnalystUtil.getNode("event");
        Object facilities = this.transportationAnalystUtil.getNodes(
                "facilities", int[].class);
        if (event == null || facilities == null) {
            return "closestfacility";
        }
        // The nodes are added to the caller's parameter map, so the helper receives the scalar
        // parameters and the nodes in one map.
        atrithParamMapping.put("event", event);
        atrithParamMapping.put("facilities", facilities);

        return this.transportationAnalystUtil
                .findClosestFacility(atrithParamMapping);
    }
}
