package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

/**
 * Worker恢复失败时处理。
 */
public interface WorkerRecoveryFailedProcesser {
    /**
     * 处理恢复失败的Worker
     *
     * @param workerStartParam 恢复失败的Worker的参数
     * @param e 恢复失败异常信息
     */
    void processRecoveryFailed(WorkerStartParam workerStartParam, Throwable e);
}
