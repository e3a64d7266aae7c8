/*
 * Single-method callback handed a list of worker identifiers; it returns nothing.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

import java.util.List;

public interface WorkerUpdatedProcesser {

    void processAvailableWorkerUpdated(List<WorkerId> newWorkers);
}
