/*
 * Runs a TSP path analysis over a network. TransportationAnalystRESTUtil supplies the network data
 * map and reads the node list from the request. runArithMetic adds those nodes to the converted
 * parameters, endNodeAssigned and parameter, and asks the util for the path. All three overrides
 * are final.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TSPPathsResource extends NetworkAnalystResource {

        private TransportationAnalystRESTUtil transportationAnalystUtil = new TransportationAnalystRESTUtil(this);


        public TSPPathsResource(Context context, Request request, Response response) {
                super(context, request, response);
        }

        @Override
        protected final Map<String, Object> getAttParamMap() {
                return transportationAnalystUtil.getNetworkDataMap();
        }

        protected final Map<String, Class> createArithParamClassMappings() {
                Map<String, Class> map = new HashMap<String, Class>();
                map.put("endNodeAssigned", Boolean.class);
                map.put("parameter", TransportationAnalystParameter.class);
                return map;
        }


        @Override
        protected final Object runArithMetic(Map<String, Object> atrithParamMapping) {
                // Without a nodes value, the fixed text tsppath is returned and no analysis runs.
                Object object = "tsppath";
                Object nodes = transportationAnalystUtil.getNodes("nodes", int[].class);
                if (nodes == null) {
                        return object;
                }
                // The caller's parameter map is modified in place, so findTSPPath receives the
                // nodes together with the other parameters.
                atrithParamMapping.put("nodes", nodes);

                object = transportationAnalystUtil.findTSPPath(atrithParamMapping);
                return object;
        }
}
