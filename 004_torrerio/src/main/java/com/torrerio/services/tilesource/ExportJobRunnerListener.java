/*
 * Callbacks that receive a job id, its config and its state. The runner in this package calls
 * notifyStateUpdated with a copy of the state on each progress update.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobState;

public interface ExportJobRunnerListener
{
    public void notifyStateInited(String jobId,
            TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobConfig,
            TilesetExportJobState state);

    public void notifyStateUpdated(String jobId,
            TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobConfig,
            TilesetExportJobState state);
}
