/*
 * Serves one named map from GeoTools data stores. A Mapbox GL style JSON is read and turned into
 * vector, unique, range and label layers plus a default MapParameter, and these drive image
 * rendering, attribute and spatial queries, and vector tile generation. setProviderContext calls
 * init, which loads the data stores before building the MapInfoMaker, because style parsing
 * resolves type names, schemas and bounds through those stores. Later requests read the shared
 * MapInfoMaker for default layers, projection, layer-to-dataset lookups and supported resolutions.
 * Rendered images can go through a file cache in which concurrent requests for one path share a
 * single FutureTask, while subclasses supply the data stores, query helpers and any projection
 * text a store cannot report.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.AlongLineDirection;
import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LabelBackShape;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MVTStyle;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.ThemeLabelUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.MergeQueryResultByDatasetInfoSupported;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SDFFontsSupportedProvider;
import com.torrerio.services.components.spi.SpritesSupportedProvider;
import com.torrerio.services.providers.resource.GeoToolsMapProviderResource;
import com.torrerio.services.providers.util.AbstractGeoToolsMVTLayerQuery;
import com.torrerio.services.providers.util.AbstractMVTByGeoToolsGenerator;
import com.torrerio.services.providers.util.ColorUtil;
import com.torrerio.services.providers.util.DefaultMVTGenerator;
import com.torrerio.services.providers.util.DefaultPrjCoordSysGetter;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.providers.util.GeoToolsMapProviderTools;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.providers.util.MVTLayerConverter;
import com.torrerio.services.providers.util.MVTQueryParameterAlterForMapProvider;
import com.torrerio.services.providers.util.MapBoxStyleFontConverter;
import com.torrerio.services.providers.util.QueryExpectCountGetter;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.GeoToolsCalculateTool;
import com.torrerio.services.util.InvokeStatisticsUtil;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.PngjWriter;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.CompareFilterImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.expression.MultiplyImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.MapContent;
import org.geotools.mbstyle.MBStyle;
import org.geotools.mbstyle.function.StringTransformFunction;
import org.geotools.mbstyle.layer.MBLayer;
import org.geotools.mbstyle.parse.MBFormatException;
import org.geotools.mbstyle.parse.MBStyleParser;
import org.geotools.renderer.lite.StreamingRendererNojai;
import org.geotools.styling.AnchorPoint;
import org.geotools.styling.Displacement;
import org.geotools.styling.ExternalGraphic;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.FillImpl;
import org.geotools.styling.Font;
import org.geotools.styling.Graphic;
import org.geotools.styling.GraphicImpl;
import org.geotools.styling.Halo;
import org.geotools.styling.LabelPlacement;
import org.geotools.styling.LinePlacement;
import org.geotools.styling.LineSymbolizerImpl;
import org.geotools.styling.Mark;
import org.geotools.styling.NamedLayerImpl;
import org.geotools.styling.PointPlacementImpl;
import org.geotools.styling.PointSymbolizerImpl;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.PolygonSymbolizerImpl;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.StrokeImpl;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleImpl;
import org.geotools.styling.StyledLayer;
import org.geotools.styling.TextSymbolizerImpl;
import org.geotools.styling.UserLayerImpl;
import org.geotools.util.logging.Logging;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.style.GraphicalSymbol;
import org.opengis.style.Symbolizer;
import org.slf4j.cal10n.LocLogger;

/**
 * Several declared capabilities answer only with an exception, false or null: clearCache,
 * measureArea, the point-based getResource, updateMap and getSDFFonts.
 */
