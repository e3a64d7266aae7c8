package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobState;

/**
 * 一个瓦片集导出任务的执行者：由 {@link TileStoreManager} 创建、初始化，在其线程池中运行，可停止。
 */
public interface TilesetExportRunner extends Runnable {

    /**
     * Call before run: this is where the runner receives its job id, job info and job state.
     */
    void init(String jobId, TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo, TilesetExportJobState jobState);

    String getJobId();

    TilesetExportJobState getJobState();

    TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> getJobInfo();

    void addListener(ExportJobRunnerListener listener);

    void stop();
}
