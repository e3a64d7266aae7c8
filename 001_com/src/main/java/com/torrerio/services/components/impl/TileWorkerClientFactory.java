/*
 * Creates one client per tile worker: a LocalTileWorkerClient wired to the in-process TileWorker
 * when workerInfo.local is set, otherwise a RemoteTileWorkerClient wired to the scheduled
 * executor, the job data exporter and the workspace info getter. All remote clients made here
 * share that executor, and dispose shuts it down.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.services.components.JobDataExporter;
import com.torrerio.services.components.TileWorker;
import com.torrerio.services.components.TileWorkerClient;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * worker client 的工厂
 */
public class TileWorkerClientFactory implements Disposable {

    /**
     * One-thread scheduled pool used by every remote client; setExecutor can swap it before
     * clients are made.
     */
    private ScheduledExecutorService executor = Executors
            .newScheduledThreadPool(1, new NamedThreadFactory("TileWorkerClientFactory-GetWorkerState"));
    private TileWorker tileWorker;
    private JobDataExporter jobDataExporter;
    private ProxyWorkspaceInfoGetter workspaceInfoGetter;

    public TileWorkerClient newTileWorkerClient(TileWorkerInfo workerInfo) {
        TileWorkerClient workerClient = null;
        // Local clients receive only the worker and connection info, not the executor or exporter.
        if (workerInfo.local) {
            LocalTileWorkerClient tileWorkerClient = new LocalTileWorkerClient();
            tileWorkerClient.setTileWorker(tileWorker);
            tileWorkerClient.setConnectionInfo(workerInfo);
            workerClient = tileWorkerClient;
        } else {
            RemoteTileWorkerClient tileWorkerClient = new RemoteTileWorkerClient();
            tileWorkerClient.setConnectionInfo(workerInfo);
            tileWorkerClient.setExecutor(executor);
            tileWorkerClient.setJobDataExporter(jobDataExporter);
            tileWorkerClient.setWorkspaceInfoTool(workspaceInfoGetter);
            workerClient = tileWorkerClient;
        }

        return workerClient;
    }

    public void setTileWorker(TileWorker tileWorker) {
        this.tileWorker = tileWorker;
    }

    public void setExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts work for every remote client this factory has created.
        executor.shutdownNow();
    }

    public void setJobDataExporter(JobDataExporter jobDataExporter) {
        this.jobDataExporter = jobDataExporter;
    }

    public void setWorkspaceInfoTool(ProxyWorkspaceInfoGetter workspaceInfoTool) {
        this.workspaceInfoGetter = workspaceInfoTool;
    }
}
