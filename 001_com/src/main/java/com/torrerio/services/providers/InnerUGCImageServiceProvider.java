/*
 * Serves imagery from a mosaic dataset. The constructor resolves the dataset, the output paths and
 * the cache locations, and builds a map over the mosaic to derive the default request parameter
 * and the tile index origin; it can also submit tiling, statistics and pyramid tasks. Image
 * requests go through getImageServiceImage or getTileImage. These register the requested
 * projection, fill gaps from the default parameter, rectify the view and try the file, compact or
 * MongoDB cache, and only then borrow a status manager from the image pool to update map state and
 * render. Per-instance shared state is the default parameter, the per-projection parameters, the
 * memoised map hashes and the index bounds, while thumbnail writes go into a static queue that
 * dispose drains. Other methods answer footprint queries, build legends and statistics, and add or
 * remove images.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.StatisticsResult;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.CompactFile;
import com.torrerio.mapping.ImageDisplayMode;
import com.torrerio.mapping.ImageType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerType;
import com.torrerio.services.components.DataConnectionInfo;
import com.torrerio.services.components.ImageCollectionLegend;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageCollectionStats;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.ImageStorageType;
import com.torrerio.services.components.LegendCell;
import com.torrerio.services.components.LegendType;
import com.torrerio.services.components.OptimizingSetting;
import com.torrerio.services.components.TileStoreConnectInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.restjsr.util.ImageServiceRestUtil;
import com.torrerio.services.stacapi.STACExtentSpec;
import com.torrerio.services.stacapi.STACSpatialSpec;
import com.torrerio.services.stacapi.STACTemporalExtentSpec;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PngjWriter;
import com.torrerio.services.util.Quantize;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.bson.Document;
import org.bson.types.Binary;
import org.slf4j.cal10n.LocLogger;

/**
 * UGC 影像服务
 */
public class InnerUGCImageServiceProvider implements Disposable {
	// 地图的最小比例尺
	private static final double MIN_SCALE = 1e-9;

