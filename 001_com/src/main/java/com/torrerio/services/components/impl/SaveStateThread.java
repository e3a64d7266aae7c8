/*
 * Persists job states on a single background thread and coalesces rapid updates, so only the
 * latest state of each job gets written. Producers call addStateToSaveQueue, which stores the
 * state in a map keyed by job id and queues the id; the thread drains queued ids in batches and
 * passes each still-pending state to the StateSaver.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.cal10n.LocLogger;

class SaveStateThread<T> extends Thread {
    private ConcurrentHashMap<String, T> pendingStates = new ConcurrentHashMap<String, T>();
    private BlockingQueue<String> stateIdQueue = new LinkedBlockingQueue<String>();
    private StateSaver<T> stateSaver;
    private boolean running = true;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLogger LOGGER = LogUtil.getLocLogger(DefaultTileTaskRunner.class, resourceManager);

    public SaveStateThread(StateSaver<T> stateSaver) {
        super("TileMasterStateSaveThread");
        this.stateSaver = stateSaver;
    }

    @Override
    public void run() {
        try {
            this.runSaveLoop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void addStateToSaveQueue(String jobId, T state) {
        // The state is stored before its id is queued, so the saver thread cannot dequeue the id
        // before the state is present.
        this.pendingStates.put(jobId, state);
        try {
            this.stateIdQueue.put(jobId);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runSaveLoop() throws InterruptedException {
        T stateObject = null;
        Set<String> batchIds = new LinkedHashSet<String>();
        while (this.running && !Thread.currentThread().isInterrupted()) {
            // Drains everything queued into an ordered set so duplicate ids collapse; when the
            // queue is empty it blocks on take, and an interrupt there ends run.
            if (this.stateIdQueue.drainTo(batchIds) == 0) {
                batchIds.add(this.stateIdQueue.take());
            }

            try {
                Iterator<String> it = batchIds.iterator();
                while (it.hasNext()) {
                    String jobId = it.next();
                    // Because a state is removed before it is saved, repeated ids find null:
                    // queuing a, b, a saves a once, with its latest state. After an IOException
                    // the unvisited ids stay in batchIds for the next round, but the failed job's
                    // state is already gone from pendingStates.
                    stateObject = this.pendingStates.remove(jobId);
                    it.remove();
                    if (stateObject == null) {
                        continue; // 该键的最新状态已被保存过，直接跳过。
                    }
                    this.stateSaver.save(jobId, stateObject);
                }
            } catch (IOException e) {
                LOGGER.debug("save job failed.", e);
            }
        }
    }

    static interface StateSaver<T> {
        public void save(String jobId, T state) throws IOException;
    }
}
