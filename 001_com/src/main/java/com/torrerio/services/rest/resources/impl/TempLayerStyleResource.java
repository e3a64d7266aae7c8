/*
 * Style resource for a layer in a temporary set, limited to GET, PUT and HEAD. Its layers come
 * from the temp object repository through the shared helpers, and its layers path ends at the
 * temporary set id.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class TempLayerStyleResource extends LayerStyleResource {

    public TempLayerStyleResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> list = new ArrayList<String>();
        list.add(Method.GET.getName());
        list.add(Method.PUT.getName());
        list.add(Method.HEAD.getName());
        this.setSupportedOperations(list);
    }

    @Override
    public boolean isUpdate() {
        return true;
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