public abstract class AbstractGeoToolsMapProvider
		implements Disposable, MVTSupportedProvider, MapProvider, MergeQueryResultByDatasetInfoSupported,
		ProjectionExtent, ProviderContextAware, SDFFontsSupportedProvider, SpritesSupportedProvider {

	protected static final ResourceManager resource = new ResourceManager(GeoToolsMapProviderResource.class);
	protected static final LocLogger locLogger = LogUtil.getLocLogger(AbstractGeoToolsMapProvider.class, resource);
	/**
	 * Every scale-to-resolution conversion in this class uses this DPI, so changing it shifts all
	 * computed scales, including the default map scale and the supported resolutions that computed
	 * resolutions are snapped to.
	 */
	private static final double DEFAULT_DPI = 96.0;
	/**
	 * Number of tile levels built by initTileScales, so tileScales and tileResolutions hold
	 * indices 0 to 21; a rule scale that rounds to a level past the table falls back to the
	 * reciprocal of the rule's denominator.
	 */
	private static final int MAX_ZOOM_LEVEL = 22;
	private static final StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory();
	private static final FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2();
	private static final String SOURCES_KEY = "sources";
	/**
	 * Used only when no style path is configured. The file is resolved under the config path and
	 * must hold template layers with the ids pointLayer, lineLayer, regionLayer and
	 * regionLayer_outline, which DefaultMapInfoMaker clones once per dataset.
	 */
	private static final String DEFAULT_STYLE_PATH = "./config/mapboxstyles/defaultstyle.json";
	/**
	 * Formatted with an icon name and a size. The result is split at '#': the part before it
	 * becomes a file path under the style file's grandparent directory, and the part after it
	 * becomes the URL fragment handed to the sprite graphic.
	 */
	private static final String SPRITE_URL_TEMPLATE = "sprites/sprite#icon=${strURLEncode('%s')}&size=${strURLEncode(%d)}";
	/**
	 * A layer name ending in this suffix marks a region outline: it is styled with a line
	 * symbolizer, and its query results are retyped to LINE.
	 */
	private static final String OUTLINE_SUFFIX = "_outline";
	private static final String DEFAULT_FONT_NAME = "Microsoft YaHei Regular";
	private static final String SERIF_FONT_NAME = "Serif.plain";
	/**
	 * Searched in this order in the fonts directory beside JRE_HOME on Linux; the first file that
	 * exists becomes the default font.
	 */
	private static final String[] FONT_FILE_NAMES = { "simsun.ttc", "simfang.ttf", "SIMLI.TTF", "simhei.ttf",
			"MSYH.TTF" };
	protected static final String UTF8 = "utf-8";
	/**
	 * Style layer "type" values, used as keys when DefaultMapInfoMaker picks a template style by
	 * dataset type.
	 */
	private static final String CIRCLE_TYPE = "circle";
	private static final String LINE_TYPE = "line";
	private static final String FILL_TYPE = "fill";
	/**
	 * Suffix on a dataset name that marks a region label layer. Dataset and query-helper lookups
	 * strip it, while rewritten style source-layer names keep it after the real type name.
	 */
	protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";

	/**
	 * In-flight directory and image tasks, keyed by absolute path. putIfAbsent lets one caller run
	 * a task while the others wait on its result, and each task removes its own key when it ends.
	 */
	private ConcurrentMap<String, FutureTask<Boolean>> dirTasks = new ConcurrentHashMap<>();
	private ConcurrentMap<String, FutureTask<BufferedImage>> imageTasks = new ConcurrentHashMap<>();
	/**
	 * Returned, as a copy, by listMVTSprites only when the sprites directory does not exist.
	 */
	private static final String[] spriteNames = { "sprite", "sprite@2x" };
	private static final String EMPTY_JSON = "{}";

	/**
	 * Provider-wide switch taken from the setting; an image is cached only when both this flag and
	 * the request's cacheEnabled are true.
	 */
	protected boolean cacheEnabled = true;
	/**
	 * Its size decides how DefaultMapInfoMaker names source layers, and dispose disposes each
	 * helper in it.
	 */
	protected Map<String, GeoToolsQueryHelper> queryHelpers = Maps.newConcurrentMap();
	/**
	 * Both maps are keyed by the data source alias; loadDataStores leaves out stores whose alias
	 * is blank.
	 */
	protected Map<String, DatasourceConnectionInfo> datasourceConnInfoMap = Maps.newConcurrentMap();
	protected Map<String, DataStore> dataStores = Maps.newConcurrentMap();
	/**
	 * Include lists read by isDatasetExcluded while style layers are built.
	 */
	protected List<FilteredDatasourceInfo> datasourceInfos;
	/**
	 * Read by init and style loading for the style name, the single source key, tile URLs and
	 * layer source names, so it has to be set before init runs.
	 */
	protected String mapName;
	/**
	 * Multiplied by the processor count to size both thread pools in init; a change counts only if
	 * made before init.
	 */
	private int threadsPerCore = 8;
	private ExecutorService renderExecutor;
	private ExecutorService mvtExecutor;
	/**
	 * When true, groupAttributeFilters keeps each query's own filter instead of rewriting it from
	 * the theme's values.
	 */
	private boolean notMergeAttributeFilters;
	/**
	 * Holds either a font file path found by the Linux search or a local font name. When it is
	 * blank, text layers whose own font is not found get no symbolizer.
	 */
	private String defaultFontName;
	/**
	 * cachedFileHelper names cache files and maps paths to URLs; imageCacheHelper, wrapped for
	 * call statistics, supplies a temporary file name when the first one gives none.
	 */
	private ImageCacheHelper cachedFileHelper;
	private ImageCacheHelper imageCacheHelper;
	/**
	 * Both values are normalized in init so that outputSite ends with "/" and outputPath ends with
	 * the file separator.
	 */
	private String outputSite;
	private String outputPath;
	/**
	 * Set in init; when not null, the map name inside cache URLs is replaced with it.
	 */
	private String encodedMapName = null;
	/**
	 * 根据MapboxStyle初始化地图信息，并提供默认MapParameter。
	 */
	private MapInfoMaker mapInfoMaker = null;

	/**
	 * Protected so a subclass can swap the converter used for vector tiles; the default builds an
	 * MVTLayerConverter from the same arguments.
	 */
	protected AbstractMVTByGeoToolsGenerator.MVTLayerConverterFactory mvtLayerConverterFactory = (normalDatasets,
			regionLabelDatasets, pixelWidth, bounds, crs,
			sourcePrj) -> new MVTLayerConverter(normalDatasets, regionLabelDatasets, pixelWidth, bounds, crs,
					sourcePrj);

	/**
	 * The provider serves exactly one map, so the list holds only mapName.
	 */
	@Override
	public List<String> getNames() {
		List list = new ArrayList();
		list.add(mapName);
		return list;
	}

	/**
	 * Returns the stored default object itself rather than a copy, so a caller's changes reach
	 * every later request; any other name gives null.
	 */
	@Override
	public MapParameter getMapParameter(String mapName) {
		MapParameter mapParameter = mapInfoMaker.getDefaultMapParameter();
		if (mapParameter.name.equals(mapName)) {
			return mapParameter;
		}
		return null;
	}

	/**
	 * Always throws UnsupportedOperationException, so no cache files are removed through this
	 * call.
	 */
	public void clearCache(String mapName, Rectangle2D bounds) {
		throw new UnsupportedOperationException(
				resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_CLEAR_CACHE));
	}

	/**
	 * Works on a copy of the request, rectified against the default parameter and with blank layer
	 * names filled from captions. IO or projection errors are logged, and the result is then null.
	 */
	@Override
	public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
		ImageOutputOption newImageOutputOption = outputOption;
		if (newImageOutputOption == null) {
			newImageOutputOption = new ImageOutputOption();
		}

		MapParameter newMapParam = new MapParameter(mapParameter);
		TileTool.rectifyMapParameter(newMapParam, getDefaultMapParameter(newMapParam.name));
		fillBlankLayerNames(newMapParam);
		MapImage mapImage = null;
		try {
			mapImage = renderMapImage(newMapParam, newImageOutputOption);
		} catch (IOException | FactoryException e) {
			locLogger.warn(e.getMessage(), e);
		}

		return mapImage;
	}

	/**
	 * 图层名为空时以 caption 填充。
	 *
	 * @param mapParameter
	 *            待渲染/出图参数
	 */
	private void fillBlankLayerNames(MapParameter mapParameter) {
		// A null parameter or a null layer list leaves nothing to fill.
		if (mapParameter == null || mapParameter.layers == null) {
			return;
		}

		for (Layer layer : mapParameter.layers) {
			if (StringUtils.isBlank(layer.name)) {
				layer.name = layer.caption;
			}
			// A top-level layer without a sub-layer collection has no sub-layers to fill.
			if (layer.subLayers == null) {
				continue;
			}
			for (Layer subLayer : layer.subLayers.getLayers()) {
				// 子图层没有名字时取 caption
				if (StringUtils.isBlank(subLayer.name)) {
					subLayer.name = subLayer.caption;
				}
			}
		}
	}

	/**
	 * When returnImage is false, only mapParam is set. BINARY and DEFAULT name no image encoding,
	 * so PNG is used for them. Without the cache, BUFFEREDIMAGE returns the image, BINARY returns
	 * encoded bytes, and URL returns a file written through the cache path; any other return type
	 * leaves only mapParam set. With the cache, an existing cache file is reused before a new one
	 * is rendered.
	 */
	private MapImage renderMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws IOException, FactoryException {
		MapImage mapImage = new MapImage();
		mapImage.mapParam = new MapParameter(mapParameter);
		if (mapParameter.returnImage) {
			ImageOutputOption newImageOutputOption = new ImageOutputOption(imageOutputOption);
			if (imageOutputOption.format.equals(OutputFormat.BINARY) || imageOutputOption.format.equals(OutputFormat.DEFAULT)) {
				newImageOutputOption.format = OutputFormat.PNG;
			}
			if (!isCacheUsable(mapParameter)) {
				if (mapParameter.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
					mapImage.image = renderMap(mapParameter, newImageOutputOption);
				} else if (ReturnType.BINARY.equals(mapParameter.returnType)) {
					BufferedImage image = renderMap(mapParameter, newImageOutputOption);
					mapImage.imageData = encodeImage(image, newImageOutputOption);
				} else if (ReturnType.URL.equals(mapParameter.returnType)) {
					// A URL needs a file to point at, so the image is rendered to the cache path
					// even though caching is off for this request.
					mapImage = buildFileMapImage(mapParameter, newImageOutputOption);
				}
			} else {
				// 如果使用缓存，那么判断是否有对应的缓存图片
				mapImage = getCachedMapImage(mapParameter, newImageOutputOption);
				// A null result here comes from a BINARY cache file that could not be read; a new
				// file is then produced.
				if (mapImage == null) {
					mapImage = buildFileMapImage(mapParameter, newImageOutputOption);
				}
			}

		}
		return mapImage;
	}

	/**
	 * Returns null when caching is off. Otherwise an existing file is read into the result, and a
	 * missing file is first rendered and written.
	 */
	private MapImage getCachedMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws IOException, FactoryException {
		if (!isCacheUsable(mapParameter)) {
			return null;
		}

		MapImage mapImage = new MapImage();
		mapImage.mapParam = new MapParameter(mapParameter);
		ImageOutputOption newImageOutputOption = new ImageOutputOption(imageOutputOption);
		String filePath = getCacheFilePath(mapParameter, imageOutputOption);
		if (filePath != null && new File(filePath).exists()) {
			return fillImageFromFile(mapImage, filePath, mapParameter, newImageOutputOption);
		} else {
			return buildFileMapImage(mapParameter, imageOutputOption);
		}
	}

	/**
	 * Fills mapImage from a file on disk according to the return type: FILEURI gets the raw path,
	 * BINARY gets the bytes, and the others get a public URL. Returns null only when BINARY bytes
	 * cannot be read.
	 */
	private MapImage fillImageFromFile(MapImage mapImage, String filePath, MapParameter mapParameter,
			ImageOutputOption imageOutputOption) {
		File file = new File(filePath);
		mapImage.lastModified = file.lastModified();
		ReturnType returnType = mapParameter.returnType;
		if (ReturnType.FILEURI.equals(returnType)) {
			mapImage.imageUrl = filePath;
		} else {
			if (mapImage.imageData == null && ReturnType.BINARY.equals(returnType)) {
				mapImage.imageData = readExistingFileBytes(filePath);
				mapImage.imageUrl = null;
				if (mapImage.imageData == null) {
					return null;
				}
			} else {
				// The _t parameter carries the file's modification time in milliseconds, so the
				// URL changes whenever the file is rewritten and clients do not reuse an older
				// copy.
				mapImage.imageUrl = cachedFileHelper.pathToUrl(filePath) + "?_t=" + file.lastModified();
				if (encodedMapName != null) {
					// 如果map名需要使用编码, 则替换url中的map名
					mapImage.imageUrl = mapImage.imageUrl.replace(mapName, encodedMapName);
				}
			}
		}
		return mapImage;
	}

	/**
	 * Returns null when the file does not exist.
	 */
	private byte[] readExistingFileBytes(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return readFileBytes(filePath);
		} else {
			return null;
		}
	}

	/**
	 * Reads the whole file. On a read failure the stream is still closed, and any close failure is
	 * added as suppressed to the first failure; every IOException is logged and turned into null.
	 */
	private byte[] readFileBytes(String filePath) {// return null on error
		FileInputStream stream;
		try {
			stream = new FileInputStream(filePath);
			Throwable primaryException = null;

			byte[] bytes;
			try {
				bytes = IOUtils.toByteArray(stream);
			} catch (Throwable t) {
				primaryException = t;
				throw t;
			} finally {
				if (stream != null) {
					if (primaryException != null) {
						try {
							stream.close();
						} catch (Throwable closeException) {
							primaryException.addSuppressed(closeException);
						}
					} else {
						stream.close();
					}
				}

			}

			return bytes;
		} catch (IOException e) {
			locLogger.warn(e.getMessage());

			return null;
		}
	}

	/**
	 * Draws a filled oval marker for SYMBOLMARKER requests, stores it under the output path and
	 * returns its URL; other resource types give "". The file name is derived from the width and
	 * height, the style's hash and the format, so equal requests reuse the same file.
	 */
	@Override
	public String getResource(String mapName, ResourceParameter resourceParameter) {
		if (!ResourceType.SYMBOLMARKER.equals(resourceParameter.type)) {
			return "";
		}
		// resourcename = resources/map/type/(宽 + 高)_样式.后缀
		String resourcename = String.format("resources/%s/%s/%d_%d.%s", mapName, resourceParameter.type.toString(),
				(new HashCodeBuilder().append(resourceParameter.width).append(resourceParameter.height)).hashCode(),
				resourceParameter.style.hashCode(), resourceParameter.outputOption.format.toString());
		if (!outputSite.endsWith("/")) {
			outputSite += "/";
		}
		// Example: a PNG request gives a URL of the form outputSite +
		// "resources/<map>/SYMBOLMARKER/<size hash>_<style hash>.PNG", and a file at the same
		// relative path under the output directory.
		String url = String.format("%s%s", outputSite, resourcename);
		File file = new File(Tool.getOutputPath(outputPath), resourcename);
		// A file that already exists under this name is returned without being redrawn.
		if (!file.exists() || !file.isFile()) {
			// If the directory cannot be created, the call ends with "".
			if (!file.getParentFile().exists()) {
				try {
					FileUtils.forceMkdir(file.getParentFile());
				} catch (IOException e) {
					locLogger.warn(e.getMessage(), e);
					return "";
				}
			}
			// createBlankImage takes the height first, then the width.
			BufferedImage bufferedImage = createBlankImage(resourceParameter.height, resourceParameter.width,
					resourceParameter.outputOption.format);
			// 绘制符号图片
			Graphics graphics = bufferedImage.getGraphics();
			Color lineColor = resourceParameter.style.lineColor;
			graphics.setColor(new java.awt.Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()));
			// The oval is centered with integer math. Example: width 32 and markerWidth 10.2,
			// which rounds up to 11, give x = 16 - 11 / 2 = 11, so the oval spans pixels 11 to 21.
			graphics.fillOval(resourceParameter.width / 2 - (int) Math.ceil(resourceParameter.style.markerWidth) / 2,
					resourceParameter.height / 2 - (int) Math.ceil(resourceParameter.style.markerHeight) / 2,
					(int) Math.ceil(resourceParameter.style.markerWidth),
					(int) Math.ceil(resourceParameter.style.markerHeight));
			try {
				// A write failure is logged, and the URL is still returned.
				ImageIO.write(bufferedImage, resourceParameter.outputOption.format.toString().toLowerCase(), file);
			} catch (IOException e) {
				locLogger.error(
						resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_GETRESOURCE__FAILED,
								e.getMessage()));
			}
		}

		return url;
	}

	@Override
	public byte[] getResource(String mapName, ResourceParameter resourceParameter, Point2D[] points) {
		throw new UnsupportedOperationException(resource.getMessage(
				GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_GET_RESOURCE));
	}

	@Override
	public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParam) {
		// Without a projection in the request, the points are taken to be in the map's default
		// projection.
		if (measureParam.prjCoordSys == null) {
			// A copy is filled so that the caller's MeasureParameter keeps its null projection.
			measureParam = new MeasureParameter(measureParam);
			measureParam.prjCoordSys = mapInfoMaker.getDefaultPrjCoordSys();
		}
		return GeoToolsCalculateTool.measureDistance(points, measureParam);
	}

	@Override
	public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParam) {
		throw new UnsupportedOperationException(resource.getMessage(
				GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_MEASURE_AREA));
	}

	/**
	 * The distance is passed on as the buffer size; queryDataset buffers the geometry by it and
	 * tests for intersection.
	 */
	@Override
	public QueryResult queryByDistance(String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
		return queryInternal(geometry, distance, null, queryParameterSet, null, false);
	}

	/**
	 * A distance of zero keeps queryDataset from buffering, so the given mode alone drives the
	 * spatial test.
	 */
	@Override
	public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
			QueryParameterSet queryParameterSet) {
		return queryInternal(geometry, 0, null, queryParameterSet, spatialQueryMode, false);
	}

	/**
	 * Only the bounds constrain this query; geometry, distance and mode stay unset.
	 */
	@Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
		return queryInternal(null, 0, bounds, queryParameterSet, null, false);
	}

	/**
	 * Builds one merged query per dataset. Layer filters are grouped by dataset name and joined
	 * with OR, and the caller's queryParams array is replaced with the merged parameters before
	 * the query runs.
	 */
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet,
			boolean mergeResultByDatasetInfo) {
		// 获取分组后的查询过滤条件 <图层(数据集/ 专题图)名，过滤条件>
		Map<String, Set<String>> filterMap = groupAttributeFilters(queryParameterSet);

		return queryWithMergedFilters(filterMap, bounds, queryParameterSet, mergeResultByDatasetInfo);
	}

	/**
	 * 获取分组后的查询过滤条件
	 *
	 * @param queryParameterSet
	 *            查询参数集合
	 * @return filterMap 分组后的查询过滤条件 <图层(数据集/ 专题图)名，过滤条件>
	 */
	private Map<String, Set<String>> groupAttributeFilters(QueryParameterSet queryParameterSet) {
		// For each parameter whose layer maps to a dataset, a unique or range theme layer with the
		// same name rewrites the parameter's attributeFilter from the theme's values, and the
		// resulting filter is grouped under the dataset name. Parameters whose layer has no
		// dataset are dropped.
		HashMap<String, Set<String>> filterMap = Maps.newHashMap();

		for (int queryParaIndex = 0; queryParaIndex < queryParameterSet.queryParams.length; queryParaIndex++) {
			QueryParameter queryParam = queryParameterSet.queryParams[queryParaIndex];
			String layerName = queryParam.name;
			String datasetName = getDatasetNameByLayer(layerName);

			if (datasetName != null) {
				for (UGCLayer layer : mapInfoMaker.getDefaultLayers()) {
					// Only theme layers qualify; for vector layers the filter the caller sent is
					// kept.
					if (layer.name.equals(layerName) && !(layer instanceof UGCVectorLayer) && layer instanceof UGCThemeLayer) {
						UGCThemeLayer themeLayer = (UGCThemeLayer) layer;
						String rightFilter = "";
						StringBuilder sb = new StringBuilder();// 记录一个过滤条件中的每一部分

						switch (themeLayer.theme.type) {
						case UNIQUE:
							// continue moves on to the next default layer, so this parameter's
							// filter stays as the caller gave it.
							if (notMergeAttributeFilters) {
								continue;
							}

							ThemeUnique uniqueTheme = (ThemeUnique) themeLayer.theme;
							// The build methods also write the finished filter, wrapped in
							// brackets, into queryParam.attributeFilter, and that value is what
							// addAttributeFilter stores.
							rightFilter += buildUniqueFilter(queryParam, uniqueTheme, sb, rightFilter);
							break;
						case RANGE:
							if (notMergeAttributeFilters) {
								continue;
							}

							ThemeRange rangeTheme = (ThemeRange) themeLayer.theme;
							rightFilter += buildRangeFilter(queryParam, rangeTheme, sb, rightFilter);
							break;
						default:
							break;
						}
					}
				}
				addAttributeFilter(filterMap, queryParam, datasetName);
			}
		}
		return filterMap;
	}

	/**
	 * The set drops identical filters coming from several layers on one dataset. A parameter
	 * without a filter adds null, which later makes the merged query for that dataset unfiltered.
	 */
	private void addAttributeFilter(Map<String, Set<String>> filterMap, QueryParameter queryParam, String datasetName) {
		Set<String> attributeFilters;
		if (!filterMap.containsKey(datasetName)) {
			attributeFilters = Sets.newHashSet();
			filterMap.put(datasetName, attributeFilters);
		} else {
			attributeFilters = filterMap.get(datasetName);
		}
		attributeFilters.add(queryParam.attributeFilter);
	}

	/**
	 * 合并后的图层查询，并对查询结果进行一定的处理
	 *
	 * @param filterMap
	 *            分组后的查询过滤条件 <图层(数据集/ 专题图)名，过滤条件>
	 * @param bounds
	 *            查询范围
	 * @param queryParameterSet
	 *            查询参数集合
	 * @return 查询结果
	 */
	private QueryResult queryWithMergedFilters(Map<String, Set<String>> filterMap, Rectangle2D bounds,
			QueryParameterSet queryParameterSet, boolean mergeResultByDatasetInfo) {

		// Replaces the caller's array, so queryParameterSet holds the merged parameters after the
		// call.
		QueryParameter[] queryParams = toMergedQueryParameters(filterMap);
		queryParameterSet.queryParams = queryParams;
		return queryInternal(null, 0, bounds, queryParameterSet, null, mergeResultByDatasetInfo);
	}

	/**
	 * 合并查询条件 相同图层多个查询条件使用OR 连接 同一个数据集，合并为一个查询条件
	 *
	 * @param filterMap
	 *            图层--过滤条件
	 * @return QueryParameter数组
	 */
	private QueryParameter[] toMergedQueryParameters(Map<String, Set<String>> filterMap) {
		// Produces one parameter per dataset. Example: {"a=1", "b>2"} gives "(a=1) or (b>2)",
		// while {null, "a=1"} gives no filter, so the whole dataset is queried. Entry order
		// follows the HashMap and is not fixed.
		List<QueryParameter> queryParameters = new ArrayList<>();

		for (Map.Entry<String, Set<String>> entry : filterMap.entrySet()) {
			String name = entry.getKey();
			Set<String> filterString = entry.getValue();
			QueryParameter queryParam = new QueryParameter();
			queryParam.name = name;
			if (!filterString.contains(null)) {
				// The filters are joined with " or ", each in brackets, since a vector layer's
				// filter comes as the caller gave it.
				queryParam.attributeFilter = "(" + StringUtils.join(filterString, ") or (") + ")";
			}
			queryParameters.add(queryParam);
		}
		return queryParameters.toArray(new QueryParameter[queryParameters.size()]);
	}

	/**
	 * 分段专题图过滤条件的结构如下： (”CLASSID”>7001 and ”CLASSID”<9000) or ”CLASSID”>10001
	 *
	 * @param queryParam
	 * @param rangeTheme
	 * @param sb
	 */
	private String buildRangeFilter(QueryParameter queryParam, ThemeRange rangeTheme, StringBuilder sb,
			String rightFilter) {
		// Uses the values of the theme's first item. Example with expression POP: an item from 100
		// to 0 gives "(POP>=100.0)", and an item from 5 to 2 gives "(POP>=2.0 and POP<5.0)", since
		// a smaller end swaps the bounds.
		String rangeExpression = rangeTheme.rangeExpression;
		double start = 0;
		double end = 0;

		for (int tempItemIndex = 0; tempItemIndex < rangeTheme.items.length; tempItemIndex++) {
			start = rangeTheme.items[0].start;
			end = rangeTheme.items[0].end;
			// 最后一段没有上限时 end 为 0，只生成 >= start 的条件
			if (StringUtils.isEmpty(rightFilter)) {
				if (start > end && end == 0) {
					rightFilter = rangeExpression + ">=" + start;
				} else if (start > end) {
					rightFilter = sb.append(rangeExpression).append(">=").append(end).append(" and ")
							.append(rangeExpression).append("<").append(start).toString();
				} else {
					rightFilter = sb.append(rangeExpression).append(">=").append(start).append(" and ")
							.append(rangeExpression).append("<").append(end).toString();
				}
			} else {
				if (start > end && end == 0) {
					rightFilter = rightFilter + " or " + rangeExpression + ">=" + start;
				} else if (start > end) {
					rightFilter = rightFilter + sb.append(" or ").append(rangeExpression).append(">=").append(end)
							.append(" and ").append(rangeExpression).append("<").append(start);
				} else {
					rightFilter = rightFilter + sb.append(" or ").append(rangeExpression).append(">=").append(start)
							.append(" and ").append(rangeExpression).append("<").append(end);
				}
			}
		}
		queryParam.attributeFilter = "(" + rightFilter + ")";
		return rightFilter;
	}

	/**
	 * 单值专题图过滤条件的结构如下： "SMCLASS"='3020401' or "SMCLASS"='3020403' or
	 * "SMCLASS"='3020406'
	 *
	 * @param queryParam
	 * @param uniqueTheme
	 * @param sb
	 */
	private String buildUniqueFilter(QueryParameter queryParam, ThemeUnique uniqueTheme, StringBuilder sb,
			String rightFilter) {
		String uniqueExpression = uniqueTheme.uniqueExpression;
		String unique = null;
		// Items are ORed in the form expr='value'. Example: values 1 and 2 give
		// "(expr='1' or expr='2')".
		for (int tempItemIndex = 0; tempItemIndex < uniqueTheme.items.length; tempItemIndex++) {
			unique = uniqueTheme.items[tempItemIndex].unique;
			if (StringUtils.isEmpty(rightFilter)) {
				rightFilter = sb.append(uniqueExpression).append("=").append("'").append(unique).append("'").toString();
			} else {
				// Clearing the builder keeps only the new " or ..." segment, because rightFilter
				// already holds the earlier terms.
				sb.delete(0, sb.length());
				rightFilter = rightFilter + sb.append(" or ").append(uniqueExpression).append("=").append("'").append(unique)
						.append("'");
			}

		}
		queryParam.attributeFilter = "(" + rightFilter + ")";
		return rightFilter;
	}

	/**
	 * 根据图层名获取对应的数据集名
	 *
	 * @param layerName
	 *            图层名
	 * @return 查询需要的数据集名
	 */
	private String getDatasetNameByLayer(String layerName) {
		// Returns null when no layer with this name was built from the style.
		DatasetInfo dataSetInfo = mapInfoMaker.getLayerDatasets().get(layerName);
		if (dataSetInfo == null) {
			return null;
		}
		return dataSetInfo.name;
	}

	/**
	 * Attribute-only query: no geometry, bounds or mode.
	 */
	@Override
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
		return queryInternal(null, 0, null, queryParameterSet, null, false);
	}

	/**
	 * Replaces the stored default for every later request and returns it.
	 */
	public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
		mapInfoMaker.setDefaultMapParameter(mapParameter);
		return mapInfoMaker.getDefaultMapParameter();
	}

	/**
	 * Returns null when no default exists yet or when the name differs.
	 */
	@Override
	public MapParameter getDefaultMapParameter(String mapName) {
		MapParameter mapParameter = mapInfoMaker.getDefaultMapParameter();
		if (mapParameter == null || !mapParameter.name.equals(mapName)) {
			return null;
		}
		return mapParameter;
	}

	/**
	 * 1. 获取地图的范围 2.scale等于实际Bounds宽度 dpi_屏幕分辨率的换算关系 让图与图的无缝对接
	 *
	 * @param layerName
	 *            图层名称
	 * @param mapParameter
	 *            地图参数
	 * @param outputOption
	 *            输出参数
	 */
	public MapImage viewEntire(String layerName, MapParameter mapParameter, ImageOutputOption outputOption) {
		ImageOutputOption newImageOutputOption = outputOption;
		MapParameter newMapParam = new MapParameter(mapParameter);
		// standardize fills unset fields from the default parameter before the scale is worked out
		// from the bounds.
		newMapParam.standardize(mapInfoMaker.getDefaultMapParameter());
		updateViewParameters(newMapParam);
		if (newImageOutputOption == null) {
			newImageOutputOption = new ImageOutputOption();
		}

		MapImage mapImage = null;
		try {
			mapImage = renderMapImage(newMapParam, newImageOutputOption);
		} catch (IOException | FactoryException e) {
			locLogger.warn(e.getMessage(), e);
		}

		return mapImage;
	}

	/**
	 * The scale is derived so that the bounds fill the viewer exactly, and the view is set to show
	 * the whole bounds.
	 */
	private void updateViewParameters(MapParameter mapParameter) {
		mapParameter.scale = resolveScale(mapParameter.bounds, mapParameter.viewer, mapParameter.prjCoordSys);
		mapParameter.viewBounds = mapParameter.bounds;
	}

	/**
	 * Example: bounds 2560 units wide in a 256-pixel viewer give resolution 10. That value is
	 * snapped to a supported resolution within 1e-6 and turned into a scale at 96 DPI; without a
	 * coordinate unit the scale is 0.
	 */
	private double resolveScale(Rectangle2D bounds, Rectangle viewer, PrjCoordSys prjCoordSys) {
		double resolution = LargeDouble.divide(bounds.width(), viewer.getWidth());
		double rectifiedResolution = mapInfoMaker.rectifyResolution(resolution);
		return prjCoordSys.coordUnit != null
				? TileTool.resolutionToScale(rectifiedResolution, DEFAULT_DPI, prjCoordSys.coordUnit)
				: 0;
	}

	/**
	 * Built from getMapImage, so it shares that method's copy, rectification and cache behavior;
	 * only the URL, map name, view and modification time are kept.
	 */
	public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
		Overview overview = new Overview();
		MapImage mapImage = getMapImage(mapParameter, outputOption);
		overview.imageUrl = mapImage.imageUrl;
		overview.mapName = mapImage.mapParam.name;
		overview.viewBounds = mapImage.mapParam.viewBounds;
		overview.viewer = mapImage.mapParam.viewer;
		overview.lastModified = mapImage.lastModified;
		return overview;
	}

	/**
	 * Queries everything within maxDistance, then handleQueryResult keeps the nearest features up
	 * to the caller's original expectCount. A distance of 0 or less is rejected.
	 */
	@Override
	public QueryResult findNearest(String mapName, Geometry geometry, double maxDistance, QueryParameterSet queryParameterSet) {
		if (maxDistance <= 0) {
			throw new GeoPackageException(
					resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_MAXDISTANCE_LESSTHAN_ZERO));
		}
		int oldExpectCount = queryParameterSet.expectCount;
		QueryParameterSet newParam = new QueryParameterSet(queryParameterSet);
		// Geometry is always fetched so distances can be measured; the caller's own queryOption is
		// passed to handleQueryResult.
		newParam.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
		newParam.startRecord = 0;
		newParam.expectCount = 100000;// 加大查询记录数，让所有符合条件的地物被查询，再根据距离取出最近的结果。
		// 无需返回总记录数
		newParam.ignoreTotalCount = true;
		return GeoToolsMapProviderTools.handleQueryResult(queryInternal(geometry, maxDistance, null, newParam, null, false),
				geometry, oldExpectCount, queryParameterSet.queryOption);
	}

	/**
	 * Every capability except the five listed is reported as supported.
	 */
	@Override
	public boolean support(String mapName, MapCapability capability) {
		if (ArrayUtils.contains(new MapCapability[] { MapCapability.MVTCapabilities, MapCapability.Area,
				MapCapability.Distance, MapCapability.CharFeatureInfoSpecs, MapCapability.ChartAttributeQuery },
				capability)) {
			return false;
		}
		return true;
	}

	/**
	 * Each call parses a fresh copy of the stored style, so callers can change the result without
	 * touching the stored one.
	 */
	private JSONObject getStyleJsonObject() {
		return mapInfoMaker.getStyleJsonObj();
	}

	/**
	 * Only MapBox_GL styles are produced; the MapInfoMaker subclass chooses which style layers are
	 * kept.
	 */
	@Override
	public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
		if (VectorStyleType.MapBox_GL.equals(type)) {
			return mapInfoMaker.getVectorStyleByLayerNames(getStyleJsonObject(), layerNames);
		}
		throw new UnsupportedOperationException(
				resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_GET_VECTORSTYLE));
	}

	/**
	 * Rewrites every tile URL of every source with the request's template. It works on a fresh
	 * copy, so the stored style keeps its original URLs. Other style types throw
	 * NotSupportedException.
	 */
	@Override
	public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
		if (VectorStyleType.MapBox_GL == vectorStyleParameter.type) {
			JSONObject styleObject = getStyleJsonObject();
			JSONObject sourceObject = (JSONObject) styleObject.get("sources");
			if (sourceObject != null) {
				for (String tmpSource : sourceObject.keySet()) {
					Object tmpSourceObj = sourceObject.get(tmpSource);
					if (tmpSourceObj == null) {
						continue;
					}
					JSONObject tmpSourceJsonObj = (JSONObject) tmpSourceObj;
					JSONArray tmpTiles = new JSONArray();
					JSONArray resourceTiles = (JSONArray) ((JSONObject) tmpSourceObj).get("tiles");
					for (int idx = 0; idx < resourceTiles.size(); idx++) {
						tmpTiles.add(idx, MVTTileProviderUtil.replaceTileJson(resourceTiles.getString(idx),
								vectorStyleParameter.tileURLTemplate));
					}
					tmpSourceJsonObj.put("tiles", tmpTiles);
				}
			}
			return new MVTStyle(styleObject);
		}
		throw new NotSupportedException();
	}

	/**
	 * Updating is not offered; this call never changes the stored map.
	 */
	public boolean updateMap(MapParameter mapParameter) {
		return false;
	}

	/**
	 * 此方法为服务启动时，构建GeoToolsMapProvider时的回调函数
	 * 主要功能为：
	 * 1、加载JSON配置文件中的相关配置信息：outpath、outputSite、线程数等
	 * 2、加载MapBoxStyle样式文件
	 * 3、通过MapBoxStyle和数据源信息初始化默认地图参数
	 *
	 * @param providerContext
	 *            PROVIDER上下文
	 */
	@Override
	public void setProviderContext(final ProviderContext providerContext) {
		// In SOLE_EXTEND_MODULE start mode the provider refuses to start.
		if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
			throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name()
					+ " is not found. Please makde sure the license is correctly configured");
		}
		GeoToolsMapProviderSetting mapProviderSetting = providerContext.getConfig(GeoToolsMapProviderSetting.class);

		try {
			// IO and JSON parse failures are logged with the setting's name and rethrown as
			// GeoToolsDataProviderException.
			init(mapProviderSetting);
		} catch (IOException | ParseException e) {
			locLogger.error(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_MAP_PROVIDER_INIT_FAILED, mapProviderSetting.getName()), e);
			throw new GeoToolsDataProviderException(
					resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_MAP_PROVIDER_INIT_FAILED, mapProviderSetting.getName()));
		}
	}

	/**
	 * Registers each data store under its connection alias. Stores with a blank alias are skipped
	 * with a warning, so queries and style loading never see them.
	 */
	private void loadDataStores(GeoToolsMapProviderSetting mapProviderSetting) {
		datasourceInfos = mapProviderSetting.getFilterDatasource();
		Map<DatasourceConnectionInfo, DataStore> connInfo2DataStore = initDataStores(mapProviderSetting);
		// A null map from the subclass leaves the provider with no data stores.
		if (connInfo2DataStore == null) {
			return;
		}

		connInfo2DataStore.entrySet().stream().forEach(entry -> {
			DatasourceConnectionInfo key = entry.getKey();
			DataStore value = entry.getValue();
			String datasourceName = key.alias;
			if (StringUtils.isBlank(datasourceName)) {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_FIND_EMPTY_DATASOURCENAME));
			} else {
				datasourceConnInfoMap.put(datasourceName, key);
				dataStores.put(datasourceName, value);
			}
		});
	}

	/**
	 * Disposes every query helper and asks both pools to shut down; tasks still running are not
	 * awaited.
	 */
	@Override
	public void dispose() {
		for (GeoToolsQueryHelper queryHelper : queryHelpers.values()) {
			queryHelper.dispose();
		}
		if (renderExecutor != null) {
			renderExecutor.shutdown();
		}
		if (mvtExecutor != null) {
			mvtExecutor.shutdown();
		}
	}

	/**
	 * Order matters: the data stores must exist before createMapInfoMaker parses the style, and
	 * the pools before any render or tile request. encodedMapName is computed from mapName, which
	 * must already be set.
	 */
	protected void init(GeoToolsMapProviderSetting mapProviderSetting) throws IOException, ParseException {
		loadDataStores(mapProviderSetting);
		int processor = Runtime.getRuntime().availableProcessors();
		// Example: 4 processors and 8 threads per core give two pools of 32 threads each.
		renderExecutor = Executors.newFixedThreadPool(processor * getThreadsPerCore(),
				new NamedThreadFactory("gt_render_executors"));
		mvtExecutor = Executors.newFixedThreadPool(processor * getThreadsPerCore(),
				new NamedThreadFactory("mvt_generator"));

		outputPath = Tool.getOutputPath(mapProviderSetting.getOutputPath());
		outputSite = mapProviderSetting.getOutputSite();
		cacheEnabled = !mapProviderSetting.isCacheDisabled();
		notMergeAttributeFilters = mapProviderSetting.isNotMergeAttributeFilters();
		// Both values get a trailing separator so later code can append relative names directly;
		// for example, a site of "out" becomes "out/".
		if (!outputSite.endsWith("/")) {
			outputSite += "/";
		}
		if (!outputPath.endsWith(File.separator)) {
			outputPath += File.separator;
		}

		// A configured style path that does not exist throws; a blank path uses the default style,
		// which is generated from the data stores.
		mapInfoMaker = new MapInfoMakerFactory().createMapInfoMaker(mapProviderSetting.getStylePath(),
				mapProviderSetting.getScales());
		encodedMapName = TileTool.encodeMapName(mapName);
		// Both helpers use the same path and site; only the second is wrapped for statistics.
		cachedFileHelper = new ImageCacheHelperImpl(outputPath, outputSite);
		this.imageCacheHelper = InvokeStatisticsUtil.wrapForStatistics(ImageCacheHelper.class,
				new ImageCacheHelperImpl(outputPath, outputSite));
	}

	/**
	 * Builds the style from templates. Every geometry-bearing type in every data store gets a
	 * layer cloned from the template for its geometry type, and each region type also gets an
	 * outline layer.
	 */
	private class DefaultMapInfoMaker extends AbstractMapInfoMaker {
		DefaultMapInfoMaker(File mbStyleFile, double[] scales) {
			super(mbStyleFile, scales);
		}

		/**
		 * Converts the style to json-simple for readMapExtent, then back to fastjson, so the
		 * returned style lists the generated layers instead of the template's.
		 */
		@Override
		protected JSONObject initMBStyle() throws IOException {
			JSONObject jsonObject = super.initMBStyle();
			org.json.simple.JSONObject simpleJsonObject = null;
			try {
				InputStreamReader isReader = new InputStreamReader(
						new ByteArrayInputStream(jsonObject.toJSONString().getBytes("UTF-8")));
				simpleJsonObject = (org.json.simple.JSONObject) new JSONParser().parse(isReader);
			} catch (IOException | ParseException e) {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_READ_STYLEFILE_FAILED), e);
				throw new GeoToolsDataProviderException(
						resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_READ_STYLEFILE_FAILED));
			}

			org.json.simple.JSONObject mapJson = null;
			try {
				// 根据数据集生成默认图层样式
				mapJson = readMapExtent(simpleJsonObject);
			} catch (IOException e) {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ACCESS_DATASOURCE_FAILED), e);
				throw new GeoToolsDataProviderException(
						resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ACCESS_DATASOURCE_FAILED));
			}

			return (JSONObject) JSONObject.parse(mapJson.toJSONString());
		}

		/**
		 * Orders the layers as regions, then lines, then points, and drops layers of any other
		 * dataset type. buildDefaultMapParameter reverses this list and renderMap reverses it
		 * back, so regions are added first and drawn at the bottom.
		 */
		@Override
		protected List<UGCLayer> initDefaultLayers(MBStyle mbStyle) throws IOException {

			List<UGCLayer> layers = super.initDefaultLayers(mbStyle);
			List<UGCLayer> pointLayers = new ArrayList<>();
			List<UGCLayer> lineLayers = new ArrayList<>();
			List<UGCLayer> pgLayers = new ArrayList<>();
			for (UGCLayer ugcLayer : layers) {
				switch (ugcLayer.datasetInfo.type) {
				case LINE: {
					lineLayers.add(ugcLayer);
					break;
				}
				case POINT: {
					pointLayers.add(ugcLayer);
					break;
				}
				case REGION: {
					pgLayers.add(ugcLayer);
					break;
				}
				default:
				}
			}
			layers.clear();
			layers.addAll(pgLayers);
			layers.addAll(lineLayers);
			layers.addAll(pointLayers);
			return layers;
		}

		/**
		 * Indexes the template layers by id, then emits one layer per geometry-bearing type per
		 * data store, named after the type; the packet_metadatas table is skipped. The result
		 * keeps the template's other keys and gets version 8 and the map name.
		 */
		private org.json.simple.JSONObject readMapExtent(org.json.simple.JSONObject mapJson) throws IOException {
			org.json.simple.JSONArray configLayers = (org.json.simple.JSONArray) mapJson.get("layers");
			Map<String, org.json.simple.JSONObject> configLayersMap = Maps.newHashMap();
			for (int i = 0; i < configLayers.size(); i++) {
				org.json.simple.JSONObject configLayer = (org.json.simple.JSONObject) configLayers.get(i);
				String layerName = (String) configLayer.get("id");
				configLayersMap.put(layerName, configLayer);
			}

			// 初始化图层信息
			org.json.simple.JSONArray layers = new org.json.simple.JSONArray();
			for (Map.Entry<String, DataStore> dataStoreEntry : dataStores.entrySet()) {
				DataStore tmpDataStore = dataStoreEntry.getValue();
				String datasourceName = dataStoreEntry.getKey();
				String[] typeNames = getDefaultTypeNames(datasourceName, tmpDataStore);
				SimpleFeatureSource featureSource;
				DatasetType datasetType;
				for (String typeName : typeNames) {
					if (StringUtils.equalsIgnoreCase(typeName, "packet_metadatas")) {
						continue;
					}
					featureSource = tmpDataStore.getFeatureSource(typeName);
					if (featureSource.getSchema() != null && featureSource.getSchema().getGeometryDescriptor() != null) {
						datasetType = getDatasetType(featureSource.getSchema().getGeometryDescriptor().getType());
						org.json.simple.JSONObject typeLayer = null;
						String sourceLayer = null;

						// The source-layer name depends on how many query helpers exist: with one,
						// it is "type@<helper key>"; with two or more, "type@type"; with none, it
						// stays null.
						if (queryHelpers.size() == 1) {
							Iterator iterator = queryHelpers.keySet().iterator();
							if (iterator.hasNext()) {
								String datasource = (String) iterator.next();
								sourceLayer = typeName + "@" + datasource;
							}
						} else if (queryHelpers.size() >= 2) {
							sourceLayer = typeName + "@" + typeName;
						}
						switch (datasetType) {
						case POINT: {
							// clone makes a shallow HashMap copy, so nested objects such as paint
							// are shared by all layers of one type, and only top-level keys such
							// as id differ.
							typeLayer = (org.json.simple.JSONObject) configLayersMap
									.get("pointLayer").clone();
							break;
						}
						case LINE: {
							typeLayer = (org.json.simple.JSONObject) configLayersMap
									.get("lineLayer").clone();
							break;
						}
						case REGION: {
							typeLayer = (org.json.simple.JSONObject) configLayersMap
									.get("regionLayer").clone();
							// 添加区域边界图层
							org.json.simple.JSONObject outLineLayer = (org.json.simple.JSONObject) configLayersMap
									.get("regionLayer_outline").clone();
							// Example: the type "parcels" gets an outline layer "parcels_outline"
							// beside its fill layer "parcels".
							String outlinelayName = typeName + "_outline";
							outLineLayer.put("id", outlinelayName);
							// 添加source
							outLineLayer.put("source", mapName);
							// source-layer 为 数据集名@数据源名
							outLineLayer.put("source-layer", sourceLayer);
							layers.add(outLineLayer);
							break;
						}
						// Datasets of geometry types outside point, line and region are not
						// supported by the default style and are skipped.
						default:
							// continue also skips the id and source assignments below, so no layer
							// is added for this type.
							continue;
						}
						typeLayer.put("id", typeName);
						typeLayer.put("source", mapName);
						typeLayer.put("source-layer", sourceLayer);
						layers.add(typeLayer);
					}
				}
			}
			// Another shallow copy; only "layers", "version" and "name" are replaced.
			org.json.simple.JSONObject newStyleJson = (org.json.simple.JSONObject) mapJson.clone();
			newStyleJson.put("layers", layers);
			newStyleJson.put("version", 8);
			newStyleJson.put("name", mapName);
			return newStyleJson;
		}

		/**
		 * Picks a template style for each requested layer by the dataset type of the matching
		 * sub-layer in the default parameter; when several style layers share a type, the last one
		 * wins. Names without a matching sub-layer are skipped.
		 */
		@Override
		protected JSONArray getVectorStyle(JSONArray layerArray, String[] tileLayerNames) {
			JSONArray outputs = new JSONArray();
			Map<String, Object> layerTypeDefaultStyleMap = new HashMap<>();
			String outlineTypeKey = "outline";
			for (int i = 0; i < layerArray.size(); i++) {
				JSONObject matchObj = layerArray.getJSONObject(i);
				String type = (String) matchObj.get("type");
				String id = (String) matchObj.get("id");
				if (isOutlineLayer(id)) {
					layerTypeDefaultStyleMap.put(outlineTypeKey, matchObj);
				} else {
					layerTypeDefaultStyleMap.put(type, matchObj);
				}
			}
			for (String layerName : tileLayerNames) {
				// Looks only in the first top-level layer, where buildDefaultMapParameter puts
				// every sub-layer.
				UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) getDefaultMapParameter().layers.get(0).subLayers.get(
						layerName);
				if (ugcVectorLayer != null) {
					switch (ugcVectorLayer.datasetInfo.type) {
					case POINT: {
						outputs.add(layerTypeDefaultStyleMap.get(CIRCLE_TYPE));
						break;
					}
					case LINE: {
						outputs.add(layerTypeDefaultStyleMap.get(LINE_TYPE));
						break;
					}
					case REGION: {
						if (isOutlineLayer(layerName)) {
							outputs.add(layerTypeDefaultStyleMap.get(outlineTypeKey));
						} else {
							outputs.add(layerTypeDefaultStyleMap.get(FILL_TYPE));
						}
						break;
					}
					default:
					}
				}
			}
			return outputs;
		}

		/**
		 * When scales are configured, each layer's range is replaced with the first and last
		 * supported scales; otherwise layers keep the range taken from the style.
		 */
		@Override
		protected void alterLayerScale(UGCLayer layer) {
			double[] supportScales = getSupportScales();
			layer.minScale = ArrayUtils.isNotEmpty(supportScales) ? supportScales[0] : layer.minScale;
			layer.maxScale = ArrayUtils.isNotEmpty(supportScales) ?
					supportScales[supportScales.length - 1] : layer.maxScale;
		}
	}

	/**
	 * Hook for subclasses that expose only some types; the default lists every type in the store.
	 */
	protected String[] getDefaultTypeNames(String datasourceName, DataStore dataStore) throws IOException {
		return dataStore.getTypeNames();
	}

	/**
	 * Uses a configured style file as it is. getVectorStyle returns the style layers whose id
	 * equals a requested name, in request order, and leaves out names with no match.
	 */
	private class FileStyleMapInfoMaker extends AbstractMapInfoMaker {
		FileStyleMapInfoMaker(File mbStyleFile, double[] scales) {
			super(mbStyleFile, scales);
		}

		@Override
		protected JSONArray getVectorStyle(JSONArray layerArray, String[] tileLayerNames) {
			JSONArray outputs = new JSONArray();
			for (String str : tileLayerNames) {
				for (int i = 0; i < layerArray.size(); i++) {
					JSONObject matchObj = layerArray.getJSONObject(i);
					if (((String) matchObj.get("id")).equals(str)) {
						outputs.add(matchObj);
						break;
					}
				}
			}
			return outputs;
		}
	}

	/**
	 * <p>
	 * 根据mapboxstyle模板创建 initMapInfo时使用。
	 * </p>
	 * 未配置mapboxstyle模板时使用默认模板；配置的模板不存在时抛出异常
	 */
	private class MapInfoMakerFactory {
		/**
		 * Picks the maker from the configuration and then calls init, which parses the style and
		 * builds the default layers and parameter, so the maker returned is ready to use.
		 */
		public MapInfoMaker createMapInfoMaker(String mapboxStylePath, double[] scales) {
			MapInfoMaker mapInfoMaker = null;

			if (StringUtils.isNotBlank(mapboxStylePath)) {
				File mapboxStyleFile = new File(Tool.getApplicationPath(mapboxStylePath));
				// A configured path must name an existing file; otherwise
				// GeoToolsDataProviderException is thrown.
				if (!mapboxStyleFile.exists() || !mapboxStyleFile.isFile()) {
					locLogger.debug(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_MBSTYLE_NOT_EXIST_USE_DEFAULTSTYLE));
					throw new GeoToolsDataProviderException(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_MBSTYLE_NOT_EXIST_USE_DEFAULTSTYLE));
				}
				mapInfoMaker = new FileStyleMapInfoMaker(mapboxStyleFile, scales);
			} else {
				locLogger.debug(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_NOT_SET_MBSTYLE_USE_DEFAULTSTYLE));
				// The default style is resolved under the config path.
				mapInfoMaker = new DefaultMapInfoMaker(
						new File(Tool.getConfigPath(), DEFAULT_STYLE_PATH), scales);
			}

			// 执行初始化操作
			mapInfoMaker.init();

			return mapInfoMaker;
		}
	}

	/**
	 * 遍历datastore的类型名，找出以feature名开头（或为去掉区域标签后缀后的feature名）、并且包含图形对象的类型
	 *
	 * @param datasourceName
	 *            所属数据源名
	 * @param featureName
	 *            Feature名
	 * @return 找到的数据源、实际类型名与实际数据源名
	 * @throws IOException
	 */
	protected Tuple3 findActualDataStoreAndTypeName(final String datasourceName, String featureName) throws IOException {
		// Matches type names ignoring case: a name that starts with the feature name, or, when the
		// feature name ends in "_ip", the name equal to it without that suffix. Example: "roads"
		// matches "roads" and "roads_main"; "parcels_ip" matches "parcels".
		DataStore dataStore = null;
		String actualTypeName = null, actualDatasourceName = null;
		for (Map.Entry<String, DataStore> dataStoreEntry : dataStores.entrySet()) {
			final String datasourceKey = dataStoreEntry.getKey();
			final DataStore tmpDataStore = dataStoreEntry.getValue();
			if (tmpDataStore != null && tmpDataStore.getNames() != null) {
				final String finalName = featureName.toLowerCase();
				List<String> typeNames = tmpDataStore.getNames().stream().map(name -> name.getLocalPart()).filter(
						name -> (name.toLowerCase().startsWith(finalName))
								|| (finalName.endsWith(REGION_THEME_LABEL_POSTFIX) && name
								.equalsIgnoreCase(finalName.substring(0, finalName.indexOf(REGION_THEME_LABEL_POSTFIX)))))
						.collect(Collectors.toList());
				if (typeNames.size() == 0) {
					continue;
				}
				// Any match that has a geometry descriptor is taken, so at least one match must
				// have geometry; otherwise Optional.get throws.
				actualTypeName = typeNames.stream().filter(name -> {
					try {
						return tmpDataStore.getFeatureSource(name).getSchema().getGeometryDescriptor() != null;
					} catch (IOException e) {
						return false;
					}
				}).findAny().get();
				// Every store is searched and a later match replaces an earlier one; if no store
				// matches, all three results are null.
				actualDatasourceName = datasourceKey;
				dataStore = tmpDataStore;
			}
		}
		return new Tuple3(dataStore, actualTypeName, actualDatasourceName);
	}

	/**
	 * Generic Geometry or GeometryCollection bindings give UNDEFINED, and the default style drops
	 * layers of that type.
	 */
	protected DatasetType getDatasetType(GeometryType geoType) {
		Class<?> geoCls = geoType.getBinding();
		DatasetType datasetType;
		if (Point.class.equals(geoCls) || MultiPoint.class.equals(geoCls)) {
			datasetType = DatasetType.POINT;
		} else if (MultiLineString.class.equals(geoCls) || LineString.class.equals(geoCls)) {
			datasetType = DatasetType.LINE;
		} else if (Polygon.class.equals(geoCls) || MultiPolygon.class.equals(geoCls)) {
			datasetType = DatasetType.REGION;
		} else {
			datasetType = DatasetType.UNDEFINED;
		}
		return datasetType;
	}

	/**
	 * Subclass hook that opens one data store per connection; each key supplies the alias used as
	 * the data source name.
	 */
	protected abstract Map<DatasourceConnectionInfo, DataStore> initDataStores(
			GeoToolsMapProviderSetting mapProviderSetting);

	/**
	 * Called by convertPrjCoordSys when GeoTools reports no CRS WKT; a blank result means the
	 * projection is unknown.
	 */
	protected abstract String getWKTWithoutGeotools(String datasourceName);

	/**
	 * Non-merged queries find their helper by layer name; a null result makes resolveQueryHelper
	 * throw.
	 */
	protected abstract GeoToolsQueryHelper getQueryHelperByLayerName(String layerName);

	/**
	 * Merged queries find their helper by dataset name; a null result skips that layer.
	 */
	protected abstract GeoToolsQueryHelper getQueryHelperByDataSetName(String datasetName);

	/**
	 * Encodes with PngjWriter for PNG and with ImageIO otherwise; any failure is logged and gives
	 * null bytes.
	 */
	private byte[] encodeImage(BufferedImage image, ImageOutputOption imageOutputOption) {
		byte[] bytes = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {

			Iterator writers = ImageIO.getImageWriters(
					ImageTypeSpecifier.createFromRenderedImage(image), imageOutputOption.format.name());
			while (writers.hasNext()) {
				writers.next();
			}
			String format = imageOutputOption.format.name();
			if ("PNG".equalsIgnoreCase(format)) {
				PngjWriter.write(image, output);
			} else {
				ImageIO.write(image, format.toLowerCase(), output);
			}


			bytes = output.toByteArray();
		} catch (Exception e) {
			locLogger.error(e.getMessage(), e);
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				locLogger.warn(e.getMessage());
			}
		}

		return bytes;
	}

	/**
	 * Formats that can carry transparency get a 4-byte ABGR image; any other format, such as JPG,
	 * gets an opaque 3-byte BGR image.
	 */
	private BufferedImage createBlankImage(int height, int width, OutputFormat outputFormat) {
		switch (outputFormat) {
		case PNG:
		case DEFAULT:
		case GIF:
		case WEBP:
			return new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		default:
			return new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		}
	}

	/**
	 * Renders the visible sub-layers of the first top-level layer that fall within the request
	 * scale. Sub-layers on one dataset share one FeatureLayer, each adding its own
	 * FeatureTypeStyle. The MapContent is always disposed, and an empty map without transparency
	 * gives a white image of the viewer size.
	 */
	private BufferedImage renderMap(MapParameter mapParameter, ImageOutputOption imageOutputOption)
			throws IOException, FactoryException {
		BufferedImage image;
		//generate the MapContent
		MapContent map = new MapContent();
		int width = mapParameter.viewer.getWidth();
		int height = mapParameter.viewer.getHeight();
		//Add layers into MapContent
		Map<String, FeatureLayer> layerMap = new LinkedHashMap<>();
		try {
			if (mapParameter.layers != null && mapParameter.layers.get(0) != null && mapParameter.layers.get(0).subLayers != null) {
				List<Layer> layers = mapParameter.layers.get(0).subLayers.getLayers();
				// Undoes the reversed insertion from buildDefaultMapParameter so that layers are
				// added in style order, the first one drawn at the bottom; the list is reversed in
				// place.
				Collections.reverse(layers);
				for (Layer layer : layers) {
					SimpleFeatureSource featureSource = null;
					if (layer instanceof UGCLayer) {
						UGCLayer ugcLayer = (UGCLayer) layer;
						if (ugcLayer.visible) {
							if (ugcLayer.maxScale > 0) {
								// A layer with a positive maxScale is skipped when the request
								// scale is above it, and also when
								// MBTilesUtil.isResolutionEqualsOrNot returns true for the two
								// scales at the precision computed below.
								if (mapParameter.scale > ugcLayer.maxScale) {
									continue;
								}
								// The precision is three below the smaller order of magnitude.
								// Example: scale 2e-5 and maxScale 1e-4 give floor(log10) values
								// of -5 and -4, so the precision is -8.
								int decimal = (int) Math.min(Math.floor(Math.log10(mapParameter.scale)), Math.floor(Math.log10(ugcLayer.maxScale))) - 3;
								if (MBTilesUtil.isResolutionEqualsOrNot(mapParameter.scale, ugcLayer.maxScale, decimal)) {
									locLogger.debug(resource.getMessage(
											GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_LAYER_MAXSCALE_LESS_THAN_CURRENT_SCALE,
											ugcLayer.caption, ugcLayer.maxScale, mapParameter.scale));
									continue;
								}
							}
							// Below a positive minScale, a layer is skipped unless
							// isResolutionEqualsOrNot returns true for the two scales at a
							// precision computed the same way.
							if (ugcLayer.minScale > 0 && mapParameter.scale < ugcLayer.minScale) {
								int decimal = (int) Math.min(Math.floor(Math.log10(mapParameter.scale)), Math.floor(Math.log10(ugcLayer.minScale))) - 3;
								if (!MBTilesUtil.isResolutionEqualsOrNot(mapParameter.scale, ugcLayer.minScale, decimal)) {
									locLogger.debug(resource.getMessage(
											GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_LAYER_MINSCALE_LARGER_THAN_CURRENT_SCALE,
											ugcLayer.caption, ugcLayer.minScale, mapParameter.scale));
									continue;
								}
							}
							// A second sub-layer on a dataset that is already added only adds its
							// FeatureTypeStyle, so each feature source is read once per render.
							if (layerMap.containsKey(ugcLayer.datasetInfo.name)) {
								FeatureLayer featureLayer = layerMap.get(ugcLayer.datasetInfo.name);
								FeatureTypeStyle featureTypeStyle = createFeatureTypeStyle(ugcLayer);
								List<FeatureTypeStyle> styleList = featureLayer.getStyle().featureTypeStyles();
								styleList.add(featureTypeStyle);
							} else {
								if (featureSource == null) {
									// Looks the type up by name, ignoring case, across the stores;
									// a missing type gives a null source.
									featureSource = getFeatureSourceByNameAndScale(ugcLayer.datasetInfo.name, mapParameter.scale);
								}
								FeatureLayer featureLayer = createFeatureLayer(ugcLayer, featureSource);
								layerMap.put(ugcLayer.datasetInfo.name, featureLayer);
							}
						}
					}
				}
				// The LinkedHashMap keeps first-seen order, and that order is the drawing order.
				for (Map.Entry<String, FeatureLayer> stringLayerEntry : layerMap.entrySet()) {
					map.addLayer((org.geotools.map.Layer) stringLayerEntry.getValue());
				}
			}
			// 没有可渲染的图层且不要求透明时，返回按当前视图大小填充白色的图片
			if (map.layers().isEmpty() && !imageOutputOption.transparent) {
				BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
				Graphics2D g = bufferedImage.createGraphics();
				g.setColor(java.awt.Color.white);
				g.fillRect(0, 0, width, height);
				g.dispose();
				return bufferedImage;
			}

			Rectangle2D boundsForRender;
			// When rectifying by center and scale, the bounds come from the scale: resolution at
			// 96 DPI, snapped to a supported one, times the image width, with both axes using that
			// width. Example: resolution 10, width 256 and center (1000, 2000) give bounds from
			// (-280, 720) to (2280, 3280). The computed viewBounds is written back into the
			// parameter.
			if (RectifyType.BYCENTERANDMAPSCALE.equals(mapParameter.rectifyType)) {
				// 按中心点和比例尺出图时，根据中心点和比例尺计算出viewBounds
				double resolution = TileTool.scaleToResolution(mapParameter.scale, DEFAULT_DPI, mapParameter.prjCoordSys.coordUnit);
				double rectifiedResolution = mapInfoMaker.rectifyResolution(resolution);
				// 计算bounds
				double w = LargeDouble.multi(rectifiedResolution, width);
				boundsForRender = new Rectangle2D(mapParameter.center.x - w / 2, mapParameter.center.y - w / 2,
						mapParameter.center.x + w / 2, mapParameter.center.y + w / 2);
				// 补全参数
				mapParameter.viewBounds = boundsForRender;
			} else {
				boundsForRender = mapParameter.viewBounds;
			}
			// The envelope carries no CRS, so the data and the bounds are taken to share the map's
			// projection.
			ReferencedEnvelope envelope = new ReferencedEnvelope(boundsForRender.getLeft(), boundsForRender.getRight(), boundsForRender.getBottom(), boundsForRender.getTop(), null);
			StreamingRendererNojai renderNojai = new StreamingRendererNojai();
			// Hands the shared render pool to the renderer.
			if (renderExecutor != null) {
				renderNojai.setThreadPool(renderExecutor);
			}
			renderNojai.setMapContent(map);
			image = createBlankImage(height, width, imageOutputOption.format);
			Graphics2D baseGraphics = image.createGraphics();
			java.awt.Color bgColor = mapInfoMaker.getBackgroundColor();
			// Transparent output keeps the blank image's zero alpha; otherwise the style's
			// background color is painted, when the style has one.
			if (!imageOutputOption.transparent && bgColor != null) {
				baseGraphics.setBackground(bgColor);
				baseGraphics.clearRect(0, 0, width, height);
			}
			Map allRenderingHints = Maps.newConcurrentMap();
			Map renderHints = Maps.newConcurrentMap();
			// optimizedDataLoadingEnabled is passed as a GeoTools renderer hint, and antialiasing
			// is turned on for both shapes and text.
			renderHints.put("optimizedDataLoadingEnabled", Boolean.TRUE);
			renderNojai.setRendererHints(renderHints);
			allRenderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			allRenderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			renderNojai.setJava2DHints(new RenderingHints(allRenderingHints));
			renderNojai.paint(baseGraphics, new java.awt.Rectangle(0, 0, width, height), envelope);
			renderNojai.stopRendering();

		} finally {
			// Disposing the MapContent releases its layers even when rendering throws.
			map.dispose();
		}
		return image;
	}

	/**
	 * Wraps the feature source in a layer whose style holds this layer's single FeatureTypeStyle.
	 */
	private FeatureLayer createFeatureLayer(UGCLayer layer, SimpleFeatureSource featureSource) throws IOException {
		//Create and return a feature layer
		StyleImpl feaLayerNew = (StyleImpl) styleFactory.createStyle();
		FeatureTypeStyle featureTypeStyle = createFeatureTypeStyle(layer);
		feaLayerNew.addFeatureTypeStyle(featureTypeStyle);
		return new FeatureLayer(featureSource, feaLayerNew);
	}

	/**
	 * Builds one rule without scale limits, since renderMap already filters by scale. Vector
	 * layers get one symbolizer and no filter; unique themes get one symbolizer per item; range
	 * themes use the first item; label themes get text symbolizers.
	 */
	private FeatureTypeStyle createFeatureTypeStyle(UGCLayer layer) {
		List<Symbolizer> symbolizerList = new ArrayList<>();
		Filter ff = Filter.INCLUDE;
		List<Filter> filterList = new ArrayList<>();

		if (layer instanceof UGCVectorLayer) {
			Style style = ((UGCVectorLayer) layer).style;
			com.torrerio.services.components.commontypes.GeometryType geoType = toGeometryType(
					layer.datasetInfo.type);

			Symbolizer symbolizer = mapInfoMaker.getSymbolizerByStyle(style, geoType, layer.name);
			symbolizerList.add(symbolizer);
		} else if (layer instanceof UGCThemeLayer && ((UGCThemeLayer) layer).theme instanceof ThemeUnique) {
			//单值专题图
			ThemeUnique uniqueTheme = (ThemeUnique) ((UGCThemeLayer) layer).theme;
			String uniqueExpression = uniqueTheme.uniqueExpression;

			for (ThemeUniqueItem tempItem : uniqueTheme.items) {
				Symbolizer symbolizer = mapInfoMaker.getSymbolizerByStyle(tempItem.style, toGeometryType(layer.datasetInfo.type), layer.name);
				symbolizerList.add(symbolizer);

				AttributeExpressionImpl attributeExpression = new AttributeExpressionImpl(uniqueExpression);
				LiteralExpressionImpl literalExpression = new LiteralExpressionImpl(tempItem.unique);
				IsEqualsToImpl tempFilter = (IsEqualsToImpl) filterFactory.equals(attributeExpression, literalExpression);
				filterList.add(tempFilter);

			}
			// All the equality filters are combined with AND into one rule filter, which every
			// symbolizer of the layer shares.
			ff = filterFactory.and(filterList);
		} else if (layer instanceof UGCThemeLayer && ((UGCThemeLayer) layer).theme instanceof ThemeRange) {
			//分段专题图
			ThemeRange rangeTheme = (ThemeRange) ((UGCThemeLayer) layer).theme;
			String rangeExpression = rangeTheme.rangeExpression;
			ThemeRangeItem item = rangeTheme.items[0];
			Symbolizer symbolizer = mapInfoMaker.getSymbolizerByStyle(item.style, toGeometryType(layer.datasetInfo.type), layer.name);
			symbolizerList.add(symbolizer);

			AttributeExpressionImpl attributeExpression = new AttributeExpressionImpl(rangeExpression);
			LiteralExpressionImpl literalExpressionStart = new LiteralExpressionImpl(item.start);
			IsGreaterThanOrEqualToImpl filterStart = (IsGreaterThanOrEqualToImpl) filterFactory.greaterOrEqual(
					attributeExpression, literalExpressionStart);
			filterList.add(filterStart);

			// An end below start, as in an item with only a lower bound, adds no upper limit.
			if (item.end >= item.start) {
				LiteralExpressionImpl literalExpressionEnd = new LiteralExpressionImpl(item.end);
				IsLessThenOrEqualToImpl filterEnd = (IsLessThenOrEqualToImpl) filterFactory.lessOrEqual(
						attributeExpression, literalExpressionEnd);
				filterList.add(filterEnd);
			}
			ff = filterFactory.and(filterList);
		} else if (layer instanceof UGCThemeLayer && ((UGCThemeLayer) layer).theme instanceof ThemeLabel) {
			ThemeLabel themeLabel = (ThemeLabel) ((UGCThemeLayer) layer).theme;
			String uniqueExpression = themeLabel.uniqueExpression;

			// 单值标签专题图
			if (StringUtils.isNotBlank(uniqueExpression)) {
				// One text symbolizer per unique item, each styled from its own item.
				for (ThemeLabelUniqueItem tempItem : themeLabel.uniqueItems) {
					Symbolizer symbolizer = createTextSymbolizer(themeLabel, layer.datasetInfo.type, themeLabel.uniqueExpression, tempItem.style);
					symbolizerList.add(symbolizer);

					AttributeExpressionImpl attributeExpression = new AttributeExpressionImpl(uniqueExpression);
					LiteralExpressionImpl literalExpression = new LiteralExpressionImpl(tempItem.unique);
					IsEqualsToImpl tempFilter = (IsEqualsToImpl) filterFactory.equals(attributeExpression, literalExpression);
					filterList.add(tempFilter);

				}
				ff = filterFactory.and(filterList);
			} else {
				// 统一标签专题图
				Symbolizer symbolizer = createTextSymbolizer(themeLabel, layer.datasetInfo.type, themeLabel.labelExpression, themeLabel.uniformStyle);
				if (symbolizer != null) {
					symbolizerList.add(symbolizer);
				}
			}
		}
		// The scale range from 0 to infinity leaves scale filtering to renderMap.
		Rule rule = styleFactory.rule(null, null, null, 0.0, Double.POSITIVE_INFINITY, symbolizerList, ff);
		return styleFactory.createFeatureTypeStyle(new Rule[]{ rule });
	}

	/**
	 * Any other dataset type gives null, which matches no branch in getSymbolizerByStyle, so that
	 * method returns null.
	 */
	private com.torrerio.services.components.commontypes.GeometryType toGeometryType(DatasetType datasetType) {
		com.torrerio.services.components.commontypes.GeometryType geometryType = null;
		switch (datasetType) {
		case LINE:
			geometryType = com.torrerio.services.components.commontypes.GeometryType.LINE;
			break;
		case POINT:
			geometryType = com.torrerio.services.components.commontypes.GeometryType.POINT;
			break;
		case REGION:
			geometryType = com.torrerio.services.components.commontypes.GeometryType.REGION;
			break;
		default:
			break;
		}
		return geometryType;
	}

	/**
	 * Returns null when no usable font exists. The options let labels move at most 5, follow lines
	 * when placed on a line, show partly in regions too small for them, and keep 8 of space around
	 * them.
	 */
	private Symbolizer createTextSymbolizer(ThemeLabel label, DatasetType datasetType, String labelExpression, TextStyle textStyle) {
		Symbolizer sym = null;
		java.awt.Color tmpColor = ColorUtil.toSystemColor(textStyle.foreColor);
		int opaque = textStyle.opaqueRate;
		// A null fore color gives a fill with no color expression; the opacity is the style's
		// opaque rate as given.
		Fill fill = styleFactory.createFill(tmpColor == null ? null : literal(tmpColor), literal(opaque));
		Font font = createFont(textStyle);
		if (font == null) {
			return sym;
		}

		Halo halo = createHalo(textStyle);
		Expression labelExpr = createLabelExpression(labelExpression);
		LabelPlacement labelPlacement = createLabelPlacement(label);
		sym = styleFactory.createTextSymbolizer(fill, new Font[]{ font }, halo, labelExpr, labelPlacement, null);
		//限制标签在图形上位移:经验值5
		((org.geotools.styling.Symbolizer) sym).getOptions().put("maxDisplacement", String.valueOf(5));

		if (labelPlacement instanceof LinePlacement) {
			//让文字按线显示
			((org.geotools.styling.Symbolizer) sym).getOptions().put("followLine", String.valueOf(true));
		} else if (labelPlacement instanceof PointPlacementImpl && DatasetType.REGION.equals(datasetType)) {
			//面过小放不下标签文字时，允许部分显示
			((org.geotools.styling.Symbolizer) sym).getOptions().put("partials", String.valueOf(true));
		}
		//设置标签的内间距
		((org.geotools.styling.Symbolizer) sym).getOptions().put("spaceAround", String.valueOf(8));
		return sym;
	}

	/**
	 * Wraps the attribute in the GeoTools Mapbox string transform with the "none" argument, so the
	 * label shows the field's value without changing case.
	 */
	private Expression createLabelExpression(String labelExpression) {
		StringTransformFunction transFun = new StringTransformFunction();
		AttributeExpressionImpl transExpression = new AttributeExpressionImpl(labelExpression);
		LiteralExpressionImpl indexExpression = literal("none");
		transFun.setParameters(Lists.newArrayList(transExpression, indexExpression));
		return transFun;
	}

	/**
	 * Offsets apply only when offsetFixed is set and at least one offset is non-blank; an offset
	 * that cannot be parsed becomes 0. Point labels are anchored at (0, 0), displaced by the
	 * offsets and rotated by 360.
	 */
	private LabelPlacement createLabelPlacement(ThemeLabel label) {
		int startOffsetValue = 0;
		int perpendicularOffsetValue = 0;
		if (label.offsetFixed && (StringUtils.isNoneBlank(label.offsetX) || StringUtils.isNotBlank(label.offsetY))) {
			startOffsetValue = NumberUtils.toInt(label.offsetX);
			perpendicularOffsetValue = NumberUtils.toInt(label.offsetY);
		}
		if (label.alongLine) {
			//把标签放置在线上
			MultiplyImpl startOffsetExpr = new MultiplyImpl(literal(startOffsetValue), literal(perpendicularOffsetValue));
			LinePlacement linePlacement = styleFactory.createLinePlacement(startOffsetExpr);
			//是否重复
			linePlacement.setRepeated(!label.repeatedLabelAvoided);
			return linePlacement;
		} else {
			//设置偏移的锚点
			AnchorPoint anchorPoint = styleFactory.createAnchorPoint(literal(0), literal(0));
			//设置标签偏移，直接使用设置的值
			Displacement displacement = styleFactory.createDisplacement(literal(startOffsetValue), literal(perpendicularOffsetValue));
			LiteralExpressionImpl dx = literal(360);
			return styleFactory.createPointPlacement(anchorPoint, displacement, dx);
		}
	}

	/**
	 * Keeps alpha; null in gives null out.
	 */
	private java.awt.Color toAwtColor(Color color) {
		if (color == null) {
			return null;
		}
		return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	/**
	 * No halo unless outline is set. The halo color falls back to white, and its radius is the
	 * outline width.
	 */
	private Halo createHalo(TextStyle textStyle) {
		if (!textStyle.outline) {
			return null;
		}
		java.awt.Color haloColor = textStyle.backColor != null ? AbstractGeoToolsMapProvider.this.toAwtColor(textStyle.backColor) : java.awt.Color.white;
		Fill fill = styleFactory.createFill(literal(haloColor));
		return styleFactory.createHalo(fill, literal(textStyle.outlineWidth));
	}

	/**
	 * Resolves the font to a local name, or to the default font when none is found, and writes the
	 * result back into textStyle.fontName, so the caller's style changes. Returns null when
	 * neither font exists. Weight comes from fontWeight and size from fontWidth, and the style is
	 * always normal.
	 */
	private Font createFont(TextStyle textStyle) {
		String fontLocalName = MapBoxStyleFontConverter.findLocalNameByEnName(textStyle.fontName);
		if (StringUtils.isEmpty(fontLocalName)) {
			locLogger.debug(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_NOT_FIND_REQUIRED_FONT, textStyle.fontName));
			if (StringUtils.isBlank(defaultFontName)) {
				locLogger.debug("当前系统环境中中没有可用的默认字体。");
				locLogger.debug("当前系统环境中中没有合适的字体渲染标签专题图图层，因此将不能在地图中展示使用到此字体的标签专题图图层。");
				return null;
			} else {
				String defaultSystemFont = defaultFontName;
				textStyle.fontName = defaultSystemFont;
				locLogger.debug(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_USE_DEFAULT_FONT, defaultSystemFont));
			}

		} else {
			textStyle.fontName = fontLocalName;
			locLogger.debug(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_FOUND_REQUIRED_FONT, fontLocalName));
		}
		LiteralExpressionImpl fontName = literal(textStyle.fontName);
		LiteralExpressionImpl styleBold = literal(textStyle.fontWeight);
		LiteralExpressionImpl size = literal(textStyle.fontWidth);
		LiteralExpressionImpl style = literal("normal");
		return styleFactory.createFont(fontName, style, styleBold, size);
	}

	private LiteralExpressionImpl literal(Object value) {
		return new LiteralExpressionImpl(value);
	}

	/**
	 * Runs the query parameters in order and pages across them: startRecord skips features through
	 * the earlier layers, and expectCount caps the total returned. Unless ignoreTotalCount is set,
	 * layers after a full page are still queried so totalCount covers them all. With FIELD, only
	 * field information is returned and no features are read.
	 */
	private QueryResult queryInternal(Geometry geometry, double distance, Rectangle2D bounds,
			QueryParameterSet queryParameterSet, SpatialQueryMode spatialQueryMode, boolean mergeResultByDatasetInfo) {
		queryParameterSet.standardize();

		QueryResult result = new QueryResult();
		QueryParameter[] queryParameters = queryParameterSet.queryParams;
		QueryOption queryOption = queryParameterSet.queryOption;
		int startRecord = queryParameterSet.startRecord;
		int expectCount = queryParameterSet.expectCount;
		PrjCoordSys prjCoordSys = queryParameterSet.prjCoordSys;
		// Without a projection in the request, coordinates are taken to be in the map's default
		// projection.
		if (prjCoordSys == null) {
			prjCoordSys = mapInfoMaker.getDefaultPrjCoordSys();
		}
		int currentCount = 0;
		int totalCount = 0;
		boolean queryStart = true;
		List<Recordset> recordsetList = new ArrayList<>();
		for (QueryParameter tempQueryParameter : queryParameters) {
			// Once the page is full and no total is wanted, the remaining parameters are skipped.
			if (!queryStart && queryParameterSet.ignoreTotalCount) {
				break;
			}
			QueryParameter queryParameter = new QueryParameter(tempQueryParameter);
			// In merged mode an unknown dataset gives null and the parameter is skipped; otherwise
			// a missing helper throws.
			GeoToolsQueryHelper queryHelper = resolveQueryHelper(queryParameter, mergeResultByDatasetInfo);
			if (queryHelper != null) {
				try {
					// Adds theme filters to the copy and returns the dataset name, which
					// fillRecordsetFields turns into the real type name.
					String dataSetName = fillQueryFilter(queryParameter.name, queryParameter);
					Recordset recordset = new Recordset();
					// The recordset keeps the caller's layer name, while the copy's name becomes
					// the stored type name.
					recordset.datasetName = tempQueryParameter.name;
					fillRecordsetFields(dataSetName, recordset, queryParameter, queryOption, queryHelper);
					if (QueryOption.FIELD.equals(queryOption)) {
						recordsetList.add(recordset);
					} else {
						// Each layer is read from the offset still left after the layers before it.
						QueryParameterSet layerParameterSet = new QueryParameterSet(queryParameterSet);
						layerParameterSet.startRecord = startRecord;
						GetFeatureResult gfr = queryDataset(bounds, geometry, spatialQueryMode, tempQueryParameter.name, queryParameter, queryHelper, layerParameterSet, distance, prjCoordSys);
						totalCount += gfr.totalCount;
						if (queryStart) {
							// Paging example: startRecord 5, expectCount 10, and layers with 3 and
							// 20 matches. For layer one, 5 is not below 3, so startRecord becomes
							// 2 and its recordset has no features. Layer two is read from offset
							// 2; 18 remain but only 10 are wanted, so the first 10 are kept and
							// queryStart turns false. totalCount ends at 23.
							if (startRecord < gfr.totalCount) {
								if (expectCount >= gfr.totalCount - startRecord) {
									expectCount -= gfr.totalCount - startRecord;
									recordset.features = gfr.features.toArray(new Feature[gfr.features.size()]);
								} else {
									// Only the remaining budget is returned, or every feature when
									// no expectCount is set (0), and later layers get none.
									recordset.features = gfr.features.toArray(new Feature[gfr.features.size()]);
									if (queryParameterSet.expectCount > 0) {
										recordset.features = ArrayUtils.subarray(recordset.features, 0, expectCount);
									}
									queryStart = false;
								}
								// Later layers start at their first record.
								startRecord = 0;
								currentCount += recordset.features.length;
							} else {
								// The whole layer lies before the page start, so its count is
								// taken off the offset still to skip.
								startRecord -= gfr.totalCount;
							}
							recordsetList.add(recordset);
						}
					}
				} catch (IOException | MismatchedDimensionException | FactoryException e) {
					locLogger.error(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_QUERY_MAP_FAILED), e);
					throw new GeoToolsDataProviderException(resource.getMessage(
							GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_QUERY_MAP_FAILED));
				}
			}
		}
		result.currentCount = currentCount;
		result.recordsets = recordsetList.toArray(new Recordset[recordsetList.size()]);
		result.totalCount = totalCount;
		return result;
	}


	/**
	 * Builds a tile generator from adapters onto this provider: merged and theme filters, query
	 * helper lookup, an expect count of -1, and the default projection of the tile's map.
	 */
	public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
		return new DefaultMVTGenerator(vectorTileParameter, new MVTQueryParameterAlterForMapProvider(vectorTileParameter, this) {
			public Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParameterSet) {
				return AbstractGeoToolsMapProvider.this.groupAttributeFilters(queryParameterSet);
			}

			public String fillQueryFilter(String datasetName, QueryParameter temp) {
				return AbstractGeoToolsMapProvider.this.fillQueryFilter(datasetName, temp);
			}
		}, new AbstractGeoToolsMVTLayerQuery(mvtExecutor, mvtLayerConverterFactory) {
			@Override
			public GeoToolsQueryHelper getQueryHelper(QueryParameter tempParameter, boolean mergeResultByDatasetInfo) {
				return AbstractGeoToolsMapProvider.this.resolveQueryHelper(tempParameter, mergeResultByDatasetInfo);
			}
		}, new QueryExpectCountGetter() {
			public int getExpectCount() {
				return -1;
			}
		}, new PrjCoordSysGetter(vectorTileParameter,
				AbstractGeoToolsMapProvider.this)).generate();
	}

	/**
	 * Reads the default parameter for the tile's map name once, when the getter is built.
	 */
	private class PrjCoordSysGetter implements DefaultPrjCoordSysGetter {

		private MapParameter mapParameter;

		public PrjCoordSysGetter(VectorTileParameter vectorTile, MapProvider mapProvider) {
			this.mapParameter = mapProvider.getDefaultMapParameter(vectorTile.name);
		}

		public PrjCoordSys getDataInfoPrjCoordSys() {
			return this.mapParameter.prjCoordSys;
		}
	}

	/**
	 * Queries one dataset through its helper. Request bounds are converted into the map's default
	 * projection, and geometry into the dataset's projection, buffered first when a distance is
	 * set and no mode is given. A name with no dataset gives an empty result, and outline layers
	 * have their features retyped as lines.
	 */
	private GetFeatureResult queryDataset(Rectangle2D boundInput, Geometry geometryInput,
			SpatialQueryMode spatialQueryModeInput, String layerName, QueryParameter queryParameter,
			GeoToolsQueryHelper geoToolsQueryHelper, QueryParameterSet queryParameterSet, double bufferSize,
			PrjCoordSys defaultPrjCoordSys) throws MismatchedDimensionException, IOException, FactoryException {
		Rectangle2D bounds = boundInput;
		Geometry geometry = geometryInput;
		SpatialQueryMode spatialQueryMode = spatialQueryModeInput;
		int startRecord = queryParameterSet.startRecord;
		int expectCount = queryParameterSet.expectCount;
		QueryOption queryOption = queryParameterSet.queryOption;
		BoundsWithPrjCoordSys boundsWithPrjCoordSys = null;
		// 只有epsgCode的投影需要补全为完整的投影信息
		PrjCoordSys convertPrjToUpdatePrj = resolvePrjCoordSys(defaultPrjCoordSys);
		if (bounds != null) {
			// The bounds are converted from the request projection to the map default, and the
			// helper is told which projection they are in.
			bounds = CoordinateConversionTool.convert(bounds, convertPrjToUpdatePrj, mapInfoMaker.getDefaultPrjCoordSys());
			boundsWithPrjCoordSys = new BoundsWithPrjCoordSys(bounds, mapInfoMaker.getDefaultPrjCoordSys());
		}
		String datasetName = queryParameter.name;
		DatasetInfo datasetInfo = null;
		// Region label layers query the dataset they label; for example, "parcels_ip" reads
		// "parcels". replace removes the suffix wherever it occurs in the name.
		if (datasetName.contains(REGION_THEME_LABEL_POSTFIX)) {
			datasetName = datasetName.replace(REGION_THEME_LABEL_POSTFIX, "");
		}
		for (DatasetInfo info : mapInfoMaker.getLayerDatasets().values()) {
			if (info.name.equals(datasetName)) {
				datasetInfo = info;
				break;
			}
		}
		if (datasetInfo == null) {
			return new GetFeatureResult();
		}
		if (geometry != null) {
			geometry = new Geometry(geometry);
			if (spatialQueryMode != null) {
				geometry = CoordinateConversionTool.convert(geometry, convertPrjToUpdatePrj, datasetInfo.prjCoordSys);
			} else if (bufferSize > 0) {
				geometry = CoordinateConversionTool.convert(GeoPackageGeometryConversion.getGeometry(GeoPackageGeometryConversion.getJtsGeometry(geometry)
						.buffer(bufferSize)), convertPrjToUpdatePrj, datasetInfo.prjCoordSys);
				spatialQueryMode = SpatialQueryMode.INTERSECT;
			}
		}
		GetFeatureResult gfr = geoToolsQueryHelper.getFeature(queryParameter, boundsWithPrjCoordSys, geometry, spatialQueryMode, queryOption, convertPrjToUpdatePrj, startRecord, expectCount);
		// Outline layers share the region dataset, so their features are marked LINE and lose
		// their part topology.
		if (isOutlineLayer(layerName)) {
			for (Feature feature : gfr.features) {
				feature.geometry.type = com.torrerio.services.components.commontypes.GeometryType.LINE;
				feature.geometry.partTopo = null;
			}
		}
		return gfr;
	}

	/**
	 * Only a projection with no coordinate system and a positive EPSG code is completed from that
	 * code; any other value passes through unchanged, including null.
	 */
	private PrjCoordSys resolvePrjCoordSys(PrjCoordSys defaultPrjCoordSys) {
		PrjCoordSys prj = defaultPrjCoordSys;
		if (defaultPrjCoordSys == null) {
			return prj;
		}
		if (defaultPrjCoordSys.coordSystem == null && defaultPrjCoordSys.epsgCode > 0) {
			prj = PrjCoordSysConversionTool.getPrjCoordSys(defaultPrjCoordSys.epsgCode);
		}
		return prj;
	}

	/**
	 * 填充记录集的字段信息，并把查询参数的名称换成实际的类型名
	 */
	private void fillRecordsetFields(String datasetName, Recordset recordset, QueryParameter queryParameter,
			QueryOption queryOption, GeoToolsQueryHelper geoToolsQueryHelper) throws IOException {
		// Throws when the name is blank. Example: "roads@osm" looks up "roads" ignoring case, and
		// the query copy takes the stored spelling. Field information is skipped for GEOMETRY-only
		// queries.
		if (StringUtils.isBlank(datasetName)) {
			throw new GeoToolsDataProviderException("查询失败，数据集不存在！");
		}
		datasetName = datasetName.split("@")[0];
		String actualTypeName = findTypeNameIgnoreCase(datasetName);
		queryParameter.name = actualTypeName;
		if (!queryOption.equals(QueryOption.GEOMETRY)) {
			GeoToolsMapProviderTools.fillRecordset(recordset, geoToolsQueryHelper.getFieldInfos(actualTypeName, queryParameter.fields));
		}
	}

	/**
	 * Finds the default layer with the parameter's name and returns its dataset name. For a unique
	 * or range theme, it also adds the filter of the theme's first item to the parameter's filter
	 * with AND. A name with no layer returns the datasetName that was passed in.
	 */
	public String fillQueryFilter(String datasetName, QueryParameter temp) {
		for (UGCLayer layer : mapInfoMaker.getDefaultLayers()) {
			if (layer.name.equals(temp.name)) {
				datasetName = layer.datasetInfo.name;
				if (layer instanceof UGCVectorLayer) {
					break;
				} else if (layer instanceof UGCThemeLayer) {
					UGCThemeLayer themeLayer = (UGCThemeLayer) layer;
					switch (themeLayer.theme.type) {
					case UNIQUE:
						ThemeUnique uniqueTheme = (ThemeUnique) themeLayer.theme;
						//查询的时候，对于包含中文字段的前后做一个特殊处理，添加双引号
						String exp = uniqueTheme.uniqueExpression;
						if (Tool.isContainChinese(exp)) {
							exp = "\"" + exp + "\"";
						}
						// Only the first item's value is used.
						String s = uniqueTheme.items[0].unique;
						if (temp.attributeFilter != null) {
							temp.attributeFilter += " and " + exp + "='" + s + "'";
						} else {
							temp.attributeFilter = exp + "='" + s + "'";
						}
						break;
					case RANGE:
						ThemeRange rangeTheme = (ThemeRange) themeLayer.theme;
						String rangeExp = rangeTheme.rangeExpression;
						if (Tool.isContainChinese(rangeExp)) {
							rangeExp = "\"" + rangeExp + "\"";
						}
						double start = rangeTheme.items[0].start;
						double end = rangeTheme.items[0].end;
						String rangeFilter;
						// Example with POP: start 100 and end 0 give "POP>=100.0"; start 5 and end
						// 2 give "POP>=2.0 and POP<5.0"; start 2 and end 5 give the same. With an
						// existing filter "A=1", the result is "A=1 and POP>=2.0 and POP<5.0".
						if (start > end && end == 0) {
							rangeFilter = rangeExp + ">=" + start;
						} else if (start > end) {
							rangeFilter = rangeExp + ">=" + end + " and " + rangeExp + "<" + start;
						} else {
							rangeFilter = rangeExp + ">=" + start + " and " + rangeExp + "<" + end;
						}
						if (temp.attributeFilter != null) {
							temp.attributeFilter += " and " + rangeFilter;
						} else {
							temp.attributeFilter = rangeFilter;
						}

						break;
					default:
						break;
					}

				}
			}
		}
		return datasetName;
	}

	/**
	 * Merged mode looks the helper up by dataset name with the label suffix removed and returns
	 * null when it is absent; otherwise the lookup is by layer name and a missing helper throws.
	 */
	private GeoToolsQueryHelper resolveQueryHelper(QueryParameter queryParameter, boolean mergeResultByDatasetInfo) {
		GeoToolsQueryHelper helper = null;
		//如果需要合并同类型查询的结果，则需要通过数据集名称去获取对应的helper
		if (mergeResultByDatasetInfo) {
			String datasetName = queryParameter.name;
			//按数据集名称查询时，需要去掉区域标签专题图额外添加的后缀
			if (datasetName.contains(REGION_THEME_LABEL_POSTFIX)) {
				datasetName = datasetName.replace(REGION_THEME_LABEL_POSTFIX, "");
			}

			helper = getQueryHelperByDataSetName(datasetName);
			if (helper == null) {
				return null;
			}
		} else {
			helper = getQueryHelperByLayerName(queryParameter.name);
		}
		if (helper == null) {
			throw new GeoToolsDataProviderException("查询失败，数据集不存在！");
		}
		return helper;
	}

	/**
	 * True only for a non-blank name ending with "_outline".
	 */
	private Boolean isOutlineLayer(String layerName) {
		if (StringUtils.isNotBlank(layerName) && layerName.endsWith(OUTLINE_SUFFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Hook; the default copies the envelope's corners without any conversion.
	 */
	protected Rectangle2D getBoundsByDataset(FeatureSource<?, ?> featureSource, ReferencedEnvelope envelope) {
		return new Rectangle2D(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());
	}

	/**
	 * Hook; the default reads the projection from the envelope's CRS.
	 */
	protected PrjCoordSys getPrjCoordSysByDataset(String datasetName, FeatureSource<?, ?> featureSource,
			ReferencedEnvelope bounds) {
		return convertPrjCoordSys(datasetName, bounds);
	}

	/**
	 * 将geoTools的CoordSystem转为SuperMap的PrjCoordSys
	 *
	 * @param datasetName
	 *            数据集名
	 * @param referencedEnvelope
	 *            geoTools的ReferencedEnvelope
	 * @return 数据集的投影
	 */
	protected PrjCoordSys convertPrjCoordSys(String datasetName, ReferencedEnvelope referencedEnvelope) {

		PrjCoordSys result;
		CoordinateReferenceSystem crs = referencedEnvelope.getCoordinateReferenceSystem();
		// GeoTools' CRS is used when it has WKT; otherwise the subclass's WKT; otherwise
		// getPrjCoordSys(-1), and initTileScales treats the code -1 as unknown.
		if (crs != null && StringUtils.isNotBlank(crs.toWKT())) {
			result = PrjCoordSysConversionTool.crsToPrjCoordSys(crs);
		} else {
			String geotoolsNotSupportedWkt = getWKTWithoutGeotools(datasetName);
			if (StringUtils.isNotBlank(geotoolsNotSupportedWkt)) {
				result = PrjCoordSysConversionTool.parseWKT(geotoolsNotSupportedWkt);
			} else {
				result = PrjCoordSysConversionTool.getPrjCoordSys(-1);
			}
		}
		return result;
	}

	/**
	 * Hook; the default counts every feature.
	 */
	protected int getFeatureCount(FeatureSource<?, ?> featureSource) throws IOException {
		return featureSource.getCount(Query.ALL);
	}

	protected List<UGCLayer> getDefaultLayers() {
		return mapInfoMaker.getDefaultLayers();
	}

	protected void setDefaultLayers(List<UGCLayer> defaultLayers) {
		mapInfoMaker.setDefaultLayers(defaultLayers);
	}

	protected UGCLayer getLayerByLayerName(String layerName) {
		if (StringUtils.isBlank(layerName)) {
			return null;
		}
		for (UGCLayer layer : mapInfoMaker.getDefaultLayers()) {
			if (layer.name.equals(layerName)) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Both switches have to be on.
	 */
	private boolean isCacheUsable(MapParameter mapParameter) {
		return mapParameter.cacheEnabled && cacheEnabled;
	}

	/**
	 * cachedFileHelper's name is tried first; a blank name falls back to the temporary name from
	 * imageCacheHelper.
	 */
	private String getCacheFilePath(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
		String result = cachedFileHelper.getImageFileName(mapParameter, imageOutputOption);
		if (StringUtils.isNotBlank(result)) {
			return result;
		}
		result = imageCacheHelper.getTempImageFileName(mapParameter, imageOutputOption);
		return result;
	}

	/**
	 * Makes sure the cache file exists, rendering it when needed, then fills a new result from it.
	 */
	private MapImage buildFileMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws IOException, FactoryException {
		MapImage mapImage = new MapImage(new MapParameter(mapParameter));

		String path = ensureCachedFile(mapParameter, imageOutputOption);
		fillImageFromFile(mapImage, path, mapParameter, imageOutputOption);
		return mapImage;
	}

	/**
	 * Returns an existing file's canonical path at once; otherwise it makes the parent directory
	 * and renders the file. Render or write errors are logged, and the path is returned whether or
	 * not a file now exists.
	 */
	private String ensureCachedFile(final MapParameter mapParameter, final ImageOutputOption imageOutputOption) throws IOException {
		String cachedPath = getCacheFilePath(mapParameter, imageOutputOption);

		File cacheFile = new File(cachedPath);
		if (cacheFile.exists()) {
			return cacheFile.getCanonicalPath();
		}
		try {
			if (ensureCacheDirectory(cacheFile)) {
				createMapCacheAsync(mapParameter, imageOutputOption, cacheFile);
			}
		} catch (Exception e) {
			locLogger.warn(e.getMessage(), e);
		}
		return cacheFile.getCanonicalPath();

	}

	/**
	 * Returns true when the parent directory exists. Otherwise the first caller for that directory
	 * runs the creation task on its own thread, and any concurrent caller waits on the same
	 * FutureTask.
	 */
	private boolean ensureCacheDirectory(File cacheFile) throws Exception {
		File parent = cacheFile.getParentFile();
		if (parent.exists()) {
			return true;
		}
		String dir = parent.getAbsolutePath();
		CreateCacheDirTask task = new CreateCacheDirTask(dir);
		FutureTask<Boolean> ft = new FutureTask<>(task);
		// putIfAbsent returns null only to the first caller, and only that caller runs the task.
		FutureTask<Boolean> exclusiveTask = dirTasks.putIfAbsent(dir, ft);
		if (exclusiveTask == null) {
			exclusiveTask = ft;
			ft.run();
		}
		return exclusiveTask.get();
	}

	/**
	 * Shares work the same way as the directory task, keyed by the file's absolute path: one
	 * caller renders, and the others block on get() and receive the same image. The render runs in
	 * the calling thread, not in a pool.
	 */
	private BufferedImage createMapCacheAsync(MapParameter mapParameter, ImageOutputOption imageOutputOption, File cacheFile) throws Exception {
		String cachePath = cacheFile.getAbsolutePath();
		CreateMapCacheTask task = new CreateMapCacheTask(mapParameter, imageOutputOption, cachePath);
		FutureTask<BufferedImage> ft = new FutureTask<>(task);
		FutureTask<BufferedImage> exclusiveTask = imageTasks.putIfAbsent(cachePath, ft);
		if (exclusiveTask == null) {
			exclusiveTask = ft;
			ft.run();
		}
		return exclusiveTask.get();
	}

	/**
	 * Returns the first type whose name matches ignoring case, searching the stores in map order;
	 * the scale is not consulted. A store error is logged and the next store is tried.
	 */
	protected SimpleFeatureSource getFeatureSourceByNameAndScale(String name, double scale) {
		for (DataStore dataStore : dataStores.values()) {
			try {
				for (String typeName : dataStore.getTypeNames()) {
					if (typeName.equalsIgnoreCase(name)) {
						return dataStore.getFeatureSource(typeName);
					}
				}
			} catch (IOException e) {
				locLogger.warn(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Gives the stored spelling of a type name, or null when no store has it.
	 */
	private String findTypeNameIgnoreCase(String name) {
		for (DataStore dataStore : dataStores.values()) {
			try {
				for (String typeName : dataStore.getTypeNames()) {
					if (typeName.equalsIgnoreCase(name)) {
						return typeName;
					}
				}
			} catch (IOException e) {
				locLogger.warn(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Gives the alias of the first store holding the type, or null.
	 */
	private String findDataStoreKeyByTypeName(String name) {
		for (Map.Entry<String, DataStore> ds : dataStores.entrySet()) {
			try {
				for (String t : ds.getValue().getTypeNames()) {
					if (t.equalsIgnoreCase(name)) {
						return ds.getKey();
					}
				}
			} catch (IOException e) {
				locLogger.warn(e.getMessage());
			}
		}
		return null;
	}

	public int getThreadsPerCore() {
		return threadsPerCore;
	}

	/**
	 * Takes effect only before init sizes the pools.
	 */
	public void setThreadsPerCore(int threadsPerCore) {
		this.threadsPerCore = threadsPerCore;
	}

	/**
	 * Creates one directory; returns false for a blank path or when mkdirs fails.
	 */
	private class CreateCacheDirTask implements Callable<Boolean> {
		String dirPath;

		public CreateCacheDirTask(String cacheDir) {
			this.dirPath = cacheDir;
		}

		@Override
		public Boolean call() throws Exception {
			try {
				if (StringUtils.isBlank(dirPath)) {
					return false;
				}
				File dirFile = new File(dirPath);
				if (dirFile.exists()) {
					return true;
				}
				return dirFile.mkdirs();
			} finally {
				// Removing the key lets a later request try again if creation failed.
				dirTasks.remove(dirPath);
			}
		}

	}

	/**
	 * Renders one cache image unless the file has appeared in the meantime; a failed write is
	 * logged and the image is still returned.
	 */
	private class CreateMapCacheTask implements Callable<BufferedImage> {
		MapParameter mapParameter;
		ImageOutputOption imageOutputOption;
		String cachePath;

		public CreateMapCacheTask(MapParameter mapParameter, ImageOutputOption imageOutputOption, String cachePath) {
			this.cachePath = cachePath;
			this.mapParameter = mapParameter;
			this.imageOutputOption = imageOutputOption;
		}

		@Override
		public BufferedImage call() throws Exception {
			try {
				File cacheFile = new File(cachePath);
				// Another request may have written the file since the first check; reading it
				// avoids a second render.
				if (cacheFile.exists()) {
					return ImageIO.read(cacheFile);
				}
				BufferedImage image = renderMap(mapParameter, imageOutputOption);
				try {
					// ImageIO expects lower-case format names such as "png".
					ImageIO.write(image, imageOutputOption.format.name().toLowerCase(), new File(cachePath));
				} catch (IOException e) {
					locLogger.warn(e.getMessage(), e);
				}

				return image;
			} finally {
				// Callers already waiting hold the task itself, so removing the key affects only
				// later requests, which check the file again.
				imageTasks.remove(cachePath);
			}
		}
	}

	/**
	 * 图片标记符信息对象
	 */
	private class MarkerSymbol {
		// 存放图片标记符的ID
		public int iconID;
		// 存放图片标记符的大小
		public int size;
	}

	public String[] listMVTSprites(MapParameter mapParameter) {
		File spriteDir = getSpriteDirectory();
		if (spriteDir != null && spriteDir.exists()) {
			String[] spriteNames;
			if (spriteDir.isDirectory()) {
				Iterator<File> spriteIterator = FileUtils.listFiles(spriteDir, new IOFileFilter() {
					@Override
					public boolean accept(File file) {
						if (file == null) {
							return false;
						}
						return StringUtils.endsWithIgnoreCase(file.getName(), ".json");
					}

					@Override
					public boolean accept(File dir, String name) {
						return StringUtils.endsWithIgnoreCase(name, ".json");
					}
				}, new IOFileFilter() {
					// Rejecting every directory keeps listFiles from descending into
					// subdirectories.
					@Override
					public boolean accept(File file) {
						return false;
					}

					@Override
					public boolean accept(File dir, String name) {
						return false;
					}
				}).iterator();
				List<String> nameList = Lists.newArrayList();
				while (spriteIterator.hasNext()) {
					File spriteFile = spriteIterator.next();
					if (spriteFile == null) {
						continue;
					}
					nameList.add(StringUtils.substringBeforeLast(spriteFile.getName(), "."));
				}
				spriteNames = nameList.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
			} else {
				spriteNames = ArrayUtils.EMPTY_STRING_ARRAY;
			}
			return spriteNames;
		}
		// Returns a copy so callers cannot change the shared defaults.
		return ArrayUtils.clone(spriteNames);
	}

	/**
	 * Any read failure, including a name that resolves outside the sprites directory, gives an
	 * empty array.
	 */
	public byte[] getMVTSpriteResource(MapParameter mapParameter, String spriteName) {
		try {
			return FileUtils.readFileToByteArray(resolveSpriteFile(spriteName, "png"));
		} catch (IOException e) {
			return ArrayUtils.EMPTY_BYTE_ARRAY;
		}
	}

	/**
	 * Any failure gives "{}".
	 */
	public String getMVTSpriteJson(MapParameter mapParameter, String spriteName) {
		try {
			return FileUtils.readFileToString(resolveSpriteFile(spriteName, "json"), UTF8);
		} catch (IOException e) {
			return EMPTY_JSON;
		}
	}

	/**
	 * Builds "<name>.<extension>" in the sprites directory and rejects any name whose canonical
	 * path leaves that directory, such as one with ".." parts. Comparing against the directory
	 * path with a trailing separator keeps a sibling such as "sprites2" from passing.
	 */
	private File resolveSpriteFile(String spriteName, String extension) throws IOException {
		File spriteDir = getSpriteDirectory();
		File spriteFile = new File(spriteDir, StringUtils.join(spriteName, ".", extension));
		String spriteDirPath = spriteDir.getCanonicalPath();
		if (!spriteDirPath.endsWith(File.separator)) {
			spriteDirPath += File.separator;
		}
		if (!spriteFile.getCanonicalPath().startsWith(spriteDirPath)) {
			throw new IOException("Sprite file is not in the sprites directory: " + spriteName);
		}
		return spriteFile;
	}

	/**
	 * Returns the extent of the default projection's EPSG code.
	 */
	@Override
	public Rectangle2D getProjectionExtent(String mapName) {
		return CoordinateConversionTool.getEnvelope(mapInfoMaker.getDefaultMapParameter().prjCoordSys.epsgCode);
	}

	/**
	 * No SDF fonts are served.
	 */
	public byte[] getSDFFonts(String fontstack, String range) {
		return null;
	}

	protected boolean isNotMergeAttributeFilters() {
		return notMergeAttributeFilters;
	}

	protected void setNotMergeAttributeFilters(boolean notMergeAttributeFilters) {
		this.notMergeAttributeFilters = notMergeAttributeFilters;
	}

	/**
	 * The "sprites" directory sits in the style file's grandparent directory; for the default
	 * style, that is the config directory that holds mapboxstyles.
	 */
	private File getSpriteDirectory() {
		return new File(mapInfoMaker.getMBStyleFile().getParentFile().getParentFile(), "sprites");
	}

	/**
	 * Lets a subclass install its own maker, which later requests then use.
	 */
	protected void setMapInfoMaker(MapInfoMaker mapInfoMaker) {
		this.mapInfoMaker = mapInfoMaker;
	}

	/**
	 * Result of findActualDataStoreAndTypeName: the data store, the actual type name and the data
	 * source alias, in that order.
	 */
	public static class Tuple3 {
		public Object oneObject;
		public Object twoObject;
		public Object threeObject;

		public Tuple3(DataStore dStore, String acturalFeatureTypeName, String actualDatasourceName) {
			this.oneObject = dStore;
			this.twoObject = acturalFeatureTypeName;
			this.threeObject = actualDatasourceName;
		}
	}

	/**
	 * Holds everything derived from the style: default parameter and layers, projection,
	 * layer-to-dataset map, background color, supported resolutions and symbolizer building. init
	 * has to run before the getters return useful values.
	 */
	protected interface MapInfoMaker {
		JSONObject getStyleJsonObj();

		File getMBStyleFile();

		void init();

		MapParameter getDefaultMapParameter();

		void setDefaultMapParameter(MapParameter mapParameter);

		PrjCoordSys getDefaultPrjCoordSys();

		Map<String, DatasetInfo> getLayerDatasets();

		List<UGCLayer> getDefaultLayers();

		void setDefaultLayers(List<UGCLayer> layers);

		java.awt.Color getBackgroundColor();

		MVTStyle getVectorStyleByLayerNames(JSONObject styleObject, String[] tileLayerNames);

		org.geotools.styling.Symbolizer getSymbolizerByStyle(Style style, com.torrerio.services.components.commontypes.GeometryType geometryType, String layerName);

		double rectifyResolution(double resolution);
	}

	/**
	 * Style logic shared by both makers. init reads the style, parses it with the GeoTools MBStyle
	 * parser and builds layers from the data stores, then derives the default projection,
	 * supported scales, default parameter and default font, in that order.
	 */
	private abstract class AbstractMapInfoMaker implements MapInfoMaker {
		private double[] scales;
		private JSONObject styleJson;
		private File mbStyleFile;
		private Point2D center;
		/**
		 * The style's zoom; 0 when the style has none.
		 */
		private double zoom = 0;
		// source bounds, in epsg 4326
		private Rectangle2D sourceBounds;
		/**
		 * Taken from metadata.indexbounds; when set, it sizes the tile scales and the default
		 * resolution.
		 */
		private Rectangle2D indexBounds;
		private MapParameter defaultMapParameter;
		/**
		 * Size of the default parameter's viewer, and the divisor used when resolutions are
		 * derived from bounds.
		 */
		private int tileWidth = 256;
		private int tileHeight = 256;
		private PrjCoordSys defaultPrjCoordSys;
		/**
		 * Maps icon id to icon name; filled by parseMarkerSymbol and read back when a sprite
		 * graphic is rebuilt.
		 */
		private Map<Integer, String> iconNames = Maps.newConcurrentMap();
		/**
		 * The original stroke of each symbolizer, by name, so createStroke can keep its join, cap
		 * and dash.
		 */
		private Map<String, Stroke> strokeMap = Maps.newConcurrentMap();
		/**
		 * Union of all layer bounds, or an empty rectangle when no layer was built.
		 */
		private Rectangle2D defaultBounds;
		/**
		 * Maps layer name to dataset, used by query lookups.
		 */
		private Map<String, DatasetInfo> layerDatasets = Maps.newHashMap();
		private List<UGCLayer> defaultLayers = new ArrayList<>();
		/**
		 * Configured scales and their resolutions at 96 DPI; computed resolutions are snapped to
		 * these.
		 */
		private double[] supportScales;
		private double[] resolutions;
		/**
		 * Generated by initTileScales for projections other than 3857 and 4326; null otherwise.
		 */
		private double[] tileScales;
		private double[] tileResolutions;
		private java.awt.Color backgroundColor;

		public AbstractMapInfoMaker(File mbStyleFile, double[] scales) {
			this.mbStyleFile = mbStyleFile;
			this.scales = scales;
		}

		@Override
		public File getMBStyleFile() {
			return mbStyleFile;
		}

		/**
		 * Returns a copy made through serialization, so callers can change it freely; null before
		 * init.
		 */
		@Override
		public JSONObject getStyleJsonObj() {
			if (styleJson != null) {
				return JSONObject.parseObject(styleJson.toJSONString());
			}
			return null;
		}

		@Override
		public MapParameter getDefaultMapParameter() {
			return defaultMapParameter;
		}

		@Override
		public void setDefaultMapParameter(MapParameter mapParameter) {
			this.defaultMapParameter = mapParameter;
		}

		@Override
		public PrjCoordSys getDefaultPrjCoordSys() {
			return defaultPrjCoordSys;
		}

		@Override
		public Map<String, DatasetInfo> getLayerDatasets() {
			return layerDatasets;
		}

		@Override
		public List<UGCLayer> getDefaultLayers() {
			return defaultLayers;
		}

		@Override
		public void setDefaultLayers(List<UGCLayer> layers) {
			defaultLayers = layers;
		}

		@Override
		public java.awt.Color getBackgroundColor() {
			return backgroundColor;
		}

		public double[] getSupportScales() {
			return supportScales;
		}

		/**
		 * 读取 MapboxStyle 文件，设置地图名与瓦片地址，并读取地图范围。
		 * 
		 * @return 样式 JSON 对象
		 * @throws IOException 读取样式文件失败
		 */
		protected JSONObject initMBStyle() throws IOException {
			// Names and tile URLs are rewritten before the extent is read, so the source bounds
			// are read after the sources have been renamed.
			JSONObject jsonObject = JSON.parseObject(FileUtils.readFileToString(mbStyleFile, UTF8));
			applyMapNameAndTiles(jsonObject, mapName, tileWidth, tileHeight);
			readMapExtent(jsonObject);
			return jsonObject;
		}

		/**
		 * 根据 MapboxStyle 构建默认图层。
		 *
		 * @return 默认的 UGC 图层
		 * @throws IOException 访问数据源时发生错误
		 */
		protected List<UGCLayer> initDefaultLayers(MBStyle mbStyle) throws IOException {
			// Builds a layer list for each style layer except the background, whose color is kept
			// instead. Invisible style layers are converted too and then marked invisible.
			// defaultBounds becomes the union of the built layers' bounds.
			List<UGCLayer> defaultLayers = new ArrayList<>();

			//记录不可见的图层ID，并在转换前把它们设为可见。
			List<String> invisibleLayers = hideInvisibleLayers(mbStyle.layers());

			//关闭转换Mapbox Style产生的不重要日志。
			Logging.getLogger("org.geotools.factory").setLevel(Level.SEVERE);
			//所有图层，包括 background 图层。
			List<StyledLayer> styledLayers = mbStyle.transform().layers();

			// 各图层的范围
			List<Rectangle2D> datasetsBoundsList = new ArrayList<>();

			// 解析每个图层
			HashMap<String, Integer> layerCaptions = Maps.newHashMap();
			for (StyledLayer styledLayer : styledLayers) {
				String styleLayerName = styledLayer.getName();

				// 按 "@" 分隔符提取 dataset name 和 datasource name
				String dataSetName = styleLayerName.contains("@") ? styleLayerName
						.substring(0, styleLayerName.indexOf("@")) : styleLayerName;

				// Example: "roads@osm" gives the dataset "roads" and the data source "osm"; a name
				// without "@" is used for both.
				String datasourceName = styleLayerName.contains("@") ? styleLayerName
						.substring(styleLayerName.indexOf("@") + 1) : styleLayerName;

				//背景图层不添加到 UGCLayer 。
				if ("background".equalsIgnoreCase(styleLayerName)) {
					// Only a literal polygon fill color is taken; anything else leaves the
					// background unset.
					backgroundColor = findBackgroundColor(styledLayer);
					continue;
				}

				// 根据图层样式构建图层对象
				Optional<List<UGCLayer>> layers = loadLayersForStyle(datasourceName, dataSetName, ((NamedLayerImpl) styledLayer).getStyles(), layerCaptions);

				if(! layers.isPresent()) {
					continue;
				}
				//隐藏Mapbox Style中不可见的图层。
				hideLayers(layers.get(), invisibleLayers);
				defaultLayers.addAll(layers.get());
				for(UGCLayer layer : layers.get()){
					datasetsBoundsList.add(layer.bounds);
				}
			}

			if(datasetsBoundsList.isEmpty()) {
				defaultBounds = new Rectangle2D();
				locLogger.warn(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_NO_LAYERS);
			} else {
				defaultBounds = Rectangle2D.union(datasetsBoundsList.toArray(new Rectangle2D[datasetsBoundsList.size()]));
			}

			return defaultLayers;
		}

		/**
		 * 判断数据集是否被数据源过滤配置排除
		 *
		 * @param datasource 数据源名
		 * @param datasetName 数据集名
		 * @param filteredDatasources 数据源过滤配置
		 */
		private boolean isDatasetExcluded(final String datasource, final String datasetName, List<FilteredDatasourceInfo> filteredDatasources) {
			// A dataset is excluded only when some entry has a name and a non-empty list, and no
			// entry for its data source lists it, ignoring case. Example: with one entry for A
			// listing roads, (A, Roads) is kept, while (A, rivers) and (B, x) are excluded.
			// Entries with a blank name or an empty list are ignored, and a blank data source is
			// never excluded.
			if(filteredDatasources == null || filteredDatasources.isEmpty() || StringUtils.isBlank(datasource)) {
				return false;
			}
			int includedCount = 0;
			for (FilteredDatasourceInfo filteredDatasource : filteredDatasources) {
				if (StringUtils.isBlank(filteredDatasource.datasourceName) || filteredDatasource.includedDatasetNames == null ||
						filteredDatasource.includedDatasetNames.isEmpty()) {
					continue;
				}
				if (datasource.equals(filteredDatasource.datasourceName) && containsIgnoreCase(filteredDatasource.includedDatasetNames, datasetName)) {
					return false;
				}
				includedCount += filteredDatasource.includedDatasetNames.size();
			}
			return includedCount > 0;
		}

		/**
		 * 列表中存在（不区分大小写）name 时返回true
		 *
		 * @param includedDatasetNames
		 * @param name
		 */
		private boolean containsIgnoreCase(List<String> includedDatasetNames, String name) {
			for (String str : includedDatasetNames) {
				if (str.equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * 填充默认的MapParameter，使得GeoToolsMapProvider调用getMapParam时返回期望的Mapparameter对象
		 *
		 * @param isNeedIndexBounds 是否使用索引范围构建默认视图范围。
		 */
		private void buildDefaultMapParameter(boolean isNeedIndexBounds) {
			// Builds the parameter returned for the map name. The center comes from the style,
			// converted from 4326, or else from the layer bounds, and the resolution halves with
			// each zoom step. Sub-layers are inserted at the front, which reverses their order,
			// after their scales are converted.
			defaultMapParameter = new MapParameter(mapName);
			Style backgoundStyle = new Style();
			backgoundStyle.fillGradientMode = FillGradientMode.NONE;
			defaultMapParameter.backgroundStyle = backgoundStyle;
			defaultMapParameter.prjCoordSys = defaultPrjCoordSys;
			defaultMapParameter.coordUnit = defaultMapParameter.prjCoordSys.coordUnit;
			defaultMapParameter.viewer = new Rectangle(0, 0, this.tileWidth, this.tileHeight);
			// Index bounds are used only when the projection has its own unit and the style gave
			// source bounds, which are in 4326 and get converted.
			defaultMapParameter.bounds = isNeedIndexBounds && sourceBounds != null ? CoordinateConversionTool
					.convert(sourceBounds, PrjCoordSysConversionTool.getPrjCoordSys(4326), defaultPrjCoordSys) : defaultBounds;

			if (center == null) {
				defaultMapParameter.center = defaultBounds.center();
			} else {
				Geometry geo = new Geometry();
				geo.points = new Point2D[] { center };
				geo.type = com.torrerio.services.components.commontypes.GeometryType.POINT;
				defaultMapParameter.center = CoordinateConversionTool.convert(geo, PrjCoordSysConversionTool.getPrjCoordSys(4326), defaultPrjCoordSys).getCenter();

			}
			double currentZoom = 0;
			if (zoom != 0) {
				currentZoom = zoom;
			}
			double scale;
			double resolution;
			// Example without tile scales: index bounds 2,560,000 wide, 256-pixel tiles and zoom 2
			// give 2,560,000 / 256 / 4 = 2500 per pixel, so the view is 256 × 2500 = 640,000 wide.
			if (tileScales != null) {
				scale = tileScales[0] * Math.pow(2, currentZoom);

				resolution = tileResolutions[0] / Math.pow(2, currentZoom);
			} else {
				if (indexBounds != null) {
					resolution = indexBounds.width() / this.tileWidth / Math.pow(2, currentZoom);
				} else if (defaultPrjCoordSys.epsgCode > 0) {
					resolution = CoordinateConversionTool.getEnvelope(defaultPrjCoordSys.epsgCode)
							.width() / this.tileWidth / Math.pow(2, currentZoom);
				} else {
					resolution = defaultMapParameter.bounds.width() / this.tileWidth / Math.pow(2, currentZoom);
				}
				scale = TileTool.resolutionToScale(resolution, DEFAULT_DPI, defaultPrjCoordSys.coordUnit);
			}
			double width = tileWidth * resolution;
			double height = tileHeight * resolution;
			defaultMapParameter.scale = scale;
			defaultMapParameter.viewBounds = new Rectangle2D(defaultMapParameter.center.x - (width / 2f), defaultMapParameter.center.y - (height / 2f),
					defaultMapParameter.center.x + (height / 2f), defaultMapParameter.center.y + (height / 2f));
			defaultMapParameter.maxScale = 0;
			defaultMapParameter.minScale = 0;
			defaultMapParameter.visibleScales = supportScales;
			defaultMapParameter.visibleScalesEnabled = ArrayUtils.isNotEmpty(supportScales);
			// Default requests render by center and scale, so renderMap computes the view bounds
			// from those.
			defaultMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			defaultMapParameter.cacheEnabled = true;
			UGCMapLayer mapLayer = new UGCMapLayer();
			mapLayer.name = mapName;
			mapLayer.bounds = defaultBounds;
			mapLayer.caption = mapLayer.name;
			mapLayer.visible = true;
			mapLayer.maxScale = defaultMapParameter.maxScale;
			mapLayer.minScale = defaultMapParameter.minScale;
			mapLayer.visible = true;
			mapLayer.subLayers = new LayerCollection();
			// convertScale reads the projection and bounds of defaultMapParameter set above, so
			// this loop has to stay after them.
			for (UGCLayer ugcLayer : defaultLayers) {
				// 子图层逆序插入
				ugcLayer.minScale = convertScale(ugcLayer.minScale, isNeedIndexBounds);
				ugcLayer.maxScale = convertScale(ugcLayer.maxScale, isNeedIndexBounds);
				alterLayerScale(ugcLayer);
				mapLayer.subLayers.add(0, ugcLayer);
			}
			defaultMapParameter.layers = new ArrayList<>();
			defaultMapParameter.layers.add(mapLayer);
		}

		/**
		 * 设置创建专题图标签图层时使用的默认字体。
		 *
		 * <p>注意：可能得不到默认字体，此时 defaultFontName 为空，创建 font 时将跳过。
		 */
		private void resolveDefaultFont() {
			// On Linux, a font file found beside the JRE is preferred; otherwise the default font
			// name is resolved. The serif check only logs.
			defaultFontName = findLinuxFontPath();

			// 用于获取当前系统可用的默认字体。
			if (StringUtils.isBlank(defaultFontName)) {
				defaultFontName = MapBoxStyleFontConverter.findLocalNameByEnName(DEFAULT_FONT_NAME);
				if (StringUtils.isEmpty(defaultFontName)) {
					locLogger.warn("未能查询到默认字体字体 " + "：" + DEFAULT_FONT_NAME);
					if (StringUtils.isEmpty(MapBoxStyleFontConverter.findLocalNameByEnName(SERIF_FONT_NAME))) {
						locLogger.warn("未能查询到默认字体字体 " + "：" + SERIF_FONT_NAME);
					}
				}
			}
		}

		/**
		 * Looks in the "fonts" directory next to the JRE_HOME directory and returns the canonical
		 * path of the first listed file that exists. Returns null on other systems, without
		 * JRE_HOME, or when that directory is missing.
		 */
		private String findLinuxFontPath() {
			if(!"linux".equals(Tool.getOSName())) {
				return null;
			}
			String defaultFontFile = null;
			String javaHome = System.getenv("JRE_HOME");
			if(StringUtils.isBlank(javaHome)) {
				return null;
			}
			File parentFile = new File(javaHome).getParentFile();
			File targetFile;
			File fontsParentDirectory = new File(parentFile, "fonts");
			if(!fontsParentDirectory.exists() || !fontsParentDirectory.isDirectory()) {
				return null;
			}
			for(String name : FONT_FILE_NAMES) {
				targetFile = new File(fontsParentDirectory, name);
				if(targetFile.exists()) {
					try {
						defaultFontFile = targetFile.getCanonicalPath();
						break;
					} catch (IOException e) {
						locLogger.warn(e.getMessage());
					}
				}
			}
			if(StringUtils.isBlank(defaultFontFile)) {
				locLogger.warn("在support目录下未检测到可用的默认字体文件。");
			} else {
				locLogger.info("在support目录下检测到默认字体文件 " + defaultFontFile);
			}
			return defaultFontFile;
		}

		/**
		 * Each failing step logs and throws GeoToolsDataProviderException, so createMapInfoMaker
		 * returns no maker.
		 */
		@Override
		public void init() {
			try {
				styleJson = initMBStyle();
			} catch (IOException e) {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_READ_STYLEFILE_FAILED), e);
				throw new GeoToolsDataProviderException(
						resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_READ_STYLEFILE_FAILED));
			}
			MBStyleParser styleParser = new MBStyleParser();
			MBStyle mbStyle;
			try {
				mbStyle = styleParser.parse(styleJson.toJSONString());
			} catch (MBFormatException | ParseException e) {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ANALYSIS_MBSTYLE_FAILED), e);
				throw new GeoToolsDataProviderException(
						resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ANALYSIS_MBSTYLE_FAILED));
			}
			try {
				defaultLayers = initDefaultLayers(mbStyle);
			} catch (IOException e) {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ACCESS_DATASOURCE_FAILED), e);
				throw new GeoToolsDataProviderException(
						resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ACCESS_DATASOURCE_FAILED));
			}
			// The first built layer's projection becomes the map's; with the default maker, that
			// is a region layer when one exists.
			if (!defaultLayers.isEmpty() && defaultLayers.get(0).datasetInfo != null) {
				defaultPrjCoordSys = defaultLayers.get(0).datasetInfo.prjCoordSys;
			} else {
				defaultPrjCoordSys = new PrjCoordSys();
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_DATESET_NOT_MATCH_ATALL));
			}
			boolean hasCoordUnit = true;
			// A missing unit is set to meters, and hasCoordUnit then keeps index bounds from being
			// used.
			if (defaultPrjCoordSys.coordUnit == null) {
				hasCoordUnit = false;
				defaultPrjCoordSys.coordUnit = Unit.METER;
			}
			setSupportScales(scales, defaultPrjCoordSys.coordUnit);
			buildDefaultMapParameter(hasCoordUnit);
			resolveDefaultFont();
		}

		/**
		 * Hook; the base class keeps the scales taken from the style.
		 */
		protected void alterLayerScale(UGCLayer ugcLayer) {
		}

		protected abstract JSONArray getVectorStyle(JSONArray styleLayers, String[] tileLayerNames);

		/**
		 * 设置地图名与各 source 的瓦片地址，并修改 layer 的 source 和 source-layer 属性。
		 * <p>
		 * source 设置为地图名， source-layer 设置为[数据集名]@[数据源名]
		 *
		 * @param jsonObject 样式 json 对象
		 */
		private void applyMapNameAndTiles(JSONObject jsonObject, String mapName, int tileWidth, int tileHeight) {
			// Every source is renamed to the map name and given one tile URL, so several sources
			// collapse into one entry. Layers are pointed at that source, and source-layer names
			// are rewritten to the stored type name and the alias of its store.
			jsonObject.put("name", mapName);
			JSONObject sourcesJson = (JSONObject) jsonObject.get(SOURCES_KEY);
			if (sourcesJson != null) {
				// The keys are copied first because the loop removes and adds entries.
				for (String key : new ArrayList<>(sourcesJson.keySet())) {
					Object valueObj = sourcesJson.get(key);
					if (valueObj == null) {
						continue;
					}
					JSONObject valueJson = (JSONObject) valueObj;
					JSONArray tilesArr = new JSONArray();
					// The URL embeds the map name and tile size and leaves {rootPath} and
					// {bbox-epsg-3857} as placeholders.
					tilesArr.add(StringUtils.join(new Serializable[] { "{rootPath}/maps/", mapName,
							"/tileFeature.mvt?returnAttributes=true&width=", tileWidth, "&height=", tileHeight,
							"&viewBounds={bbox-epsg-3857}" }));
					valueJson.put("tiles", tilesArr);

					sourcesJson.remove(key);
					sourcesJson.put(mapName, valueJson);
				}
			}
			JSONArray layers = jsonObject.getJSONArray("layers");
			for (int idx = 0; idx < layers.size(); idx++) {
				JSONObject layerJsonObj = layers.getJSONObject(idx);
				if (layerJsonObj.containsKey("source")) {
					layerJsonObj.put("source", mapName);
				}

				boolean regionLabel = false;
				// Example: "Parcels_ip@x" becomes "parcels_ip@<alias>" when a store holds
				// "parcels". A type that no store holds leaves the bare name, without "@...".
				if (layerJsonObj.containsKey("source-layer")) {
					String dataSourceName = (String) layerJsonObj.get("source-layer");
					// 替换为实际的类型名与数据源名
					if (dataSourceName.contains("@")) {
						String featureNameTmp = dataSourceName.substring(0, dataSourceName.indexOf("@"));
						regionLabel = featureNameTmp.endsWith(REGION_THEME_LABEL_POSTFIX);
						if (regionLabel) {
							featureNameTmp = featureNameTmp.substring(0, featureNameTmp.indexOf(REGION_THEME_LABEL_POSTFIX));
						}
						final String typeName = findTypeNameIgnoreCase(featureNameTmp);
						final String datasourceName = findDataStoreKeyByTypeName(typeName);
						if(StringUtils.isNotBlank(typeName)) {
							featureNameTmp = typeName + ((regionLabel) ? REGION_THEME_LABEL_POSTFIX : "") + "@" + datasourceName;
						}
						layerJsonObj.put("source-layer", featureNameTmp);
					}
				}
			}
		}

		/**
		 * mapbox style 保存了地图的 bounds 以及默认中心点（center） 根据这些信息精确定位地图可视范围
		 *
		 * @param jsonObject
		 *            map
		 */
		private void readMapExtent(JSONObject jsonObject) {
			// Reads the center, source bounds, zoom and index bounds. Missing entries leave those
			// fields as they were, except zoom, which becomes 0.
			if (jsonObject == null) {
				return;
			}

			JSONArray center = jsonObject.getJSONArray("center");
			if (center != null && center.size() == 2) {
				try {
					// The center is read as [x, y] and is treated as 4326 later on.
					this.center = new Point2D(center.getDoubleValue(0), center.getDoubleValue(1));
				} catch (JSONException e) {
					locLogger.warn(e.getMessage());
				}
			}

			JSONObject sources = jsonObject.getJSONObject(SOURCES_KEY);
			if (sources != null) {
				for (String key : sources.keySet()) {
					JSONObject sourceJson = sources.getJSONObject(key);
					// Each source overwrites the previous value, so the last source's bounds win,
					// even when they are null.
					sourceBounds = parseBounds(sourceJson.getJSONArray("bounds"));
				}
			}
			zoom = jsonObject.getDoubleValue("zoom");
			JSONObject metadataJsonObject = jsonObject.getJSONObject("metadata");
			if (null != metadataJsonObject) {
				indexBounds = parseBounds(metadataJsonObject.getJSONArray("indexbounds"));
			}
		}

		private Optional<List<UGCLayer>> loadLayersForStyle(String datasourceName, String styleLayerName, org.geotools.styling.Style[] userStyles,
				Map<String, Integer> layerCaptions) throws IOException {
			// With no data stores, no style layer produces a layer.
			if(dataStores.size() <= 0){
				return Optional.empty();
			}

			String acturalFeatureTypeName = null;
			// for _ip regionView
			Tuple3 tuple3 = findActualDataStoreAndTypeName(datasourceName, styleLayerName);
			DataStore dataStore = (DataStore) tuple3.oneObject;
			String actualDatasourceName = (String) tuple3.threeObject;
			acturalFeatureTypeName = (String) tuple3.twoObject;
			if (acturalFeatureTypeName == null) {
				return Optional.empty();
			}

			// Datasets filtered out by the configuration produce no layer.
			if (isDatasetExcluded(actualDatasourceName, acturalFeatureTypeName, datasourceInfos)) {
				// 自定义过滤排除dataset
				return Optional.empty();
			}

			SimpleFeatureSource featureSource = dataStore.getFeatureSource(acturalFeatureTypeName);
			// 构造Dataset的bounds,prjCoordSys
			DatasetVectorInfo dtTmp = buildDatasetVectorInfo(actualDatasourceName, featureSource);
			// The first dataset with a usable projection fixes the tile scales for all later
			// layers.
			initTileScales(dtTmp);
			// 构建图层
			List<UGCLayer> ugcLayers = buildLayers(dtTmp, userStyles, layerCaptions, featureSource);
			return Optional.of(ugcLayers);
		}

		/**
		 * 根据第一个样式中的规则构建UGCLayer
		 * @param dt
		 * @param userStyles
		 * @param layerCaptions
		 * @param featureSource
		 * @return
		 */
		private List<UGCLayer> buildLayers(DatasetInfo dt, org.geotools.styling.Style[] userStyles, Map<String, Integer> layerCaptions, SimpleFeatureSource featureSource) {
			// Reads only the first user style. Each rule whose filter is an AND that yields a
			// theme becomes one theme layer; any other rule becomes one layer per symbolizer.
			// Theme layers also rewrite field names in the stored style.
			List<UGCLayer> ugcLayerList = new ArrayList<>();
			// 解析其中的规则
			for (FeatureTypeStyle featureTypeStyle : userStyles[0].featureTypeStyles()) {
				for (Rule rule : featureTypeStyle.rules()) {
					List<org.geotools.styling.Symbolizer> symbolizers = rule.symbolizers();
					// 获取专题图基础信息
					Filter filter = rule.getFilter();
					UGCThemeLayer themeLayer = buildThemeLayer(filter, featureSource, symbolizers.get(0));
					if (themeLayer != null && themeLayer.theme != null) {
						// 设置图层的范围与比例尺
						applyRuleScales(rule, themeLayer, symbolizers, dt);
						ugcLayerList.add(themeLayer);
						layerDatasets.put(themeLayer.name, dt);
						// layerCaptions counts names, so a later label layer whose name is already
						// taken gets a "#n" suffix.
						layerCaptions.put(themeLayer.name, layerCaptions.get(themeLayer.name) == null ? 1 : layerCaptions.get(themeLayer.name) + 1);
						switch (themeLayer.theme.type) {
						case RANGE:
							String rangeExpression = ((ThemeRange) themeLayer.theme).rangeExpression;
							rewriteLabelFields(styleJson, themeLayer.name, rangeExpression);
							break;
						case UNIQUE:
							String uniqueExpression = ((ThemeUnique) themeLayer.theme).uniqueExpression;
							rewriteLabelFields(styleJson, themeLayer.name, uniqueExpression);
							break;
						default:
							break;
						}
					} else { //非专题图，按选择器构建图层。
						ugcLayerList.addAll(buildLayersFromSymbolizers(symbolizers, layerCaptions, dt, featureSource, rule));
					}
				}
			}
			return ugcLayerList;
		}

		/**
		 * 供构建图层使用，根据选择器信息，构建UGCLayer，同时填写DatasetInfo信息
		 * @param symbolizerList
		 * @param layerCaptions
		 * @param dt
		 * @param featureSource
		 * @param rule
		 * @return
		 */
		private List<UGCLayer> buildLayersFromSymbolizers(List<org.geotools.styling.Symbolizer> symbolizerList, Map<String, Integer> layerCaptions, DatasetInfo dt, SimpleFeatureSource featureSource, Rule rule) {
			// Each supported symbolizer becomes a layer on the dataset, with its scales taken from
			// the rule.
			UGCLayer ugLayer;
			List<UGCLayer> ugcLayerList = new ArrayList<>();
			for (org.geotools.styling.Symbolizer symbolizer : symbolizerList) {
				ugLayer = createLayerForSymbolizer(symbolizerList, symbolizer, layerCaptions, featureSource);
				if (ugLayer == null) {
					continue;
				}
				ugLayer.datasetInfo = dt;
				// 图层的bounds默认最初是数据的bounds信息
				ugLayer.bounds = dt.bounds;
				//以下为样式规则的最大最小比例尺设置
				if (tileScales != null) {
					//缩放级别四舍五入取整
					int roundingMaxScale = (int) Math.round(Math.log10(5.590822639508929E8 / rule.getMinScaleDenominator()) / Math.log10(2));
					// With tile scales, a denominator is turned into a level, round(log2(constant
					// / denominator)). Example: a denominator equal to the constant divided by 8
					// gives level 3, so maxScale is tileScales[3], and a level past the table
					// falls back to 1 / denominator. An infinite max denominator gives log of 0,
					// which rounds to Long.MIN_VALUE and casts to int 0, so minScale becomes 0.
					ugLayer.maxScale = tileScales.length > roundingMaxScale ? tileScales[roundingMaxScale] : 1 / rule.getMinScaleDenominator();
					//缩放级别四舍五入取整
					int roundingMinScale = (int) Math.round(Math.log10(5.590822639508929E8 / rule.getMaxScaleDenominator()) / Math.log10(2));
					if (roundingMinScale != 0) {
						ugLayer.minScale = tileScales.length > roundingMinScale ? tileScales[roundingMinScale] : 1 / rule.getMaxScaleDenominator();
					} else {
						ugLayer.minScale = 0;
					}
				} else {
					// Without tile scales, scales are reciprocals; for example, denominator 50,000
					// gives 2.0E-5.
					ugLayer.maxScale = 1 / rule.getMinScaleDenominator();
					ugLayer.minScale = 1 / rule.getMaxScaleDenominator();
				}
				ugcLayerList.add(ugLayer);
				layerDatasets.put(ugLayer.name, dt);
			}
			return ugcLayerList;
		}

		/**
		 * Point, line and polygon symbolizers become vector layers named after the symbolizer,
		 * text symbolizers become label layers, and any other symbolizer gives null.
		 */
		private UGCLayer createLayerForSymbolizer(List<org.geotools.styling.Symbolizer> symbolizerList, org.geotools.styling.Symbolizer symbolizer, Map<String, Integer> layerCaptions, SimpleFeatureSource featureSource) {
			UGCLayer ugLayer = null;
			UGCVectorLayer vectorLayer;
			if (symbolizer instanceof PointSymbolizerImpl) {
				vectorLayer = new UGCVectorLayer();
				vectorLayer.style = createPointStyle((PointSymbolizerImpl) symbolizer);
				ugLayer = vectorLayer;
				ugLayer.name = symbolizer.getName();
				ugLayer.caption = symbolizer.getName();
				layerCaptions.put(ugLayer.name, layerCaptions.get(ugLayer.name) == null ? 1 : layerCaptions.get(ugLayer.name) + 1);
			} else if (symbolizer instanceof LineSymbolizerImpl) {
				vectorLayer = new UGCVectorLayer();
				vectorLayer.style = createLineStyle((LineSymbolizerImpl) symbolizer);
				ugLayer = vectorLayer;
				ugLayer.name = symbolizer.getName();
				ugLayer.caption = symbolizer.getName();
				layerCaptions.put(ugLayer.name, layerCaptions.get(ugLayer.name) == null ? 1 : layerCaptions.get(ugLayer.name) + 1);
			} else if (symbolizer instanceof PolygonSymbolizerImpl) {
				vectorLayer = new UGCVectorLayer();
				vectorLayer.style = createPolygonStyle(((PolygonSymbolizerImpl) symbolizer));
				ugLayer = vectorLayer;
				ugLayer.name = symbolizer.getName();
				ugLayer.caption = symbolizer.getName();
				layerCaptions.put(ugLayer.name, layerCaptions.get(ugLayer.name) == null ? 1 : layerCaptions.get(ugLayer.name) + 1);
			} else if (symbolizer instanceof TextSymbolizerImpl) {
				ugLayer = createLabelLayer(symbolizer, symbolizerList, layerCaptions, featureSource);
			}
			return ugLayer;
		}


		/**
		 * Builds a uniform label layer from a text symbolizer whose label is a string transform of
		 * a field or a literal; any other label, or a blank expression, gives null.
		 */
		private UGCLayer createLabelLayer(org.geotools.styling.Symbolizer symbolizer, List<org.geotools.styling.Symbolizer> symbolizerList, Map<String, Integer> layerCaptions, SimpleFeatureSource featureSource) {
			UGCLayer ugLayer;
			UGCThemeLayer uGCThemeLayer;
			TextSymbolizerImpl textSymbolizer = (TextSymbolizerImpl) symbolizer;
			ThemeLabel themeLabel = new ThemeLabel();
			// 标签表达式转换
			Expression geoToolsLabelExpro = textSymbolizer.getLabel();
			if (geoToolsLabelExpro instanceof StringTransformFunction) {
				StringTransformFunction labelFunc = (StringTransformFunction) geoToolsLabelExpro;
				Expression labelExp = labelFunc.getParameters().get(0);
				if (labelExp instanceof AttributeExpressionImpl) {
					String exprName = ((AttributeExpressionImpl) labelExp).getPropertyName();
					// Uses the field's stored spelling, so the label matches the data.
					themeLabel.labelExpression = findAttributeName(exprName, featureSource);
				} else if (labelExp instanceof LiteralExpressionImpl) {
					themeLabel.labelExpression = getLiteralOrPropertyName(labelExp);
				}
				// The text-field of the first symbolizer's style layer is rewritten to the
				// resolved field.
				rewriteLabelFields(styleJson, symbolizerList.get(0).getName(), themeLabel.labelExpression);
			} else {
				locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.ABSTRACTGEOTOOLSMAPPROVIDER_ANALYSIS_LABEL_NOT_SUPPORTED, symbolizer.getName()));
			}

			if (StringUtils.isBlank(themeLabel.labelExpression)) {
				return null;
			}
			themeLabel.labelBackShape = LabelBackShape.RECT;
			applyLabelPlacement(textSymbolizer, themeLabel);
			// A point symbolizer with the same name exists, so the label gets a fixed offset of 2
			// and 2.
			if (hasOverlappingPointSymbolizer(symbolizer.getName(), symbolizerList)) {
				themeLabel.offsetFixed = true;
				themeLabel.offsetX = "2";
				themeLabel.offsetY = "2";
			}
			themeLabel.uniformStyle = createTextStyle((TextSymbolizerImpl) symbolizer);
			uGCThemeLayer = new UGCThemeLayer();
			uGCThemeLayer.theme = themeLabel;
			ugLayer = uGCThemeLayer;
			// Example: a point layer "poi" counted once already makes this label "poi#1" and
			// raises the count to 2; a name not yet counted is kept as it is and starts at 1.
			if (layerCaptions.get(symbolizer.getName()) != null) {
				ugLayer.name = symbolizer.getName() + "#" + layerCaptions.get(symbolizer.getName());
				ugLayer.caption = ugLayer.name;
				layerCaptions.put(symbolizer.getName(), layerCaptions.get(symbolizer.getName()) == null ? 1 : layerCaptions.get(symbolizer.getName()) + 1);
			} else {
				ugLayer.name = symbolizer.getName();
				ugLayer.caption = symbolizer.getName();
				layerCaptions.put(ugLayer.name, layerCaptions.get(ugLayer.name) == null ? 1 : layerCaptions.get(ugLayer.name) + 1);
			}
			return ugLayer;
		}

		/**
		 * 设置专题图层的名称、bounds和比例尺属性
		 * @param rule
		 * @param themeLayer
		 * @param symbolizerList
		 * @param dt
		 */
		private void applyRuleScales(Rule rule, UGCThemeLayer themeLayer, List<org.geotools.styling.Symbolizer> symbolizerList, DatasetInfo dt) {
			// Names the theme after the first symbolizer and takes its bounds from the dataset and
			// its scale range from the rule, with the same level rounding as
			// buildLayersFromSymbolizers.
			themeLayer.datasetInfo = dt;
			themeLayer.name = symbolizerList.get(0).getName();
			themeLayer.caption = symbolizerList.get(0).getName();
			// 图层的bounds默认最初是数据的bounds信息
			themeLayer.bounds = dt.bounds;
			//以下为样式规则的最大最小比例尺设置
			if (tileScales != null) {
				//缩放级别四舍五入取整
				int roundingMaxScale = (int) Math.round(Math.log10(5.590822639508929E8 / rule.getMinScaleDenominator()) / Math.log10(2));
				themeLayer.maxScale = this.tileScales.length > roundingMaxScale ? this.tileScales[roundingMaxScale] : 1 / rule.getMinScaleDenominator();
				//缩放级别四舍五入取整
				int roundingMinScale = (int) Math.round(Math.log10(5.590822639508929E8 / rule.getMaxScaleDenominator()) / Math.log10(2));
				if (roundingMinScale != 0) {
					themeLayer.minScale = this.tileScales.length > roundingMinScale ? this.tileScales[roundingMinScale] : 1 / rule.getMaxScaleDenominator();
				} else {
					themeLayer.minScale = 0;
				}
			} else {
				themeLayer.maxScale = 1 / rule.getMinScaleDenominator();
				themeLayer.minScale = 1 / rule.getMaxScaleDenominator();
			}
		}

		/**
		 * 尚未生成瓦片比例尺且数据集投影不是 3857/4326 时，按索引范围（或投影范围）生成各级瓦片的比例尺与分辨率
		 * @param dt
		 */
		private void initTileScales(DatasetInfo dt) {
			// Builds the 22 levels only once, from the index bounds or the projection's extent;
			// unknown codes and 3857/4326 are skipped. The level 0 resolution is the width / 512,
			// and each later level halves the resolution and doubles the scale. Example: width
			// 1,024,000 gives resolutions 2000, 1000, 500 and so on.
			if (tileScales == null && dt.prjCoordSys != null && dt.prjCoordSys.epsgCode != -1) {
				Rectangle2D calcBounds = indexBounds != null ? indexBounds : CoordinateConversionTool.getEnvelope(dt.prjCoordSys.epsgCode);
				if (calcBounds != null && dt.prjCoordSys.epsgCode != 3857 && dt.prjCoordSys.epsgCode != 4326) {
					tileScales = new double[MAX_ZOOM_LEVEL];
					tileResolutions = new double[MAX_ZOOM_LEVEL];
					double iniResolution = calcBounds.width() / 512.0;
					double resolution = iniResolution;
					double scale = TileTool.resolutionToScale(iniResolution, DEFAULT_DPI, dt.prjCoordSys.coordUnit);
					for (int i = 0; i < MAX_ZOOM_LEVEL; i++) {
						if (i == 0) {
							tileScales[i] = scale;
							tileResolutions[i] = resolution;
						} else {
							scale *= 2;
							tileScales[i] = scale;
							resolution /= 2;
							tileResolutions[i] = resolution;
						}
					}
				}
			}
		}

		/**
		 * 根据数据集的featureSource填写DatasetVectorInfo
		 * @param actualDatasourceName
		 * @param featureSource
		 * @throws IOException
		 */
		private DatasetVectorInfo buildDatasetVectorInfo(String actualDatasourceName, FeatureSource<?, ?> featureSource) throws IOException {
			// Fills the dataset name, type, record count, bounds and projection from the source;
			// the alias, when set, supplies the data source name and connection info.
			DatasetVectorInfo datasetInfo = new DatasetVectorInfo();
			if (StringUtils.isNotBlank(actualDatasourceName)) {
				datasetInfo.dataSourceName = actualDatasourceName;
				datasetInfo.datasourceConnectionInfo = datasourceConnInfoMap.get(actualDatasourceName);
			}
			if (null != featureSource) {
				datasetInfo.name = featureSource.getName().toString();
				datasetInfo.tableName = featureSource.getName().toString();
				datasetInfo.recordCount = getFeatureCount(featureSource);
				datasetInfo.type = getDatasetType(
						featureSource.getSchema().getGeometryDescriptor().getType());
				ReferencedEnvelope bounds = featureSource.getBounds(Query.ALL);
				datasetInfo.bounds = getBoundsByDataset(featureSource, bounds);
				datasetInfo.prjCoordSys = getPrjCoordSysByDataset(datasetInfo.name, featureSource, bounds);
			}
			return datasetInfo;
		}

		/**
		 * 根据提供的filter、featureSource和symbolizer构建专题图层；filter不是And时返回null
		 * @param filter
		 * @param featureSource
		 * @param symbolizer
		 * @return
		 */
		private UGCThemeLayer buildThemeLayer(Filter filter, SimpleFeatureSource featureSource, org.geotools.styling.Symbolizer symbolizer) {
			// Returns null for filters that are not AND. Children that compare an attribute to a
			// value become items: equality gives unique items (label items for text symbolizers),
			// less-than gives a range end, and greater-than gives a range start. Unique items take
			// priority over label items, and label items over a range. With none of these, the
			// layer's theme stays null.
			UGCThemeLayer ugLayer;
			if (filter != null && filter instanceof And) {
				And and = (And) filter;
				String exprName = null;
				ugLayer = new UGCThemeLayer();
				List<ThemeUniqueItem> uniqueItems = new ArrayList<>();//填充单值型专题图参数
				List<ThemeRangeItem> rangeItems = new ArrayList<>();//用于填充分段型专题图参数
				List<ThemeLabelUniqueItem> labelUniqueItems = new ArrayList<>();//用于填充单值型标签专题图参数
				// 遍历子过滤器
				for (Filter filter1 : and.getChildren()) {
					if (!(filter1 instanceof CompareFilterImpl)) {
						continue;
					}
					Expression expression = ((CompareFilterImpl) filter1).getExpression1();
					// 提取字段名
					if (expression instanceof AttributeExpressionImpl) {
						String propertyName = getLiteralOrPropertyName(expression);
						exprName = findAttributeName(propertyName, featureSource);
					} else {
						continue;
					}
					Expression value = ((CompareFilterImpl) filter1).getExpression2();

					if (filter1 instanceof IsEqualsToImpl && symbolizer instanceof TextSymbolizerImpl) {
						ThemeLabelUniqueItem uniqueItem = new ThemeLabelUniqueItem();
						uniqueItem.unique = getLiteralOrPropertyName(value);
						uniqueItem.style = createTextStyle((TextSymbolizerImpl) symbolizer);
						labelUniqueItems.add(uniqueItem);
					} else if (filter1 instanceof IsEqualsToImpl && !(symbolizer instanceof TextSymbolizerImpl)) { // 单值
						ThemeUniqueItem uniqueItem = new ThemeUniqueItem();
						uniqueItem.unique = getLiteralOrPropertyName(value);
						uniqueItem.style = createSymbolizerStyle(symbolizer);
						uniqueItems.add(uniqueItem);
					} else if (filter1 instanceof IsLessThenImpl || filter1 instanceof IsLessThenOrEqualToImpl) {
						ThemeRangeItem rangeItem = new ThemeRangeItem();
						// MIN_VALUE and MAX_VALUE mark the missing side of a one-sided comparison.
						rangeItem.start = Double.MIN_VALUE;
						rangeItem.end = getDoubleLiteral(value);
						rangeItems.add(rangeItem);
					} else if (filter1 instanceof IsGreaterThanImpl || filter1 instanceof IsGreaterThanOrEqualToImpl) {
						ThemeRangeItem item = new ThemeRangeItem();
						item.start = getDoubleLiteral(value);
						item.end = Double.MAX_VALUE;
						rangeItems.add(item);
					}
				}
				// 构造UGCTheme
				if (!uniqueItems.isEmpty()) {
					ThemeUnique theme = new ThemeUnique();
					theme.uniqueExpression = exprName;
					theme.items = uniqueItems.toArray(new ThemeUniqueItem[1]);
					ugLayer.theme = theme;
				} else if (!labelUniqueItems.isEmpty()) {
					ThemeLabel theme = new ThemeLabel();
					theme.uniqueExpression = exprName;
					theme.uniqueItems = labelUniqueItems.toArray(new ThemeLabelUniqueItem[1]);
					ugLayer.theme = theme;
				} else if (!rangeItems.isEmpty()) {
					ThemeRange theme = new ThemeRange();
					theme.rangeExpression = exprName;
					theme.rangeParameter = 1;
					theme.rangeMode = RangeMode.CUSTOMINTERVAL;
					theme.items = new ThemeRangeItem[1];
					theme.items[0] = new ThemeRangeItem();
					// Folds the comparisons into one item. Example: AND(x >= 10, x < 20) gives
					// start 10 and end 20, while a lone x >= 10 leaves end at 0.
					for (ThemeRangeItem item : rangeItems) {
						if (Double.MIN_VALUE != item.start) {
							theme.items[0].start = item.start;
						}
						if (Double.MAX_VALUE != item.end) {
							theme.items[0].end = item.end;
						}
					}

					theme.items[0].style = createSymbolizerStyle(symbolizer);
					ugLayer.theme = theme;
				}
				return ugLayer;
			}
			return null;
		}

		/**
		 * 把样式中对应图层的过滤条件和 text-field 里的字段名替换成数据中实际的字段名。
		 * @param styleJson
		 * @param layerName
		 * @param fieldName
		 */
		@SuppressWarnings("unchecked")
		private void rewriteLabelFields(JSONObject styleJson, String layerName, String fieldName) {
			// In the layer whose id matches ignoring case, every element of a nested filter array
			// that equals the field ignoring case is replaced with the stored spelling, and
			// text-field is set to "{field}". Example: field "Name" turns ["all", ["==", "NAME",
			// "a"]] into ["all", ["==", "Name", "a"]]; top-level elements that are not arrays stay
			// as they are.
			if (StringUtils.isBlank(layerName)) {
				return;
			}
			JSONArray layerJsonList = styleJson.getJSONArray("layers");
			for (int layerIndex = 0; layerIndex < layerJsonList.size(); layerIndex++) {
				JSONObject layerJson = layerJsonList.getJSONObject(layerIndex);
				if (layerName.equalsIgnoreCase(layerJson.getString("id"))) {
					if (layerJson.containsKey("filter")) {
						JSONArray filterArr = layerJson.getJSONArray("filter");
						for (int filtersIndex = 0; filtersIndex < filterArr.size(); filtersIndex++) {
							Object filterJsonObj = filterArr.get(filtersIndex);
							if (filterJsonObj instanceof JSONArray) {
								Object[] filters = ((JSONArray) filterJsonObj).toArray();
								for (int index = 0; index < filters.length; index++) {
									if (filters[index].toString().equalsIgnoreCase(fieldName)) {
										filters[index] = fieldName;
									}
								}
								// The rebuilt array is put back at the same index.
								JSONArray filterJsonNew = (JSONArray) JSONArray.toJSON(filters);
								filterArr.remove(filtersIndex);
								filterArr.add(filtersIndex, filterJsonNew);
							}
						}
					}
					JSONObject layoutJson = (JSONObject) layerJson.get("layout");
					if (layoutJson != null && layoutJson.containsKey("text-field")) {
						layoutJson.put("text-field", "{" + fieldName + "}");
					}
				}
			}
		}

		/**
		 * 根据点选择器构建一个点类型的样式。
		 *
		 * @param pointSymbolizerImpl
		 *            点选择器实现类
		 * @return
		 */
		private Style createPointStyle(PointSymbolizerImpl pointSymbolizerImpl) {
			// Width and height both come from the graphic size, or 1 when it is unset. A mark's
			// fill gives the color, with alpha = opacity × 255. An external graphic gives the icon
			// and an opaque rate = opacity × 100; for example, 0.5 gives 50.
			Style style = new Style();
			org.geotools.styling.GraphicImpl graphicImpl = (org.geotools.styling.GraphicImpl) pointSymbolizerImpl.getGraphic();
			double size = graphicImpl.getSize() == null ? 1
					: Double.parseDouble(graphicImpl.getSize().evaluate(null).toString());
			double sizeH = graphicImpl.getSize() == null ? 1
					: Double.parseDouble(graphicImpl.getSize().evaluate(null).toString());
			double alpha = graphicImpl.getOpacity() != null
					? Double.parseDouble(graphicImpl.getOpacity().evaluate(null).toString())
					: 1;

			double graphicAngle = graphicImpl.getRotation() != null
					? Double.parseDouble(graphicImpl.getRotation().evaluate(null).toString())
					: 0;

			Color lineColor = new Color(0, 0, 0);

			// 点字符样式
			for (GraphicalSymbol gs : graphicImpl.graphicalSymbols()) {
				if (gs instanceof Mark) {
					Mark mark = (Mark) gs;
					Fill fill = mark.getFill();
					java.awt.Color c = (java.awt.Color) (fill.getColor().evaluate(null));
					lineColor = new Color(c.getRed(), c.getGreen(),
							c.getBlue());
					lineColor.setAlpha((int) (Double.parseDouble(fill.getOpacity().toString()) * 255));
					break;
				} else if (gs instanceof ExternalGraphic) {
					ExternalGraphic externalGraphic = (ExternalGraphic) gs;
					applyExternalGraphic(style, externalGraphic, com.torrerio.services.components.commontypes.GeometryType.POINT);
					int markerAlpha = (int) (alpha * 100);
					style.fillOpaqueRate = markerAlpha;

					break;
				}
			}

			style.markerHeight = sizeH;
			style.markerWidth = size;
			style.markerSize = size;
			style.markerAngle = graphicAngle;
			style.lineColor = lineColor;
			style.markerSize = size;
			return style;
		}

		/**
		 * 根据线选择器创建线样式，并记录其线型
		 *
		 * @param styleLayer
		 * @return
		 */
		private Style createLineStyle(LineSymbolizerImpl styleLayer) {
			Style style = new Style();
			Stroke stroke = styleLayer.getStroke();
			// Kept so that createStroke can later reuse this stroke's join, cap and dash.
			strokeMap.put(styleLayer.getName(), (StrokeImpl) stroke);
			java.awt.Color c = (java.awt.Color) stroke.getColor().evaluate(null);
			Color lineColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
			Double lineWidth = Double.parseDouble(stroke.getWidth().toString());
			style.lineColor = lineColor;
			style.lineWidth = lineWidth;
			double opacityNumber = Double.parseDouble(stroke.getOpacity().toString());
			// Example: opacity 0.5 gives alpha 127. The fill is transparent white, so line layers
			// draw no fill.
			style.lineColor.setAlpha((int) ((opacityNumber) * 255));
			style.fillForeColor = ColorUtil.from(java.awt.Color.WHITE);
			style.fillForeColor.setAlpha(0);
			return style;
		}

		private Style createPolygonStyle(PolygonSymbolizerImpl pointSymbolizerImpl) {
			// An opacity of 0.8 gives an opaque rate of 80. The stroke width is read as an
			// Integer, and a stroke that hasStrokeOrNot judges absent gets width 0, so no outline
			// is drawn.
			Style style = new Style();
			FillImpl fill = (FillImpl) pointSymbolizerImpl.getFill();
			double opacityNumber = fill.getOpacity() != null ? Double.parseDouble(fill.getOpacity().evaluate(null).toString()) : 1;
			java.awt.Color backColor = fill.getBackgroundColor() != null ? (java.awt.Color) fill.getBackgroundColor().evaluate(null) : null;
			java.awt.Color fillColor = fill.getColor() != null ? (java.awt.Color) fill.getColor().evaluate(null) : null;

			// 获取外图标样式
			Graphic graphicFill = fill.getGraphicFill();
			if (graphicFill != null) {
				for (GraphicalSymbol gs : graphicFill.graphicalSymbols()) {
					if (gs instanceof ExternalGraphic) {
						ExternalGraphic externalGraphic = (ExternalGraphic) gs;
						applyExternalGraphic(style, externalGraphic, com.torrerio.services.components.commontypes.GeometryType.REGION);
					}
				}
			}

			StrokeImpl stroke = (StrokeImpl) pointSymbolizerImpl.getStroke();
			java.awt.Color lineColor = stroke.getColor() != null ? (java.awt.Color) stroke.getColor().evaluate(null) : null;
			int lineWidth = stroke.getWidth() != null ? (Integer) stroke.getWidth().evaluate(null) : 0;
			double lineOpacityNumber = stroke.getOpacity() != null ? Double.parseDouble(stroke.getOpacity().evaluate(null).toString()) : 1;
			if (!hasStrokeOrNot(stroke)) {
				lineWidth = 0;
			}
			strokeMap.put(pointSymbolizerImpl.getName(), stroke);
			style.fillBackOpaque = true;
			style.fillOpaqueRate = (int) (opacityNumber * 100);

			style.fillBackColor = ColorUtil.from(backColor);

			style.fillForeColor = ColorUtil.from(fillColor);

			style.lineColor = ColorUtil.from(lineColor);
			style.lineColor.setAlpha((int) ((lineOpacityNumber) * 255));
			style.lineWidth = lineWidth;
			return style;
		}

		/**
		 * 判断线样式是否有效：无颜色或宽度不大于0时不渲染轮廓线，默认黑色实线也视为无效
		 *
		 * @param stroke
		 * @return
		 */
		protected boolean hasStrokeOrNot(StrokeImpl stroke) {
			// A stroke counts only when it has a color and a positive width. A fully opaque black
			// stroke with butt caps and miter joins is taken as an unset default and counts as
			// absent; any other opacity, color, cap or join counts as present.
			java.awt.Color lineColor = stroke.getColor() != null ? (java.awt.Color) stroke.getColor().evaluate(null) : null;
			if (lineColor == null) {
				return false;
			}
			int lineWidth = stroke.getWidth() != null ? (Integer) stroke.getWidth().evaluate(null) : 0;
			if (lineWidth <= 0) {
				return false;
			}
			double lineOpacityNumber = stroke.getOpacity() != null ? Double.parseDouble(stroke.getOpacity().evaluate(null).toString()) : 1;
			if (lineOpacityNumber != 1) {
				return true;
			}
			if (lineColor.getRed() != 0 || lineColor.getGreen() != 0 || lineColor.getBlue() != 0 || lineColor.getAlpha() != 255) {
				return true;
			}
			String lineCap = stroke.getLineCap() != null ? stroke.getLineCap().evaluate(null).toString() : null;
			if (!"butt".equalsIgnoreCase(lineCap)) {
				return true;
			}
			String lineJoin = stroke.getLineCap() != null ? stroke.getLineJoin().evaluate(null).toString() : null;
			if (!"miter".equalsIgnoreCase(lineJoin)) {
				return true;
			}
			return false;
		}

		/**
		 * 根据geoTools Symbolizer中的文字放置规则，赋值给ThemeLabel中的相关属性
		 */
		private void applyLabelPlacement(TextSymbolizerImpl textSymbolizer, ThemeLabel uGCThemeLabel) {
			// A line placement sets alongLine; when it is not aligned, the label follows the
			// line's direction with a free angle, and when aligned, the angle is fixed. A repeated
			// placement means repeated labels are not avoided. The offsets are read back from the
			// product expression that createLabelPlacement writes.
			LabelPlacement labelPlacement = textSymbolizer.getLabelPlacement();
			if (labelPlacement instanceof LinePlacement) {
				LinePlacement linePlacement = (LinePlacement) labelPlacement;
				uGCThemeLabel.alongLine = true;
				if (!linePlacement.isAligned()) {
					uGCThemeLabel.alongLineDirection = AlongLineDirection.ALONG_LINE_NORMAL;//自然放置
					uGCThemeLabel.angleFixed = false;  //自动调整标签角度（效果：文字跟着线方向走）
				} else {
					uGCThemeLabel.angleFixed = true;
				}
				// 是否重复间隔附着
				if (linePlacement.isRepeated()) {
					uGCThemeLabel.repeatedLabelAvoided = false;//false表示重复间隔附着
				} else {
					uGCThemeLabel.repeatedLabelAvoided = true;
				}
				Expression expr = linePlacement.getPerpendicularOffset();
				if (expr instanceof MultiplyImpl) {
					MultiplyImpl multiplyImpl = (MultiplyImpl) expr;
					uGCThemeLabel.offsetX = String.valueOf(getIntLiteral(multiplyImpl.getExpression1(), 0));
					uGCThemeLabel.offsetY = String.valueOf(getIntLiteral(multiplyImpl.getExpression2(), 0));
				}
			} else {
				uGCThemeLabel.alongLine = false;
			}
		}

		private boolean hasOverlappingPointSymbolizer(String symbolizer, List<org.geotools.styling.Symbolizer> symbolizerList) {
			// True when there are at least two symbolizers and a point symbolizer has the given
			// name.
			if (symbolizerList.size() < 2) {
				return false;
			} else {
				long count = symbolizerList.stream().filter(sym -> symbolizer.equals(sym.getName())).filter(sym ->
						sym instanceof PointSymbolizerImpl).count();
				return count > 0;
			}
		}

		/**
		 * 根据选择器中文字的信息，创建一个文字样式
		 *
		 * @param textSymbolizerImpl
		 *            文字选择器
		 * @return 文字样式
		 */
		private TextStyle createTextStyle(TextSymbolizerImpl textSymbolizerImpl) {
			// 默认设置
			TextStyle textStyle = new TextStyle();
			// 字体属性
			if (textSymbolizerImpl.getFont() != null) {
				// Family, size and weight are copied when present. The size sets both width and
				// height, and a weight that is not an Integer literal gives 8.
				Font font = textSymbolizerImpl.getFont();

				if (font.getFamily() != null && font.getFamily().size() > 0) {
					// 提取字体名参数
					textStyle.fontName = getLiteralOrPropertyName(font.getFamily().get(0));
				}
				if (font.getSize() != null) {
					textStyle.fontWidth = getDoubleLiteral(font.getSize());
					textStyle.fontHeight = getDoubleLiteral(font.getSize());
				}
				if (font.getWeight() != null) {
					textStyle.fontWeight = getIntLiteral(font.getWeight(), 8);
				}
			}

			if (textSymbolizerImpl.getHalo() != null && textSymbolizerImpl.getHalo().getRadius() != null) {

				Halo halo = textSymbolizerImpl.getHalo();
				double width = getLiteralValue(halo.getRadius(), Double.class, 0.0d);
				// A non-zero halo radius, read as a Double literal, turns on the outline; a black
				// halo color is replaced with white.
				if (width != 0.0) {
					textStyle.outline = true;
					textStyle.outlineWidth = (int) width;
					Expression haloColor = null;
					if (halo.getFill() != null && halo.getFill().getColor() != null) {
						haloColor = halo.getFill().getColor();
					}
					if (haloColor != null) {
						Color tempColor = toColor(haloColor);
						if (new Color(0, 0, 0).equals(tempColor)) {
							textStyle.backColor = new Color(255, 255, 255);
						} else {
							textStyle.backColor = tempColor;
						}
					}
				} else {
					textStyle.outline = false;
				}
			}

			// 字体颜色与透明度
			if (textSymbolizerImpl.getFill() != null) {
				Expression lineColorExpro = textSymbolizerImpl.getFill().getColor(); // 字体颜色
				// An opacity that is not an Integer literal gives 1.
				textStyle.opaqueRate = getIntLiteral(textSymbolizerImpl.getFill().getOpacity(), 1);
				textStyle.foreColor = toColor(lineColorExpro);
			}

			return textStyle;
		}

		/**
		 * 构建非主题图时的样式对象
		 * @param symbolizer
		 * @return
		 */
		private Style createSymbolizerStyle(org.geotools.styling.Symbolizer symbolizer) {
			// Returns null for text symbolizers and for any other kind.
			Style style = null;
			if (symbolizer instanceof PointSymbolizerImpl) {
				style = createPointStyle((PointSymbolizerImpl) symbolizer);
			} else if (symbolizer instanceof LineSymbolizerImpl) {
				style = createLineStyle((LineSymbolizerImpl) symbolizer);
			} else if (symbolizer instanceof PolygonSymbolizerImpl) {
				style = createPolygonStyle((PolygonSymbolizerImpl) symbolizer);
			}
			return style;
		}

		/**
		 * 记录不可见的图层，并把它们设置为可见以便转换。
		 *
		 * @param mbLayers Mapbox Style 图层
		 * @return 原本不可见的图层 ID
		 */
		private List<String> hideInvisibleLayers(List<MBLayer> mbLayers) {
			// The ids are recorded here, and hideLayers later matches them against layer names to
			// turn visibility off.
			List<String> invisibleLayers = Lists.newArrayList();
			for (MBLayer mbLayer : mbLayers) {
				if (!mbLayer.visibility()) {
					invisibleLayers.add(mbLayer.getId());
					mbLayer.layout().put("visibility", MBLayer.Visibility.VISIBLE.toString().toLowerCase());
				}
			}
			return invisibleLayers;
		}

		/**
		 * 根据提供的样式，试图提取背景色，供地图背景使用。
		 *
		 * @param styledLayer
		 * @return
		 */
		private java.awt.Color findBackgroundColor(StyledLayer styledLayer) {
			// Walks from the first user style to its first feature type style, first rule and
			// first symbolizer. Only a polygon fill with a literal color counts; anything else
			// gives null.
			if (!(styledLayer instanceof UserLayerImpl)) {
				return null;
			}
			org.geotools.styling.Style[] styles = ((UserLayerImpl) styledLayer).getUserStyles();
			if (ArrayUtils.isEmpty(styles)) {
				return null;
			}
			List<FeatureTypeStyle> featureTypeStyles = styles[0].featureTypeStyles();
			if (featureTypeStyles == null || featureTypeStyles.size() == 0) {
				return null;
			}
			List<org.geotools.styling.Rule> rules = featureTypeStyles.get(0).rules();
			if (rules == null || rules.size() == 0) {
				return null;
			}
			org.geotools.styling.Symbolizer[] symbolizers = rules.get(0).getSymbolizers();
			if (ArrayUtils.isEmpty(symbolizers)) {
				return null;
			}

			if (!(symbolizers[0] instanceof PolygonSymbolizer)) {
				return null;
			}
			Expression expression = ((PolygonSymbolizer) symbolizers[0]).getFill().getColor();
			if (expression instanceof LiteralExpressionImpl) {
				Object value = ((LiteralExpressionImpl) expression).getValue();
				if (value instanceof java.awt.Color) {
					return (java.awt.Color) value;
				}
			}
			return null;
		}

		/**
		 * 把图层设置为不可见。
		 *
		 * @param layers UGC 图层
		 * @param invisibleLayers 不可见图层ID
		 */
		private void hideLayers(List<UGCLayer> layers, List<String> invisibleLayers) {
			for (UGCLayer layer : layers) {
				if (invisibleLayers.contains(layer.name)) {
					layer.visible = false;
				}
			}
		}

		/**
		 * 把样式中的比例尺换算为当前坐标单位下的比例尺。
		 *
		 * @param scale 样式中的比例尺
		 * @param isUseIndexboundOption 是否使用索引范围
		 * @return 当前坐标单位下的比例尺
		 */
		private double convertScale(double scale, boolean isUseIndexboundOption) {
			// Zero stays zero. Otherwise resolution = bounds width / tile width / rint(scale ×
			// constant), which is then turned back into a scale in the map's unit. Example: a
			// product that rounds to 8, with bounds 2,560,000 wide, gives 2,560,000 / 256 / 8 =
			// 1250.
			if (scale == 0) {
				return scale;
			}
			Rectangle2D boundsForUse = isUseIndexboundOption ? CoordinateConversionTool.getIndexBounds(defaultMapParameter.prjCoordSys) : defaultMapParameter.bounds;
			return TileTool.resolutionToScale(boundsForUse.width() / this.tileWidth / Math.rint(scale * 5.590822639508929E8), DEFAULT_DPI, defaultPrjCoordSys.coordUnit);
		}

		private void setSupportScales(double[] scales, Unit coordUnit) {
			// One resolution per scale, at 96 DPI in the given unit and in the same order.
			if (ArrayUtils.isEmpty(scales)) {
				supportScales = ArrayUtils.EMPTY_DOUBLE_ARRAY;
				resolutions = ArrayUtils.EMPTY_DOUBLE_ARRAY;
			} else {
				supportScales = scales.clone();
				resolutions = new double[supportScales.length];
				for (int i = 0; i < supportScales.length; i++) {
					resolutions[i] = TileTool.scaleToResolution(supportScales[i], DEFAULT_DPI, coordUnit);
				}
			}
		}

		/**
		 * Null names give a style with no layers; otherwise the subclass chooses the layers. The
		 * JSON object passed in is changed and then wrapped.
		 */
		@Override
		public MVTStyle getVectorStyleByLayerNames(JSONObject styleJsonObj, String[] tileLayerNames) {
			JSONArray styleLayers = (JSONArray) styleJsonObj.get("layers");
			JSONArray outputs = new JSONArray();
			if (tileLayerNames == null) {
				styleJsonObj.put("layers", outputs);
				return new MVTStyle(styleJsonObj);
			}
			outputs = getVectorStyle(styleLayers, tileLayerNames);

			styleJsonObj.put("layers", outputs);
			return new MVTStyle(styleJsonObj);
		}

		/**
		 * 根据外图标样式，提取出对应的图标ID和大小
		 *
		 * @param externalGraphic
		 *            SLD 和 SE 提供的外图标样式
		 * @return 经过提取的图标ID和大小的对象
		 */
		private MarkerSymbol parseMarkerSymbol(ExternalGraphic externalGraphic) {
			// 外图标
			MarkerSymbol markerSymbo = new MarkerSymbol();

			// 例如 sprite@2x.png#icon='bike'&size=(32)
			String uri = externalGraphic.getURI();
			// Reads the icon and size from the part after '#'. Example:
			// "...#icon='poi_12'&size=(24)" gives the icon name poi_12, the id 12 (the number
			// after the first underscore) and size 24; a quoted size such as ('24') is unquoted
			// first.
			int beginIndex = uri.indexOf("#") + 1;
			String iconInfo = uri.substring(beginIndex);
			String[] iconArray = iconInfo.split("&");

			for (String iconItem : iconArray) {
				// icon名称
				if (iconItem.startsWith("icon=")) {
					String iconName = iconItem.split("'|\"")[1];
					int iconID = Integer.parseInt(iconName.split("_")[1]);
					iconNames.put(iconID, iconName);
					markerSymbo.iconID = iconID;
				}
				// icon尺寸
				if (iconItem.startsWith("size=")) {
					String size = iconItem.split("\\(|\\)")[1];
					if (size.startsWith("'")) {
						markerSymbo.size = Integer.parseInt(size.substring(1, size.length() - 1));
					} else {
						markerSymbo.size = Integer.parseInt(size);
					}
				}

			}

			return markerSymbo;
		}

		/**
		 * 对外图标样式进行解析，提取出对应的外图标样式，并设置到style里面
		 *
		 * @param style
		 *            对应的样式
		 * @param externalGraphic
		 *            需提取样式的外图标
		 * @param geomType
		 *            几何类型
		 *
		 */
		private void applyExternalGraphic(Style style, ExternalGraphic externalGraphic,
				com.torrerio.services.components.commontypes.GeometryType geomType) {

			// Point styles get the icon as their marker symbol and region styles as their fill
			// symbol; both take the icon size as the marker size.
			if (style == null || externalGraphic == null || geomType == null) {
				return;
			}
			MarkerSymbol markerInfo = parseMarkerSymbol(externalGraphic);
			switch (geomType) {
			case POINT:
				style.markerSymbolID = markerInfo.iconID;
				style.markerHeight = markerInfo.size;
				style.markerWidth = markerInfo.size;
				break;
			case REGION:
				style.fillSymbolID = markerInfo.iconID;
				style.markerHeight = markerInfo.size;
				style.markerWidth = markerInfo.size;
				break;
			default:
				break;
			}
		}

		/**
		 * 根据一个简单的样式，创建一个新的Symbolizer
		 *
		 * @param style
		 *            需创建 Symbolizer 的样式
		 * @param geometryType
		 *            几何类型
		 *
		 * @return 根据样式创建 Symbolizer
		 */
		@Override
		public org.geotools.styling.Symbolizer getSymbolizerByStyle(Style style, com.torrerio.services.components.commontypes.GeometryType geometryType, String layerName) {

			// Points use a sprite graphic when a marker symbol id is set and a circle mark
			// otherwise. Lines and region outlines get a line symbolizer, and regions get a
			// polygon symbolizer with an optional sprite fill. Any other type gives null.
			org.geotools.styling.Symbolizer symbolizer = null;
			if (com.torrerio.services.components.commontypes.GeometryType.POINT.equals(geometryType)) {
				Graphic graphic = null;
				LiteralExpressionImpl expression = new LiteralExpressionImpl(style.markerHeight);
				LiteralExpressionImpl rotation = new LiteralExpressionImpl(style.markerAngle);
				LiteralExpressionImpl opacity = null;
				Fill fill = null;

				// 有图标时使用外图标，否则使用圆形符号
				if (style.markerSymbolID != 0) {
					ExternalGraphic[] exArray = new ExternalGraphic[1];
					String iconName = iconNames.get(style.markerSymbolID);
					ExternalGraphic exGraphic = null;
					// Example: icon "poi_12" gives the file "sprites/sprite" under the style
					// file's grandparent directory and the fragment
					// icon=${strURLEncode('poi_12')}&size=${strURLEncode(1)}.
					String url = String.format(SPRITE_URL_TEMPLATE, iconName.toString(), 1);
					String[] urlArr = url.split("#");
					File spriteFile = new File(mapInfoMaker.getMBStyleFile().getParentFile().getParentFile(), urlArr[0]);
					try {
						// "mbsprite" is the format name GeoTools uses for sprite sheets; a
						// malformed URL leaves the graphic null.
						exGraphic = styleFactory.createExternalGraphic(new URL(spriteFile.toURI().toURL().toExternalForm() + "#" + urlArr[1]), "mbsprite");
					} catch (MalformedURLException e) {
						locLogger.warn(e.getMessage(), e);
					}
					exArray[0] = exGraphic;
					// The icon's opacity comes from fillOpaqueRate; for example, 50 gives 0.5.
					opacity = new LiteralExpressionImpl(style.fillOpaqueRate / 100.0);
					graphic = styleFactory.createGraphic(exArray, null, null, opacity, null, rotation);
				} else {
					Mark[] markArray = new Mark[1];
					LiteralExpressionImpl wellKnownName = new LiteralExpressionImpl(CIRCLE_TYPE);
					java.awt.Color color = new java.awt.Color(style.lineColor.getRed(), style.lineColor.getGreen(), style.lineColor.getBlue());
					LiteralExpressionImpl colorExpression = new LiteralExpressionImpl(color);
					// The circle's opacity comes from the line color's alpha, so 127 gives about
					// 0.5; its size is markerHeight.
					opacity = new LiteralExpressionImpl(style.lineColor.getAlpha() / 255.0);
					fill = styleFactory.createFill(colorExpression, null, opacity, null);
					markArray[0] = styleFactory.createMark(wellKnownName, null, fill, expression, rotation);
					graphic = styleFactory.createGraphic(null, markArray, null, opacity, expression, rotation);
				}

				symbolizer = styleFactory.createPointSymbolizer(graphic, null);
			} else if (com.torrerio.services.components.commontypes.GeometryType.LINE.equals(geometryType)
					|| (com.torrerio.services.components.commontypes.GeometryType.REGION.equals(geometryType) && isOutlineLayer(layerName))) {
				// Outline layers of a region use only a stroke, so the region is not filled.
				Stroke sto = createStroke(layerName, style.lineWidth, style.lineColor);
				symbolizer = styleFactory.createLineSymbolizer(sto, null);
			} else if (com.torrerio.services.components.commontypes.GeometryType.REGION.equals(geometryType)) {
				LiteralExpressionImpl opacity = null;
				LiteralExpressionImpl fillColor = null;
				LiteralExpressionImpl backColor = null;
				// The fill opacity is fillOpaqueRate / 100, and it also applies to a sprite fill.
				fillColor = style.fillForeColor == null ? null : new LiteralExpressionImpl(ColorUtil.toSystemColor(style.fillForeColor));
				backColor = style.fillBackColor == null ? null : new LiteralExpressionImpl(ColorUtil.toSystemColor(style.fillBackColor));
				opacity = new LiteralExpressionImpl(style.fillOpaqueRate / 100.0);
				Graphic graphic = null;
				Fill ft = null;
				if (style.fillSymbolID != 0) {
					ExternalGraphic[] exArray = new ExternalGraphic[1];
					String iconName = iconNames.get(style.fillSymbolID);
					ExternalGraphic exGraphic = null;
					String url = String.format(SPRITE_URL_TEMPLATE, iconName.toString(), 1);
					String[] urlArr = url.split("#");
					File spriteFile = new File(mapInfoMaker.getMBStyleFile().getParentFile().getParentFile(), urlArr[0]);
					try {
						exGraphic = styleFactory.createExternalGraphic(new URL(spriteFile.toURI().toURL().toExternalForm() + "#" + urlArr[1]), "mbsprite");
					} catch (MalformedURLException e) {
						locLogger.warn(e.getMessage(), e);
					}
					exArray[0] = exGraphic;
					graphic = styleFactory.createGraphic(exArray, null, null, opacity, null, null);
				}
				ft = styleFactory.createFill(fillColor, backColor, opacity, graphic);
				Stroke sto = createStroke(layerName, style.lineWidth, style.lineColor);
				symbolizer = styleFactory.createPolygonSymbolizer(sto, ft, null);
			}
			return symbolizer;
		}

		/**
		 * 如果分辨率与某一支持的分辨率相等，则返回该支持的分辨率，否则原样返回
		 *
		 * @param resolution
		 * @return
		 */
		@Override
		public double rectifyResolution(double resolution) {
			// Returns the first supported resolution within 1e-6 of the input, or the input
			// itself.
			for (int i = 0; i < resolutions.length; i++) {
				if (isEqualDouble(resolutions[i], resolution)) {
					return resolutions[i];
				}
			}
			return resolution;
		}

		/**
		 * Returns null when there is no color or the width is 0 or less, so no line is drawn. A
		 * stroke recorded for the layer keeps its join, cap, dash and graphics, and the opacity
		 * comes from the color's alpha.
		 */
		private Stroke createStroke(String layerName, double width, Color lineColor) {

			java.awt.Color c = ColorUtil.toSystemColor(lineColor);
			Stroke sto = null;
			if (c != null && width > 0) {
				LiteralExpressionImpl opacity = new LiteralExpressionImpl(c.getAlpha() / 255.0);
				LiteralExpressionImpl stroke = new LiteralExpressionImpl(new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue()));
				LiteralExpressionImpl lineWidth = new LiteralExpressionImpl(width);
				if (strokeMap.containsKey(layerName)) {
					Stroke oldStroke = strokeMap.get(layerName);
					sto = styleFactory.createStroke(stroke, lineWidth, null, oldStroke.getLineJoin(), oldStroke.getLineCap(), oldStroke.getDashArray(), oldStroke.getDashOffset(), oldStroke.getGraphicFill(), oldStroke.getGraphicStroke());
				} else {
					sto = styleFactory.createStroke(stroke, lineWidth);
				}
				sto.setOpacity(opacity);
			}

			return sto;
		}

		/**
		 * 通过数组来填充Bounds
		 *
		 * @param boundsArr
		 *            长度为4的一个数组，含有minx，miny，maxx，maxy
		 * @return Rectangle2D 一个矩形范围
		 */
		private Rectangle2D parseBounds(JSONArray boundsArr) {
			// The order is minx, miny, maxx, maxy; any other size or an unreadable value gives
			// null.
			if (boundsArr != null && boundsArr.size() == 4) {
				try {
					return new Rectangle2D(boundsArr.getDoubleValue(0), boundsArr.getDoubleValue(1), boundsArr.getDoubleValue(2), boundsArr.getDoubleValue(3));
				} catch (JSONException e) {
					locLogger.warn(e.getMessage());
				}
			}
			return null;
		}

		/**
		 * 在数据的属性描述中按名称（不区分大小写）查找字段
		 * <p>
		 * 找到时返回数据中的原始字段名，否则返回传入的字段名
		 *
		 * @param fieldName
		 *            字段名
		 * @return 数据中的字段名
		 */
		private String findAttributeName(String fieldName, SimpleFeatureSource featuresSource) {
			// Returns the stored spelling of a field matched ignoring case, or the given name when
			// no field matches.
			SimpleFeatureType simpleFeatureType = featuresSource.getSchema();
			List<AttributeDescriptor> list = simpleFeatureType.getAttributeDescriptors();
			for (AttributeDescriptor attributeDescriptor : list) {
				String name = attributeDescriptor.getLocalName();
				if (name.equalsIgnoreCase(fieldName)) {
					return attributeDescriptor.getLocalName();
				}
			}
			return fieldName;
		}

		/**
		 * 解析常值表达式（LiteralExpressionImpl）
		 */
		private <T> T getLiteralValue(Expression expression, Class<T> targetClass, T defaultValue) {
			// Only literals whose value is already of the target type count; for example, a Long
			// literal asked for as Integer gives the default.
			if (expression instanceof LiteralExpressionImpl) {
				Object value = ((LiteralExpressionImpl) expression).getValue();
				if (value == null) {
					return defaultValue;
				}
				if (targetClass.isAssignableFrom(value.getClass())) {
					return targetClass.cast(value);
				}
			}
			return defaultValue;
		}

		private Color toColor(Expression expression) {
			// Keeps alpha; non-color or non-literal expressions give null.
			java.awt.Color color = getLiteralValue(expression, java.awt.Color.class, null);
			if (color != null) {
				return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
			}
			return null;
		}

		/**
		 * 解析整数常值;含默认值
		 */
		private Integer getIntLiteral(Expression expression, Integer defaultValue) {
			return getLiteralValue(expression, Integer.class, defaultValue);
		}

		/**
		 * Anything other than a Double literal gives 0.0.
		 */
		private double getDoubleLiteral(Expression expression) {
			return getLiteralValue(expression, Double.class, 0.0d);
		}

		/**
		 * Returns a literal's value as text or an attribute's property name, and null for any
		 * other expression.
		 */
		private String getLiteralOrPropertyName(Expression expression) {
			if (expression instanceof LiteralExpressionImpl) {
				return asLiteralExpression(expression).map(e -> e.getValue().toString()).orElse(null);
			} else if (expression instanceof AttributeExpressionImpl) {
				return asAttributeExpression(expression).map(AttributeExpressionImpl::getPropertyName).orElse(null);
			}
			return null;
		}

		private Optional<LiteralExpressionImpl> asLiteralExpression(Expression expression) {
			return expression instanceof LiteralExpressionImpl ? Optional.of((LiteralExpressionImpl) expression) :
					Optional.empty();
		}

		private Optional<AttributeExpressionImpl> asAttributeExpression(Expression expression) {
			return expression instanceof AttributeExpressionImpl ? Optional.of((AttributeExpressionImpl) expression) :
					Optional.empty();
		}

		/**
		 * 判断两个double型的数值是否相等
		 */
		private boolean isEqualDouble(double first, double second) {
			BigDecimal firstDecimal = BigDecimal.valueOf(first);
			BigDecimal secondDecimal = BigDecimal.valueOf(second);
			Double value = firstDecimal.subtract(secondDecimal).doubleValue();
			// The values are compared through their BigDecimal difference, and values closer than
			// 1e-6 count as equal.
			return (Math.abs(value) < Math.pow(10, -6));
		}
	}
}
