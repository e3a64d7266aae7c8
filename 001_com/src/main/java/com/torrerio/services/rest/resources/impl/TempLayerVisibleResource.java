/*
 * Visibility resource for a layer in a temporary set, limited to GET, PUT and HEAD. Its layers and
 * layers path come from the shared temporary-layer helpers.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class TempLayerVisibleResource extends LayerVisibleResource {

    public TempLayerVisibleResource(Context context, Request request, Response response) {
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

    /**
     * Reads the new visibility from the body text, or else from the "visible" URL attribute. It
     * gives a Boolean for "true" or "false" in any case and a 400 for any other value.
     */
    @Override
    public Object getRequestEntityObject() throws HttpException {
        return TempLayerRESTUtil.getBooleanParameter(this, "visible");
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
