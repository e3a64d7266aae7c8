/*
 * Presents a remote WMTS service as a set of tiled maps, one per capabilities layer. The
 * capabilities document is requested once and kept in a field; layers, tile matrix sets and
 * origins are all read from it. initDefaultMapParameter builds each map's parameters from the
 * layer's bounds, its matrix set projection and the resolutions from getSupportResolutions. Those
 * resolutions come either from a configured list or from the matrix scale denominators, and are
 * cached per map name. Tile URLs are filled from the layer's "tile" resource template when it has
 * one, otherwise built as a key-value GetTile request, with the tile matrix picked by matching the
 * requested resolution.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.LayerResourceURL;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.WMTSLayer;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSMapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Several helpers read the capabilities field without loading it first (findTileMatrixIdByScale
 * dereferences it directly), so initSupportedMapNames, getSupportResolutions or
 * getDynamicPrjCoordsyses must have loaded it before tiles are requested.
 */
public class WMTSMapProvider extends RemoteTileProviderBase implements DynamicProjectionable {

	/**
	 * Only assigned while still null, so once a request succeeds the same document serves the
	 * provider for its whole life and is never refreshed here.
	 */
	private WMTSCapabilities capabilities;

	/**
	 * Per map name, the 1/scaleDenominator value of each tile matrix in matrix order; filled only
	 * by getSupportResolutions and only when no fixed resolution list is configured.
	 */
	private Map<String, double[]> supportScales;

	/**
	 * Per map name, the resolutions returned by getSupportResolutions; position i is assumed to
	 * match tile matrix i of the layer's set, which the index lookups in initDefaultMapParameter
	 * and getTileMatrixIdForResolution rely on.
	 */
	private Map<String, double[]> supportResolutionCache;

	/**
	 * When set from the configuration, getOrigin returns this point for every map ahead of any
	 * matrix set's top-left corner.
	 */
	private Point2D origin;

	public WMTSMapProvider() {

	}

	public WMTSMapProvider(WMTSMapProviderSetting setting) {
		super(setting);
	}

	/**
	 * Loads capabilities on first use and returns the identifier of every layer in capabilities
	 * order; an empty list when the request gives nothing or the document has no layers.
	 */
	@Override
	protected List<String> initSupportedMapNames() {
		List<String> mapNames = new ArrayList<String>();
		if (capabilities == null) {
			capabilities = requestCapabilities();
		}
		if (capabilities != null) {
			List<WMTSMapLayer> layers = capabilities.layers;
			if (layers != null && layers.size() > 0) {
				for (WMTSMapLayer layer : layers) {
					mapNames.add(layer.identifier);
				}
			}
		}
		return mapNames;
	}

