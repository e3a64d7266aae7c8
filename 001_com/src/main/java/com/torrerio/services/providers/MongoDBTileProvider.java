/*
 * Loads image tilesets from a MongoDB tile source shared through TileSourceContainer and passes
 * them to the map provider parent. initTilesets builds connection info from the setting, gets and
 * refreshes the source, then filters its tilesets by map name, tileset name and type. The same
 * filter runs again when the source becomes available after being unavailable, and the new list
 * goes through setMapInfoByTilesets. Subclasses change the type filter by overriding
 * isMatchingType.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MongoDBTileProvider extends TilesetMapProvider {

	private TileSource<MongoDBTilesourceInfo> tileSource;

	public MongoDBTileProvider(MongoDBTileProviderSetting mongoDBTileProviderSetting) {
		super.init(mongoDBTileProviderSetting);
	}

	public MongoDBTileProvider() {
	}

	@Override
	protected List<ImageTileset> initTilesets() {
		final MongoDBTileProviderSetting setting = (MongoDBTileProviderSetting) getMapProviderSetting();
		MongoDBTilesourceInfo mongoDBTilesourceInfo = new MongoDBTilesourceInfo()
		.serverAdresses(setting.serverAdresses).username(setting.username)
		.password(setting.password).databse(setting.database);

		// This provider registers as a holder of the shared source, and the source is refreshed
		// before its tilesets are first read.
		tileSource = TileSourceContainer.getInstance().get(mongoDBTilesourceInfo, this);
		tileSource.refresh();
		tileSource.addAvailableListener(new RemoteTileSourceAvailableListener() {
			@Override
			public void onAvailableStateChanged(boolean lastAvailable, boolean nowAvailable) {
				// Only a change from unavailable to available reloads the tilesets; other state
				// changes are ignored.
				if (!lastAvailable && nowAvailable) {
					setMapInfoByTilesets(getTilesetsFromSource(tileSource, setting.tilesetName, setting.mapName));
				}
			}
		});
		return getTilesetsFromSource(tileSource, setting.tilesetName, setting.mapName); 
	}

	protected List<ImageTileset> getTilesetsFromSource(TileSource<MongoDBTilesourceInfo> source, String tilesetName, String mapname){
		List<ImageTileset> tilesets = new ArrayList<ImageTileset>();
		for(Tileset<?, ?> tileset : source.getTilesets()){
			if(!(tileset instanceof ImageTileset)){
				continue;
			}
			// A blank name applies no filter. A set name is trimmed and compared exactly, so "
			// roads " matches the map name "roads".
			if(StringUtils.isNotBlank(mapname) && !mapname.trim().equals(((ImageTileset)tileset).getMetaData().mapName)){
				continue;
			}
			if(StringUtils.isNotBlank(tilesetName) && !tilesetName.trim().equals(tileset.getName())){
				continue;
			}
			if(!isMatchingType(tileset)){
				continue;
			}
			tilesets.add((ImageTileset) tileset);
		}
		return tilesets;
	}

	/**
	 * By default only image tilesets pass; a null tileset or null metadata is rejected.
	 */
	protected boolean isMatchingType(Tileset<?, ?> tileset){
		if(tileset == null || tileset.getMetaData() == null){
			return false;
		}

		return TileType.Image.equals(tileset.getMetaData().getTileType());
	}

	@Override
	public void dispose() {
		if (tileSource != null) {
			// Gives the shared source back to the container that handed it out in initTilesets.
			TileSourceContainer.getInstance().remove(tileSource, this);
		}
	}
}
