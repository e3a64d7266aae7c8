/*
 * Reads tiles through FastDFS. It builds a source description from its setting, obtains a
 * TileSource from the shared TileSourceContainer registered against this provider, and keeps only
 * the image tilesets that pass the optional map and tileset name filters. dispose releases that
 * registration.
 */
package com.torrerio.services.providers;

import com.torrerio.services.tilesource.FastDFSTileSourceInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description FastDFS 方式存取的瓦片 Provider
 */
public class FastDFSTileProvider extends TilesetMapProvider {

	private TileSource<FastDFSTileSourceInfo>	tileSource;

	public FastDFSTileProvider() {

	}

	public FastDFSTileProvider(FastDFSTileProviderSetting setting) {
		super.init(setting);
	}

	@Override
	protected List<ImageTileset> initTilesets() {
		List<ImageTileset> tilesets = new ArrayList<>();
		// The provider's setting must be a FastDFSTileProviderSetting, otherwise this cast throws
		// ClassCastException.
		FastDFSTileProviderSetting setting = (FastDFSTileProviderSetting) getMapProviderSetting();
		FastDFSTileSourceInfo tileSourceInfo = new FastDFSTileSourceInfo();
		tileSourceInfo.setFdfsTrackers(setting.getFdfsTrackers());
		tileSourceInfo.setFdhtGroups(setting.getFdhtGroups());
		tileSource = TileSourceContainer.getInstance().get(tileSourceInfo, this);
		// 根据 mapName，tilesetName 限定支持的瓦片
		Tileset[] sourceTilesets = tileSource.getTilesets();
		// Non-image tilesets are dropped, and a blank filter matches everything; for example,
		// mapName " world " trims to "world", so only tilesets whose metadata mapName is exactly
		// "world" pass.
		for (Tileset tileset : sourceTilesets) {
			if (tileset instanceof ImageTileset) {
				if (StringUtils.isNotBlank(setting.getMapName())
						&& !setting.getMapName().trim()
								.equals(((ImageTileset) tileset).getMetaData().mapName)) {
					// 若指定需要的 mapName 而该 tileset 不在其中，则跳过
					continue;
				}
				if (StringUtils.isNotBlank(setting.getTilesetName())
						&& !setting.getTilesetName().trim().equals(tileset.getName())) {
					// 若指定需要的 tilesetName 而该 tileset 不在其中，则跳过
					continue;
				}
				tilesets.add((ImageTileset) tileset);
			}
		}
		return tilesets;
	}

	@Override
	public void dispose() {
		// tileSource is set only by initTilesets, so a provider whose tilesets were never built
		// has nothing to release.
		if (tileSource != null) {
			TileSourceContainer.getInstance().remove(tileSource, this);
		}
	}
}
