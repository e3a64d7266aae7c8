/*
 * Serves vector tiles, styles, keyword queries and symbol images from one .svtiles database file.
 * A constructor that takes settings, or setProviderContext, resolves the file path. It then takes
 * the shared tile source for the file's directory from the process-wide container, picks the
 * tileset whose database file has the same name, and builds the default map parameter from its
 * metadata. Every request method reads from that tileset, so it must be loaded before any of them
 * is called. dispose releases the tile source back to the container, with this provider as owner.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.SVTilesMapLayer;
import com.torrerio.services.components.commontypes.SVTilesSubLayer;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.providers.resource.SVTilesProviderResource;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorTileUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 表现形式为dbfile格式的矢量切片数据(*.svtiles)地图发布服务Provider。
 * </p>
 */
public class SVTilesMapProvider extends AbstractVectorTileProviderBase implements Disposable, ProviderContextAware,
		TiledVectorProvider {

	private static ResourceManager resourceManager = new ResourceManager(SVTilesProviderResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(SVTilesMapProvider.class, resourceManager);
	/**
	 * Process-wide container shared by every provider instance; tile sources are fetched and
	 * released in it with this provider as the owner key.
	 */
	private static final TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
	/**
	 * Set during locateTileset and released only by dispose; it stays null if no file was loaded.
	 */
	private TileSource<SVTilesTileSourceInfo> tileSource = null;
	private SVTilesMapProviderSetting providerSetting;
	/**
	 * Null until a file is loaded, and the request methods use it without a null check.
	 */
	private VectorTileset tileset;

	/**
	 * Leaves the setting and the tileset empty, so setProviderContext must run before any request
	 * method.
	 */
	public SVTilesMapProvider() {
	}

	/**
	 * Loads the file at once, so a missing or unmatched file makes construction fail with
	 * IllegalArgumentException.
	 */
	public SVTilesMapProvider(SVTilesMapProviderSetting providerSetting) {
		this.providerSetting = providerSetting;
		loadTileset();
	}

	@Override
	public VectorTileData getVectorTile(VectorTileParameter tileParam) {
		// 根据range和viewBounds参数确定最终剪切的数据
		Tile tile = tileset.getMetaData()
				.tile(tileParam.viewBounds, tileParam.viewer, null);
		// Negative indices mean the view bounds fall outside the tileset's tile grid, so no tile
		// is served.
		if (tile == null || tile.x < 0 || tile.y < 0) {
			// 切片范围越界
			return null;
		}

		VectorTileInfo tileInfo = tileset.get(tile);
		if (tileInfo == null || tileInfo.tileData == null) {
			// 指定范围没有数据
			return null;
		}

		// The tile data is filtered in place and the same object is returned, so the recordsets
		// and attribute fields of the object obtained from the tileset are replaced.
		filterRecordSets(tileParam, tileInfo.tileData);

		return tileInfo.tileData;
	}

	/**
	 * Keeps only the requested layers, in their original order. When attributes are not requested,
	 * it clears field names, field types and every feature's attributes. At the end the recordsets
	 * array is replaced by the kept list.
	 */
	private void filterRecordSets(VectorTileParameter tileParam, VectorTileData vectorTileData) {
		List<VectorRecordSet> filteredRecordSets = new ArrayList<VectorRecordSet>(vectorTileData.recordsets.length);
		for (VectorRecordSet oriRecordSet : vectorTileData.recordsets) {
			if (!isLayerRequested(oriRecordSet.layerName, tileParam.layers)) {
				continue;
			}

			if (!tileParam.returnAttributes) {
				// 不返回属性
				oriRecordSet.fields = null;
				oriRecordSet.fieldTypes = null;
			}

			filteredRecordSets.add(oriRecordSet);

			// Feature attributes are cleared only when the request asks for no attributes; when
			// the file lacks attributes but the request wants them, the loop leaves features
			// unchanged.
			if (!tileset.getMetaData().containAttributes || !tileParam.returnAttributes) {
				// 整个文件都没有属性，或者不要求返回属性
				for (VectorFeature f : oriRecordSet.features) {
					if (!tileParam.returnAttributes) {
						f.attributes = null;
					}
				}
			}
		}

		vectorTileData.recordsets = filteredRecordSets.toArray(new VectorRecordSet[filteredRecordSets.size()]);
	}

	/**
	 * A null array selects every layer, while an empty array selects none, e.g. layers [] gives
	 * false for "roads". Names must match exactly, including case.
	 */
	private boolean isLayerRequested(String layerName, VectorTileLayer[] requestedLayers) {
		if (requestedLayers == null) {
			// 未指定图层参数时，全部返回
			return true;
		}

		for (int i = 0; i < requestedLayers.length; i++) {
			if (requestedLayers[i].name.equals(layerName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setProviderContext(ProviderContext context) {
		// Refuses to start in the sole-extension-module start mode, before any configuration is
		// read.
		if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
			throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. Please makde sure the license is correctly configured");
		}
		Object po = context.getConfig(SVTilesMapProviderSetting.class);
		// A setting from the context replaces one passed to the constructor; if the context gives
		// none, the earlier setting is kept.
		if (po instanceof SVTilesMapProviderSetting) {
			this.providerSetting = (SVTilesMapProviderSetting) po;
		}
		if (this.providerSetting == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(SVTilesProviderResource.PROVIDER_CONFIG_ERROR));
		}
		// Runs after the setting check because loading reads the file path from the setting.
		loadTileset();
	}

	private void loadTileset() {
		// The configured path is resolved against the application path before the file check, so
		// the file must be a regular file at the resolved location.
		String absoluteFilePath = Tool.getApplicationPath(this.providerSetting.getFilePath());
		File svTilesFile = new File(absoluteFilePath);
		if (!svTilesFile.exists() || !svTilesFile.isFile()) {
			throw new IllegalArgumentException(resourceManager.getMessage(SVTilesProviderResource.SVTILES_FILE_NOT_EXIST, absoluteFilePath));
		}

		// Must run before initMapParameter, which reads metadata from the located tileset.
		locateTileset(svTilesFile);

		initMapParameter();
	}

	private void locateTileset(File svTilesFile) {
		SVTilesTileSourceInfo descriptor = new SVTilesTileSourceInfo();
		// The tile source is keyed by the file's parent directory, so files in one directory share
		// one source from the container; the tileset is then chosen by file name.
		descriptor.setOutputPath(svTilesFile.getParent());
		this.tileSource = tileSourceContainer.get(descriptor, this);

		Tileset[] tilesets = tileSource.getTilesets();
		for (Tileset t : tilesets) {
			if (t instanceof VectorTileset) {
				VectorTileset vt = (VectorTileset) t;
				if (vt instanceof DatabaseFile) {
					DatabaseFile dbFile = (DatabaseFile) vt;
					// Only base file names are compared, e.g. "/data/a/city.svtiles" matches a
					// database file whose path also ends in "city.svtiles".
					if (new File(dbFile.getDatabaseFilePath()).getName().equals(svTilesFile.getName())) {
						this.tileset = vt;
						break;
					}
				}
			}
		}

		// Also reached when the directory has tilesets but none is a vector database file with
		// that name.
		if (tileset == null) {
			// 无法定位到指定的文件
			throw new IllegalArgumentException(resourceManager.getMessage(SVTilesProviderResource.SVTILES_FILE_FORMAT_ERROR));
		}
	}

	private void initMapParameter() {
		VectorMetaData metaData = tileset.getMetaData();
		MapParameter mapParameter = getMapParameter(metaData);

		buildMapLayers(mapParameter);

		// Assigned only after the layers are built, so a failure while building leaves the
		// previous value in place.
		defaultMapParameter = mapParameter;
	}

	/**
	 * Builds one parent layer named after the map, holding one sub-layer per metadata layer with a
	 * copied layer description and a fixed style. When the metadata has no layers, the parent
	 * stays empty.
	 */
	private void buildMapLayers(MapParameter mapParameter) {
		VectorMetaData metaData = tileset.getMetaData();

		SVTilesMapLayer parent = new SVTilesMapLayer(metaData.mapName);
		mapParameter.layers = new ArrayList<>(1);
		mapParameter.layers.add(parent);

		if (ArrayUtils.isEmpty(metaData.layers)) {
			return;
		}

		for (VectorTileLayer layerInfo : metaData.layers) {
			SVTilesSubLayer child = new SVTilesSubLayer();
			child.name = layerInfo.name;
			child.layerInfo = new VectorTileLayer(layerInfo);
			// 硬编码style
			Style childStyle = new Style();
			child.style = childStyle;
			// Marker size is twice the converted expandPixels of the layer; the default outline is
			// gray at width 0.2 with a light gray fill.
			childStyle.markerSize = 2 * pixelToMillMeter(layerInfo.expandPixels);
			childStyle.lineWidth = 0.2;
			childStyle.lineColor = new Color(java.awt.Color.GRAY.getRed(), java.awt.Color.GRAY.getGreen(), java.awt.Color.GRAY.getBlue());
			childStyle.fillForeColor = new Color(java.awt.Color.LIGHT_GRAY.getRed(), java.awt.Color.LIGHT_GRAY.getGreen(), java.awt.Color.LIGHT_GRAY
					.getBlue());
			// Any layer whose lowercased name contains "_l", e.g. "Road_L" or "area_label", gets
			// width 1, a dark gray line and a yellow fill instead.
			if (child.name.toLowerCase().contains("_l")) {
				childStyle.lineWidth = 1;
				childStyle.lineColor = new Color(java.awt.Color.DARK_GRAY.getRed(), java.awt.Color.DARK_GRAY.getGreen(), java.awt.Color.DARK_GRAY
						.getBlue());
				childStyle.fillForeColor = new Color(java.awt.Color.YELLOW.getRed(), java.awt.Color.YELLOW.getGreen(), java.awt.Color.YELLOW
						.getBlue());
			}
			parent.subLayers.add(child);
		}
	}

	@Override
	public void dispose() {
		if (tileSource != null) {
			// Releases with this provider as owner, matching the key passed in locateTileset.
			tileSourceContainer.remove(tileSource, this);
		}
	}

	@Override
	public boolean support(String mapName, MapCapability capability) {
		// Vector tiles and symbols are always supported, keyword query only when the metadata
		// reports attributes, and every other capability is refused; mapName is not consulted.
		if (MapCapability.VectorTile.equals(capability)) {
			return true;
		}
		if (MapCapability.KeywordsQuery.equals(capability)) {
			VectorMetaData metaData = tileset.getMetaData();
			if (metaData.containAttributes) {
				// 存在属性时才可以通过关键字服务
				return true;
			}
		}
		if (MapCapability.Symbol.equals(capability)) {
			return true;
		}
		return false;
	}

	@Override
	public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet param) {
		return tileset.queryByKeywords(param);
	}

	/**
	 * Without layer names, every style of the type is collected; otherwise each named layer's
	 * style is. Blank results are skipped and the set merges duplicates. Returns null only when
	 * the all-styles lookup returns null.
	 */
	@Override
	public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
		Set<String> styleStrings = Sets.newHashSet();
		if (ArrayUtils.isEmpty(layerNames)) {
			VectorStyleQueryResult[] queryResults = tileset.getAllVectorStyle(type);
			if (queryResults == null) {
				return null;
			}
			for (VectorStyleQueryResult queryResult : queryResults) {
				if (StringUtils.isNotBlank(queryResult.style)) {
					styleStrings.add(queryResult.style);
				}
			}
		} else {
			for (String layerName : layerNames) {
				VectorStyleQueryResult queryResult = tileset.getVectorStyle(layerName, type);
				if (queryResult != null && !StringUtils.isBlank(queryResult.style)) {
					styleStrings.add(queryResult.style);
				}
			}
		}

		String styleString = null;
		// MapBox_GL requests fail only after the lookup. Other types get the styles concatenated
		// with no separator, in the set's unspecified iteration order, so with several styles the
		// order is not stable. An empty set gives an empty style string.
		switch (type) {
			case MapBox_GL:
				throw new UnsupportedOperationException("MapBox_GL is unsupported!");
			default:
				styleString = joinStyles(styleStrings.toArray(new String[styleStrings.size()]));
				VectorStyle vectorStyle = new VectorStyleImpl();
				((VectorStyleImpl) vectorStyle).styleString = styleString;
				((VectorStyleImpl) vectorStyle).type = type;
				return vectorStyle;
		}
	}

	/**
	 * Same steps as the overload that takes names and type, reading both from the parameter
	 * object.
	 */
	@Override
	public VectorStyle getVectorStyle(VectorStyleParameter param) {
		Set<String> styleStrings = Sets.newHashSet();
		if (ArrayUtils.isEmpty(param.layerNames)) {
			VectorStyleQueryResult[] queryResults = tileset.getAllVectorStyle(param.type);
			if (queryResults == null) {
				return null;
			}
			for (VectorStyleQueryResult queryResult : queryResults) {
				if (StringUtils.isNotBlank(queryResult.style)) {
					styleStrings.add(queryResult.style);
				}
			}
		} else {
			for (String layerName : param.layerNames) {
				VectorStyleQueryResult queryResult = tileset.getVectorStyle(layerName, param.type);
				if (queryResult != null && !StringUtils.isBlank(queryResult.style)) {
					styleStrings.add(queryResult.style);
				}
			}
		}

		String styleString = null;
		switch (param.type) {
			case MapBox_GL:
				throw new UnsupportedOperationException("MapBox_GL is unsupported!");
			default:
				styleString = joinStyles(styleStrings.toArray(new String[styleStrings.size()]));
				VectorStyle vectorStyle = new VectorStyleImpl();
				((VectorStyleImpl) vectorStyle).styleString = styleString;
				((VectorStyleImpl) vectorStyle).type = param.type;
				return vectorStyle;
		}
	}

	@Override
	public void updateVectorStyle(String layerName, VectorStyleType styleType, String styleString) {
		tileset.updateVectorStyle(layerName, styleType, styleString);
	}

	/**
	 * Concatenates in array order with nothing between the parts; a null array gives null.
	 */
	private String joinStyles(String... styleStrings) {
		if (styleStrings == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String styleString : styleStrings) {
			sb.append(styleString);
		}
		return sb.toString();
	}

	/**
	 * Holds a style string and its type for returning to callers; it carries no symbols.
	 */
	private class VectorStyleImpl implements VectorStyle {

		public String styleString;
		public VectorStyleType type;

		@Override
		public String toStyleString() {
			return styleString;
		}

		@Override
		public VectorStyleType getVectorStyleType() {
			return type;
		}

		@Override
		public ResourceParameter[] getSymbols() {
			return null;
		}

		@Override
		public JSONObject toJsonObject() {
			// Parses the whole joined string as one JSON object with fastjson.
			return JSONObject.parseObject(this.toStyleString());
		}
	}

	@Override
	public String getResource(String mapName, ResourceParameter resParam) {
		if (!ResourceType.SYMBOLMARKER.equals(resParam.type)) {
			return StringUtils.EMPTY;
		}

		String resourcePathFormat = buildSymbolPath(mapName, resParam);
		String resourceUrl = String.format("%s%s", providerSetting.getOutputSite(), resourcePathFormat);

		// The same relative path is resolved under the output directory for the file and appended
		// to the output site for the URL, so the site needs its own trailing separator.
		File symbolFile = new File(Tool.getOutputPath(resourcePathFormat));
		if (!symbolFile.exists() || !symbolFile.isFile()) {
			if (!symbolFile.getParentFile().exists()) {
				try {
					FileUtils.forceMkdir(symbolFile.getParentFile());
				} catch (IOException e) {
					// If the directory cannot be created, an empty string is returned instead of a
					// URL.
					return StringUtils.EMPTY;
				}
			}

			// 创建符号文件
			BufferedImage symbolImage = new BufferedImage(resParam.width, resParam.height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = symbolImage.getGraphics();
			g.setColor(java.awt.Color.BLACK);
			g.fillOval(0, 0, resParam.width, resParam.height);
			try {
				ImageIO.write(symbolImage, resParam.outputOption.format.toString(), symbolFile);
			} catch (IOException e) {
				// A failed write is only logged, and the URL is still returned.
				logger.error(e.getMessage());
			}
		}

		return resourceUrl;
	}

	/**
	 * Builds "resources/<map>/<type>/<sizeHash>_<styleHash>.<format>". With HashCodeBuilder's
	 * default seed 17 and multiplier 37, width 16 and height 16 give (17*37+16)*37+16 = 23881. A
	 * null style cannot be used here.
	 */
	private String buildSymbolPath(String mapName, ResourceParameter param) {
		String format = "resources/%s/%s/%d_%d.%s";
		return String.format(format, mapName, param.type.toString(), new HashCodeBuilder().append(param.width).append(param.height)
						.hashCode(),
				param.style.hashCode(), param.outputOption.format.toString());
	}

	@Override
	public byte[] getResource(String mapName, ResourceParameter param, Point2D[] angleLocation) {
		// 首先从tileset的符号数据中获取
		VectorTileUtil.VectorStyleSymbolInfo symbolInfo = new VectorTileUtil.VectorStyleSymbolInfo(null, param);
		byte[] imageData = tileset.getSymbolData(symbolInfo);

		if (ArrayUtils.isNotEmpty(imageData)) {
			return imageData;
		}

		// With a null angleLocation and a non-null style, this path equals the one buildSymbolPath
		// makes, so an image written by the URL overload is found here.
		String resourcePathFormat = buildSymbolPathWithPoints(mapName, param, angleLocation);
		File symbolFile = new File(Tool.getOutputPath(resourcePathFormat));

		if (symbolFile.exists() && symbolFile.isFile()) {
			try {
				return FileUtils.readFileToByteArray(symbolFile);
			} catch (IOException e) {
				logger.debug(e.getMessage(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public byte[] getSymbolData(String symbolId, OutputFormat outputFormat) {
		return tileset.getSymbolData(symbolId, outputFormat);
	}

	/**
	 * When points are given, appends "_" plus a hash of the whole point array to the size hash,
	 * e.g. "23881_<pointsHash>". A null style uses the hash of a new default Style.
	 */
	private String buildSymbolPathWithPoints(String mapName, ResourceParameter param, Point2D[] angleLocation) {
		StringBuilder suffixBuilder = new StringBuilder().append(
				new HashCodeBuilder().append(param.width).append(param.height).hashCode());
		if (angleLocation != null) {
			suffixBuilder.append("_").append(new HashCodeBuilder().append(angleLocation).toHashCode());
		}

		// 前缀可能含有"_"分隔的点位哈希，按字符串写入
		String format = "resources/%s/%s/%s_%d.%s";
		return String.format(format, mapName, param.type.toString(), suffixBuilder.toString(),
				param.style == null ? new Style().hashCode() : param.style.hashCode(),
				param.outputOption.format.toString());
	}

	/**
	 * This provider serves no MVT tiles and no projection extent; both methods always throw
	 * NotSupportedException.
	 */
	@Override
	public byte[] getMVTTile(VectorTileParameter vptParam) {
		throw new NotSupportedException();
	}

	@Override
	public Rectangle2D getProjectionExtent(String mapName) {
		throw new NotSupportedException();
	}

}
