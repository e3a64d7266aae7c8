/*
 * Subclass of FilterBlankRegionsResource whose only change is that its buildBaseVariableMap hook
 * returns MarkType.INVALID.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MarkType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class MarkedBlankRegionsResource extends FilterBlankRegionsResource {

    public MarkedBlankRegionsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    MarkType buildBaseVariableMap() {
        return MarkType.INVALID;
    }
}
