/*
 * Uses the blank-region filtering of FilterBlankRegionsResource and picks MarkType.NONE through
 * the overridden buildBaseVariableMap hook.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MarkType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UnmarkedBlankRegionsResource extends FilterBlankRegionsResource {

    public UnmarkedBlankRegionsResource(Context context, Request request,
                                        Response response) {
        super(context, request, response);
    }

    @Override
    MarkType buildBaseVariableMap() {
        return MarkType.NONE;
    }
}
