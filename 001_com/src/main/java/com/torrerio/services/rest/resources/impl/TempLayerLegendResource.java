/*
 * Legend resource for temporary layers: it overrides the parent's layer loading and layers path
 * and hands both to TempLayerRESTUtil.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 临时图层的图例资源
 */
public class TempLayerLegendResource extends LegendResource {

    public TempLayerLegendResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected void initLayers() {
        TempLayerRESTUtil.loadTempLayers(this);
    }

    @Override
    protected String getLayersPath() {
        return TempLayerRESTUtil.resolveLayersPath(this);
    }

}
