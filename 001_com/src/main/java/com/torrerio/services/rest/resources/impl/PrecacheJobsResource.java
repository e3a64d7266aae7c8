/*
 * Lists all precache jobs and creates new ones from a posted PrecacheJobInfo. A new job is
 * registered with the Precache held under "tileMaster" and then deployed through inherited
 * TileJobsResource helpers.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.iexpress.web.commontypes.PrecacheJob;
import com.torrerio.iexpress.web.commontypes.PrecacheJobInfo;
import com.torrerio.iexpress.web.precache.Precache;
import com.torrerio.iexpress.web.precache.impl.DefaultPrecache;
import com.torrerio.services.rest.PostResult;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class PrecacheJobsResource extends TileJobsResource {

    private Precache precache;

    public PrecacheJobsResource(Context context, Request request, Response response) {
        super(context, request, response);
        precache = (DefaultPrecache) getRestContext().get("tileMaster");
    }

    @Override
    public Object getResourceContent() {
        return precache.getAllPrecacheJobs();
    }

    @Override
    public PostResult createChild(Object o) {
        PrecacheJobInfo info = (PrecacheJobInfo) o;
        // useLocal is forced to true before validation, whatever the body said.
        info.useLocal = true;
        // The connection string is captured before checkInputJobInfo and addPrecacheJob run, so
        // deployment uses the value as posted.
        String dc = info.dataConnectionString;
        checkInputJobInfo(info);
        PrecacheJob job = precache.addPrecacheJob(info);
        deployToComponent(dc, info, job);
        return getPostResult(job);
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, PrecacheJobInfo.class);
    }
}