	@Override
	protected Map<String, MapParameter> initDefaultMapParameter() {
		Map<String, MapParameter> defaultMapParams = new HashMap<String, MapParameter>();

		// -----------------获取缓存配置-------------------
		boolean cacheEnabled = true;
		WMTSMapProviderSetting mapprSetting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (mapprSetting != null) {
			// The cache flag stays true only when there is no setting at all; otherwise the
			// setting's value is used as is.
			cacheEnabled = mapprSetting.getCacheEnabled();
			String originPoint = mapprSetting.getOriginPoint();
			if (StringUtils.isNotEmpty(originPoint)) {
				// The origin string must hold two comma-separated numbers, for example "-180,90"
				// gives the point (-180, 90); only the first two parts are read.
				String[] point = StringUtils.split(originPoint, ",");
				this.origin = new Point2D(Double.valueOf(point[0]), Double.valueOf(point[1]));
			}
		}
		// 如果该地图配置中没有配置该项，默认是true。如果用的是默认地图配置，默认获取到的是false

		List<String> layerNames = initSupportedMapNames();
		for (int i = 0; i < layerNames.size(); i++) {
			String layerName = layerNames.get(i);
			// Layers whose identifiers cannot be found again are skipped, so the result may hold
			// fewer maps than there are names.
			WMTSMapLayer layer = findLayer(layerName);
			if (layer == null) {
				continue; // 取图层要素失败
			}
			MapParameter mapParam = new MapParameter();
			Style backgroundStyle = new Style();
			backgroundStyle.fillGradientMode = FillGradientMode.NONE;
			mapParam.backgroundStyle = backgroundStyle;
			mapParam.name = layerName;
			TileMatrixSet matrixSet = findTileMatrixSet(layer.tileMatrixSet);
			// An empty matrix set stands in for a missing one so the projection and scale lookups
			// below receive a non-null object.
			if (matrixSet == null) {
				matrixSet = new TileMatrixSet();
			}

			PrjCoordSys prjCoor = WMTSMapUtil.getPrjCoorSys(matrixSet);
			mapParam.coordUnit = prjCoor.coordUnit;
			mapParam.distanceUnit = prjCoor.coordUnit; // WMTS地图自身没有distanceUnit
			TileMatrix startMatrix = null; // 最小比例尺对应的tileMatrix
			// The tile size is taken from the first matrix of the first matrix set in the
			// document, not from the layer's own set; with no such matrix the viewer is 256 by 256
			// and the inherited tile pixel size is left as it was.
			if (this.capabilities.tileMatrixSets != null && this.capabilities.tileMatrixSets.size() > 0
					&& this.capabilities.tileMatrixSets.get(0).tileMatrixs != null
					&& this.capabilities.tileMatrixSets.get(0).tileMatrixs.size() > 0) {
				startMatrix = this.capabilities.tileMatrixSets.get(0).tileMatrixs.get(0);
			}
			if (startMatrix == null) {
				mapParam.viewer = new Rectangle(0, 0, 256, 256);
			} else {
				mapParam.viewer = new Rectangle(0, 0, startMatrix.tileWidth, startMatrix.tileHeight);
				tilePixWidth = mapParam.viewer.getWidth();
				tilePixHeight = mapParam.viewer.getHeight();
			}
			mapParam.bounds = getLayerBounds(layerName);
			Point2D center = mapParam.bounds.center();
			double[] tmpResolutions = this.getSupportResolutions(layerName);
			mapParam.center = center;
			// The chosen resolution is one entry of the supported list, which keeps the lookup by
			// index further down valid.
			double resolution = calcProximalResolution(tmpResolutions, mapParam.bounds, mapParam.viewer.getWidth());
			// Ground length covered by the viewer width; for example resolution 0.703125 and width
			// 256 give 180, so the view is a 180 by 180 square centred on the bounds.
			double newscale = resolution * mapParam.viewer.getWidth();
			mapParam.visibleScalesEnabled = true;
			mapParam.viewBounds = new Rectangle2D(center.x - newscale / 2, center.y - newscale / 2, center.x
					+ newscale / 2, center.y + newscale / 2);
			mapParam.customEntireBoundsEnabled = false;
			mapParam.description = "";
			mapParam.prjCoordSys = prjCoor;
			mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			mapParam.visibleScalesEnabled = true;
			// Each visible scale is 1/scaleDenominator, for example a denominator of 5000000 gives
			// 0.0000002.
			mapParam.visibleScales = getScales(matrixSet); // 支持可见比例尺列表
			if (mapprSetting.isCalcDefaultScaleByResolution()) {
				mapParam.scale = TileTool.resolutionToScale(resolution, this.resolveDpi(), prjCoor.coordUnit);
			} else {
				// Depends on resolutions and visible scales lining up index for index;
				// ArrayUtils.indexOf returns -1 if the resolution is absent, which would fail the
				// array access.
				mapParam.scale = mapParam.visibleScales[ArrayUtils.indexOf(tmpResolutions, resolution)];
			}
			mapParam.cacheEnabled = cacheEnabled;
			mapParam.layers = new ArrayList<>();
			WMTSLayer wmtsLayer = new WMTSLayer();
			wmtsLayer.name = mapParam.name;
			wmtsLayer.caption = layerNames.get(i);
			wmtsLayer.bounds = new Rectangle2D(mapParam.bounds);
			wmtsLayer.description = "WMTS layer";
			wmtsLayer.visible = true;
			mapParam.dpi = resolveDpi();
			mapParam.layers.add(wmtsLayer);

			defaultMapParams.put(mapParam.name, mapParam);

		}
		return defaultMapParams;
	}

	/**
	 * Targets the resolution at which the shorter side of the bounds fills the given pixel width,
	 * for example 180 / 256 = 0.703125 for world bounds, then lets getProximalResolution pick the
	 * nearby value from the supported list.
	 */
	private double calcProximalResolution(double[] resolutions, Rectangle2D bounds, int w) {
		double resolution = Math.min(bounds.width(), bounds.height()) / w;
		return getProximalResolution(resolutions, resolution, 0);
	}

