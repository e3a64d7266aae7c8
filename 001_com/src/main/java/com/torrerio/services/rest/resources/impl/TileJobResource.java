/*
 * Serves a single tile job named by the jobid URL parameter. The constructor looks the job up from
 * the tile master once per request. GET and HEAD return that job, DELETE removes it, and a PUT
 * body parsed as a BuildState starts or stops it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.TileJob;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * <p>
 * 瓦片任务资源，支持 PUT、DELETE、GET、HEAD 方法。
 * </p>
 *
 * @see TileMaster
 */
public class TileJobResource extends ManagerResourceBase {

    protected TileMaster tileMaster;

    protected String jobId;

    protected TileJob tileJob;

    public TileJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("PUT", "DELETE", "GET", "HEAD"));
        this.tileMaster = util.getTileMaster();
        this.jobId = getRequestUrlParameter("jobid");
        // The lookup runs before any handler method, so GET returns the job as it stood when this
        // request began.
        this.tileJob = tileMaster.getTileJob(jobId);;
    }

    @Override
    public Object getResourceContent() {
        return tileJob;
    }

    @Override
    public void doDelete() {
        tileMaster.deleteJob(jobId);
    }

    @Override
    public void update(Object changeObj) {
        // Only BUILDING and STOPPED cause a call to the tile master. Any other state, or a null
        // body, leaves the job untouched because equals on a constant returns false for it.
        BuildState bs = (BuildState) changeObj;
        if (BuildState.BUILDING.equals(bs)) {
            tileMaster.startJob(jobId);
        } else if (BuildState.STOPPED.equals(bs)) {
            tileMaster.stopJob(jobId);
        }
    }

    @Override
    public boolean isUpdate() {
        return true;
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, BuildState.class);
    }

    /**
     * Accepts every body without checks; parsing as BuildState in getRequestEntityObject is the
     * only gate.
     */
    public void checkRequestEntityObjectValid(Object obj) {
    }

}
