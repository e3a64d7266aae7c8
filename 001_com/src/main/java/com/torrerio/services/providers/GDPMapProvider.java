/*
 * Publishes a tile cache on disk as a map with a single tileset. initTilesets calls loadMetaData,
 * which first runs validateSetting to load the provider setting into the setting field and fill in
 * defaults. It then reads the cache metadata through GDPTileReaderFactory and builds a
 * MapParameter with one layer, visible scales and an initial view. initTilesets uses
 * setting.filesPath and that metadata to fetch the tileset from the shared TileSourceContainer, so
 * validateSetting must have assigned setting first. A failed check yields an empty tileset list
 * instead of an exception.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.GDPMapLayer;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.resource.GDPResource;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.tilesource.GDPTileSourceInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.impl.GDPTileReaderFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * GDP地图服务提供者
 *
 */
public class GDPMapProvider extends TilesetMapProvider {
	/**
	 * Assigned only in validateSetting and null until that runs.
	 */
	private GDPMapProviderSetting setting;

	private static final int DEFAULT_TILE_SIZE = 256;

	private static ResourceManager resourceManager = new ResourceManager(GDPResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(GDPMapProvider.class, resourceManager);

	/**
	 * GDP地图服务提供者
	 */
	public GDPMapProvider() {
		super();
	}

	/**
	 * GDP地图服务提供者构造函数
	 * 
	 * @param setting GDP地图服务器设置
	 */
	public GDPMapProvider(GDPMapProviderSetting setting) {
		super(setting);
	}

	@Override
	protected List<ImageTileset> initTilesets() {
		List<ImageTileset> tilesetList = new ArrayList<>();

		GDPMetaData metaData = loadMetaData();

		if (metaData == null) {
			// The validation failure has already been logged; no tileset is published.
			return tilesetList;
		}

		GDPTileSourceInfo tsInfo = new GDPTileSourceInfo(setting.filesPath, metaData.cacheVersion);
		tsInfo.setFirstScaleDenominator(metaData.firstScaleDenominator);
		tsInfo.setDpi(metaData.dpi);
		ImageTileset tileset = (ImageTileset) TileSourceContainer.getInstance().get(tsInfo, this).getTileset(metaData, true);
		tilesetList.add(tileset);
		return tilesetList;
	}

	private GDPMetaData loadMetaData() {
		if (!validateSetting()) {
			return null;
		}
		GDPMetaData metaData = GDPTileReaderFactory.getInstance(setting.getCacheVersion(), new File(setting.filesPath), setting.zoom0ScaleDenator, setting.dpi).getMetaData();
		// These inherited fields are overwritten from the cache and size the viewer below.
		tilePixWidth = metaData.tileWidth;
		tilePixHeight = metaData.tileHeight;
		MapParameter mapParam = new MapParameter();
		mapParam.name = metaData.mapName;
		mapParam.coordUnit = Unit.METER;
		mapParam.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
		mapParam.visibleScalesEnabled = true;
		mapParam.bounds = metaData.bounds;
		mapParam.colorMode = MapColorMode.DEFAULT;
		mapParam.description = "GDPMap";
		Point2D center = mapParam.bounds.center();
		Style backStyle = new Style();
		backStyle.fillGradientMode = FillGradientMode.NONE;
		mapParam.backgroundStyle = backStyle;
		GDPMapLayer layer = new GDPMapLayer();
		layer.name = mapParam.name;
		layer.caption = mapParam.name;
		layer.bounds = new Rectangle2D(mapParam.bounds);
		layer.description = "GDP map layer";
		layer.visible = true;
		mapParam.layers.add(layer);
		// 地图显示端范围
		mapParam.viewer = new Rectangle(0, 0, tilePixWidth, tilePixHeight);
		// 地图可视级别
		mapParam.visibleScales = new double[metaData.scaleDenominators.length];
		// Each scale is the reciprocal of its denominator: a denominator of 5000 gives 0.0002.
		for (int i = 0; i < metaData.scaleDenominators.length; i++) {
			mapParam.visibleScales[i] = 1.0 / metaData.scaleDenominators[i];
		}
		// The first resolution sets the initial view: 10 map units per pixel on a 256 by 256
		// viewer gives a 2560 by 2560 extent centred on the bounds centre. Without resolutions,
		// viewBounds and scale stay unset.
		if (metaData.resolutions.length > 0) {
			double pixelWidth = metaData.resolutions[0];
			double boundsWidth = pixelWidth * mapParam.viewer.getWidth();
			double boundsHeight = pixelWidth * mapParam.viewer.getHeight();
			mapParam.visibleScalesEnabled = true;
			mapParam.viewBounds = new Rectangle2D(center.x - boundsWidth / 2, center.y - boundsHeight / 2, center.x + boundsWidth / 2, center.y + boundsHeight / 2);
			mapParam.scale = mapParam.visibleScales[0];
		}
		metaData.mapParameter = mapParam;
		return metaData;
	}

	private boolean validateSetting() {
		// Besides validating, this stores the setting in the field and writes defaults back into
		// that setting object itself.
		setting = (GDPMapProviderSetting) getMapProviderSetting();
		if (setting == null) {
			logger.error(resourceManager.getMessage(GDPResource.GDPMAP_SETTING_NUL));
			return false;
		}

		if (setting.format == null) {
			setting.format = OutputFormat.PNG;
		}

		if (setting.tileSize <= 0) {
			setting.tileSize = DEFAULT_TILE_SIZE;
		}

		if (StringUtils.isBlank(setting.filesPath)) {
			logger.error(resourceManager.getMessage(GDPResource.GDPMAP_SETTING_FILESPATH_NULL));
			return false;
		}
		// A blank cache version defaults to "5.0", which loadMetaData passes to
		// GDPTileReaderFactory.
		if (StringUtils.isBlank(setting.getCacheVersion())) {
			setting.setCacheVersion("5.0");
		}
		File hostFile = new File(setting.filesPath);
		// Only existence is checked, so the path may be either a file or a directory.
		if (!hostFile.exists()) {
			logger.error(resourceManager.getMessage(GDPResource.GDPMAP_FILEPATH_NOTEXIST, hostFile.getAbsolutePath()));
			return false;
		}
		return true;
	}
}
