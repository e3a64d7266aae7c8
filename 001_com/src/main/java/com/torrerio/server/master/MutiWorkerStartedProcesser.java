/*
 * Passes a worker-started notification to every registered processor in registration order,
 * skipping null entries.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.util.Arrays;
import java.util.List;

public class MutiWorkerStartedProcesser implements WorkerStartedProcesser {

    /**
     * Copy-on-write, so processors can be added while a notification is running; that loop works
     * on the list as it was when the loop started.
     */
    private List<WorkerStartedProcesser> processers = Lists.newCopyOnWriteArrayList();

    @Override
    public void processStarted(WorkerStartParam workerStartParam) {
        for (WorkerStartedProcesser processer : processers) {
            if (processer != null) {
                processer.processStarted(workerStartParam);
            }
        }
    }

    /**
     * @param processers the processers to set
     */
    public void setProcessers(WorkerStartedProcesser[] processers) {
        // Appends rather than replaces, so repeated calls accumulate.
        this.processers.addAll(Arrays.asList(processers));
    }
}
