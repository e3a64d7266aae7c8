package com.torrerio.services.providers;
import com.google.common.collect.Maps;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.torrerio.data.Resources;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.ImageType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.Layers;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.GTLayerConversion;
import com.torrerio.services.util.InvokeStatisticsUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;
import com.torrerio.services.util.cache.SimpleCacheHelper;
import com.torrerio.services.util.cache.SimpleCacheHelperImpl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.NodeList;

class InnerUGCMapProvider implements Disposable {

	private static final double tolerance = 1e-9;
	private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;
	private static final String SEPARATOR = "___";
	private static final String MAP_NAME_KEY = "mapName";
	private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
	private static final String GIF_FORMAT = "GIF";
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCMapProviderResource");
	static final LocLogger logger = com.torrerio.services.util.LogUtil.getLocLogger(InnerUGCMapProvider.class,
			InnerUGCMapProvider.resourceManager);
	private UGCMapProviderSetting setting = null;
	private String cacheKey;
	private String baseUrl;
	private String mapName;

	private Workspace workspace;
	private MapParameter mapParameter;
	private MapParameter cachedMapParameter;
	private ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();

	private Map<PrjCoordSys, MapParameter> parameterByCoordSys = new HashMap<PrjCoordSys, MapParameter>();
	private MapParameter cachedMapParameter2;

	private ImageOutputOption outputOption;

	private MapPool mapPool = null;
	private UGCCacheTool cacheTool = null;

	private MapCacheV5Helper mapCacheV5Helper = null;

	private ImageCacheHelper imageCacheHelper;
	private SimpleCacheHelper simpleCacheHelper;
	private Map<String, String> hashCodeCache = new HashMap<String, String>();

	private Rectangle2D cacheBounds = null;
	private String cacheVersionText = null;
	private Map<String, DatasetInfo> datasetInfos = Maps.newHashMap();
	protected boolean isLayerGeotoolsGroup = false;

