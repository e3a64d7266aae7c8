/*
 * Opens a tile store for a job's build configuration and fixes the tile version the job writes to,
 * then appends the job's scales, resolutions and bounds to that version.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.tilesource.VersionUpdate;

public class TileStorePreProcess implements Disposable {

	private TileStore tileStore;

	public void process(final JobBuildConfig cfg) {
		DefaultTileStoreFactory instance = new DefaultTileStoreFactory();
		tileStore = instance.createTileStore(cfg.storeConfig,
				cfg, true);
		if (tileStore != null) {
			// A new version is made from parentTileVersion when requested; otherwise a preset
			// actualTileVersion is kept, and only a null one falls back to the store's latest
			// version.
			if (cfg.createNewTileVersion) {
				VersionUpdate update = new VersionUpdate(cfg.cacheBounds,
						cfg.scaleDenominators, cfg.resolutions);
				cfg.actualTileVersion = tileStore.createNewVersion(cfg.parentTileVersion,
						cfg.tileVersionDescription, update);

			} else if (cfg.actualTileVersion == null) {
				cfg.actualTileVersion = tileStore.getLastTileVersion();
			}
			tileStore.appendTileVersionUpdate(cfg.actualTileVersion, cfg.scaleDenominators,
					cfg.resolutions, cfg.cacheBounds);
		}
	}

	@Override
	public void dispose() {
		if(tileStore != null)
			tileStore.dispose();
	}

}
