/*
 * Looks up one tileset export job by the jobId path attribute and returns it as the GET response
 * body. The lookup runs once in the constructor, so getResourceContent only hands back what was
 * found there.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.tilesource.TilesetExportJob;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TilesetExportJobResource extends TilesetExportJobsResource {
    public TilesetExportJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET"));
        // getID cuts the attribute at its first dot and URL-decodes the rest, so "abc.json" gives
        // "abc".
        String jobid = TilesetResource.getID(getRequest(), TilesetExportJobResource.jobIdKey);
        // The loop never breaks, so if several jobs share the id, the last one in list order wins.
        // With no match, exportJob stays null.
        for (TilesetExportJob job : (List<TilesetExportJob>) (List) storeManager.getExportJobs()) {
            if (job != null && job.id != null && jobid.equals(job.id))
                exportJob = job;
        }
    }

    TilesetExportJob exportJob;

    private static final String jobIdKey = "jobId";

    @Override
    public Object getResourceContent() {
        return exportJob;
    }
}
