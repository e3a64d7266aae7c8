/*
 * Serves the turn weight field names of one network dataset for GET and HEAD requests.
 * TransportationAnalystRESTUtil resolves the network dataset name from the request. The
 * transportation analyst component then supplies the names.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 转向权重字段集合
 */
public class TurnWeightFieldNamesResource extends ResourceBaseAdapter {

    private TransportationAnalystRESTUtil util = new TransportationAnalystRESTUtil(this);

    public TurnWeightFieldNamesResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(this.util.toList("GET", "HEAD"));
    }

    @Override
    public Object getResourceContent() {
        return util.getTransportationAnalyst().getTurnWeightNames(util.getNetworkDataName());
    }
}