	// findLayer:无论是否是iserver提供的Url都应该按照WMTS标准请求规格，返回[WMTS Layer]implicits
	// 配置地图时如果能打开地图编辑页面，则isIserverUrl一定非null，否则可能为null
	private WMTSMapLayer findLayer(String layerName) {
		// Matches the layer identifier ignoring case, then takes the tileMatrixSet from the
		// configured layer of the same identifier. That value is written into the layer object
		// held by capabilities, so the change persists for every later lookup.
		WMTSMapLayer wmtsMapLayer = null;
		List<WMTSMapLayer> layers = null;
		if (this.capabilities != null) {
			layers = capabilities.layers;
		}
		if (layers != null && layers.size() > 0) {
			for (WMTSMapLayer layer : layers) {
				if (layerName.equalsIgnoreCase(layer.identifier)) {
					wmtsMapLayer = layer;
					break;
				}
			}
		}
		if (wmtsMapLayer == null) {
			return null;
		}

		// 如果是在地图数据存储中配置WMTS服务生成的地图，获取到的layer的tileMatrixSet是title。
		// 用其查询到的TileMatrixSet就查询不到，最后查询的坐标系统为WGS84,瓦片图URL换算错误
		// 所以在这里做处理，如果存在layers,并在所有layer中找到该图层并取出真实的tileMatrixSet的identifier这个属性
		WMTSMapProviderSetting mapProviderSetting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (mapProviderSetting != null) {
			WMTSMapLayer[] remoteLayers = mapProviderSetting.getLayers();
			if (remoteLayers != null) {
				for (int j = 0; j < remoteLayers.length; j++) {
					WMTSMapLayer remoteLayer = remoteLayers[j];
					if (remoteLayer.identifier.equalsIgnoreCase(wmtsMapLayer.identifier)) {
						wmtsMapLayer.tileMatrixSet = remoteLayers[j].tileMatrixSet;
						break;
					}
				}
			}
		}
		return wmtsMapLayer;
	}

	private double[] getScales(TileMatrixSet matrixSet) {
		// A missing set or matrix list yields an empty array rather than null.
		if (matrixSet == null || matrixSet.tileMatrixs == null) {
			return new double[0];
		}

		double[] scales = new double[matrixSet.tileMatrixs.size()];
		for (int i = 0; i < matrixSet.tileMatrixs.size(); i++) {
			scales[i] = 1 / matrixSet.tileMatrixs.get(i).scaleDenominator;
		}
		return scales;
	}

	/***
	 * 根据矩阵集标识查找矩阵集
	 * 
	 * @param id
	 *            矩阵集标识；
	 * @return
	 */
	private TileMatrixSet findTileMatrixSet(String id) {
		// The id must not be null; both sides are trimmed and compared case-sensitively, unlike
		// the case-insensitive, untrimmed matching used in getSupportResolutions.
		id = id.trim();
		if (capabilities != null && capabilities.tileMatrixSets != null) {
			for (TileMatrixSet matrixSet : capabilities.tileMatrixSets) {
				if (matrixSet.identifier.trim().equals(id)) {
					return matrixSet;
				}
			}
		}
		return null;
	}

	protected String getTileImageUrl(String mapName, int x, int y, double resolution) {
		WMTSMapLayer layer = this.findLayer(mapName); // 此图层使用时可能为null
		// The template URL wins whenever the layer has a "tile" resource template; the key-value
		// form is used for an unknown layer or a layer without one.
		String templateUrl = buildTemplateTileUrl(layer, x, y, resolution);
		if (templateUrl != null) {
			return templateUrl;
		}
		return this.buildKvpTileUrl(mapName, layer, x, y, resolution);

	}

