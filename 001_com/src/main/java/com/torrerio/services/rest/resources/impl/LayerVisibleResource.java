/*
 * Exposes one layer's visibility flag as a REST resource whose operations are set to GET and HEAD.
 * Reads come from the inherited getLayerVisible. A request entity is read as the boolean field
 * "visible", and an update is handed to updateLayerVisible.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class LayerVisibleResource extends LayerResource {
    public LayerVisibleResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> options = new ArrayList<String>();
        options.add("GET");
        options.add("HEAD");
        setSupportedOperations(options);
    }

    @Override
    public Object getResourceContent() {
        return getLayerVisible();
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        return getRequestEntityBoolean("visible");
    }

    @Override
    public void checkRequestEntityObjectValid(Object entityObject) {
        // Only a null entity is rejected, so any decoded boolean passes.
        checkRequestEntityObjectNull(entityObject);
    }

    @Override
    public void update(Object requestData) throws HttpException {
        updateLayerVisible(requestData);
    }

}
