/*
 * GET asks the tile master to redeploy the job named by the request attribute "jobid" onto the
 * worker named by "workerid", then returns true. Both IDs are read once in the constructor. PUT
 * and DELETE are also declared, with request bodies parsed as BuildState.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.TileJob;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 将瓦片任务重新部署到指定的工作节点。<br>
 * 任务ID和工作节点ID取自请求属性jobid和workerid。
 * <ul>
 * <li>GET:执行重新部署，并返回true。</li>
 * </ul>
 */

public class RedeployTileJobResource extends ManagerResourceBase {
    protected TileMaster tileMaster;
    protected String jobId;
    protected TileJob tileJob;
    private String workerId;
    public RedeployTileJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("PUT", "DELETE", "GET", "HEAD"));
        tileMaster = util.getTileMaster();
        jobId = getAttributeValue("jobid");
        // Read now so that getResourceContent uses the IDs captured from this request's route
        // attributes.
        workerId = getAttributeValue("workerid");
    }

    @Override
    public Object getResourceContent() {
        tileMaster.redeployJobToWorker(jobId, workerId);
        return true;
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, BuildState.class);
    }

    /**
     * Performs no checks, so any parsed entity, including null, is accepted.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {

    }

    /**
     * Returns null when the attribute is absent; a non-String value would throw
     * ClassCastException.
     */
    private String getAttributeValue(String attrName) {
        return (String) getRequest().getAttributes().get(attrName);
    }
}
