/*
 * Single-method callback contract that receives the WorkerStartParam describing the started
 * worker.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

public interface WorkerStartedProcesser {

    /**
     * 在Worker成功启动之后触发。
     *
     * @param param 启动Worker的参数。
     */
    void processStarted(WorkerStartParam param);
}
