/*
 * Combines several tileset settings into one map built around a base tileset. The base's tile
 * source is resolved and its tileset loaded, and the other settings go through the inherited
 * two-argument combineTilesets. Only then is the base registered, along with its tile format and
 * resolutions. The result copies the base tileset's map parameters, renamed to the combined map
 * name and holding one local tile layer.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.providers.resource.MultiTilesProviderResource;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.TileSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于一底图切图结果的切图方案
 */
public class BaseTilesetCombiner extends DefaultTilesetCombiner {

	/**
	 * If this is null, the first call to combineTilesets fills it from the last input setting.
	 */
	private TilesetSetting baseTileset;

	public BaseTilesetCombiner(String mapName, TilesetSetting baseTileset) {
		super(mapName);
		this.baseTileset = baseTileset;
	}

	/**
	 * 切图方案： 以baseTileset设置的地图的切图结果为基础, 如果未设置baseTileset，则选择输入的最后一个切图设置做为baseTileset，
	 * 分辨率列表及地图参数基于baseTileset的切图信息
	 */
	@Override
	public MapParameter combineTilesets(List<TilesetSetting> tilesetSettings) {
		if (baseTileset == null) {
			logger.warn(resource.getMessage(MultiTilesProviderResource.NO_BASETILESET));
			// The chosen setting is stored, so later calls keep using it; an empty list makes
			// get(-1) throw.
			baseTileset = tilesetSettings.get(tilesetSettings.size() - 1); // 取最后一个设置为基于地图
		}
		TileSource baseTileSource = getTileSource(baseTileset.tilesourceInfo);
		ImageTileset baseTileSet = getTilesetByName(baseTileSource, baseTileset.tilesetName, baseTileset.mapName);
		if (baseTileSet == null) {
			throw new MultiTileProviderException(resource.getMessage(MultiTilesProviderResource.BASETILESET_NOT_AVAILABLE));
		}

		// The other settings are combined before the base is appended, so the base ends up after
		// them in tilesetList.
		combineTilesets(tilesetSettings, false);

		tilesetList.add(baseTileSet);
		availableTileSources.add(baseTileSource);
		addReConnectEvent(baseTileSource, baseTileset);
		List<Double> defaultScales = Lists.newArrayList();
		defaultTileFormats.add(baseTileSet.getMetaData().tileFormat);

		// Duplicate resolutions are dropped and the first-seen order is kept.
		for (double s : baseTileSet.getMetaData().resolutions) {
			if (!defaultScales.contains(s)) {
				defaultScales.add(s);
			}
		}
		initSupportResolutions(defaultScales);

		MapParameter tileSetMap = toMapParameter(baseTileSet);
		MapParameter result = new MapParameter(tileSetMap);
		result.name = mapName;
		Layer tilesetLayer = new LocalTileLayer();
		tilesetLayer.name = mapName;
		// The layer shares the result's bounds object.
		tilesetLayer.bounds = result.bounds;
		result.layers = new ArrayList<Layer>();
		result.layers.add(tilesetLayer);
		return result;
	}

}