	// ------------------HTTP KVP Encoder
	private String buildKvpTileUrl(String mapName, WMTSMapLayer layer, int x, int y, double resolution) {
		StringBuilder url = new StringBuilder();
		WMTSMapProviderSetting setting = ((WMTSMapProviderSetting) this.getMapProviderSetting());
		String rootUrl = setting.getServiceRootURL();
		url.append(rootUrl);
		// Picks the joiner for the first parameter: nothing after a trailing "?", "?" when the
		// root has none, "&" when it already carries a query, so a root ending in /wmts gives
		// /wmts?SERVICE=WMTS.
		if (rootUrl.endsWith("?")) {
			url.append("SERVICE=WMTS");
		} else {
			if (rootUrl.indexOf("?") == -1) {
				url.append("?SERVICE=WMTS");
			} else {
				url.append("&SERVICE=WMTS");
			}
		}

		url.append("&REQUEST=GetTile");
		url.append("&VERSION=");
		url.append(setting.getVersion());
		url.append("&Layer=");

		url.append(TileTool.encodeMapName(mapName)); // 这里地图名称可能带中文，编码转换
		String token = setting.getToken();
		// 如果是单独获取这一个 token 那么判断一下key 值的内容是否是空
		if (StringUtils.isNotEmpty(token)) {
			url.append("&token=");
			url.append(token);
		}
		// Without a layer, style, format, matrix set and matrix parameters are all left out and
		// only the row and column follow.
		if (layer != null) {
			if (ArrayUtils.isNotEmpty(layer.styles)) {
				url.append("&style=" + layer.styles[0]);
			}
			url.append("&Format=");
			if (layer.format != null) {
				url.append(layer.format);
			} else {
				url.append("image/png");
			}

			url.append("&TileMatrixSet="); // 坐标系名称可能含特殊字符，所以要转码
			url.append(TileTool.encodeMapName(layer.tileMatrixSet));
			String tileMatrixId = null;
			// A configured resolution list maps to matrices by position; otherwise the matrix is
			// found by comparing scales.
			if (!StringUtils.isBlank(getWmtsSetting().getResolutions())) {
				tileMatrixId = getTileMatrixIdForResolution(layer, resolution);
			} else {
				tileMatrixId = findTileMatrixIdByScale(layer.tileMatrixSet, resolution);
			}
			url.append("&TileMatrix="); // 标识中可能带特殊符号，如 "EPSG:4326:9"，需要编码
			url.append(TileTool.encodeMapName(tileMatrixId));
		}
		// Row carries the y index and column the x index of the tile.
		url.append("&TileRow=");
		url.append(y);
		url.append("&TileCol=");
		url.append(x);
		return url.toString();
	}

	// ------------------RESTful Encoder
	@SuppressWarnings("null")
	private String buildTemplateTileUrl(WMTSMapLayer layer, int x, int y, double resolution) {
		// Only the first resource URL typed "tile" is used; this path always finds the matrix by
		// scale, even when a fixed resolution list is configured.
		LayerResourceURL resourceURL = null;
		if (layer != null) {
			for (LayerResourceURL tmpURL : layer.resourceURLs) {
				if (tmpURL.resourceType.equals("tile")) {
					resourceURL = tmpURL;
					break;
				}
			}
			if (resourceURL == null || resourceURL.template == null) {
				return null;
			}
			String tileMatrixId = findTileMatrixIdByScale(layer.tileMatrixSet, resolution);
			String style = ArrayUtils.isNotEmpty(layer.styles) ? layer.styles[0] : "";
			String tileMatrixSet = null;
			try {
				// UTF-8 is a charset every Java platform must support, so the fallback is not
				// reached in practice.
				tileMatrixSet = URLEncoder.encode(layer.tileMatrixSet, "utf-8");
			} catch (UnsupportedEncodingException e) {
				tileMatrixSet = layer.tileMatrixSet; // 不处理
			}
			// Every placeholder is replaced with a plain string replace, and the style
			// placeholders take the first style of the layer in both spellings, or an empty
			// string when the layer lists no style.
			String url = resourceURL.template.replace("{TileMatrixSet}", tileMatrixSet)
					.replace("{TileMatrix}", tileMatrixId).replace("{TileRow}", String.valueOf(y))
					.replace("{TileCol}", String.valueOf(x)).replace("{style}", style)
					.replace("{Style}", style);
			return url;
		}
		return null;
	}

	@Override
	protected boolean isResolutionEquals(double resolution1, double resolution2) {
		// Two resolutions count as equal when their formatted strings from MBTilesUtil match, so
		// the precision of that formatting sets the tolerance.
		return StringUtils.equals(MBTilesUtil.getResolutionString(resolution1),
				MBTilesUtil.getResolutionString(resolution2));
	}

	protected Point2D getOrigin(String mapName) {
		// Resolution order: (-180, 90) when capabilities or setting are missing, then the
		// configured origin, then the top-left corner of the layer's matrix set. That corner is
		// swapped when configured, an unknown layer throws, and a missing or empty matrix set
		// gives null.
		Point2D point2D = new Point2D(-180, 90);
		if (this.capabilities == null) {
			return point2D;
		}
		WMTSMapProviderSetting mapprSetting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (mapprSetting == null) {
			return point2D;
		}
		// 配置文件优先
		if (this.origin != null) {
			return this.origin;
		}
		// 根据mapName查询到layerName，再拿到matrix
		WMTSMapLayer layer = this.findLayer(mapName);
		if (layer == null) {
			throw new IllegalArgumentException("mapName:" + mapName);
		}
		TileMatrixSet matrixSet = findTileMatrixSet(layer.tileMatrixSet);

		// 地图数据存储对应的数据坐标信息
		if (matrixSet != null && matrixSet.tileMatrixs.size() > 0) {
			point2D = WMTSMapUtil.getOrigin(matrixSet);
			if (isTopLeftReversed(matrixSet)) {
				WMTSMapUtil.swapPointCoordinate(point2D);
			}
			return point2D;
		}
		return null;
	}

