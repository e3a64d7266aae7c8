/*
 * Layer resource for a temporary set: it takes its layers from the temp object repository and its
 * layers path from the temporary set segment, and it registers PUT and POST.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class TempLayerResource extends LayerResource {

    public TempLayerResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> list = new ArrayList<String>();
        list.add(Method.PUT.getName());
        list.add(Method.POST.getName());
        // DELETE is added only when the inherited isSubLayer flag is set once the base constructor
        // has run.
        if (isSubLayer) {
            list.add(Method.DELETE.getName());
        }
        this.addSupportedOperations(list);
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
