/*
 * Exposes one precache job, chosen by the jobid URL parameter, to GET, HEAD, PUT and DELETE. Each
 * call goes to the Precache stored under "tileMaster" in the REST context: reads return the job,
 * DELETE removes it, and PUT sets its BuildState.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.iexpress.web.precache.Precache;
import com.torrerio.iexpress.web.precache.impl.DefaultPrecache;
import com.torrerio.services.components.commontypes.BuildState;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class PrecacheJobResource extends ManagerResourceBase {

    private String    jobId;
    private Precache precache;

    public PrecacheJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations(Method.PUT.toString(),
                Method.DELETE.toString(), Method.GET.toString(), Method.HEAD.toString()));
        jobId = getRequestUrlParameter("jobid");
        // The cast to DefaultPrecache makes construction fail with a ClassCastException if some
        // other type is stored under that key.
        precache = (DefaultPrecache) getRestContext().get("tileMaster");
    }

    @Override
    public Object getResourceContent() {
        return precache.getPrecacheJob(jobId);
    }

    @Override
    public void doDelete() {
        precache.deletePrecacheJob(jobId);
    }

    @Override
    public void update(Object o) {
        BuildState state = (BuildState)o;
        precache.updatePrecacheJobState(jobId, state);
    }

    @Override
    public boolean isUpdate() {
        return true;
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, BuildState.class);
    }

    @Override
    public void checkRequestEntityObjectValid(Object obj) {

    }

}