	private boolean isTopLeftReversed(TileMatrixSet matrixSet) {
		WMTSMapProviderSetting setting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (setting == null) {
			return false;
		}
		String reverseTopLeftCorner = setting.getReverseTopLeftCorner();
		// StringUtils.split returns null for a null setting and ArrayUtils.contains is false on a
		// null array, so an unset option means no reversal; the match is exact and case-sensitive.
		String[] identifiers = StringUtils.split(reverseTopLeftCorner, ',');

		boolean isReserve = true;
		if (!ArrayUtils.contains(identifiers, matrixSet.identifier)) {
			return false;
		}
		return isReserve;
	}

	/**
	 * 如果配置了固定分辨率则直接使用，否则通过dpi和坐标单位等由比例尺计算得到。
	 */
	@Override
	public double[] getSupportResolutions(String mapName) {
		// Callers receive the cached array itself, so they must not modify it.
		if (this.supportResolutionCache != null && this.supportResolutionCache.get(mapName) != null) {
			return this.supportResolutionCache.get(mapName);
		}
		if (capabilities == null) {
			capabilities = requestCapabilities();
		}
		if (capabilities == null) {
			return new double[0];
		}
		if (this.supportResolutionCache == null) {
			this.supportResolutionCache = new HashMap<String, double[]>();
		}
		// With a configured list, every map name gets the same parsed array and supportScales is
		// left unfilled.
		if (!StringUtils.isBlank(getWmtsSetting().getResolutions())) {
			double[] resolution = parseResolutions();
			this.supportResolutionCache.put(mapName, resolution);
			return resolution;
		}
		WMTSMapLayer layer = this.findLayer(mapName);
		if (layer == null) {
			return new double[0];
		}
		String tileMatrixSetId = layer.tileMatrixSet;

		List<TileMatrixSet> tileMatrixSets = capabilities.tileMatrixSets;
		if (tileMatrixSets == null || tileMatrixSets.size() == 0) {
			return new double[0];
		}
		for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
			// Matrix sets are matched ignoring case; the first matching set with at least one
			// matrix decides the result.
			if (!tileMatrixSet.identifier.equalsIgnoreCase(tileMatrixSetId)) {
				continue;
			}
			List<TileMatrix> tileMatrixs = tileMatrixSet.tileMatrixs;
			if (tileMatrixs == null || tileMatrixs.size() == 0) {
				continue;
			}
			double[] scales = new double[tileMatrixs.size()];
			double[] resolutions = new double[tileMatrixs.size()];
			PrjCoordSys projection = WMTSMapUtil.getPrjCoorSys(tileMatrixSet);
			double dpi = resolveDpi();
			for (int i = 0; i < tileMatrixs.size(); i++) {
				// For example a scaleDenominator of 1000000 becomes scale 0.000001, which TileTool
				// turns into a resolution using the dpi and the projection's coordinate unit.
				double scale = 1 / tileMatrixs.get(i).scaleDenominator;
				scales[i] = scale;
				resolutions[i] = TileTool.scaleToResolution(scale, dpi, projection.coordUnit);
			}
			if (this.supportScales == null) {
				this.supportScales = new HashMap<String, double[]>();
			}
			this.supportScales.put(mapName, scales);
			this.supportResolutionCache.put(mapName, resolutions);
			return resolutions;
		}
		// Nothing is cached on this path, so the next call searches again.
		return new double[0];
	}

	private WMTSMapProviderSetting getWmtsSetting() {
		return (WMTSMapProviderSetting) this.getMapProviderSetting();
	}

	private double[] parseResolutions() {
		String resolutionsStr = getWmtsSetting().getResolutions();
		// For example "1.40625,0.703125" gives {1.40625, 0.703125}; Double.valueOf tolerates
		// spaces around each entry but throws on any non-number.
		String[] resolutionStrs = resolutionsStr.split(",");
		double[] resolutions = new double[resolutionStrs.length];
		for (int i = 0; i < resolutions.length; i++) {
			resolutions[i] = Double.valueOf(resolutionStrs[i]);
		}
		return resolutions;
	}

	public double[] getSupportScales(String mapName) {
		// Returns null for a map whose scales were never derived, and an empty array only when no
		// map has been derived yet.
		return this.supportScales != null ? this.supportScales.get(mapName) : new double[0];
	}

	public OutputFormat[] getSupportImageFormat(String mapName) {
		// 获取到的图片格式不一定能得到
		WMTSMapLayer layer = findLayer(mapName);
		if (layer != null) {
			// Both the MIME type and the bare name are accepted, ignoring case; an unknown or
			// missing format, or an unknown layer, falls back to PNG.
			if ("image/png".equalsIgnoreCase(layer.format) || "png".equalsIgnoreCase(layer.format)) {
				return new OutputFormat[] { OutputFormat.PNG };
			} else if ("image/jpeg".equalsIgnoreCase(layer.format) || "jpeg".equalsIgnoreCase(layer.format)) {
				return new OutputFormat[] { OutputFormat.JPG };
			} else if ("image/bmp".equalsIgnoreCase(layer.format) || "bmp".equalsIgnoreCase(layer.format)) {
				return new OutputFormat[] { OutputFormat.BMP };
			} else if ("image/gif".equalsIgnoreCase(layer.format) || "gif".equalsIgnoreCase(layer.format)) {
				return new OutputFormat[] { OutputFormat.GIF };
			}
		}
		return new OutputFormat[] { OutputFormat.PNG };
	}

	protected WMTSCapabilities requestCapabilities() {
		WMTSCapabilities result = null;
		WMTSMapProviderSetting setting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (setting != null) {
			// If the capabilities report a server root, it replaces the configured service root
			// URL in the setting, so later key-value tile URLs and the dpi check use the reported
			// address.
			result = new WMTSClient(setting.getServiceRootURL(), setting.getVersion(), setting.getUserName(),
					setting.getPassword()).token(setting.getToken()).getCapabilities(setting.getVersion());
		}
		// 如果获取到服务器根地址，则重新覆盖原有地址
		if (result != null && result.serverRoot != null) {
			setting.setServiceRootURL(result.serverRoot);
		}
		return result;
	}

	/**
	 * 根据分辨率换算的比例尺找TileMatrix的Identifier
	 * 
	 * @param tileMatrixSetId
	 *            矩阵集标识
	 * @param resolution
	 *            分辨率
	 * @return
	 */
	private String findTileMatrixIdByScale(String tileMatrixSetId, double resolution) {
		// Needs capabilities to be loaded; the resolution is converted to the same 1/denominator
		// form as the matrices and compared with equalDouble.
		List<TileMatrixSet> tileMatrixSets = capabilities.tileMatrixSets;
		if (tileMatrixSets == null || tileMatrixSets.size() == 0) {
			return null;
		}

		List<TileMatrix> tileMatrixs = null;

		for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
			if (tileMatrixSet == null) {
				continue;
			}
			Unit coordUnit = WMTSMapUtil.getPrjCoorSys(tileMatrixSet).coordUnit;
			if (!tileMatrixSet.identifier.equalsIgnoreCase(tileMatrixSetId)) {
				continue;
			}
			tileMatrixs = tileMatrixSet.tileMatrixs;
			if (tileMatrixs == null || tileMatrixs.isEmpty()) {
				continue;
			}
			for (int i = 0; i < tileMatrixs.size(); i++) {
				double dpi = this.resolveDpi();
				double scaleDenominator = TileTool.resolutionToScale(resolution, dpi, coordUnit);
				TileMatrix tileMatrix = tileMatrixs.get(i);
				if (WMTSMapUtil.equalDouble(1 / tileMatrix.scaleDenominator, scaleDenominator)) {
					return tileMatrix.identifier;
				}
			}
		}
		// With no scale match, the first matrix of the matched set is returned, so an unmatched
		// resolution still yields a usable id.
		if (tileMatrixs != null) {
			return tileMatrixs.get(0).identifier;
		}
		return null;
	}

	/**
	 * 根据分辨率获取TileMatrix的Identifier
	 * 
	 * @param layer
	 * @param resolution
	 * @return
	 */
	private String getTileMatrixIdForResolution(WMTSMapLayer layer, double resolution) {
		// The position of the matching resolution selects the matrix, for example the third
		// configured resolution selects the third matrix; null when nothing matches or the set has
		// fewer matrices.
		double[] resolutions = getSupportResolutions(layer.identifier);
		for (int i = 0; i < resolutions.length; i++) {
			if (WMTSMapUtil.equalDouble(resolutions[i], resolution)) {
				TileMatrixSet tileMatrixSet = findTileMatrixSet(layer.tileMatrixSet);
				if (tileMatrixSet != null && i < tileMatrixSet.tileMatrixs.size()) {
					return tileMatrixSet.tileMatrixs.get(i).identifier;
				}
			}
		}
		return null;
	}

	private double resolveDpi() {
		// 96 dpi is forced for the wmts-china service and used when there is no setting; otherwise
		// the configured dpi applies.
		if (isIserverChinaService()) {
			return 96.0;
		}
		WMTSMapProviderSetting setting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (setting == null) {
			return 96.0;
		}
		return setting.getDpi();
	}

	/**
	 * 判断是否是 iServer 发布的 wmts-china 服务
	 * 
	 */
	private boolean isIserverChinaService() {
		WMTSMapProviderSetting setting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		if (setting == null || StringUtils.isEmpty(setting.getServiceRootURL())) {
			return false;
		}
		String endPoint = setting.getServiceRootURL().trim();
		if (endPoint.endsWith("/")) {
			endPoint = endPoint.substring(0, endPoint.length() - 1);
		}
		String endStr = "wmts-china";
		boolean result = false;
		if (endPoint.length() >= endStr.length()) {
			result = (endPoint.substring(endPoint.length() - endStr.length()).equalsIgnoreCase(endStr));
		}
		if (result == true) {
			endPoint = endPoint.replaceAll("^https?://", "");
			String[] strs = endPoint.split("/");
			if (strs.length > 1 && strs[1].trim().equalsIgnoreCase("iserver")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
		// Holds at most one projection, that of the layer's matrix set; it stays empty when
		// capabilities could not be loaded or the layer is unknown, because findLayer then returns
		// null.
		List<PrjCoordSys> prjCoordSyses = new ArrayList<PrjCoordSys>();
		if (this.capabilities == null) {
			this.capabilities = requestCapabilities();
		}
		WMTSMapLayer layer = this.findLayer(mapName);
		if (layer == null) {
			return prjCoordSyses;
		}
		String tileMatrixSetName = layer.tileMatrixSet;
		List<TileMatrixSet> tileMatrixSets = this.capabilities.tileMatrixSets;
		for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
			if (!tileMatrixSet.identifier.equalsIgnoreCase(tileMatrixSetName)) {
				continue;
			}
			PrjCoordSys prjCoordSys = WMTSMapUtil.getPrjCoorSys(tileMatrixSet);
			prjCoordSyses.add(prjCoordSys);
			break;
		}
		return prjCoordSyses;
	}

	/**
	 * 从 BoundingBoxes 中查找到合适的范围， 如果没有则通过 matrix 计算得到。
	 * 
	 * @param layerName
	 * @return
	 */
	private BoundsWithCRS getLayerBounds(String layerName) {
		// Tries the layer's bounding boxes first, then the WGS84 box projected into the matrix
		// set's system, then the extent of the coarsest matrix. The whole-world EPSG:4326 default
		// applies only when the layer or its matrix set is missing.
		BoundsWithCRS result = new BoundsWithCRS(-180, -90, 180, 90, "urn:ogc:def:crs:EPSG::4326");// 默认4326坐标系
		WMTSMapLayer layer = this.findLayer(layerName);
		if (layer == null) {
			return result;
		}
		BoundsWithCRS wgs84BoundingBox = layer.wgs84BoundingBox;
		TileMatrixSet tileMatrixSet = findTileMatrixSet(layer.tileMatrixSet);
		if (tileMatrixSet == null) {
			return result;
		}
		if (layer.boundingBoxes != null) {

			// A box is chosen when it has no CRS and the matrix set declares none, or when its CRS
			// equals the set's CRS ignoring case. The chosen box belongs to the layer in
			// capabilities and is adjusted in place.
			for (BoundsWithCRS boundingBox : layer.boundingBoxes) {
				if (boundingBox.crs == null || boundingBox.crs.trim().equals("")) {
					if (tileMatrixSet.supportedCRS == null) {
						this.adjustBoundsToOrigin(layerName, boundingBox);
						return boundingBox;
					}
				}
				if (boundingBox.crs != null && tileMatrixSet.supportedCRS != null
						&& boundingBox.crs.trim().equalsIgnoreCase(tileMatrixSet.supportedCRS.trim())) {
					this.adjustBoundsToOrigin(layerName, boundingBox);
					return boundingBox;
				}
			}
			if (layer.boundingBoxes.length > 0
					&& (layer.boundingBoxes[0].crs == null || layer.boundingBoxes[0].crs.trim().equals(""))) {
				this.adjustBoundsToOrigin(layerName, layer.boundingBoxes[0]);
				return layer.boundingBoxes[0];
			}
		}
		if (wgs84BoundingBox != null) {
			PrjCoordSys epgsCoordSys = WMTSMapUtil.getPrjCoorSys(tileMatrixSet);
			PrjCoordSys wgs = PrjCoordSysConversionTool.getWGS1984();
			Rectangle2D wgsBounds = CoordinateConversionTool.convert(wgs84BoundingBox, wgs, epgsCoordSys);
			// 构造 EPSG 形式的坐标系标识
			String crs = String.format("urn:ogc:def:crs:EPSG::%d", epgsCoordSys.epsgCode);
			result = new BoundsWithCRS(wgsBounds, crs);
			this.adjustBoundsToOrigin(layerName, result);
		} else {
			// 遍历 matrix 找到比例尺分母最大的 matrix
			TileMatrix minMatrix = null;
			for (TileMatrix matrix : tileMatrixSet.tileMatrixs) {
				if (minMatrix == null) {
					minMatrix = matrix;
				} else {
					// The largest scale denominator marks the coarsest matrix, whose grid usually
					// spans the full extent.
					if (matrix.scaleDenominator > minMatrix.scaleDenominator) {
						minMatrix = matrix;
					}
				}
			}
			if (minMatrix != null) {
				Unit coordUnit = WMTSMapUtil.getPrjCoorSys(tileMatrixSet).coordUnit;
				double dpi = this.resolveDpi();
				double scale = 1.0 / minMatrix.scaleDenominator;
				double resolution = TileTool.scaleToResolution(scale, dpi, coordUnit);
				String[] stringArray = minMatrix.topLeftCorner.split(" ");
				double left = Double.valueOf(stringArray[0]);
				double top = Double.valueOf(stringArray[1]);
				// For example resolution 0.703125 with 256-pixel tiles, 2 columns and 1 row gives
				// 360 by 180, so a corner at -180 90 yields -180 -90 180 90; this branch skips the
				// origin adjustment.
				double right = left + resolution * minMatrix.tileWidth * minMatrix.matrixWidth;
				double bottom = top - resolution * minMatrix.tileHeight * minMatrix.matrixHeight;
				result = new BoundsWithCRS(left, bottom, right, top, tileMatrixSet.supportedCRS);
			}
		}

		return result;
	}

	/**
	 * 按配置反转范围的 xy 坐标，并将范围的左边界和上边界限制在原点以内
	 * 
	 * @param layerName
	 * @param boundingBox
	 */
	private void adjustBoundsToOrigin(String layerName, BoundsWithCRS boundingBox) {
		WMTSMapProviderSetting setting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		// Axes are swapped only when the box's CRS appears exactly in the comma-separated reverse
		// setting.
		if (setting != null
				&& ArrayUtils.contains(StringUtils.split(setting.getReverseBoundingBox(), ','), boundingBox.crs)) {
			WMTSMapUtil.swapPointCoordinate(boundingBox.leftBottom);
			WMTSMapUtil.swapPointCoordinate(boundingBox.rightTop);
		}
		Point2D origin = getOrigin(layerName);
		// Clamps the box inside the origin, for example origin (-180, 90) turns a left of -200
		// into -180 and a top of 95 into 90.
		if (origin.x > boundingBox.getLeft()) {
			boundingBox.setLeft(origin.x);
		}
		if (origin.y < boundingBox.getTop()) {
			boundingBox.setTop(origin.y);
		}
	}

	@Override
	protected String getTileImageUrl(TiledMapProviderBase.TileImageParameter tileParam) {
		// Unpacks the tile parameter and delegates to the name, column, row and resolution form.
		return this.getTileImageUrl(tileParam.mapName, tileParam.x, tileParam.y, tileParam.resolution);
	}

	@Override
	protected boolean cacheEnabled() {
		WMTSMapProviderSetting mapprSetting = (WMTSMapProviderSetting) this.getMapProviderSetting();
		// Reads the flag from the setting on every call instead of using the value copied into
		// each map's parameters.
		return mapprSetting.getCacheEnabled();
	}
}
