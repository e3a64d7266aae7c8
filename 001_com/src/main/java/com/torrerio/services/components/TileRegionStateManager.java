/*
 * Declares how tile regions are tracked per job: marking one finished for a resolution and scale,
 * picking a suitable one for a config, and adding regions a worker reports.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.TileRegion;

import java.math.BigDecimal;
import java.util.List;

public interface TileRegionStateManager {
	void updateTileRegionFinishedStatus(JobBuildConfig config,BigDecimal tileResolution,BigDecimal tileScale,boolean isTileCached);
	TileRegion getSuitableTileRegion(JobBuildConfig config,BigDecimal tileResolution,BigDecimal tileScale);
	void appendTileRegion(String jobId , String workerName,List<TileRegion> tileRegions);
}
