/*
 * Callback receiving a worker's start parameters and the accompanying Throwable cause.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

public interface WorkerStartExceptionProcesser {

    void process(WorkerStartParam workerStartParam, Throwable cause);
}
