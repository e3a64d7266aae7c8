/*
 * Realspace provider that takes a MongoDB tile source from the shared TileSourceContainer, with
 * itself as holder. It initialises the parent from that source's tilesets and the configured
 * tileset names, and returns the source to the container on dispose.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;

public class MongoDBRealspaceProvider extends
		TilesetRealspaceProvider implements Disposable {

	private TileSource<?> tileSource;

	@Override
	public void setProviderContext(ProviderContext context) {
		applySetting(context
				.getConfig(MongoDBRealspaceProviderSetting.class));
	}

	@Override
	public void dispose() {
		if (tileSource != null) {
			TileSourceContainer.getInstance().remove(tileSource, this);
			// Clearing the field makes a second dispose do nothing instead of removing the source
			// again.
			tileSource = null;
		}
	}

	Tileset[] getTilesets() {
		return tileSource.getTilesets();
	}

	private void applySetting(final MongoDBRealspaceProviderSetting setting) {
		// Adapters from an earlier setting are dropped before the parent is initialised again.
		realspaceDataAdapters.clear();
		MongoDBTilesourceInfo mongoDBTilesourceInfo = new MongoDBTilesourceInfo()
				.serverAdresses(setting.serverAdresses)
				.username(setting.username).password(setting.password)
				.databse(setting.database);
		tileSource = TileSourceContainer.getInstance()
				.get(mongoDBTilesourceInfo, this);
		// getTilesets reads tileSource, so this call must come after the assignment above.
		super.init(getTilesets(), setting.tilesetNames);
	}
}
