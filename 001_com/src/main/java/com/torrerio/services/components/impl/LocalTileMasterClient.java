package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.TileMasterClient;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;

/**
 *  封装{@link TileMaster}对象，提供任务状态的回调接口。
 */
public class LocalTileMasterClient implements TileMasterClient {
    private TileMaster tileMaster;
    private String jobId;
    private String workerId;

    /**
     * Binds one job and worker, so each notification carries both ids to the master.
     */
    LocalTileMasterClient(TileMaster tileMaster, String jobId, String workerId) {
        this.tileMaster = tileMaster;
        this.jobId = jobId;
        this.workerId = workerId;
    }


    /**
     * 工作线程调用该函数，通知瓦片切片任务的状态。
     *
     * @param taskId tile task id.
     * @param buildResult 瓦片切片构建结果。
     * @return 总是返回true。
     */
    @Override
    public boolean notifyTaskCompleted(String taskId, TileTaskBuildResult buildResult) {
        this.tileMaster.notifyTaskCompleted(jobId, taskId, workerId, buildResult);
        return true;
    }

    /**
     * 工作线程调用该函数，通知瓦片切片任务失败。
     *
     * @param taskId tile task id.
     * @return 总是返回true。
     */
    @Override
    public boolean notifyTaskFailed(String taskId) {
        this.tileMaster.notifyTaskFailed(jobId, taskId, workerId);
        return true;
    }

    /**
     * 工作线程调用该函数，通知任务部署已完成。
     *
     * @param jobId 任务的唯一标识。
     * @param workerId 工作节点的唯一标识。
     * @return 总是返回true。
     */
    @Override
    public boolean notifyJobDeployCompleted(String jobId, String workerId) {
        this.tileMaster.notifyJobDeployCompleted(jobId, workerId);
        return true;
    }
}
