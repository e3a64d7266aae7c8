/*
 * Reports a worker's progress on one job back to a remote master over HTTP using Restlet. Task
 * completion and task failure share sendRequest, which PUTs to the master's taskstate.json
 * endpoint with the job, worker and task ids in the query string. A completion carries the build
 * result as JSON, while a failure carries no body. Job deployment is reported by POSTing a JSON
 * array that holds the worker id to the job's deployedworkers.json endpoint. Both request paths
 * return true only for a status below 400, log exceptions at debug level and return false instead,
 * and release the response in a finally block.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileMasterClient;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.json.JSONArray;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.slf4j.cal10n.LocLogger;

class RemoteTileMasterClient implements TileMasterClient {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");

    private static LocLogger logger = LogUtil.getLocLogger(RemoteTileMasterClient.class, resourceManager);

    private String masterAddress;
    private String jobId;
    private String workerId;

    private Client client = new Client();

    RemoteTileMasterClient(String masterAddress, String jobId, String workerId) {
        this.masterAddress = masterAddress;
        this.jobId = jobId;
        this.workerId = workerId;
    }

    @Override
    public boolean notifyTaskCompleted(String taskId, TileTaskBuildResult result) {
        return sendRequest(taskId, new StringRepresentation(JsonConverter.toJson(result)));
    }

    @Override
    public boolean notifyTaskFailed(String taskId) {
        return sendRequest(taskId, null);
    }

    public boolean sendRequest(String taskId, Representation entity) {
        boolean ret = false;
        Request controlRequest = null;
        Response controlResponse = null;

        try {
            StringBuilder taskUrl = new StringBuilder();
            // Example: master address M, job j1, worker w1 and task t7 give
            // M/taskstate.json?jobId=j1&workerId=w1&taskId=t7. The ids are appended exactly as
            // given.
            taskUrl.append(this.masterAddress).append("/taskstate")
                    .append(".json");
            taskUrl.append("?");
            taskUrl.append("jobId=").append(this.jobId).append("&");
            taskUrl.append("workerId=").append(this.workerId).append("&");
            taskUrl.append("taskId=").append(taskId);

            controlRequest = new Request(Method.PUT, taskUrl.toString());

            // A null entity, as sent by notifyTaskFailed, makes the PUT carry no body. This
            // missing body is the only difference between a failure report and a completion
            // report.
            controlRequest.setEntity(entity);
            controlResponse = this.client.handle(controlRequest);
            int status = controlResponse.getStatus().getCode();
            // Any status of 400 or above counts as failure; every lower code, redirects included,
            // counts as success.
            if (status >= 400) {
                ret = false;
                logger.debug("PUT " + taskUrl + " failed.");
            } else {
                ret = true;
                logger.debug("PUT " + taskUrl + " success.");
            }
        } catch (Exception e) {
            // ret stays false when building the request or talking to the master throws.
            logger.debug("notify master exception.", e);
        } finally {
            if (controlResponse != null) {
                controlResponse.release();
            }
        }
        return ret;
    }

    /**
     * 通知 Master,资源部署完成
     */
    @Override
    public boolean notifyJobDeployCompleted(String jobId, String workerId) {

        boolean ret = false;
        Request controlRequest = null;
        Response controlResponse = null;

        try {
            StringBuilder deployUrl = new StringBuilder();
            // The jobId and workerId parameters are used here instead of the ones given to the
            // constructor. For example, address M and job j1 post to M/j1/deployedworkers.json
            // with the body ["w1"].
            deployUrl.append(this.masterAddress).append("/").append(jobId).append("/").append("deployedworkers.json");

            controlRequest = new Request(Method.POST, deployUrl.toString());

            JSONArray array = new JSONArray();
            array.put(workerId);

            controlRequest.setEntity(new JsonRepresentation(array));
            controlResponse = this.client.handle(controlRequest);
            int status = controlResponse.getStatus().getCode();
            if (status >= 400) {
                ret = false;
                logger.debug("PUT " + deployUrl + " failed.");
            } else {
                ret = true;
                logger.debug("PUT " + deployUrl + " success.");
            }
        } catch (Exception e) {
            logger.debug("exception is throw when notify master the job " + jobId + " is deployed to worker " + workerId, e);
        } finally {
            if (controlResponse != null) {
                controlResponse.release();
            }
        }

        return ret;
    }
}
