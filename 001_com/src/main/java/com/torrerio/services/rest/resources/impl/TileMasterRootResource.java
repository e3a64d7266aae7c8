/*
 * Receives callbacks from tile workers over JAX-RS. Task results go to the tile master as
 * completed or failed, and deployment notices are recorded for each named worker. Job data export
 * is handled by a sub-resource built around the exporter held here. Each call looks up the tile
 * master in the interface context at request time and wraps its boolean answer in a MethodResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.JobDataExporter;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.TaskState;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

/**
 * rest接口实现类
 *
 */
@Path("/")
public class TileMasterRootResource extends JaxrsResourceBase {

    /**
     * Passed to every jobdatas sub-resource this instance creates.
     */
    private JobDataExporter exporter;

    public TileMasterRootResource(JobDataExporter exporter) {
        this.exporter = exporter;
    }

    /**
     * One instance serves every request (TileMasterApplication's singleton), so its members are set
     * once as the application starts, outside any request: there is no response to take the
     * cross-origin headers then.
     */
    @Override
    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
    }

    /**
     * All three identifiers are required. A missing body counts as a failure. A state that is
     * neither FAILED nor COMPLETE notifies nothing and reports false.
     */
    @PUT
    @Path("taskstate")
    public MethodResult updateTaskState(@QueryParam("jobId") String jobId, @QueryParam("taskId") String taskId,
                                        @QueryParam("workerId") String workerId, TileTaskBuildResult buildResult) {
        if (jobId == null) {
            throw new IllegalArgumentException("jobId null");
        }
        if (taskId == null) {
            throw new IllegalArgumentException("taskId null");
        }

        if (workerId == null) {
            throw new IllegalArgumentException("workerId null");
        }

        TileMaster tileMaster = getTileMaster();
        boolean result = false;
        if (buildResult == null || TaskState.FAILED.equals(buildResult.state)) {
            result = tileMaster.notifyTaskFailed(jobId, taskId, workerId);
        } else if (TaskState.COMPLETE.equals(buildResult.state)) {
            result = tileMaster.notifyTaskCompleted(jobId, taskId, workerId, buildResult);
        }

        MethodResult reuslt = new MethodResult();
        reuslt.setSucceed(result);
        return reuslt;
    }

    /**
     * Workers are notified in array order, and the loop stops at the first refusal, so later
     * workers are not recorded. An empty array reports false.
     */
    @POST
    @Path("{jobId}/deployedworkers")
    public MethodResult addWorkersOfJobDeployed(@PathParam("jobId") String jobId, String[] newDeployedWorkers) {
        if (jobId == null) {
            throw new IllegalArgumentException("jobId null");
        }

        if (newDeployedWorkers == null) {
            throw new IllegalArgumentException("workerIds null");
        }

        TileMaster tileMaster = getTileMaster();
        boolean result = false;
        for (String workerId : newDeployedWorkers) {
            result = tileMaster.notifyJobDeployCompleted(jobId, workerId);
            if (!result) {
                break;
            }
        }

        MethodResult reuslt = new MethodResult();
        reuslt.setSucceed(result);
        return reuslt;

    }

    /**
     * 获取瓦片任务数据的子资源
     *
     * @return 瓦片任务数据资源
     * @throws IOException 创建资源失败时抛出
     */
    @Path("jobdatas")
    public TileJobDatasResource jobDatas() throws IOException {
        // A new sub-resource is built for each request, all sharing the exporter passed in at
        // construction.
        return new TileJobDatasResource(exporter);
    }

    /**
     * Uses the first TileMaster registered in the interface context, so at least one must be
     * present.
     */
    private TileMaster getTileMaster() {
        return getInterfaceContext().getComponents(TileMaster.class).get(0);
    }

}