	private void initialize() {
		setting.getCacheMode();

		imageCacheHelper = (ImageCacheHelper) InvokeStatisticsUtil.wrapForStatistics(ImageCacheHelper.class,
				new ImageCacheHelperImpl(this.baseUrl, this.cacheKey));
		cacheTool = (UGCCacheTool) InvokeStatisticsUtil.wrapForStatistics(UGCCacheTool.class,
				new UGCCacheToolImpl(this.baseUrl, this.cacheKey));

		outputOption = new ImageOutputOption();
		// This is set before any map or AWT object is created here, so no display is needed.
		System.setProperty("java.awt.headless", "true");
		com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(this.workspace);
		map.open(this.mapName);
		// Rendering follows the configured DPI, not the host's.
		map.setUseSystemDPI(false);
		try {
			double dpi = setting.getDpi();
			// 0 and -1 keep the map's DPI. A value the map rejects is rethrown as
			// IllegalArgumentException.
			if (dpi != 0 && dpi != -1) {
				map.setDPI(dpi);
			}
		} catch (Exception dpiException) {
			logger.warn("dpi " + setting.getDpi() + " is illegal, value is must bigger than 60");
			throw new IllegalArgumentException("dpi's value is illegal, value is must bigger than 60");
		}

		List<LicenseType> availableLicense = new ArrayList<LicenseType>(
				Arrays.asList(LicenseType.ENTERPRISE, LicenseType.PROFESSIONAL));
		if (map.isContainLayerChart()) {
			// 存在chart图层时，至少使用专业版授权中
			if (!LicenseChecker.isAllowed(availableLicense, LicenseType.CHART)) {
				throw new InvalidLicenseException(
						resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CONSTRUCTOR_LICENSE_ILLEGAL,
								new Object[] { this.mapName }));
			}
			// Chart layers need the CHART license and shrink the pool to one map, so this map
			// renders on one thread at a time.
			this.mapPool.setSize(1);
			logger.info(
					resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHART_CLOSEMULTITHREAD,
							new Object[0]),
					this.mapName);
		}

		try {
			// Center and scale are read before buildMapParameter because it calls viewEntire,
			// which changes both. They are written back at the assignments below, before
			// applyMapParameter.
			Point2D center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
			double scale = map.getScale();
			// A zero or negative scale is raised to 1e-9, in both the local value and the map, so
			// the stored scale stays positive.
			if (scale < 1e-9) {
				scale = 1e-9;
				map.setScale(1e-9);
			}
			Layers layers = map.getLayers();
			if (layers.get(0) instanceof LayerGeotoolsGroup && layers.getCount() == 1) {
				isLayerGeotoolsGroup = true;
			}

			this.mapParameter = buildMapParameter(map);

			// 生成png类型的hashCode
			String hashCode;
			// DPI为96时直接使用地图的hashCode，否则结合dpi计算
			if(mapParameter.dpi == 96.0){
				hashCode =  map.getHashCode(ImageType.PNG);
			}else{
				hashCode = computeHashCode(map.getHashCode(ImageType.PNG), mapParameter.dpi);
			}

			// 生成gif类型的hashCode
			String gifHashCode;
			// 同上
			if(mapParameter.dpi==96.0){
				gifHashCode = map.getHashCode(ImageType.GIF);
			}else{
				gifHashCode = computeHashCode(map.getHashCode(ImageType.GIF), mapParameter.dpi);
			}
			// 指定自定义数据投影时，重置当前地图参数的投影
			if (CloudTransformationUtil.isCustomDataPrjCoordSysType(setting.dataPrjCoordSysType)) {
				PrjCoordSys projection = PrjCoordSysConversionTool
						.getPrjCoordSys(setting.dataPrjCoordSysType.value());
				if (projection.epsgCode == PrjCoordSysType.PCS_BDMERCATOR.value()
						|| projection.epsgCode == PrjCoordSysType.PCS_GCJ02MERCATOR.value()) {
					projection.coordUnit = Unit.METER;
					projection.distanceUnit = Unit.METER;
					projection.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
				} else if (projection.epsgCode == PrjCoordSysType.PCS_BD.value()
						|| projection.epsgCode == PrjCoordSysType.PCS_GCJ02.value()) {
					projection.coordUnit = Unit.DEGREE;
					projection.distanceUnit = Unit.METER;
					projection.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
				}
				mapParameter.prjCoordSys = projection;
				mapParameter.customPrjCoordSysType = setting.dataPrjCoordSysType;

			}

			this.mapParameter.center = center;
			this.mapParameter.scale = scale;
			applyMapParameter(this.mapParameter, map);

			this.mapParameter = collectLayerTree(this.mapParameter, map);
			this.cachedMapParameter2 = new MapParameter(mapParameter);

			// This must run after mapParameter is built, because the map bounds are its fallback.
			loadCacheBounds();

			this.simpleCacheHelper = (SimpleCacheHelper) InvokeStatisticsUtil.wrapForStatistics(SimpleCacheHelper.class,
					new SimpleCacheHelperImpl(new MapParameter(this.mapParameter), this.baseUrl, this.cacheKey));

			// These keys are derived from the full mapParameter, including center, scale and
			// projection. A later lookup only hits if it builds its key from an equal parameter.
			this.hashCodeCache.put(getCacheKey(this.mapParameter, OutputFormat.PNG), hashCode);
			this.hashCodeCache.put(getCacheKey(this.mapParameter, OutputFormat.GIF), gifHashCode);
		} finally {
			map.close();
			map.dispose();
		}

		// The version is taken from the 100x100 tile folder first, then the 200x200 one. It is the
		// text of the first sml:HashCode element, and stays null if no file or element is found.
		String fileName = this.baseUrl + "cache/" + this.mapName + "_100x100/" + this.mapName + ".sci";
		File cacheFile = new File(fileName);
		if (!cacheFile.exists()) {
			fileName = this.baseUrl + "cache/" + this.mapName + "_200x200/" + this.mapName + ".sci";
			cacheFile = new File(fileName);
		}
		if (cacheFile.exists()) {
			NodeList nodes = XMLTool.parseFile(cacheFile.getAbsolutePath()).getDocumentElement()
					.getElementsByTagName("sml:HashCode");
			if (nodes.getLength() > 0) {
				this.cacheVersionText = nodes.item(0).getTextContent();
			}
		}

		// This is the reference for matchesBaseParameter, with view-specific fields cleared and
		// scale set to 0.
		this.cachedMapParameter = new MapParameter(this.mapParameter);
		this.cachedMapParameter.viewBounds = null;
		this.cachedMapParameter.viewer = null;
		this.cachedMapParameter.scale = 0.0D;
		this.cachedMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
	}

	/**
	 * If a left-top corner is configured, the cache bounds are a fixed 10000 x 10000 square
	 * hanging below it. For example, corner (0, 0) gives left 0, bottom -10000, right 10000, top
	 * 0. Otherwise the bounds come from the serialized <baseUrl>cache/<mapName>.index file. If
	 * that file is missing, it is created holding the map bounds, so later starts reuse the same
	 * bounds.
	 */
	private void loadCacheBounds() {
		Point2D leftTopCorner = this.setting.getLeftTopCorner();
		if (null != leftTopCorner) {
			this.cacheBounds = new Rectangle2D(leftTopCorner.x, leftTopCorner.y - 10000.0, leftTopCorner.x + 10000.0,
					leftTopCorner.y);
		} else {
			String fileName = this.baseUrl + "cache/" + this.mapName + ".index";
			File cacheBoundsFile = new File(fileName);
			if (cacheBoundsFile.exists()) {
				try {
					try (FileInputStream fileInput = new FileInputStream(cacheBoundsFile);
							ObjectInputStream objectInput = new ObjectInputStream(fileInput);) {
						Object bounds = objectInput.readObject();
						// An object of another type leaves cacheBounds as it was. A read error
						// falls back to the map bounds instead.
						if (bounds instanceof Rectangle2D) {
							this.cacheBounds = (Rectangle2D) bounds;
						}
					}
				} catch (Exception e) {
					this.cacheBounds = this.mapParameter.bounds;
					LogUtil.logException(logger, e);
					logger.warn(e.getMessage());
				}
			} else {
				this.cacheBounds = this.mapParameter.bounds;
				try {
					if (!cacheBoundsFile.getParentFile().exists()) {
						cacheBoundsFile.getParentFile().mkdirs();
					}
					if (!cacheBoundsFile.createNewFile()) {
						logger.warn("create file failed:" + cacheBoundsFile);
						throw new IllegalStateException("create file failed:" + cacheBoundsFile);
					}
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
					throw new IllegalStateException("IOException ", e);
				}
				try (FileOutputStream fileOutput = new FileOutputStream(cacheBoundsFile);
						ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);) {
					objectOutput.writeObject(this.cacheBounds);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
					throw new IllegalStateException("IOException ", e);
				}

			}
		}
	}

	private String getCacheKey(MapParameter mapParameter, OutputFormat format) {
		ImageOutputOption outputOption = new ImageOutputOption();
		outputOption.format = format;
		String tempKey = this.imageCacheHelper.getTempKey(mapParameter, outputOption);
		// Returns the decimal String.hashCode of the temp key. Only the format differs between the
		// PNG and GIF keys.
		return String.valueOf(tempKey.hashCode());
	}

	MapStatusManager acquireStatusManager() {
		// The flag is per thread. An unset value counts as false.
		Boolean ep = (this.threadFlag.get() == null ? Boolean.valueOf(false) : (Boolean) this.threadFlag.get());
		return this.mapPool.getMap(this.mapParameter, ep.booleanValue());
	}

	void releaseStatusManager(MapStatusManager map) {
		this.mapPool.release(map);
	}

	/**
	 * Side effects: this moves the map to its full extent, and fills outputOption colors and
	 * datasetInfos.
	 */
	private MapParameter buildMapParameter(com.torrerio.mapping.Map map) {
		MapParameter result = new MapParameter();
		map.viewEntire();
		result = readMapParameter(result, map);

		Color outputBackgroundColor = map.getBackgroundStyle().getFillBackColor();
		this.outputOption.backColor = new com.torrerio.services.components.commontypes.Color(
				outputBackgroundColor.getRed(), outputBackgroundColor.getGreen(), outputBackgroundColor.getBlue(),
				outputBackgroundColor.getAlpha());

		Color outputFrontColor = map.getBackgroundStyle().getFillForeColor();
		this.outputOption.foreColor = new com.torrerio.services.components.commontypes.Color(outputFrontColor.getRed(),
				outputFrontColor.getGreen(), outputFrontColor.getBlue(), outputBackgroundColor.getAlpha());

		UGCMapLayer mapLayer = new UGCMapLayer();
		mapLayer.name = map.getName();
		mapLayer.bounds = getMapBounds(map);
		mapLayer.description = map.getDescription();
		mapLayer.type = LayerType.UGC;

		// 图层配置
		int layersCount = map.getLayers().getCount();
		LayerGroup layerGroup = null;
		// Children of a group are attached to every top-level entry whose name equals the group's
		// name. Nested groups recurse through getUGCMapLayer.
		for (int i = 0; i < layersCount; i++) {
			Layer layer = map.getLayers().get(i);
			UGCLayer ugcLayer = null;
			ugcLayer = CommontypesConversion.fromUGOLayer(layer);
			if (ugcLayer != null) {
				mapLayer.subLayers.add(ugcLayer);
				if (ugcLayer.datasetInfo != null) {
					this.datasetInfos.put(ugcLayer.name, ugcLayer.datasetInfo);
				}
			}
			if (layer instanceof LayerGroup) {
				layerGroup = (LayerGroup) layer;
				int layerCount = layerGroup.getCount();
				for (int j = 0; j < layerCount; j++) {
					UGCLayer ugcLayer_l = null;
					ugcLayer_l = CommontypesConversion.fromUGOLayer(layerGroup.get(j));
					if (ugcLayer_l != null && ugcLayer_l.datasetInfo != null) {
						this.datasetInfos.put(ugcLayer_l.name, ugcLayer_l.datasetInfo);
					}
					for (int k = 0; k < mapLayer.subLayers.size(); k++) {
						if (mapLayer.subLayers.get(k).name.equals(layer.getName())) {
							mapLayer.subLayers.get(k).subLayers.add(ugcLayer_l);
							if (layerGroup.get(j) instanceof LayerGroup) {
								getUGCMapLayer((UGCMapLayer) mapLayer.subLayers.get(k), (LayerGroup) layerGroup.get(j));
							}
						}
					}
				}
			} else if (layer instanceof LayerGeotoolsGroup) {
				LayerGeotoolsGroup temp = (LayerGeotoolsGroup) layer;
				List geotoolsLayers = temp.getLayers();
				// Iterates backwards, so geotools layers appear in reverse list order.
				for (int j = geotoolsLayers.size() - 1; j >= 0; j--) {
					UGCLayer ugcLayer_l = GTLayerConversion.toUGCLayer(temp,
							(org.geotools.map.Layer) geotoolsLayers.get(j));
					for (int k = 0; k < mapLayer.subLayers.size(); k++) {
						if (mapLayer.subLayers.get(k).name.equals(layer.getName())) {
							mapLayer.subLayers.get(k).subLayers.add(ugcLayer_l);
						}
					}
				}
			}
		}
		// The map's own scale limits win when positive. Otherwise they are derived from the
		// sub-layers.
		if (map.getMaxScale() > 0) {
			result.maxScale = map.getMaxScale();
		} else {
			result.maxScale = getMaxScale(mapLayer.subLayers);
		}
		if (map.getMinScale() > 0) {
			result.minScale = map.getMinScale();
		} else {
			result.minScale = getMinScale(mapLayer.subLayers);
		}
		result.layers.add(mapLayer);
		if (result.visibleScalesEnabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (double scale : result.visibleScales) {
				sb.append(scale).append(",");
			}
			// Drops the trailing comma. For example, scales 1000 and 500 give [1000.0,500.0].
			sb.delete(sb.length() - 1, sb.length()).append("]");
			Object[] args = { this.mapName, sb.toString() };
			logger.info(UGCMapProviderResource.UGCMAPPROVIDER_INITIALIZE_USE_VISIBLESCALES, args);
		}

		return result;
	}

	/**
	 * Appends each child of layerGroups under every sub-layer of mapLayer named like the group,
	 * recursing into nested groups.
	 */
	public void getUGCMapLayer(UGCMapLayer mapLayer, LayerGroup layerGroups) {
		LayerGroup layerGroup = layerGroups;
		int layerCount = layerGroups.getCount();
		for (int j = 0; j < layerCount; j++) {
			UGCLayer ugcLayer_l = null;
			ugcLayer_l = CommontypesConversion.fromUGOLayer(layerGroup.get(j));
			for (int k = 0; k < mapLayer.subLayers.size(); k++) {
				if (mapLayer.subLayers.get(k).name.equals(layerGroups.getName())) {
					mapLayer.subLayers.get(k).subLayers.add(ugcLayer_l);
					if (layerGroup.get(j) instanceof LayerGroup) {
						getUGCMapLayer((UGCMapLayer) mapLayer.subLayers.get(k), (LayerGroup) layerGroup.get(j));
					}
				}
			}
		}
	}

	private com.torrerio.services.components.commontypes.Rectangle2D getMapBounds(com.torrerio.mapping.Map map) {
		com.torrerio.data.Rectangle2D mapBounds = map.getBounds();
		// map未缓存bounds时从图层获取
		if (mapBounds.getWidth() < 1.0E-20 && mapBounds.getHeight() < 1.0E-20) {
			boolean didHasVisibleLayer = true;
			double left = 0.0D, bottom = 0.0D, right = 0.0D, top = 0.0D;
			int layersCount = map.getLayers().getCount();
			for (int i = 0; i < layersCount; i++) {
				Layer layer = map.getLayers().get(i);
				if (layer != null) {
					if (layer.isVisible()) {
						didHasVisibleLayer = false;
						break;
					}
					if (i == 0) {
						left = layer.getBounds().getLeft();
						bottom = layer.getBounds().getBottom();
						right = layer.getBounds().getRight();
						top = layer.getBounds().getTop();
					} else {
						left = Math.min(left, layer.getBounds().getLeft());
						bottom = Math.min(bottom, layer.getBounds().getBottom());
						right = Math.max(right, layer.getBounds().getRight());
						top = Math.max(top, layer.getBounds().getTop());
					}
				}
			}
			if (didHasVisibleLayer) {
				mapBounds = new com.torrerio.data.Rectangle2D(left, bottom, right, top);
			}
		}
		return CommontypesConversion.getRectangle2D(mapBounds);
	}

	private void applyExpectCount(QueryParameterSet queryParameterSet) {
		// A negative count takes the configured default. Zero is kept as is.
		if (queryParameterSet.expectCount < 0) {
			queryParameterSet.expectCount = this.setting.getQueryExpectCount();
		}
	}

	private void clearCache2(Rectangle2D viewBounds) {
		// A null or invalid view does nothing.
		if ((viewBounds != null) && (viewBounds.isValid())) {
			MapStatusManager map = null;
			try {
				map = acquireStatusManager();
				this.mapCacheV5Helper.clearCache(viewBounds, map.getMap(), this.cacheBounds);
			} finally {
				this.mapPool.release(map);
			}
		}
	}

	/**
	 * Compares against cachedMapParameter while ignoring view-specific fields. The caller's object
	 * is overwritten with the cached values for the comparison, then restored in finally, even if
	 * equals throws. A null or invalid viewBounds always yields false.
	 */
	private boolean matchesBaseParameter(MapParameter mapParam) {
		Rectangle2D viewBounds = mapParam.viewBounds;
		boolean match = false;
		if ((viewBounds != null) && (viewBounds.isValid())) {
			Rectangle viewer = mapParam.viewer;
			double scale = mapParam.scale;
			boolean cacheEnabled = mapParam.cacheEnabled;
			ReturnType returnType = mapParam.returnType;

			mapParam.returnType = this.cachedMapParameter.returnType;
			mapParam.cacheEnabled = this.cachedMapParameter.cacheEnabled;
			mapParam.viewBounds = null;
			mapParam.viewer = null;
			mapParam.scale = this.cachedMapParameter.scale;
			try {
				match = this.cachedMapParameter.equals(mapParam);
			} finally {
				mapParam.cacheEnabled = cacheEnabled;
				mapParam.viewBounds = viewBounds;
				mapParam.viewer = viewer;
				mapParam.scale = scale;
				mapParam.returnType = returnType;
			}
		}
		return match;
	}

	/**
	 * Builds one parameter per coordinate system, once, and reuses it afterwards. The pooled map
	 * is only re-projected when the target differs from the map's own projection.
	 */
	private void cacheProjectedParameter(PrjCoordSys prjCoordSys) {
		if (prjCoordSys == null) {
			return;
		}
		MapParameter cachedParameter = (MapParameter) parameterByCoordSys.get(prjCoordSys);
		if (cachedParameter == null) {
			MapStatusManager manager = acquireStatusManager();
			try {
				cachedParameter = new MapParameter(mapParameter);
				// The projected copy is rectified by center and scale rather than by view bounds.
				cachedParameter.dynamicProjection = true;
				cachedParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
				if (!prjCoordSys.equals(cachedParameter.prjCoordSys)) {
					cachedParameter.prjCoordSys = prjCoordSys;
					manager.updateStatus(cachedParameter);
					cachedParameter = collectLayerTree(cachedParameter, manager.getMap());
				}
				// Custom entire bounds are converted from the map's projection, unless that
				// projection is null or non-earth.
				if (cachedParameter.customEntireBoundsEnabled) {
					if ((this.mapParameter.prjCoordSys != null)
							&& (!PrjCoordSysType.PCS_NON_EARTH.equals(this.mapParameter.prjCoordSys.type))) {
						Rectangle2D targetBounds = CoordinateConversionToolUseUGO.convert(
								cachedParameter.customEntireBounds, this.mapParameter.prjCoordSys, prjCoordSys);
						cachedParameter.customEntireBounds = targetBounds;
					}
				}
				cachedParameter.prjCoordSys = prjCoordSys;

				parameterByCoordSys.put(prjCoordSys, cachedParameter);
			} finally {
				mapPool.release(manager);
			}
		}
	}

	/**
	 * Geographic systems (a geo system and no projection) always measure geodesically. Otherwise
	 * distanceMode decides, and null means geodesic.
	 */
	protected boolean applyGeodesicMode(MeasureParameter measureParam, com.torrerio.data.PrjCoordSys prjSys3) {
		boolean measureGeodesic = true;
		if ((prjSys3 != null) && ((prjSys3.getGeoCoordSys() != null) && (prjSys3.getProjection() == null))) {
			measureGeodesic = true;
		} else {
			if (measureParam.distanceMode == null) {
				measureGeodesic = true;
			} else {
				measureGeodesic = measureParam.distanceMode.equals(DistanceMode.Geodesic);
			}
		}
		return measureGeodesic;
	}

	private void writeGif(BufferedImage image, String path, boolean isTransparent) throws IOException {
		try (FileOutputStream output = new FileOutputStream(path);) {
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			if (isTransparent) {
				// White becomes the transparent GIF color. Null turns transparency off.
				encoder.setTransparent(new Color(255, 255, 255));
			} else {
				encoder.setTransparent(null);
			}
			encoder.start(output);
			encoder.addFrame(image);
			encoder.finish();
			image.flush();
			output.flush();
			output.close();
		}
	}

	private void drawGeometry(com.torrerio.data.Geometry geometry, Resources resource, Graphics g, String path,
			ResourceParameter parameter) {
		// A transparent PNG is written straight to path at width x height. Every other case draws
		// onto g and ignores path.
		if (parameter.outputOption.format.name().equalsIgnoreCase("png") && parameter.outputOption.transparent) {
			Toolkit.drawToPNG(geometry, resource, path, new Dimension(parameter.width, parameter.height));
		} else {
			Toolkit.draw(geometry, resource, g);
		}
	}


}
