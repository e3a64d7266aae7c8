/*
 * Serves a job's blank tile regions at one scale, for GET and HEAD, by reading them from the tile
 * master between two indexes.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class AllBlankRegionsResource extends BlankRegionsResource {

    public AllBlankRegionsResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public Object getResourceContent() {
        // When no upper index was supplied, -1 is passed in its place.
        if (!toIndexSet) {
            toIndex = -1;
        }
        return tileMaster.getBlankTileInfos(jobId, scale, fromIndex, toIndex).blankRegions;
    }
}
