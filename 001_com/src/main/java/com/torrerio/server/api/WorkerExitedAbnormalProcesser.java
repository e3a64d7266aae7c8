package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Worker退出处理类.
 */
public interface WorkerExitedAbnormalProcesser {
    /**
     * 处理异常退出的Worker.
     *
     * @param workerId 异常退出的Worker.
     */
    void processExitedAbnormal(WorkerId workerId);
}