	private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);
	private ImageProviderSetting setting;
	/**
	 * Web Mercator levels 0 through 23, indexed by level number: computeViewEntire and
	 * getDefaultLevel read lodInfos.get(level).scale, and getDefaultLevel gives up past 23, so the
	 * index never goes beyond the last entry.
	 */
	private List<LODInfo> lodInfos = LODUtils.getWebMercatorLODs(0, 23);

	/**
	 * Public URL base passed to the cache tool together with outputPath; the constructor
	 * guarantees it ends with a slash.
	 */
	private String outputSite;
	private String outputPath; // 缓存文件输出路径
	private String collectionName; // 影像集合名称
	private String datasetName; // 数据集名称
	private Datasource datasource;
	private ImageServiceParameter defaultParameter;
	/**
	 * Per-projection parameters built lazily by ensureParameter and read by selectParameter when a
	 * request asks for dynamic projection into a system other than the default.
	 */
	private ConcurrentHashMap<PrjCoordSys, ImageServiceParameter> parameterByPrjCoordSys = new ConcurrentHashMap<PrjCoordSys, ImageServiceParameter>();

	/**
	 * Source of status managers, each wrapping a map; every borrow in this class is paired with a
	 * release in a finally block.
	 */
	private ImagePool imagePool;
	private UGCCacheTool cacheTool = null;
	private ImageServiceCacheHelper cacheHelper;

	// 输出图片的临时key和地图hash的映射
	private Map<String, String> mapHashes = new ConcurrentHashMap<>();
	private String encodedName;
	/**
	 * Origin for cache tile numbering: getImageFilePath measures column and row offsets from its
	 * left and top edges, and getImageOrGenerate generates compact caches over it. Set once by
	 * loadOrCreateIndex.
	 */
	private Rectangle2D indexBounds = null;
	private final static Base64.Encoder encoder=Base64.getEncoder();
	/**
	 * Keyed by the read-only connection string, with values being the JSON text produced by the
	 * statistics model; deleteFeature invalidates the same key so the next statistics call
	 * recomputes.
	 */
	private Cache<String, String> statsCache;

	/**
	 * Used only when the tile store cache type is MONGODB, through loadMongoImage.
	 */
	private MongoClient mongoClient;


	/**
	 * Construction order matters: setting and datasource must be assigned before
	 * getCollectionConfig runs, outputPath and outputSite must be final before initialize builds
	 * the cache helpers from them, and initialize must set defaultParameter before the pool is
	 * asked for a status manager.
	 */
	public InnerUGCImageServiceProvider(String collectionName, ImagePool imagePool,
										ImageProviderSetting setting, Datasource datasource,
										Cache<String, String> statsCache,MongoClient mongoClient) {
		this.datasource = datasource;
		this.collectionName = collectionName;
		this.datasetName = collectionName;
		this.imagePool = imagePool;
		this.statsCache = statsCache;
		this.setting = setting;
		this.mongoClient = mongoClient;

		// A collection config may name a dataset that differs from the collection id; without a
		// config, datasetName stays equal to collectionName.
		ImageCollectionSetting imageCollectionSetting = getCollectionConfig();

		if (imageCollectionSetting != null && imageCollectionSetting.getDataConnectionInfo() != null) {
			datasetName = imageCollectionSetting.getDataConnectionInfo().getDatasetName();
		}

		// For file-based tile stores the store's server value becomes the output path; with
		// MongoDB, or with no tile store, the path falls back to the setting's own output path,
		// which must then be non-null.
		if (this.setting.getTileStoreConnectInfo() != null && !TileStoreConnectInfo.CacheType.MONGODB.equals(
				this.setting.getTileStoreConnectInfo().getCacheType())) {
			this.outputPath = Tool.getOutputPath(this.setting.getTileStoreConnectInfo().getServer());
		}

		if (StringUtils.isBlank(this.outputPath)) {
			checkNotNull(this.setting.getOutputPath(), "ImageServiceSetting.getOutputPath");
			this.outputPath = Tool.getOutputPath(this.setting.getOutputPath());
		}

		checkNotNull(this.setting.getOutputSite(), "ImageServiceSetting.getOutputSite");
		this.outputSite = this.setting.getOutputSite();
		// Both paths get trailing separators because later code appends segments directly, for
		// example outputPath followed by the setting id and collection name in getImageFilePath.
		if (!outputSite.endsWith("/")) {
			this.outputSite = this.outputSite + "/";
		}
		if (!this.outputPath.endsWith(File.separator)) {
			this.outputPath += File.separator;
		}
		encodedName = TileTool.encodeMapName(this.collectionName);
		initialize();
		ImageServiceStatusManager statusManager = null;
		String tileCachePrefix;
		try {
			// The prefix is the hash of the pooled map at 96 DPI, the same value getMapHash yields
			// for 96-DPI requests in getImageFilePath, so tiles written by the tiling task land in
			// the folder that cache lookups read.
			statusManager = imagePool.getStatusManager(defaultParameter);
			boolean isTransparent = false;
			if(imageCollectionSetting != null && imageCollectionSetting.getTileSchema() != null){
				isTransparent = imageCollectionSetting.getTileSchema().isTransparent();
			}
			tileCachePrefix = getMapHash(statusManager.getMap(), 96.0, isTransparent);
		} finally {
			imagePool.release(statusManager);
		}

		// A parallel task count of 0 means no tiling task is submitted.
		if (imageCollectionSetting != null && imageCollectionSetting.getTilingTaskSetting() != null && imageCollectionSetting
				.getTilingTaskSetting().getParallelTaskCount() != 0) {
			ImageServiceProcessHelper.submitTileTask(this.setting.getId(), collectionName, this.outputPath,
					imageCollectionSetting.getTileSchema(), imageCollectionSetting.getTilingTaskSetting(), this.setting.getTileStoreConnectInfo(),
					defaultParameter.prjCoordSys.epsgCode, tileCachePrefix, datasource.getConnectionInfo());
		}

		if (imageCollectionSetting != null) {
			OptimizingSetting optimizingSetting = imageCollectionSetting.getOptimizingSetting();
			if (optimizingSetting != null) {
				// Statistics are computed only when the mosaic has none yet, using a writable
				// connection string; pyramid building runs whenever requested, with a read-only
				// one.
				if (optimizingSetting.isComputeStats() && getDatasetMosaic().getStatistics() == null) {
					ImageServiceProcessHelper.executeComputeStatsTask(
							buildConnectionString(datasource.getConnectionInfo(), false));
				}

				if (optimizingSetting.isCreatePyramid()) {
					ImageServiceProcessHelper.executeBuildPyramidTask(
							buildConnectionString(datasource.getConnectionInfo(), true),
							optimizingSetting.getPyramidOptions());
				}
			}
		}
	}

	/**
	 * Throws IllegalArgumentException with a localized message naming the missing parameter; used
	 * in the constructor for settings that later code dereferences.
	 */
	private static void checkNotNull(Object object, String paramName) {
		if (object == null) {
			String resource = resourceManager.getMessage(ImageServiceResource.CHECKPARAMETER_NULL, paramName);
			throw new IllegalArgumentException(resource);
		}
	}


	/**
	 * Builds one map over the mosaic dataset, derives defaultParameter and indexBounds from it,
	 * and stores the map's XML in the shared workspace under the name id_collection. If the
	 * dataset is absent the map stays empty, but the default parameter is still built from it.
	 */
	private void initialize() {
		this.cacheHelper = new ImageServiceCacheHelperImpl(this.outputPath);
		this.cacheTool = new UGCCacheToolImpl(this.outputPath, this.outputSite);

		System.setProperty("java.awt.headless", "true");

		Workspace workspace = ImageServiceWorkspaceFactory.getInstance();

		com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(workspace);
		map.setName(this.setting.getId() + "_" + this.collectionName);
		Datasets datas = this.datasource.getDatasets();
		if (datas.contains(this.datasetName)) {
			DatasetMosaic ds = (DatasetMosaic) datas.get(this.datasetName);
			// 将镶嵌数据集添加到地图中
			LayerMosaicGroup mosaicGroup = map.getLayers().insertMosaicGroup(0, ds);
			for (int i = 0; i < mosaicGroup.getCount(); i++) {
				Layer currentLayer = mosaicGroup.get(i);
				// Only the mosaic sublayer stays visible, so renders show imagery and not the
				// group's other sublayers.
				if (!currentLayer.getSubLayerType().equals(LayerType.SUBLAYER_MOSAIC)) {
					currentLayer.setVisible(false);
				}
			}

			// View bounds of zero or negative height are not applied; the map keeps its own view
			// and a warning is logged.
			if (ds.getBounds().getHeight() <= 0) {
				logger.warn(ImageServiceResource.VIEWBOUNDS_ARGUMENTS_UNVALID);
			} else {
				map.setViewBounds(ds.getBounds());
			}
			map.setPrjCoordSys(ds.getPrjCoordSys());
		}
		try {
			// Center and scale are captured here because buildParameter calls viewEntire, which
			// changes the map's view; the captured values are written back into defaultParameter
			// just below, replacing the ones fillParameter read.
			Point2D center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
			double scale = map.getScale();
			// Scales below 1e-9 are raised to that floor on both the local value and the map, so
			// 1/scale in cache paths stays finite.
			if (scale < InnerUGCImageServiceProvider.MIN_SCALE) {
				scale = InnerUGCImageServiceProvider.MIN_SCALE;
				map.setScale(InnerUGCImageServiceProvider.MIN_SCALE);
			}

			this.defaultParameter = buildParameter(map);

			// cacheEnabled comes from the config whose id equals the collection name; without one
			// it keeps the value buildParameter left.
			this.setting.getCollectionConfigs().stream().filter(it -> it.getId().equals(collectionName))
					.findFirst().ifPresent(it -> defaultParameter.cacheEnabled = it.isCacheEnable());
			defaultParameter.center = center;
			defaultParameter.scale = scale;

			ImageServiceRestUtil.setLayerMosaicRenderingRule(defaultParameter.imageRenderingRule, map);

			// Must follow buildParameter, because the fallback index bounds read
			// defaultParameter's projection and bounds.
			loadOrCreateIndex();

		} finally {
			// The finally block always returns the map to its entire view and replaces any
			// workspace map of the same name before saving, then closes and disposes this local
			// map object.
			map.viewEntire();
			map.refresh();
			if (workspace.getMaps().indexOf(map.getName()) >= 0) {
				workspace.getMaps().remove(map.getName());
			}
			workspace.getMaps().add(map.getName(), map.toXML());
			workspace.save();
			map.close();
			map.dispose();
		}
	}

	/**
	 * Key for mapHashes: the hash code of the cache helper's temporary key for this parameter and
	 * output, as a string.
	 */
	private String getTempKeyHash(ImageServiceParameter parameter, ImageOutputOption output) {
		return String.valueOf(this.cacheHelper.getTempKey(parameter, output).hashCode());
	}

	/**
	 * Combines a map hash with a double into a new hash string; getMapHash passes the DPI as the
	 * second argument.
	 */
	private static String hashWithScale(String mapHashcode, double scale) {
		return String.valueOf(
				new HashCodeBuilder(2013321, 2013323).append(mapHashcode).append(scale).toHashCode());
	}

	/**
	 * The index file under outputPath/id/collection.index holds one serialized Rectangle2D. When
	 * it exists its bounds are reused, so tile numbering keeps the same origin across restarts
	 * even if the data extent changes. When it is missing, bounds come from the projection's
	 * global extent (or the map bounds without a projection) and are written out for next time.
	 */
	private void loadOrCreateIndex() {
		String indexFilePath = Paths.get(outputPath, this.setting.getId(), collectionName + ".index").toString();
		File indexFile = new File(indexFilePath);
		if (indexFile.exists()) {
			try (FileInputStream fis = new FileInputStream(indexFile);
					ObjectInputStream in = new ObjectInputStream(fis)) {
				Object o = in.readObject();
				if (o instanceof Rectangle2D) {
					indexBounds = (Rectangle2D) o;
				}
			} catch (Exception e) {
				// An unreadable file falls back to the same computed bounds but is not rewritten,
				// so the fallback is recomputed on every start.
				if (this.defaultParameter.prjCoordSys != null) {
					indexBounds = ImageServiceRestUtil.getGlobalBounds(this.defaultParameter.prjCoordSys.epsgCode);
				} else {
					indexBounds = this.defaultParameter.bounds;
				}
				logger.warn(ImageServiceResource.READ_INDEXFILE_FAIL);
			}
		} else {
			if (this.defaultParameter.prjCoordSys != null) {
				indexBounds = ImageServiceRestUtil.getGlobalBounds(this.defaultParameter.prjCoordSys.epsgCode);
			} else {
				indexBounds = this.defaultParameter.bounds;
			}
			try {
				if (!indexFile.getParentFile().exists()) {
					indexFile.getParentFile().mkdirs();
				}
				// Failure to create the file is only logged; the write below still tries to open
				// it.
				if (!indexFile.createNewFile()) {
					logger.warn("create new index file failed.");
				}
			} catch (IOException e) {
				logger.error(resourceManager.getMessage(ImageServiceResource.CREATE_INDEXFILE_FAIL,
						indexFilePath), e);
			}
			try (FileOutputStream fos = new FileOutputStream(indexFile); ObjectOutputStream out = new ObjectOutputStream(fos)) {
					out.writeObject(indexBounds);
			} catch (IOException e) {
				logger.error(resourceManager.getMessage(ImageServiceResource.DESERIALIZE_INDEXFILE_FAIL),
					e);
			}
		}
	}

	/**
	 * For null input, returns a new empty parameter without reading the map. Otherwise copies the
	 * map's view, display and projection state into the given object and returns that same object;
	 * buildParameter always passes a non-null one.
	 */
	private ImageServiceParameter fillParameter(ImageServiceParameter local,
			final com.torrerio.mapping.Map map) {
		ImageServiceParameter parameter = local;
		if (parameter == null) {
			parameter = new ImageServiceParameter();
		} else {
			parameter.datasetName = this.datasetName;
			parameter.name = this.collectionName;
			parameter.scale = map.getScale();
			parameter.center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
			parameter.viewBounds = CommontypesConversion.getRectangle2D(map.getViewBounds());
			parameter.viewer = new Rectangle(new Point(),
					new Point((int) map.getImageSize().getWidth(),
							(int) map.getImageSize().getHeight()));
			parameter.angle = map.getAngle();
			parameter.bounds = getMapBounds(map);
			parameter.antialias = map.isAntialias();
			parameter.backgroundStyle = CommontypesConversion.getStyle(map.getBackgroundStyle());
			parameter.clipRegionEnabled = map.isClipRegionEnabled();
			parameter.clipRegion = CommontypesConversion.getGeometry(map.getClipRegion());
			if (map.getCoordUnit() != null) {
				parameter.coordUnit = CommontypesConversion.getUnit(map.getCoordUnit());
			}
			if (map.getColorMode() != null) {
				parameter.colorMode = Enum.valueOf(MapColorMode.class, map.getColorMode().name());
			}

			// Custom entire bounds are the map's custom bounds only when both width and height are
			// positive; otherwise the full map bounds stand in.
			if (map.isCustomBoundsEnabled()) {
				parameter.customEntireBoundsEnabled = map.isCustomBoundsEnabled();
				if (map.getCustomBounds() != null && map.getCustomBounds().getWidth() > 0
						&& map.getCustomBounds().getHeight() > 0) {
					parameter.customEntireBounds = new Rectangle2D(map.getCustomBounds().getLeft(),
							map.getCustomBounds().getBottom(), map.getCustomBounds().getRight(),
							map.getCustomBounds().getTop());
				} else {
					parameter.customEntireBounds = new Rectangle2D(parameter.bounds.getLeft(),
							parameter.bounds.getBottom(), parameter.bounds.getRight(),
							parameter.bounds.getTop());
				}
			}

			parameter.description = map.getDescription();
			if (map.getDistanceUnit() != null) {
				parameter.distanceUnit = CommontypesConversion.getUnit(map.getDistanceUnit());
			}
			parameter.dynamicProjection = map.isDynamicProjection();
			parameter.markerAngleFixed = map.isMarkerAngleFixed();
			parameter.minVisibleTextSize = map.getMinVisibleTextSize();
			parameter.maxVisibleTextSize = map.getMaxVisibleTextSize();
			parameter.maxVisibleVertex = map.getMaxVisibleVertex();
			parameter.overlapDisplayed = map.isOverlapDisplayed();
			parameter.overlapDisplayedOptions = CommontypesConversion.fromUGOOverlapDisplayedOptions(
					map.getOverlapDisplayedOptions());
			parameter.paintBackground = map.isPaintBackground();
			parameter.prjCoordSys = CommontypesConversion.getPrjCoordSys(map.getPrjCoordSys());
			parameter.textAngleFixed = map.isTextAngleFixed();
			parameter.textOrientationFixed = map.isTextOrientationFixed();
			parameter.visibleScalesEnabled = map.isVisibleScalesEnabled();
			parameter.dpi = map.getDPI();
			parameter.visibleScales = map.getVisibleScales();
			// The collection's rendering rule is used when configured, and an empty RenderingRule
			// otherwise, so later code never sees null here.
			if (getCollectionConfig()!=null){
				parameter.imageRenderingRule = getCollectionConfig().getRenderingRule();
			}
			if (parameter.imageRenderingRule == null) {
				parameter.imageRenderingRule = new RenderingRule();
			}
		}
		return parameter;
	}

	/**
	 * When the map reports bounds narrower than 1e-20 on both axes, the union of layer bounds is
	 * used, but only if no layer is visible: the loop stops at the first visible layer and the map
	 * bounds are kept.
	 */
	private static Rectangle2D getMapBounds(final com.torrerio.mapping.Map map) {

		com.torrerio.data.Rectangle2D bounds = map.getBounds();
		if (bounds.getWidth() < 1e-20 && bounds.getHeight() < 1e-20) {
			boolean isInvisible = true;
			double top = 0;
			double bottom = 0;
			double left = 0;
			double right = 0;
			for (int i = 0, count = map.getLayers().getCount(); i < count; i++) {
				Layer layer = map.getLayers().get(i);
				if (layer == null) {
					continue;
				}
				if (layer.isVisible()) {
					isInvisible = false;
					break;
				}
				if (i == 0) {
					bottom = layer.getBounds().getBottom();
					left = layer.getBounds().getLeft();
					right = layer.getBounds().getRight();
					top = layer.getBounds().getTop();
				} else {
					left = Math.min(left, layer.getBounds().getLeft());
					bottom = Math.min(bottom, layer.getBounds().getBottom());
					top = Math.max(top, layer.getBounds().getTop());
					right = Math.max(right, layer.getBounds().getRight());
				}
			}
			if (isInvisible) {
				bounds = new com.torrerio.data.Rectangle2D(left, bottom, right, top);
			}
		}
		return CommontypesConversion.getRectangle2D(bounds);
	}

	/**
	 * Calls viewEntire before filling so bounds and view come from the entire extent. Converts the
	 * top-level layers into one UGCMapLayer tree and resolves scale limits, then computeViewEntire
	 * adds the default locating parameters.
	 */
	private ImageServiceParameter buildParameter(final com.torrerio.mapping.Map map) {
		ImageServiceParameter rect = new ImageServiceParameter();
		map.viewEntire();
		rect = fillParameter(rect, map);
		UGCMapLayer ugcMapLayer = new UGCMapLayer();

		ugcMapLayer.name = map.getName();
		ugcMapLayer.description = map.getDescription();
		ugcMapLayer.bounds = getMapBounds(map);
		ugcMapLayer.type = com.torrerio.services.components.commontypes.LayerType.UGC;
		for (int i = 0, count = map.getLayers().getCount(); i < count; i++) {
			Layer uLayer = map.getLayers().get(i);
			UGCLayer layer = CommontypesConversion.fromUGOLayer(uLayer);
			if (layer != null) {
				ugcMapLayer.subLayers.add(layer);
			}
			if (uLayer instanceof LayerGroup) {
				LayerGroup layerGroup = (LayerGroup) uLayer;
				int layerCount = layerGroup.getCount();
				for (int j = 0; j < layerCount; j++) {
					UGCLayer ugcLayer = CommontypesConversion.fromUGOLayer(
							layerGroup.get(j));
					// The converted group is found among subLayers by name, and its children are
					// appended to it. Nested groups recurse through getUGCMapLayer; the found
					// entry is cast to UGCMapLayer, so the converter must return that type for
					// groups.
					for (int k = 0; k < ugcMapLayer.subLayers.size(); k++) {
						if (ugcMapLayer.subLayers.get(k).name.equals(uLayer.getName())) {
							ugcMapLayer.subLayers.get(k).subLayers.add(ugcLayer);

							if (layerGroup.get(j) instanceof LayerGroup) {
								this.getUGCMapLayer((UGCMapLayer) ugcMapLayer.subLayers.get(k),
										(LayerGroup) layerGroup.get(j));
							}
						}
					}
				}
			}

		}

		// Map limits win when positive; otherwise they come from the sublayers, where a single
		// layer whose limit is 0 makes the whole limit 0.
		if (map.getMaxScale() > 0) {
			rect.maxScale = map.getMaxScale();
		} else {
			rect.maxScale = maxScaleOf(ugcMapLayer.subLayers);
		}
		if (map.getMinScale() > 0) {
			rect.minScale = map.getMinScale();
		} else {
			rect.minScale = minScaleOf(ugcMapLayer.subLayers);
		}

		rect.layers.add(ugcMapLayer);

		// 初始化的时候打印可用的比例尺
		if (rect.visibleScalesEnabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (double s : rect.visibleScales) {
				sb.append(s + ",");
			}
			// Drops the trailing comma before closing, so scales 5000 and 10000 log as
			// [5000.0,10000.0].
			sb.deleteCharAt(sb.length() - 1).append("]");
			logger.info(ImageServiceResource.INITIALIZE_USE_VISIBLESCALES, this.collectionName, sb.toString());
		}

		return computeViewEntire(rect, map);
	}

	/**
	 * Fills viewEntireParams as "level,row,col" when blank, aiming the entire view at the
	 * footprint closest to the default center. Footprint geometries are collected only when the
	 * first recordset has more than one feature; otherwise the map bounds serve as the target.
	 */
	private ImageServiceParameter computeViewEntire(final ImageServiceParameter parameter,
			final com.torrerio.mapping.Map map) {
		QueryParameter queryParameter = new QueryParameter();
		QueryResult queryResult = queryBySQL(
				new ImageQueryParameter(this.collectionName, queryParameter, null, null, 0, 0, false));
		List<Geometry> geometrys = new ArrayList<Geometry>();
		if (queryResult != null && queryResult.recordsets.length >= 1) {

			Feature[] features = queryResult.recordsets[0].getFeatures();
			if (features.length > 1) {
				for (Feature feature : features) {
					geometrys.add(feature.geometry);
				}

			}
			// 按照默认中心点到几何对象中心的距离大小进行排序
			Collections.sort(geometrys, new Comparator<Geometry>() {

				@Override
				public int compare(Geometry g1, Geometry g2) {
					double x1 = parameter.center.x;
					double y1 = parameter.center.y;
					double len1 = Math.sqrt(Math.abs(
							(g1.getCenter().x - x1) * (g1.getCenter().x - x1) + Math.abs(
									(g1.getCenter().y - y1) * (g1.getCenter().y - y1))));
					double len2 = Math.sqrt(Math.abs(
							(g2.getCenter().x - x1) * (g2.getCenter().x - x1) + Math.abs(
									(g2.getCenter().y - y1) * (g2.getCenter().y - y1))));

					return Double.valueOf(len1).compareTo(len2);

				}
			});
		}
		Rectangle2D firstDatasetBounds = null;
		if (geometrys.size() > 0) {
			firstDatasetBounds = geometrys.get(0).getBounds();
		}
		int epsgCode = map.getPrjCoordSys().getEPSGCode();
		Rectangle2D globalBounds = ImageServiceRestUtil.getGlobalBounds(epsgCode);
		if (StringUtils.isBlank(parameter.viewEntireParams)) {
			parameter.viewEntireParams = ImageServiceRestUtil.getViewEntireParams(parameter.bounds, globalBounds,
					epsgCode);
			// getViewEntireParams is expected to return three comma-separated values, the first
			// being a level; any other shape leaves its result as is.
			String[] params = parameter.viewEntireParams.split(",");
			if (params.length == 3) {
				int currentLevel = Integer.parseInt(params[0]);
				Rectangle2D currentBounds = firstDatasetBounds;
				if (currentBounds == null) {
					currentBounds = parameter.bounds;
				}
				double currentScale = lodInfos.get(currentLevel).scale;
				// -1 means no level up to 23 rendered anything, and the parameter keeps the values
				// from getViewEntireParams.
				int defaultLevel = getDefaultLevel(map, currentBounds, currentScale, currentLevel);
				if (defaultLevel == -1) {
					return parameter;
				}
				// When the starting level already shows imagery it is still deepened by two, so 8
				// becomes 10.
				if (defaultLevel == currentLevel) {
					defaultLevel = defaultLevel + 2;
				}
				// The cell width at the chosen level is the global width over 2^level, so a global
				// width W at level 10 gives W/1024. Positive indices round up and negative ones
				// round down, so 2.3 becomes column 3 and -2.3 becomes -3.
				double resolution = ImageServiceRestUtil.getGlobalWidth(epsgCode) / Math.pow(2.0, defaultLevel);

				double colIndex = (currentBounds.center().x - globalBounds.getLeft()) / resolution;
				double rowIndex = (globalBounds.getTop() - currentBounds.center().y) / resolution;

				int col = (int) (colIndex > 0.0 ? Math.ceil(colIndex) : Math.floor(colIndex));
				int row = (int) (rowIndex > 0.0 ? Math.ceil(rowIndex) : Math.floor(rowIndex));
				parameter.viewEntireParams = defaultLevel + "," + row + "," + col;
				parameter.customBounds = currentBounds;

			}
		}

		return parameter;
	}

	/**
	 * 根据数据集所在的位置获取一个合理的地图显示级别. 若当前级别无影像显示, 则将 level 增加 2 后继续判断,
	 * 直到超过 23 返回 -1
	 *
	 * @param mapObj
	 *            地图
	 * @param bounds
	 *            定位范围
	 * @param scale
	 *            当前级别的比例尺
	 * @param level
	 *            当前级别
	 * @return 合理的地图显示级别, 超过 23 级时返回 -1
	 */
	@SuppressWarnings("static-access")
	public int getDefaultLevel(final com.torrerio.mapping.Map mapObj, final Rectangle2D bounds, double scale, int level) {
		// Mutates the given map's scale and center, then renders an opaque JPG bitmap; a blank
		// render steps two levels deeper and recurses. Starting at level 10, the probes are 12, 14
		// and so on up to 22; a blank 22 leads to 24, which exceeds 23 and yields -1.
		mapObj.setScale(scale);
		if (bounds != null) {
			mapObj.setCenter(new com.torrerio.data.Point2D(bounds.center().x, bounds.center().y));
		}
		ImageOutputOption output = new ImageOutputOption();
		output.format = OutputFormat.JPG;
		output.transparent = false;
		BufferedImage image = renderMapBitmap(mapObj, output);
		if (this.isBlankImage(image)) {
			level += 2;
			if (level > 23) {
				logger.warn(ImageServiceResource.GET_DEFAULTLEVEL_ERROR);
				return -1;
			}
			scale = this.lodInfos.get(level).scale;
			level = getDefaultLevel(mapObj, bounds, scale, level);
		}
		return level;
	}

	/**
	 * Blank means every element equals -1. For int rasters that is 0xFFFFFFFF, opaque white in RGB
	 * and ARGB layouts; for byte rasters each byte is 0xFF. Any other value ends the scan early
	 * with false.
	 */
	private boolean isBlankImage(BufferedImage imgBuf) {
		boolean isBlank = true;
		if (imgBuf.getType() == BufferedImage.TYPE_INT_BGR || imgBuf.getType() == BufferedImage.TYPE_INT_ARGB
				|| imgBuf.getType() == BufferedImage.TYPE_INT_RGB) {
			int[] rbgData = ((DataBufferInt) (imgBuf.getData().getDataBuffer())).getData();
			int blankColor = -1;
			for (int i = 0; i < rbgData.length; i++) {
				if (rbgData[i] != blankColor) {
					isBlank = false;
					break;
				}
			}
		} else {
			// 获取到图片的颜色信息
			byte[] rbgData = ((DataBufferByte) (imgBuf.getData().getDataBuffer())).getData();
			// 循环比较颜色值与单元白色, 如果全部都是白色, 那么就被认为是一个空白图
			int blankColor = -1;
			for (int i = 0; i < rbgData.length; i++) {
				if (rbgData[i] != blankColor) {
					isBlank = false;
					break;
				}
			}
		}

		return isBlank;
	}

	/**
	 * Recursively mirrors a layer group into the tree: each converted child of layerGroup is
	 * appended to the subLayer whose name equals the group's name, and child groups recurse with
	 * that subLayer as the new parent.
	 */
	public void getUGCMapLayer(UGCMapLayer ugcMapLayer,LayerGroup layerGroup){
		int layerCount=layerGroup.getCount();
		for (int j=0;j<layerCount;j++){
			UGCLayer ugcLayer=CommontypesConversion.fromUGOLayer(layerGroup.get(j));
			for (int k=0;k<ugcMapLayer.subLayers.size();k++){
				if (ugcMapLayer.subLayers.get(k).name.equals(layerGroup.getName())){
					ugcMapLayer.subLayers.get(k).subLayers.add(ugcLayer);
					if (layerGroup.get(j) instanceof LayerGroup){
						this.getUGCMapLayer((UGCMapLayer) ugcMapLayer.subLayers.get(k),(LayerGroup)layerGroup.get(j));
					}
				}
			}
		}
	}

	// 任一图层的最大比例尺为 0 时返回 0
	private static double maxScaleOf(LayerCollection layers) {
		// Largest layer maximum, so 1e-5 and 2e-4 give 2e-4; an empty or all-null list gives 0.
		double maxScale = 0.0;
		for (int i = 0; i < layers.size(); i++) {
			UGCLayer layer = (UGCLayer) layers.get(i);
			if (layer != null) {
				double layerMaxScale = layer.maxScale;
				if (isZero(layerMaxScale)) {
					return 0.0;
				}
				maxScale = Math.max(maxScale, layerMaxScale);
			}
		}
		return maxScale;
	}

	/**
	 * Compares raw bits, so only positive zero counts; -0.0 and tiny non-zero values do not.
	 */
	private static boolean isZero(double value) {
		return Double.doubleToRawLongBits(value) == 0L;
	}

	// 任一图层的最小比例尺为 0 时返回 0
	private static double minScaleOf(LayerCollection layers) {
		// Smallest layer minimum, starting from positive infinity, so 3e-6 and 8e-6 give 3e-6. If
		// no layer was read, the infinity is mapped to 0.
		double minScale = Double.POSITIVE_INFINITY;
		for (int i = 0; i < layers.size(); i++) {
			UGCLayer layer = (UGCLayer) layers.get(i);
			if (layer != null) {
				double layerMinScale = layer.minScale;
				if (isZero(layerMinScale)) {
					return 0.0;
				}
				minScale = Math.min(minScale, layerMinScale);
			}
		}
		return Double.isInfinite(minScale) ? 0.0 : minScale;
	}

	/**
	 * Callers get a separate parameter object, not the defaultParameter field itself.
	 */
	public ImageServiceParameter getDefaultImageServiceParameter() {
		return new ImageServiceParameter(this.defaultParameter);
	}

	/**
	 * The projection-specific parameter is used only for dynamic requests in a system other than
	 * the default. It exists only after ensureParameter has run for that system, which both
	 * request entry points do first.
	 */
	private ImageServiceParameter selectParameter(final boolean isDynamic,
			final PrjCoordSys prjCoordSys) {
		if (prjCoordSys != null && !prjCoordSys.equals(this.defaultParameter.prjCoordSys)
				&& isDynamic) {
			return this.parameterByPrjCoordSys.get(prjCoordSys);
		}
		return this.defaultParameter;
	}

	/**
	 * Resets bounds from the selected base, then locates the view. With no rectify type, center
	 * and scale win when a center exists and scale exceeds 1e-10; otherwise view bounds are used.
	 * An explicit type is honoured as given. Invalid view bounds are only logged, and the
	 * parameter is left unrectified.
	 */
	private void rectifyParameter(ImageServiceParameter mapParamForCache) {

		ImageServiceParameter base = selectParameter(mapParamForCache.dynamicProjection,
				mapParamForCache.prjCoordSys);
		mapParamForCache.bounds = new Rectangle2D(base.bounds);
		if (mapParamForCache.rectifyType == null) {
			if (mapParamForCache.center != null && mapParamForCache.scale > Math.pow(10, -10)) {
				mapParamForCache.rectify(base, RectifyType.BYCENTERANDMAPSCALE);
				mapParamForCache.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			} else {
				if (mapParamForCache.viewBounds == null || !mapParamForCache.viewBounds.isValid()) {
					logger.info(ImageServiceResource.GETMAPSTATUS_RECTIFYTYPE_NULL);
				} else {
					mapParamForCache.rectify(base, RectifyType.BYVIEWBOUNDS);
				}
				// The type is recorded as BYVIEWBOUNDS even when the bounds were invalid and no
				// rectification happened.
				mapParamForCache.rectifyType = RectifyType.BYVIEWBOUNDS;
			}
		} else if (mapParamForCache.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
			mapParamForCache.rectify(base, RectifyType.BYCENTERANDMAPSCALE);
		} else {
			if (mapParamForCache.viewBounds == null || !mapParamForCache.viewBounds.isValid()) {
				logger.info(ImageServiceResource.GETMAPSTATUS_VIEWBOUNDS_INVALID,
						new Object[] { mapParamForCache.viewBounds == null ? null : mapParamForCache.viewBounds.toString() });
			} else {
				mapParamForCache.rectify(base, RectifyType.BYVIEWBOUNDS);
			}
		}
	}

	/**
	 * Caching applies only when an image is requested and caching is enabled on the parameter.
	 */
	private static boolean isCacheable(ImageServiceParameter mapParamForCache) {
		return mapParamForCache.returnImage && mapParamForCache.cacheEnabled;
	}

	/**
	 * 判断坐标系是否跟影像集合的坐标系一致
	 * 
	 * @param crs
	 *            坐标系
	 * @return true:坐标系一致 false:坐标系不一致
	 */
	private boolean isDefaultPrjCoordSys(final PrjCoordSys crs) {
		// A missing projection counts as the default one; otherwise a positive matching EPSG code
		// or full equality is required.
		if (crs == null) {
			return true;
		} else {
			if ((crs.epsgCode > 0 && crs.epsgCode == this.defaultParameter.prjCoordSys.epsgCode)
					|| crs.equals(this.defaultParameter.prjCoordSys)) {
				return true;
			}
		}
		return false;
	}

	// 96 DPI 时直接使用地图 hash, 否则与 DPI 一起计算 hash; 透明图的首字符后移一位
	private static String getMapHash(final com.torrerio.mapping.Map map, double dpi, boolean isTransparent) {

		StringBuilder keyBuilder = new StringBuilder();

		String key =
				dpi == 96.0 ? map.getHashCode(ImageType.PNG) : hashWithScale(map.getHashCode(ImageType.PNG), dpi);

		keyBuilder.append(key);

		if (isTransparent && StringUtils.isNotBlank(key)) {

			// Transparent keys change the first character, so opaque and transparent renders of
			// the same map live in separate folders: '9' becomes 'A', 'Z' becomes '0', and any
			// other character moves to the next one, so '3' becomes '4'.
			switch (key.charAt(0)) {
			case '9':
				keyBuilder.replace(0, 1, "A");
				break;
			case 'Z':
				keyBuilder.replace(0, 1, "0");
				break;
			default:
				char c = key.charAt(0);
				c++;
				keyBuilder.replace(0, 1, String.valueOf(c));
				break;
			}
		}
		return keyBuilder.toString();
	}

	/**
	 * 根据规则（Z_W_M/L/R_C.format）获取图片文件路径
	 *
	 * @param mapParamForCache
	 *            地图参数
	 * @param output
	 *            输出选项
	 * @return 图片文件路径, 坐标系与影像集合不一致或无法得到地图 hash 时返回 null
	 */
	private String getImageFilePath(ImageServiceParameter mapParamForCache, ImageOutputOption output,
			com.torrerio.mapping.Map map, String mapHashcode) {
		String cacheImagePathUrl = null;
		// 仅当坐标系跟影像集合一致的时候才去获取缓存
		if (isDefaultPrjCoordSys(mapParamForCache.prjCoordSys)) {
			// The map hash is taken first from the mapHashes memo, then computed from the map and
			// memoised, then from the caller's mapHashcode; with none of these the method returns
			// null. A null map with an empty mapHashcode can therefore only hit memoised entries.
			String tempKeyHash = getTempKeyHash(mapParamForCache, output);
			String mapHash = null;
			if (this.mapHashes.containsKey(tempKeyHash)) {
				mapHash = this.mapHashes.get(tempKeyHash);
			} else if (map != null) {
				mapHash = getMapHash(map, mapParamForCache.dpi, output.transparent);
				this.mapHashes.put(tempKeyHash, mapHash);
			} else if (!mapHashcode.isEmpty()) {
				mapHash = mapHashcode;
			} else {
				return null;
			}

			// x and y count how many view widths and heights the view's top-left corner lies from
			// the index origin, which gives the tile column and row. A fraction of at least one
			// pixel rounds up: with a 256-pixel viewer, x = 2.004 gives column 3, while x = 2.003
			// stays at 2, since 1/256 is about 0.0039.
			double x = (mapParamForCache.viewBounds.getLeft() - this.indexBounds.getLeft())
					/ mapParamForCache.viewBounds.width();
			double y = (this.indexBounds.getTop() - mapParamForCache.viewBounds.getTop())
					/ mapParamForCache.viewBounds.height();

			int m = (int) Math.floor(x);
			int r = (int) Math.floor(y);
			if (x - m >= 1.0 / mapParamForCache.viewer.getWidth()) {
				m = m + 1;
			}
			if (y - r >= 1.0 / mapParamForCache.viewer.getHeight()) {
				r = r + 1;
			}

			StringBuilder tilesPath = new StringBuilder();
			tilesPath.append(this.outputPath).append(this.setting.getId()).append("/").append(this.collectionName);
			String ext;
			// Short format codes keep outputs of different formats in separate folders named
			// code_width_hash.
			switch(output.format){
				case PNG:
					ext = "P";
					break;
				case PNG8:
					ext = "P8";
					break;
				case JPG:
					ext = "J";
					break;
				case BMP:
					ext = "B";
					break;
				case JPG_PNG:
					ext = "JP";
					break;
				case GIF:
					ext = "G";
					break;
				case WEBP:
					ext = "WP";
					break;
				default:
					ext = "O";
					break;
			}
			tilesPath.append("/").append(ext).append("_").append(mapParamForCache.viewer.getWidth()).append("_");
			tilesPath.append(mapHash);
			// l and c are floor divisions by 128, grouping 128 columns and 128 rows per folder or
			// compact file: m = 300 gives 2, m = -1 gives -1, and m = -129 gives -2.
			int l = (m >= 0 ? m / 128 : (m - 127) / 128);
			int c = (r >= 0 ? r / 128 : (r - 127) / 128);

			if (StringUtils.isNotBlank(mapParamForCache.customParams)) {
				// With customParams "level,row,col", the level names the folder, and in compact
				// mode one .cf file holds the 128x128 group; otherwise each tile is
				// level/c/l/rowxcol.ext. Without customParams the folder is 1/scale rounded (scale
				// 1/5000 gives 5000), and row and column come from the computed r and m.
				String params[] = mapParamForCache.customParams.split(",");
				tilesPath.append("/").append(Integer.parseInt(params[0]));
				if (isCompactCache()) {
					tilesPath.append("/").append(c).append("/").append(l).append(".cf");
				} else {
					tilesPath.append("/").append(c).append("/").append(l).append("/").append(Integer.parseInt(params[1])).append("x")
							.append(Integer.parseInt(params[2])).append(".")
							.append(output.format.postfix());
				}
			} else {
				tilesPath.append("/").append(
						(Math.round(LargeDouble.divide(1.0, mapParamForCache.scale)))).append(
						"/").append(c).append("/").append(l).append("/").append(r).append("x").append(m)
						.append(".")
						.append(output.format.postfix());
			}
			cacheImagePathUrl = tilesPath.toString();
		}
		return cacheImagePathUrl;
	}

	/**
	 * Offers one PCS_ALL entry, meaning any projection, unless the default projection is
	 * non-earth, in which case the list is empty.
	 */
	public List<PrjCoordSys> getDynamicPrjCoordsyses() {
		List<PrjCoordSys> coordsyses = new ArrayList<PrjCoordSys>();
		if (!PrjCoordSysType.PCS_NON_EARTH.equals(this.defaultParameter.prjCoordSys.type)) {
			PrjCoordSys coordsys = new PrjCoordSys();
			coordsys.type = PrjCoordSysType.PCS_ALL;
			coordsyses.add(coordsys);
		}
		return coordsyses;
	}

	private ImageServiceImage getCachedImage(ImageServiceParameter mapParamForCache, ImageOutputOption output,
			com.torrerio.mapping.Map map, String mapHashcode) {
		// With MongoDB caching the tile store alone decides whether there is a hit. Otherwise the
		// path from getImageFilePath is read as a compact cell or as a standalone file, and a null
		// path means a miss.
		if (!isCacheable(mapParamForCache)) {
			return null;
		}
		ImageServiceImage image = new ImageServiceImage();
		image.imageServiceParameter = new ImageServiceParameter(mapParamForCache);

		if(this.isMongoCache()){
			this.loadMongoImage(image, mapParamForCache, this.setting.getId() + "_" + collectionName);
            return image.imageData != null ? image : null;
        }

		String pathUrl = getImageFilePath(mapParamForCache, new ImageOutputOption(output), map, mapHashcode);
		if (pathUrl == null) {
			return null;
		}
		File file = new File(pathUrl);
		if (this.isCompactCache()) {
		    return readCompactImage(file, image, mapParamForCache).orElse(null);
		} else {
			if (file.exists() && setImageContent(image, pathUrl, mapParamForCache)) {
				return image;
			} else {
				return null;
			}
		}
	}

	/**
	 * Looks up tiles in images_<collection>, taking the cache version from the first tileversions
	 * entry of the metadata document for mapName. The tile id is scale_row_col_version, with scale
	 * the rounded 1/scale and row and column from customParams: scale 1/4000 with "12,5,7" gives
	 * 4000_5_7_<version>. The level is not part of the id, and imageData stays unset on any miss.
	 */
	private void loadMongoImage(ImageServiceImage image, ImageServiceParameter mapParamForCache, String mapName) {
		String dbName = this.setting.getTileStoreConnectInfo().getDatabase();
		MongoDatabase mongoDatabase = this.mongoClient.getDatabase(dbName);
		MongoCollection tiles = mongoDatabase.getCollection("images_" + this.collectionName);
		// An empty tile collection is treated as a miss before any metadata is read.
		if(tiles.count() == 0){
			return;
		}

		MongoCollection metadata = mongoDatabase.getCollection("metadatas");

		Document query = new Document();
		query.put("mapName", mapName);
		MongoCursor cursor = metadata.find(query).iterator();
		Document data = (Document) cursor.next();
		cursor.close();

		ArrayList<Document> versions = (ArrayList<Document>)data.get("tileversions");
		Document version = versions.get(0);
		String cacheVersion = version.getString("name");

		if (StringUtils.isBlank(mapParamForCache.customParams)) {
			return;
		}
		String[] temp = mapParamForCache.customParams.split(",");
		int scale = (int) Math.round(LargeDouble.divide(1.0, mapParamForCache.scale));
		String tileId = String.format("%d_%d_%d_%s", scale, Integer.parseInt(temp[1]), Integer.parseInt(temp[2]), cacheVersion);

		Document doc = new Document();
		doc.put("tile_id", tileId);
		cursor = tiles.find(doc).iterator();
		byte[] bytes = null;
		if (cursor.hasNext()) {
			doc = (Document) cursor.next();
			Object tileData = doc.get("tile_data");
			if(tileData instanceof Binary){
				bytes = ((Binary) tileData).getData();
			}
		}
		cursor.close();
		if(bytes != null){
			image.imageData = bytes;
		}
	}

	/**
	 * Returns an empty array, never null, when reading fails.
	 */
	private static byte[] readFileBytes(String imagePath) {
		try (FileInputStream fis = new FileInputStream(imagePath);) {
			return IOUtils.toByteArray(fis);
		} catch (IOException e) {
			logger.warn(ImageServiceResource.READ_IMAGEBINARY_FAIL);
		}
		return new byte[0];
	}

	private static byte[] readFileBytesIfExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return readFileBytes(path);
		}
		return new byte[0];
	}

	/**
	 * Returns false only when the file is missing. FILEURI returns the local path, and BINARY
	 * without data reads the file bytes. Every other case gets a public URL with the modification
	 * time as a ?_t query, so a rewritten file yields a new URL, and the collection name in that
	 * URL is swapped for its encoded form.
	 */
	private boolean setImageContent(final ImageServiceImage image, final String pathUrl,
			final ImageServiceParameter mapParamForCache) {
		File file = new File(pathUrl);
		if (!file.exists()) {
			return false;
		}

		image.lastModified = file.lastModified();
		ReturnType returnType = mapParamForCache.returnType;
		if (ReturnType.FILEURI.equals(returnType)) {
			// 文件 url
			image.imageUrl = pathUrl;
		} else if (image.imageData == null && ReturnType.BINARY.equals(returnType)) {
			// 二进制返回且无内存缓存数据的情况下, 应该读取文件数据放置到 imagedata 接口中.
			image.imageData = readFileBytesIfExists(pathUrl);
			image.imageUrl = null;
		} else {
			image.imageUrl = cacheTool.pathToUrl(pathUrl) + "?_t=" + file.lastModified();
			if (this.encodedName != null) {
				image.imageUrl = image.imageUrl.replace(this.collectionName, this.encodedName);
			}

		}
		return true;
	}

	/**
	 * Reads one cell of the 128x128 compact file, addressed by row and column from customParams
	 * modulo 128, so row 300 and column 129 give cell 44,1. The first 12 bytes are dropped,
	 * matching the 12-byte header cacheTileImage writes before each tile. Requires customParams to
	 * be set.
	 */
	private static Optional<ImageServiceImage> readCompactImage(File mergeImage, ImageServiceImage image,
			ImageServiceParameter parameter) {
		String compactFile = mergeImage.getAbsolutePath();
		String params[] = parameter.customParams.split(",");
		byte[] srcArray = CompactFile.getData(compactFile, "", Integer.parseInt(params[1]) % 128,
				Integer.parseInt(params[2]) % 128);
		if (srcArray != null) {
			image.imageData = ArrayUtils.subarray(srcArray, 12, srcArray.length);
			return Optional.of(image);
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Renders or fetches one image using a pooled map. The map's dynamic-effect, inflate-bounds
	 * and full-label flags are set for this request and restored in finally, because the map is
	 * shared through the pool. force, used for big tile groups, turns off dynamic effects and
	 * turns on full labels. BINARY and DEFAULT formats render as JPG.
	 */
	private ImageServiceImage getImage(ImageServiceParameter parameter, ImageOutputOption output,
			com.torrerio.mapping.Map map, boolean force) {
		ImageServiceImage image = new ImageServiceImage();
		image.imageServiceParameter = new ImageServiceParameter(parameter);
		ImageServiceParameter mapParamForCache = parameter;

		if (!mapParamForCache.returnImage) {
			return image;
		}
		ImageOutputOption ugcOutput = new ImageOutputOption(output);
		if (output.format.equals(OutputFormat.BINARY)
				|| output.format.equals(OutputFormat.DEFAULT)) {
			ugcOutput.format = OutputFormat.JPG;
		}

		boolean mapCacheable = isCacheable(mapParamForCache);

		boolean haveTrackingRes = false;
		// Highlight targets on the tracking layer make the image request-specific, so such
		// requests bypass the cache.
		if (mapParamForCache.trackingLayer != null) {
			if (!mapParamForCache.trackingLayer.highlightTargets.isEmpty()) {
				haveTrackingRes = true;
			}
		}

		boolean fullLabel = map.isFullLabel();
		boolean inflateBounds = map.isInflateBounds();
		if (force) {
			map.setDisableDynamicEffect(true);
			map.setInflateBounds(false);
			map.setFullLabel(true);
		} else {
			map.setDisableDynamicEffect(false);
			map.setInflateBounds(false);
			map.setFullLabel(false);
		}
		String filePath;
		try {
			// 直接输出位图, 不需要创建文件
			if (mapParamForCache.returnType
					.equals(ReturnType.BUFFEREDIMAGE)) {
				// The bitmap path uses the caller's output, not the JPG-substituted copy.
				image.image = renderMapBitmap(map, output);
				return image;
			}
			if (mapCacheable && !haveTrackingRes) {

				// Passing the map lets getImageFilePath compute and memoise the map hash, unlike
				// the map-less lookup in getImageServiceImage.
				ImageServiceImage image1 = getCachedImage(mapParamForCache, output, map, "");
				if (image1 == null) {
					// 缓存未命中时生成缓存图
					image1 = getImageOrGenerate(mapParamForCache, output, map,
							isCompactCache());
				}
				return image1;
			} else if (!mapCacheable
					&& ReturnType.BINARY.equals(mapParamForCache.returnType) && !haveTrackingRes) {
				image.imageData = renderMapBytes(map, ugcOutput);
				return image;
			}

			// 非缓存的情况下, 使用临时文件的方式
			filePath = cacheHelper.getTempImageFileName(mapParamForCache, ugcOutput);
		} finally {
			map.setDisableDynamicEffect(false);
			map.setInflateBounds(inflateBounds);
			map.setFullLabel(fullLabel);
		}

		// The temp file is rendered after the finally block, so the map's original flags are
		// already restored. Up to three attempts are made, and on total failure the unfilled image
		// is returned.
		Optional<ImageServiceImage> optional = generateImageFile(image, filePath,
				mapParamForCache, ugcOutput, map);
		if (!optional.isPresent()) {
			// 如果第一次尝试失败, 则这里再继续重试
			logger.debug(ImageServiceResource.SETIMAGECONTENT_FIRSTTIME_FAIL, filePath);
			optional = generateImageFile(image, filePath, mapParamForCache, ugcOutput, map);
			if (!optional.isPresent()) {
				logger.debug(ImageServiceResource.SETIMAGECONTENT_SECONDTIME_FAIL, filePath);
				optional = generateImageFile(image, filePath, mapParamForCache, ugcOutput, map);
			}

			if (!optional.isPresent()) {
				logger.warn(ImageServiceResource.SETIMAGECONTENT_FAILD, filePath);
			}
		}

		if (optional.isPresent()) {
			image = optional.get();
		}
		map.setDisableDynamicEffect(false);
		return image;
	}

	/**
	 * In compact mode, when the request is cacheable and its view meets its bounds, the cache tool
	 * generates compact data up to three times and the requested cell is read back; if that cell
	 * is empty, the map is written to filePath instead. Otherwise filePath is written directly,
	 * again up to three times. setImageContent replaces the URL set here for return types other
	 * than FILEURI and BINARY.
	 */
	private Optional<ImageServiceImage> generateImageFile(ImageServiceImage image, String filePath,
			ImageServiceParameter mapParamForCache, ImageOutputOption ugcOutput, com.torrerio.mapping.Map map) {
		boolean gener = true;
		boolean mapCacheable = isCacheable(mapParamForCache);
		File imagefile = new File(filePath);
		File parentFile = new File(imagefile.getParent());
		// Only the immediate parent is created here; outputMapFile later creates missing ancestors
		// with mkdirs.
		if (!parentFile.exists() && !parentFile.mkdir()) {
			logger.debug(ImageServiceResource.OUTPUTMAP_CREATEFILEDIR_FAILD,
					parentFile.getAbsolutePath());
		}
		if (this.isCompactCache() && Rectangle2D.isIntersected(mapParamForCache.bounds,
				mapParamForCache.viewBounds) && mapCacheable) {

			gener = cacheTool.generate(mapParamForCache.bounds,
					mapParamForCache.viewBounds, mapParamForCache.viewer,
					ugcOutput.format, StorageType.Compact, map.getScale(), map, ugcOutput.transparent);
			if (!gener) {
				logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
				gener = cacheTool.generate(
						mapParamForCache.bounds, mapParamForCache.viewBounds,
						mapParamForCache.viewer, ugcOutput.format,
						StorageType.Compact, map.getScale(), map, ugcOutput.transparent);
			}
			if (!gener) {
				logger.info(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
				gener = cacheTool.generate(
						mapParamForCache.bounds, mapParamForCache.viewBounds,
						mapParamForCache.viewer, ugcOutput.format,
						StorageType.Compact, map.getScale(), map, ugcOutput.transparent);
			}
			if (!gener) {
				logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
			} else {
				Optional<ImageServiceImage> optional = readCompactImage(imagefile, image,
						mapParamForCache);
				if (optional.isPresent()) {
					return optional;
				} else {
					gener = outputMapFile(filePath, ugcOutput, ugcOutput.transparent, map);
				}
			}
		} else {
			gener = outputMapFile(filePath, ugcOutput, ugcOutput.transparent, map);
			if (!gener) {
				logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
				gener = outputMapFile(filePath, ugcOutput, ugcOutput.transparent, map);
			}

			if (!gener) {
				logger.warn(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
				gener = outputMapFile(filePath, ugcOutput, ugcOutput.transparent, map);
			}
			if (!gener) {
				logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
			}
		}
		image.imageUrl = cacheTool.pathToUrl(filePath);
		if (imagefile.exists()) {
			image.imageUrl += "?_t=" + imagefile.lastModified();
		}
		return setImageContent(image, filePath, mapParamForCache) ? Optional.of(image)
				: Optional.empty();
	}

	private static byte[] renderMapBytes(com.torrerio.mapping.Map map, ImageOutputOption output) {
		return encodeImage(renderMapBitmap(map, output), output);
	}

	/**
	 * PNG goes through PngjWriter, WEBP through ImageIO with the lower-case format name, and other
	 * formats through ImageIO by enum name. Any exception yields null, and an ImageIO format with
	 * no writer yields an empty array.
	 */
	private static byte[] encodeImage(BufferedImage bufferedImage, final ImageOutputOption output) {
		byte[] bytes = null;
		try (ByteArrayOutputStream imageOutput = new ByteArrayOutputStream()) {
			String format = output.format.name();
			if ("PNG".equalsIgnoreCase(format)) {
				PngjWriter.write(bufferedImage, imageOutput);
			} else if ("WEBP".equalsIgnoreCase(format)) {
				ImageIO.write(bufferedImage, format.toLowerCase(), imageOutput);
			} else {
				ImageIO.write(bufferedImage, format, imageOutput);
			}
			bytes = imageOutput.toByteArray();

		} catch (Exception exc) {
			logger.error(resourceManager.getMessage(ImageServiceResource.IMAGEIO_WRITEIMAGE_FAIL), exc);
		}
		return bytes;
	}

    /**
     * Cache-miss path. An existing compact file is tried first. Next, compact data is generated
     * across the index bounds when the view meets them. Last, the single image is written to the
     * cache path. A null path returns an image without data.
     */
    private ImageServiceImage getImageOrGenerate(ImageServiceParameter mapParamForCache,
			ImageOutputOption output, com.torrerio.mapping.Map map, boolean isCompact) {
		ImageServiceImage image = new ImageServiceImage(new ImageServiceParameter(mapParamForCache));
		ImageOutputOption ugcOutput = new ImageOutputOption(output);

		String pathUrl = getImageFilePath(mapParamForCache, ugcOutput, map, null);
		if (pathUrl == null) {
			return image;
		}
		final File mergeImage = new File(pathUrl);
		if (isCompact && mergeImage.exists()) {

			Optional<ImageServiceImage> optional = readCompactImage(mergeImage, image,
					mapParamForCache);

			if (optional.isPresent()) {
				return optional.get();
			}
		}

		// 请求范围与切片索引范围相交时, 生成紧凑缓存
		if (isCompact && Rectangle2D.isIntersected(this.indexBounds, mapParamForCache.viewBounds)) {
			boolean gener = cacheTool.generate(this.indexBounds, mapParamForCache.viewBounds, mapParamForCache.viewer,
					output.format, StorageType.Compact, map.getScale(), map, output.transparent);

			if (!gener) {
				logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
				gener = cacheTool.generate(this.indexBounds, mapParamForCache.viewBounds, mapParamForCache.viewer,
						output.format, StorageType.Compact, map.getScale(), map, output.transparent);
			}
			if (!gener) {
				logger.info(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
				gener = cacheTool.generate(this.indexBounds, mapParamForCache.viewBounds, mapParamForCache.viewer,
						output.format, StorageType.Compact, map.getScale(), map, output.transparent);
			}
			if (!gener) {
				logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
			} else {
				Optional<ImageServiceImage> optional = readCompactImage(mergeImage, image, mapParamForCache);
				if (optional.isPresent()) {
					return optional.get();
				}
			}

		}
		// Success is judged by whether the file exists afterwards, not by the retry result.
		outputMapWithRetry(pathUrl, ugcOutput, map);
		if (mergeImage.exists()) {
			setImageContent(image, pathUrl, mapParamForCache);
		}
		return image;
	}

	/**
	 * Backslashes become forward slashes before use, and a null or DEFAULT format is changed to
	 * PNG on the caller's output object. WEBP and JPG have dedicated writers; every other format,
	 * BMP and GIF included, is written through the PNG writer. Only IllegalArgumentException is
	 * caught and reported as false.
	 */
	private static boolean outputMapFile(final String istrFilePath, ImageOutputOption output,
			boolean transparent, final com.torrerio.mapping.Map map) {
		boolean result = false;
		try {
			if (istrFilePath != null && istrFilePath.length() > 0) {
				String filePath = istrFilePath.replace("\\", "/");
				File filetemp = new File(filePath);
				if (!filetemp.getParentFile().exists()) {
					File f = filetemp.getParentFile();
					if (f != null && !f.mkdirs()) {
						logger.debug(ImageServiceResource.OUTPUTMAP_CREATEFILEDIR_FAILD,
								f.getAbsolutePath());
					}
				}
				if (output.format == null || output.format.equals(OutputFormat.DEFAULT)) {
					output.format = OutputFormat.PNG;
				}
				if (output.format.equals(OutputFormat.WEBP)) {
					result = map.outputMapToWEBP(filePath, output.transparent);
				} else if (output.format.equals(OutputFormat.JPG)) {
					result = map.outputMapToJPG(filePath);
				} else {
					result = map.outputMapToPNG(filePath, transparent);
				}
			} else {
				logger.warn(ImageServiceResource.OUTPUTIMAGE_PATH_NULL);
			}
		} catch (IllegalArgumentException exc) {
			logger.error(resourceManager.getMessage(ImageServiceResource.OUTPUTIMAGE_EXCEPTION),
					exc);
		}
		return result;
	}

	/**
	 * Makes three attempts and logs each failure; the outcome is not returned, so callers check
	 * the file.
	 */
	private static void outputMapWithRetry(String filePath, ImageOutputOption output, final com.torrerio.mapping.Map map) {
		boolean result;
		result = outputMapFile(filePath, output, output.transparent, map);
		if (!result) {
			logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
			result = outputMapFile(filePath, output, output.transparent, map);
		}

		if (!result) {
			logger.warn(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
			result = outputMapFile(filePath, output, output.transparent, map);
		}
		if (!result) {
			logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
		}
	}

	/**
	 * JPG and BMP are rendered without transparency. A transparent GIF request whose bitmap is
	 * 4-byte ABGR is quantized to a 256-colour palette.
	 */
	private static BufferedImage renderMapBitmap(final com.torrerio.mapping.Map map, ImageOutputOption output) {
		BufferedImage bitmap;
		if (OutputFormat.JPG == output.format || OutputFormat.BMP == output.format) {
			bitmap = map.outputMapToBitmap();
		} else {
			bitmap = map.outputMapToBitmap(output.transparent);
		}
		if (OutputFormat.GIF.equals(output.format) && output.transparent && bitmap.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
			bitmap = Quantize.process(bitmap, Quantize.getPixels(bitmap, new int[bitmap.getWidth() * bitmap.getHeight()]), 256, false, true, true);
		}
		return bitmap;
	}

	/**
	 * @param crs
	 *            这次请求的坐标系
	 *            确保所要求的投影得到支持; 若是新加的投影, 需要初始化对应的投影参数， 等待投影切换
	 */
	private void ensureParameter(final PrjCoordSys crs) {
		// 未指定坐标系时无需处理
		if (crs == null) {
			return;
		}
		// On first use of a projection, the default parameter is copied, marked for dynamic
		// projection with center-and-scale rectification, and run through a pooled status manager
		// so its bounds reflect the new system. When enabled, custom entire bounds are reprojected
		// for earth-based defaults. The result is cached per projection, so later requests skip
		// this work.
		ImageServiceParameter parameter = this.parameterByPrjCoordSys.get(crs);
		if (parameter == null) {
			ImageServiceStatusManager statusManager = null;
			try {
				statusManager = this.imagePool.getStatusManager(defaultParameter);
				parameter = new ImageServiceParameter(this.defaultParameter);
				parameter.dynamicProjection = true;
				parameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
				if (!crs.equals(parameter.prjCoordSys)) {
					parameter.prjCoordSys = crs;
					parameter = statusManager.updateStatus(parameter);
				}
				if (parameter.customEntireBoundsEnabled && this.defaultParameter.prjCoordSys != null && !PrjCoordSysType.PCS_NON_EARTH
						.equals(this.defaultParameter.prjCoordSys.type)) {
					parameter.customEntireBounds = CoordinateConversionToolUseUGO.convert(
							parameter.customEntireBounds, this.defaultParameter.prjCoordSys, crs);
				}
				// Set again after updateStatus so the stored parameter carries the requested
				// projection object, which is also its map key.
				parameter.prjCoordSys = crs;
				this.parameterByPrjCoordSys.put(crs, parameter);
			} finally {
				this.imagePool.release(statusManager);
			}
		}
	}

	/**
	 * Request pipeline: copy, ensure projection support, fill gaps from defaults, rectify, and try
	 * the cache without a map. Only on a miss does it borrow a status manager to update map state
	 * and render. The caller's own rectify type is restored on the returned parameter.
	 */
	public ImageServiceImage getImageServiceImage(ImageServiceParameter imageServiceParameter,
			ImageOutputOption imageoutputOption) {
		// 处理输入的ImageOputputOption
		if (imageoutputOption == null) {
			imageoutputOption = new ImageOutputOption();
		}
		ImageServiceParameter mapParamForCache = new ImageServiceParameter(imageServiceParameter);
		// 保证所要求的投影得到支持(若是新加的投影, 需要初始化对应的投影参数，等待投影切换)
		ensureParameter(imageServiceParameter.prjCoordSys);

		RectifyType rectifyType = imageServiceParameter.rectifyType; // 先保存参数里设置的定位方式,
																		// standardize之后参数会被更改

		mapParamForCache.standardize(this.defaultParameter);// 以默认参数补全

		ImageServiceParameter singleStandardParam = new ImageServiceParameter(mapParamForCache);

		// 先进行定位方式处理
		rectifyParameter(singleStandardParam);
		if (rectifyType != null) {
			singleStandardParam.rectifyType = rectifyType;
		}

		// 先尝试读取缓存
		if (!singleStandardParam.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
			// This map-less lookup can hit only when an earlier render memoised the map hash for
			// this request's temp key.
			ImageServiceImage cachedImage = getCachedImage(singleStandardParam, imageoutputOption, null, "");
			if (cachedImage != null) {
				return cachedImage;
			}
		}

		ImageServiceStatusManager statusManager = null;
		ImageServiceParameter updateStatusResultParameter;
		try {
			statusManager = this.imagePool.getStatusManager(this.defaultParameter);
			updateStatusResultParameter = statusManager.updateStatus(singleStandardParam);
			ImageServiceImage image = getImage(singleStandardParam, imageoutputOption, statusManager.getMap(), false);
			if (image != null) {
				image.imageServiceParameter = updateStatusResultParameter;
				image.imageServiceParameter.rectifyType = rectifyType;
				return image;
			}
		} finally {
			this.imagePool.release(statusManager);
		}
		// Reached only when getImage returns null.
		return new ImageServiceImage(updateStatusResultParameter);
	}

	/**
	 * Builds a legend for the mosaic group at layer 0, where initialize inserted it. Cells are
	 * filled only for stretched display, where a colour table takes precedence over a colour
	 * scheme; composite legends carry no cells.
	 */
	public ImageCollectionLegend getCollectionLegend(RenderingRule currentRenderingRule) {
		ImageCollectionLegend legend = new ImageCollectionLegend();
		com.torrerio.mapping.Map map;
		ImageServiceStatusManager statusManager = null;
		try {
			statusManager = this.imagePool.getStatusManager(defaultParameter);
			map = statusManager.getMap();
		} finally {
			this.imagePool.release(statusManager);
		}
		LayerMosaicGroup layer = (LayerMosaicGroup) map.getLayers().get(0);
		legend.setLayerName(layer.getName());
		legend.setLayerType(layer.getSubLayerType().name());
		legend.setMinScale(map.getMinScale());
		legend.setMaxScale(map.getMaxScale());

		currentRenderingRule = resolveRenderingRule(currentRenderingRule, legend, layer);
		if (LegendType.STRETCHED.equals(legend.getLegendType())) {
			if (currentRenderingRule.colorTable != null) {
				fillColorTableLegend(currentRenderingRule, legend);
			} else if (currentRenderingRule.colorScheme != null) {
				fillSchemeLegend(currentRenderingRule, legend);
			}
		}
		return legend;
	}

	/**
	 * Builds statistics when missing and uses the first band's result. Labels go on the ends only,
	 * so three colours give min, blank, max. Each cell is a 20x20 PNG swatch, Base64-encoded; an
	 * unparsable colour leaves the graphics' default colour.
	 */
	private void fillSchemeLegend(RenderingRule renderingRule, ImageCollectionLegend icl) {
		DatasetMosaic datasetMosaic = getDatasetMosaic();
		StatisticsResult st = null;

		if (datasetMosaic.getStatistics() == null) {
			datasetMosaic.buildStatistics();
		}

		if (datasetMosaic.getStatistics() != null) {
			st = datasetMosaic.getStatistics().get(0);
		}

		int len = renderingRule.colorScheme.size();
		LegendCell[] cells = new LegendCell[len];
		for (int i = 0; i < len; i++) {
			LegendCell cell = new LegendCell();
			String label;
			if (i == 0) {
				label = String.valueOf(st == null ? "" : st.getMinValue());
			} else if (i == len - 1) {
				label = String.valueOf(st == null ? "" : st.getMaxValue());
			} else {
				label = "";
			}
			cell.setLabel(label);

			int imageHeight = 20;
			int imageWidth = 20;
			cell.setHeight(imageHeight);
			cell.setWidth(imageWidth);
			String contentType = "image/png";
			cell.setContentType(contentType);

			BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = bufferedImage.createGraphics();
			String colorStr = renderingRule.colorScheme.get(i);
			Color color = ImageServiceRestUtil.convertToColor(colorStr);
			if (color != null) {
				graphics.setColor(color);
			}
			graphics.fillRect(0, 0, imageWidth, imageHeight);
			graphics.dispose();
			try {
				byte[] imageByte = encodeImageFormat(bufferedImage, "png");
				String imageData = encoder.encodeToString(imageByte);
				cell.setImageData(imageData);
			} catch (IOException e) {
				logger.error(resourceManager.getMessage(ImageServiceResource.IMAGE_TO_BYTEARRAY_FAIL), e);
			}
			cell.setUrl("");
			cells[i] = cell;

			icl.setLegendCells(cells);
		}
	}

	/**
	 * Entries are sorted by value in ascending order, and each becomes a labelled 20x20 swatch.
	 * The cell array is sized by the colour table, so when the dictionary is empty or smaller, the
	 * remaining slots stay null.
	 */
	private static void fillColorTableLegend(RenderingRule renderingRule, ImageCollectionLegend icl) {
		LegendCell[] cells = new LegendCell[renderingRule.colorTable.size()];
		Map<Double, Color> dictionary = ImageServiceRestUtil.getUGOColorDictionary(renderingRule.colorTable);
        Optional<Map<Double, Color>> colorDictionaries= Optional.of(dictionary).filter(v -> v.size() > 0);
        colorDictionaries.ifPresent(v -> {
			Map<Double, Color> map = dictionary.entrySet().stream().sorted(Map.Entry.comparingByKey())
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
			Double[] keys = map.keySet().toArray(new Double[0]);
			for (int i = 0; i < keys.length; i++) {
				LegendCell cell = new LegendCell();
				String label = String.valueOf(keys[i]);
				cell.setLabel(label);
				int imageHeight = 20;
				int imageWidth = 20;
				cell.setHeight(imageHeight);
				cell.setWidth(imageWidth);
				String contentType = "image/png";
				cell.setContentType(contentType);
				BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = bufferedImage.createGraphics();
				Color color = map.get(keys[i]);
				graphics.setColor(color);
				graphics.fillRect(0, 0, imageWidth, imageHeight);
				graphics.dispose();
				try {
					byte[] imageByte = encodeImageFormat(bufferedImage, "png");
					String imageData = encoder.encodeToString(imageByte);
					cell.setImageData(imageData);
				} catch (IOException e) {
					logger.error(resourceManager.getMessage(ImageServiceResource.IMAGE_TO_BYTEARRAY_FAIL), e);
				}
				cell.setUrl("");
				cells[i] = cell;
			}
		});
		icl.setLegendCells(cells);
	}

	/**
	 * Without a rule, the default rule is used and the legend type follows the mosaic layer's
	 * display mode; with one, the rule's display mode decides. Other modes leave the legend type
	 * unset.
	 */
	private RenderingRule resolveRenderingRule(RenderingRule currentRenderingRule,
			ImageCollectionLegend legend, LayerMosaicGroup layer) {

		if (currentRenderingRule == null) {
			currentRenderingRule = this.defaultParameter.imageRenderingRule;
			ImageDisplayMode display = layer.getMosaicLayer().getLayerSettingImage().getDisplayMode();
			if (ImageDisplayMode.STRETCHED.equals(display)) {
				legend.setLegendType(LegendType.STRETCHED);
			} else if (ImageDisplayMode.COMPOSITE.equals(display)) {
				legend.setLegendType(LegendType.COMPOSITE);
			}
		} else {
			if (RenderingRule.DisplayMode.STRETCHED.equals(currentRenderingRule.displayMode)) {
				legend.setLegendType(LegendType.STRETCHED);
			} else if (RenderingRule.DisplayMode.COMPOSITE.equals(currentRenderingRule.displayMode)) {
				legend.setLegendType(LegendType.COMPOSITE);
			}
		}
		return currentRenderingRule;
	}

	private static byte[] encodeImageFormat(BufferedImage image,String imageFormat) throws IOException {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		ImageIO.write(image, imageFormat, baos);
		return baos.toByteArray();
	}

	/**
	 * Deletes the dataset named after the collection from the mosaic's datasource. Returns false
	 * when no mosaic is found or when deletion fails with IllegalStateException.
	 */
	public boolean deleteCollection() {
		boolean result = false;
		try{
			DatasetMosaic datasetMosaic = getDatasetMosaic();
			if(datasetMosaic != null){
				result = datasetMosaic.getDatasource().getDatasets().delete(this.collectionName);
			}
		} catch (IllegalStateException e){
			logger.error(resourceManager.getMessage(ImageServiceResource.DELETE_DATASET_FAIL), e);
		}
		return result;
	}

	/**
	 * featureId must be an integer string. After the footprint record is deleted, clip records
	 * whose FootprintId matches are deleted too, and the statistics entry is invalidated under the
	 * same read-only key that getCollectionStatistics uses.
	 */
	public boolean deleteFeature(String featureId) {
		DatasetMosaic datasetMosaic = getDatasetMosaic();
		if(datasetMosaic != null && datasetMosaic.getFootprintDataset() != null){
			if (datasetMosaic.getFootprintDataset().deleteRecords(new int[]{Integer.parseInt(featureId)})) {
				Recordset clipRecordset = datasetMosaic.getClipDataset().query(new int[]{Integer.parseInt(featureId)},
						"FootprintId", CursorType.DYNAMIC);
				clipRecordset.deleteAll();
				clipRecordset.update();
				clipRecordset.dispose();

				statsCache.invalidate(buildConnectionString(this.datasource.getConnectionInfo(), true));
				return true;
			}
		}
		return false;
	}

	/**
	 * On success the mosaic is refreshed so the added file becomes part of it.
	 */
	public boolean addImageToCollection(String imageFile){
		DatasetMosaic datasetMosaic = getDatasetMosaic();
		if(datasetMosaic != null && datasetMosaic.addFiles(new String[]{imageFile}, "")){
			datasetMosaic.refresh();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Collects band count, pixel format, footprint count and extent from the mosaic, then loads or
	 * computes the statistics JSON through statsCache. File sizes from pathInfos are summed, and
	 * disk types from diskInfos become storage types; an unknown type name makes valueOf throw.
	 */
	public ImageCollectionStats getCollectionStatistics(){
		ImageCollectionStats stats = new ImageCollectionStats();
		stats.setCollectionId(this.collectionName);

		DatasetMosaic datasetMosaic = getDatasetMosaic();
		if(datasetMosaic != null){

			stats.setBandCount(datasetMosaic.getBandCount());
			stats.setPixelType(Enum.valueOf(PixelFormat.class, datasetMosaic.getPixelFormat().name()));
			stats.setImageFileCount(datasetMosaic.getFootprintDataset().getRecordCount());

			com.torrerio.data.Rectangle2D bounds = datasetMosaic.getBounds();
			STACExtentSpec sTACExtentSpec = new STACExtentSpec();

			// Falls back to the CRS84 identifier when the mosaic's EPSG code is 0.
			String crs = "http://www.opengis.net/def/crs/OGC/1.3/CRS84";
			if (datasetMosaic.getPrjCoordSys().getEPSGCode() != 0){
				crs = "http://www.opengis.net/def/crs/EPSG/0/" + datasetMosaic.getPrjCoordSys().getEPSGCode();
			}
			STACSpatialSpec sTACSpatialSpec = new STACSpatialSpec(new double[][]{{bounds.getLeft(),bounds.getBottom(),bounds.getRight(),bounds.getTop()}},crs);
			STACTemporalExtentSpec sTACTemporalExtentSpec = new STACTemporalExtentSpec(new String[0][]);
			sTACExtentSpec.setSpatial(sTACSpatialSpec);
			sTACExtentSpec.setTemporal(sTACTemporalExtentSpec);
			stats.setExtent(sTACExtentSpec);

			String computeTime = this.statsCache.get(buildConnectionString(this.datasource.getConnectionInfo(), true),
					ImageServiceProcessHelper::runStatisticsModel);
			if(StringUtils.isNotBlank(computeTime)) {

				double imageFilesSize = 0;
				Set<String> mediaTypes = new HashSet<>();
				JSONObject result = JSON.parseObject(computeTime);

				if (result.containsKey("pathInfos")) {
					JSONArray set = (JSONArray) result.get("pathInfos");
					for (Object o : set) {
						final JSONObject info = (JSONObject) o;
						imageFilesSize += Double.parseDouble(info.get("occupiedSpace").toString());
					}
				}

				// The summed size is treated as kilobytes and divided by 1024 step by step, using
				// the largest unit whose value is above 1. So 3,145,728 gives 3.00 GB, while
				// exactly 1024 is not above 1 MB and prints as 1024.00 KB.
				double imageFilesSize1 = imageFilesSize/1024;
				double imageFilesSize2 = imageFilesSize1/1024;
				double imageFilesSize3 = imageFilesSize2/1024;
				String imageFilesSize4;
				DecimalFormat df=new DecimalFormat("0.00");

				if(imageFilesSize3 > 1){
					imageFilesSize4 = df.format(imageFilesSize3) + " TB";
				}else if(imageFilesSize2 > 1){
					imageFilesSize4 = df.format(imageFilesSize2) + " GB";
				}else if(imageFilesSize1 > 1){
					imageFilesSize4 = df.format(imageFilesSize1) + " MB";
				}else {
					imageFilesSize4 = df.format(imageFilesSize) + " KB";
				}

				stats.setImageFilesSize(imageFilesSize4);

				if (result.containsKey("diskInfos")) {
					JSONArray set = (JSONArray) result.get("diskInfos");
					for (final Object o : set) {
						final JSONObject info = (JSONObject) o;
						mediaTypes.add(info.get("type").toString());
					}
				}

				stats.setStorageType(mediaTypes.stream().map(ImageStorageType::valueOf).toArray(ImageStorageType[]::new));
			}
		}
		return stats;
	}

	/**
	 * Serves both as a task argument and as the statsCache key, so the readOnly flag yields
	 * distinct keys. UDBX sources use the server path plus dataset; other engines use a JDBC-style
	 * string with host, database, account, engine type and dataset.
	 */
	private String buildConnectionString(DatasourceConnectionInfo connectionInfo, boolean readOnly) {
		String connectionStr;
		if (EngineType.UDBX.equals(this.datasource.getEngineType())) {
			connectionStr = String.format("%s --dataset=%s --readonly=%s", connectionInfo.getServer(), this.datasetName,
					readOnly);
		} else {
			connectionStr = String
					.format("--providerType=jdbc --host=%s --database=%s --user=%s --passwd=%s --dbtype=%s --dataset=%s --readonly=%s",
							connectionInfo.getServer(), connectionInfo.getDatabase(), connectionInfo.getUser(),
							connectionInfo.getPassword(), connectionInfo.getEngineType().name(), this.datasetName,
							readOnly);
		}
		return connectionStr;
	}

	public Rectangle2D getProjectionExtent() {
		if (this.getDatasetMosaic() != null) {
			return CommontypesConversion.getRectangle2D(this.getDatasetMosaic().getBounds());
		} else {
			return null;
		}
	}

	/**
	 * Returns the first config whose id equals the collection name, or null. getDatasetMosaic and
	 * getPrjCoordSys dereference it, so they need a config to exist.
	 */
	public ImageCollectionSetting getCollectionConfig() {
		return this.setting.getCollectionConfigs().stream().filter(it -> it.getId().equals(this.collectionName))
				.findFirst().orElse(null);
	}

	/**
	 * Returns 0 when the mosaic has no projection.
	 */
	public int getPrjCoordSys(){
		if(this.getDatasetMosaic().getPrjCoordSys()!=null){
			return this.getDatasetMosaic().getPrjCoordSys().getEPSGCode();
		}else{
			return 0;
		}

	}

	/**
	 * Static, so pending thumbnail writes from every provider share one queue; each task is an
	 * inner object bound to the provider that created it and writes into that provider's dataset.
	 */
	private static LinkedBlockingQueue<ThumbnailTask> thumbnailQueue = new LinkedBlockingQueue<>();
	/**
	 * Static Base64 thumbnails keyed by collection_thumb_<id>, holding at most 2000 entries;
	 * queryBySQL fills and reads it.
	 */
	private static Cache<String, String> thumbnailCache = Caffeine.newBuilder()
		.maximumSize(2000)
		.build();

	class ThumbnailTask {
		private int id;
		private byte[] bytes;
		public ThumbnailTask(int id,byte[] bytes){
			this.id = id;
			this.bytes = bytes;
		}

		/**
		 * Finds the footprint record with the task's SmID and stores the thumbnail bytes in its
		 * Thumbnail field, then commits and disposes the recordset.
		 */
		public void create(){
			Recordset footprintRecordset = ((DatasetMosaic) InnerUGCImageServiceProvider.this.datasource.getDatasets()
					.get(InnerUGCImageServiceProvider.this.datasetName)).getFootprintDataset()
					.query(new int[]{this.id},"SmID", CursorType.DYNAMIC);
			footprintRecordset.moveFirst();
			while (!footprintRecordset.isEOF()) {
				int temp = footprintRecordset.getID();
				if(temp == this.id){
					footprintRecordset.edit();
					footprintRecordset.setLongBinary("Thumbnail", bytes);
					break;
				}
				footprintRecordset.moveNext();
			}
			footprintRecordset.update();
			footprintRecordset.dispose();
		}
	}

	/**
	 * Queries the footprint dataset of the mosaic and returns null when the dataset is absent.
	 * Defaults orderBy to SmID on the caller's parameter. Records lacking a thumbnail can get one
	 * generated at 512 pixels, which is queued for persistence and cached; the converted features
	 * are then patched from that cache.
	 */
	public QueryResult queryBySQL(ImageQueryParameter queryParam) {
		DatasetMosaic dataset = null;
		if (this.datasource.getDatasets().contains(this.datasetName)) {
			dataset = (DatasetMosaic) this.datasource.getDatasets().get(this.datasetName);
		}
		if (dataset == null) {
			return null;
		}
		QueryResult result = new QueryResult();
		DatasetVector ds = dataset.getFootprintDataset();
		// 获取默认参数
		QueryParameter parameter = queryParam.getQueryParameter();
		if (StringUtils.isBlank(parameter.orderBy)) {
			parameter.orderBy = "SmID";
		}
		// 获取UGO 查询参数
		com.torrerio.data.QueryParameter queryParamUGO = QueryHelper.getQueryParameter(parameter, ds);

		// 添加空间查询条件
		if (queryParam.getBounds() != null) {
			queryParamUGO.setSpatialQueryMode(SpatialQueryMode.INTERSECT);
			queryParamUGO.setSpatialQueryObject(CommontypesConversion.getUGORectangle2D(queryParam.getBounds()));
		}
		// Set after the bounds filter, so a geometry replaces the rectangle as the spatial query
		// object.
		if (queryParam.getIntersects() != null) {
			queryParamUGO.setSpatialQueryMode(SpatialQueryMode.INTERSECT);
			queryParamUGO.setSpatialQueryObject(CommontypesConversion.getUGOGeometry(queryParam.getIntersects()));
		}

		// 未指定字段时统计总数
		if (parameter.fields == null) {
			// totalCount is filled only when no field list was requested.
			parameter.fields = new String[] { "SmID" };
			Recordset recordset = ds.query(queryParamUGO);
			result.totalCount = recordset.getRecordCount();
			recordset.dispose();
			parameter.fields = null;
		}

		// 判断是否需要分页查询
		if (queryParam.getPageSize() > 0) {
			// The limit pairs the page size with currentPage * pageSize, so page 2 of size 20
			// gives {20, 40}.
			queryParamUGO.setLimit(
					new int[] { queryParam.getPageSize(), queryParam.getCurrentPage() * queryParam.getPageSize() });
		}

		Recordset recordset = ds.query(queryParamUGO);
		queryParamUGO.dispose();

		// Features are converted before the thumbnail loop, so thumbnails generated below reach
		// them only through the cache patch that follows.
		result.recordsets = new com.torrerio.services.components.commontypes.Recordset[] {
				CommontypesConversion.getRecordset(recordset) };

		recordset.moveFirst();
		while (!recordset.isEOF()) {
			byte [] bytes = recordset.getLongBinary("Thumbnail");
			if(bytes != null && bytes.length != 0){
				recordset.moveNext();
				continue;
			}else{
				int temp = recordset.getID();

				String data = thumbnailCache.getIfPresent(this.collectionName + "_thumb_" + temp);
				if(queryParam.isCreateThumbnail() && data == null){
					byte[] thumbnailBinary = dataset.createThumbnail(recordset.getFieldValue("SmPath").toString(), temp, 512);
					// The task is queued even when generation returns null; only non-null
					// thumbnails are cached.
					thumbnailQueue.offer(new ThumbnailTask(temp,thumbnailBinary));

					if(thumbnailBinary != null){
						String str = new String(org.apache.commons.codec.binary.Base64.encodeBase64(thumbnailBinary));
						thumbnailCache.put(this.collectionName + "_thumb_" + temp, str);
					}
				}
				recordset.moveNext();
			}
		}
		recordset.dispose();

		// Scans field names from the end and stops at the first Thumbnail field, filling it from
		// the cache when blank.
		for (Feature feature : result.recordsets[0].getFeatures()){
			for (int i=feature.fieldNames.length - 1;i >= 0;i--){
				if("Thumbnail".equalsIgnoreCase(feature.fieldNames[i])){
					if(StringUtils.isBlank(feature.fieldValues[i])){
						int temp = feature.getID();
						String data = thumbnailCache.getIfPresent(this.collectionName + "_thumb_" + temp);
						if(data != null){
							feature.fieldValues[i] = data;
						}
					}
					break;
				}
			}
		}

		return result;
	}

	/**
	 * False when no tile store is configured; isMongoCache follows the same rule.
	 */
	private boolean isCompactCache() {
		if(this.setting.getTileStoreConnectInfo() != null){
			return TileStoreConnectInfo.CacheType.COMPACT.equals(this.setting.getTileStoreConnectInfo().getCacheType());
		} else{
			return false;
		}
	}

	private boolean isMongoCache() {
		if(this.setting.getTileStoreConnectInfo() != null){
			return TileStoreConnectInfo.CacheType.MONGODB.equals(this.setting.getTileStoreConnectInfo().getCacheType());
		} else{
			return false;
		}
	}

	/**
	 * Looks the dataset up by the config's dataset name; returns null when the datasource lacks
	 * it.
	 */
	public DatasetMosaic getDatasetMosaic() {
		DataConnectionInfo dataConnectionInfo = getCollectionConfig().getDataConnectionInfo();
		if (this.datasource.getDatasets().contains(dataConnectionInfo.getDatasetName())) {
			return (DatasetMosaic) this.datasource.getDatasets().get(dataConnectionInfo.getDatasetName());
		}
		return null;
	}

	/**
	 * Writes every queued thumbnail, including those queued by other providers, since the queue is
	 * static.
	 */
	@Override
	public void dispose() {
		while (!thumbnailQueue.isEmpty()){
			ThumbnailTask task = thumbnailQueue.poll();
			task.create();
		}
	}

	/**
	 * Renders a whole tile group as one bitmap for the tile cache. The viewer spans the group size
	 * times the tile size, so 256-pixel tiles in groups of 4 give 1024x1024, centred on the group
	 * bounds. It borrows its own status manager and renders with force set.
	 */
	private class CreateBigImageTask implements Callable<ImageServiceImage> {

		private ImageServiceParameter mapParamForCache;
		private ImageOutputOption option;
		private ImageServiceTileImageCache.TileGroupKey tileGroupKey;

		public CreateBigImageTask(ImageServiceParameter mapParamForCache, ImageOutputOption option,
				ImageServiceTileImageCache.TileGroupKey tileGroupKey){
			this.mapParamForCache = mapParamForCache;
			this.option = option;
			this.tileGroupKey = tileGroupKey;
		}

		@Override
		public ImageServiceImage call() {
			ImageServiceParameter temp = new ImageServiceParameter(this.mapParamForCache);

			temp.viewBounds = tileGroupKey.bounds;
			temp.viewer = new Rectangle(0, 0, tileGroupKey.size.width * tileGroupKey.getGroupSize(),
					tileGroupKey.size.height * tileGroupKey.getGroupSize());

			temp.center = temp.viewBounds.center();
			temp.returnType = ReturnType.BUFFEREDIMAGE;

			ImageServiceStatusManager statusManager = null;
			try {

				statusManager = InnerUGCImageServiceProvider.this.imagePool.getStatusManager(
						InnerUGCImageServiceProvider.this.defaultParameter);
				ImageServiceParameter update = statusManager.updateStatus(temp);
				ImageServiceImage image = getImage(update, this.option, statusManager.getMap(), true);
				return image;
			} finally {
				InnerUGCImageServiceProvider.this.imagePool.release(statusManager);
			}
		}
	}

	// 写入指定的Bytes到文件
	private static void writeBytesToFile(String path, byte[] bytes) {
		// Overwrites any existing file; failures are only logged.
		try (FileOutputStream fos = new FileOutputStream(path, false)){
			fos.write(bytes);
		} catch (IOException e) {
			logger.error(resourceManager.getMessage(ImageServiceResource.BYTEARRAY_TOFILE_FAIL), e);
		}
	}

	/**
	 * Viewers wider than 512 pixels take the single-image path. Otherwise the request is
	 * normalised as in getImageServiceImage, the map hash is computed from the pooled map, and
	 * BINARY requests try the cache first. On a miss, the tile cache supplies the tile by
	 * rendering its group through CreateBigImageTask, and cacheTileImage persists it. The status
	 * manager is released before that, since the task borrows its own.
	 */
	public ImageServiceImage getTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageoutputOption) throws ImageException {

		// 宽度超过 512 的请求按单图处理
		if (imageServiceParameter.viewer.getWidth() > 512) {
			return this.getImageServiceImage(imageServiceParameter, imageoutputOption);
		}

		if (imageoutputOption == null) {
			imageoutputOption = new ImageOutputOption();
		}

		ImageServiceParameter mapParamForCache = new ImageServiceParameter(imageServiceParameter);
		// 保证所要求的投影得到支持(若是新加的投影, 需要初始化对应的投影参数，等待投影切换)
		ensureParameter(imageServiceParameter.prjCoordSys);

		RectifyType rectifyType = imageServiceParameter.rectifyType; // 先保存参数里设置的定位方式,
																		// standardize之后参数会被更改

		mapParamForCache.standardize(this.defaultParameter);// 以默认参数补全

		ImageServiceParameter singleStandardParam = new ImageServiceParameter(mapParamForCache);

		// 先进行定位方式处理
		rectifyParameter(singleStandardParam);
		if (rectifyType != null) {
			singleStandardParam.rectifyType = rectifyType;
		}

		ImageServiceStatusManager statusManager = null;
		ImageServiceParameter updateStatusResultParameter;
		ImageServiceTileImageCache.TileGroupKey tileGroupKey;

		try {
			statusManager = imagePool.getStatusManager(defaultParameter);
			updateStatusResultParameter = statusManager.updateStatus(singleStandardParam);
			tileGroupKey = ImageServiceTileImageCache.getKey(updateStatusResultParameter, imageoutputOption);
			String mapHash = getMapHash(statusManager.getMap(), singleStandardParam.dpi, imageoutputOption.transparent);
			tileGroupKey.ugcHashcode = mapHash;
			// 二进制返回时先尝试读取缓存
			if (updateStatusResultParameter.returnType.equals(ReturnType.BINARY)) {
				ImageServiceImage cachedImage = getCachedImage(updateStatusResultParameter, imageoutputOption, null, tileGroupKey.ugcHashcode);
				if (cachedImage != null) {
					return cachedImage;
				}
			}
		} catch (IllegalStateException e1) {
			// Pool or map state failures reach callers as ImageException.
			throw new ImageException(e1);
		} finally {
			this.imagePool.release(statusManager);
		}

		ImageServiceTileImageCache.TileImageContent tileImage = ImageServiceTileImageCache.getTileImage(tileGroupKey, updateStatusResultParameter,
				new CreateBigImageTask(updateStatusResultParameter, imageoutputOption, tileGroupKey));

		ImageServiceImage image = tileImage == null ? null : new ImageServiceImage(tileImage.tileImage);

		if (image != null) {
			cacheTileImage(imageoutputOption, updateStatusResultParameter, tileImage, image);
		}

		// URL requests receive only the URL and all others the bytes. With no tile, the result
		// carries the standardised but unrectified parameter.
		ImageServiceImage resultImage = new ImageServiceImage();

		if (image != null) {
			resultImage.imageServiceParameter = image.imageServiceParameter;
			resultImage.customResponse = image.customResponse;
			resultImage.lastModified = image.lastModified;
			if (ReturnType.URL.equals(updateStatusResultParameter.returnType)) {
				resultImage.imageUrl = image.imageUrl;
			} else {
				resultImage.imageData = image.imageData;
			}
		} else {
			resultImage.imageServiceParameter = mapParamForCache;
		}

		return resultImage;
	}

	/**
	 * Encodes a bitmap-only tile into bytes, keeping the bitmap only for BUFFEREDIMAGE requests.
	 * When cacheable, stores the tile in the cache, then sets a URL with a ?_t modification stamp.
	 */
	private void cacheTileImage(ImageOutputOption imageoutputOption, ImageServiceParameter updateStatusResultParameter,
			ImageServiceTileImageCache.TileImageContent tileImage, ImageServiceImage image) {
		if(image.imageData == null && image.image != null) {
			image.imageServiceParameter = new ImageServiceParameter(updateStatusResultParameter);
			image.imageData = encodeImage(image.image,imageoutputOption);

			// 由于是直接传进去生成二进制流的，但是如果输入的二进制流的返回类型改成的是二进制或者是其他类型，是需要进行处理的
			if (!ReturnType.BUFFEREDIMAGE.equals(image.imageServiceParameter.returnType)) {
				image.image = null;
			}
		}

		String pathUrl = null;
		// 开启缓存时写入缓存
		if (isCacheable(updateStatusResultParameter)) {
			pathUrl = getImageFilePath(image.imageServiceParameter, imageoutputOption, null, tileImage.ugcHashcode);
			if (pathUrl != null && pathUrl.length() > 0) {
				// A compact file holds a 128x128 grid and is created when missing. The tile goes
				// into cell row%128, col%128 behind 12 zero bytes, the header readCompactImage
				// skips. Open returning 0 is treated as success.
				if (this.isCompactCache()) {
					CompactFile compactFile = new CompactFile();
					String params[] = updateStatusResultParameter.customParams.split(",");
					File imagefile = new File(pathUrl);
					if (!imagefile.exists()) {
						// 创建紧凑缓存文件
						compactFile.Creat(pathUrl, 128, 128, "");
					}

					if (compactFile.Open(pathUrl, "") == 0) {
						// 切片数据前保留 12 字节的头
						byte[] value = new byte[12];
						value = ArrayUtils.addAll(value, image.imageData);
						compactFile.SetAt(Integer.parseInt(params[1]) % 128, Integer.parseInt(params[2]) % 128, value);
						compactFile.Close();
					}
				} else {
					// Existing tile files are never overwritten, so a cached tile stays as first
					// written.
					File imagefile = new File(pathUrl);
					File imageurl = imagefile.getParentFile();
					if (imageurl != null && !imageurl.exists() && !imageurl.mkdirs()) {
						logger.debug(ImageServiceResource.OUTPUTMAP_CREATEFILEDIR_FAILD, imageurl.getAbsolutePath());
					}
					// 文件不存在时写入
					boolean exists = new File(pathUrl).exists();
					if (!exists) {
						writeBytesToFile(pathUrl, image.imageData);
					}
				}
			}
		}

		// The URL is built only when a cache path was computed; with caching off, imageUrl keeps
		// whatever the tile carried.
		if (pathUrl != null) {
			pathUrl = pathUrl.replace("/", "\\");
			image.imageUrl = cacheTool.pathToUrl(pathUrl) + "?_t=" + (new File(pathUrl).lastModified());
			if (this.encodedName != null) {
				image.imageUrl = image.imageUrl.replace(this.collectionName, this.encodedName);
			}
		}
	}

}
