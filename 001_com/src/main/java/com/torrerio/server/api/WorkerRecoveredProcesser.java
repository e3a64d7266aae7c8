package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Worker正常恢复时处理
 */
public interface WorkerRecoveredProcesser {
    /**
     * Worker正常恢复时处理
     *
     * @param workerId 正常恢复的Worker
     */
    void processRecovered(WorkerId workerId);
}
