/*
 * Serves map images for tiled data by gathering fixed-size tiles that cover a requested view into
 * one mosaic image, then cropping or resampling that mosaic to the requested viewer size.
 * getMapImage checks and rectifies the request, and fillMapImage either reads a cached file or
 * renders through outputImage. outputImage picks a supported resolution, works out the tile index
 * range, and hands one TileImagePrameter per tile that holds data to the subclass's
 * generateBigImage; a TileImageDrawer callback pastes each tile into the mosaic. init, run from
 * the one-argument constructor or from setProviderContext, must fill the map names and default
 * parameters before any other call. The resample flag is shared between outputImage and
 * computeTileIndex. Query, measure and resource operations throw UnsupportedOperationException.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 所有切片服务的基类。<br>
 * 该类已经实现部分接口，因此新接入切片服务的子类应采用<br>
 * 继承该类方式实现切片服务接入。
 */
public abstract class TiledMapProviderBase implements Disposable, MapProvider,
		ProviderContextAware {
	/**
	 * As a Java string this is the regex \\, which matches one backslash; replaceAll uses it to
	 * turn Windows separators into "/".
	 */
	protected static final String REGEX = "\\\\";
	
	/**
	 * Serves both as the path separator and as the trailing slash added to the output directory
	 * and the output site.
	 */
	protected static final String REPLACEMENT = "/";
	
	protected static final String QUESTION_MARK = "?";
	
	protected static final String LINK_MARK = "&";
	
	/**
	 * Name of the subfolder under the output path that holds rendered and cached images;
	 * clearCache deletes per-map folders inside it.
	 */
	protected final static String CACHE_DIR = "temp";
	
	/**
	 * Absolute tolerance used by isResolutionEquals, so 1.0000004 and 1.0 count as the same
	 * resolution.
	 */
	private static final double RESOLUTION_TOLERANCE = 1e-6;
	
	/** 国际化资源访问类 */
	protected static ResourceManager message =
			new TypedResourceManager(ARMPResource.class);

	/** 日志对象 */
	protected static final LocLogger logger = LogUtil.getLocLogger(TiledMapProviderBase.class, message);
	
	/** 锁 */
	protected final ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Pixel width of one tile; computeTileIndex also passes it to TileTool.getTileIndex.
	 */
	protected int tilePixWidth = 256;
	
	/**
	 * Pixel height of one tile; outputImage compares the viewer height with it when deciding
	 * whether to resample.
	 */
	public int tilePixHeight = 256;
	
	/** 默认地图名称集合 */
	private List<String> mapNames;
	
	/** 地图默认参数 */
	private Map<String, MapParameter> defaultMapParameters;
	
	/** 地图输出设置 */
	private MapProviderSetting providerSetting;
	
	/** 标识是否需要重新取样 */
	private boolean resample = false;
	
	/** 请求分辨率与最近支持分辨率之间允许的最大倍数 */
	private int maxResolutionRatio = 5;
	
	/**
	 * Callback the subclass calls once for each tile image it produces; the implementation in
	 * outputImage pastes the tile into the mosaic at its grid position.
	 */
	protected interface TileImageDrawer {
		void draw(TileImagePrameter prameter, BufferedImage image);
	}
	
	/**
	 * 在组装图片时所需参数。
	 * 
	 */
	public static class TileImagePrameter {
		/**
		 * Tile column index, counted from the origin in units of whole tiles.
		 */
		public int x;
		/**
		 * Tile row index, counted downward from the origin's y.
		 */
		public int y;
		/**
		 * Map units per pixel at which this tile is fetched.
		 */
		public double resolution;
		public Point2D origin;
		public int tileImageWidth;
		public int tileImageHeight;
		public ImageOutputOption outputOption;
		public String mapName;
		public String version;
		public MapParameter mapParameter;

		public TileImagePrameter(){
			super();
		}
		
		/**
		 * Reads the name and tile version from mapParameter, so mapParameter must not be null.
		 */
		public TileImagePrameter(MapParameter mapParameter,
				ImageOutputOption outputOption, Point2D origin,
				double resolution, int tileImageWidth, int tileImageHeight,
				int x, int y) {
			this.mapParameter = mapParameter;
			this.origin = origin;
			this.x = x;
			this.y = y;
			this.tileImageWidth = tileImageWidth;
			this.tileImageHeight = tileImageHeight;
			this.resolution = resolution;
			this.outputOption = outputOption;
			this.mapName = mapParameter.name;
			this.version = mapParameter.tileversion;
		}

		/**
		 * Geographic extent of this tile, worked out by TileTool from its index, resolution, pixel
		 * size and origin.
		 */
		public Rectangle2D viewBounds() {
			return TileTool.getBounds(this.x, this.y, this.resolution,
					this.tileImageWidth, this.tileImageHeight, this.origin);
		}

		/**
		 * Pixel rectangle of a single tile, anchored at 0,0.
		 */
		public Rectangle viewer() {
			return new Rectangle(0, 0, this.tileImageWidth, this.tileImageHeight);
		}
	}

	/**
	 * 初始化支持的地图名称列表，即基于外部访问的地图名字的列表。
	 * @return
	 */
	protected abstract List<String> initSupportedMapNames();

	/**
	 * 初始化默认的地图参数，需要获得该切片数据的名称、描述、版本、配置、坐标系统与地理范围等一系列信息。
	 * @return
	 * @see #getDefaultMapParameter(String)
	 */
	protected abstract Map<String, MapParameter> initDefaultMapParameter();
	
	/**
	 * 获取切片服务支持显示的图片格式，用于返回地图图片或者地图图片瓦片时确定返回的格式。<br>
	 * @return 瓦片支持的图片格式数组 
	 */
	public abstract OutputFormat[] getSupportImageFormat(String mapName);

	/**
	 * 子类实现返回当前切片的支持的分辨率。<br>
	 * 如果子类的切片的分辨率是连续的，即不是一些固定限制的分辨率，<br>
	 * 此时返回null即可，父类会接收到null为判别逻辑依据。
	 * @return 切片服务支持的分辨率
	 */
	public abstract double[] getSupportResolutions(String mapName);

	/**
	 * Leaves names, defaults and settings unset; setProviderContext must run before the provider
	 * is used.
	 */
	public TiledMapProviderBase() {
		super();
	}
	
	/**
	 * Runs init inside the constructor, so the subclass's initSupportedMapNames and
	 * initDefaultMapParameter run before the subclass's own field initializers.
	 */
	public TiledMapProviderBase(MapProviderSetting mapProviderSetting) {
		init(mapProviderSetting);
	}
	
	/**
	 * 获得原点经纬度
	 * @return 
	 */
	protected abstract Point2D getOrigin(String mapName);
	
	/**
	 * 生产瓦片，并通过drawer将瓦片绘制到大图中
	 */
	protected abstract AtomicBoolean generateBigImage(TileImageDrawer drawer,
			TileImagePrameter[] tiles);
	
	/**
	 * 判断是否需要生成缓存
	 * 所有的切片子类都需要实现该方法
	 */
	protected abstract boolean cacheEnabled();
	
	@Override
	public void setProviderContext(ProviderContext context) {
		// When the config is not a MapProviderSetting, the error is logged and the previous
		// providerSetting, possibly null, is kept and passed to init.
		Object settingObj = context.getConfig(MapProviderSetting.class);
		if (settingObj instanceof MapProviderSetting) {
			this.providerSetting = (MapProviderSetting) settingObj;
		} else {
			logger.error(ARMPResource.INVALID_CONFIG_TYPE);
		}
		init(this.providerSetting);
	}

	@Override
	public List<String> getNames() {
		// Returns the internal list itself, so changes made by a caller alter the set of names
		// that every check in this class uses.
		return this.mapNames;
	}
	
	@Override
	public MapParameter getMapParameter(String mapName) {
		return getDefaultMapParameter(mapName);
	}

	@Override
	public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
		// Stores the parameter under its name and returns the value it replaced; it does not add
		// the name to mapNames, so getDefaultMapParameter keeps returning null for a name outside
		// that list.
		return this.defaultMapParameters.put(mapParameter.name, mapParameter);
	}
	
	@Override
	public MapParameter getDefaultMapParameter(String mapName) {
		// A null name throws, an unlisted name returns null, and a listed name returns a new
		// MapParameter built from the stored default, so callers do not receive the stored object.
		if (null == mapName) {
			throw new IllegalArgumentException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_NULL_MAPPARAMETER));
		}
		if (!mapNames.contains(mapName)) {
			return null;
		}
		MapParameter mapParameterdefault = this.defaultMapParameters.get(mapName);
		return new MapParameter(mapParameterdefault);
	}

	@Override
	public void clearCache(String mapName, Rectangle2D bounds) {
		// The bounds argument does not limit what is deleted; the whole per-map folder is removed.
		// mapName must not be null because it is trimmed.
		File cacheFile = new File(outputDirectory(), CACHE_DIR);
		if (!cacheFile.exists()) {
			return;
		}
		File[] subFiles = cacheFile.listFiles();
		if (ArrayUtils.isEmpty(subFiles)) {
			return;
		}
		
		// Matches cache folders named like mapName_256x256 from buildImagePath, with or without the
		// "_t" transparency suffix. The mapName is trimmed, sanitized and quoted as a literal.
		String targetRegex = String.format("%s_\\d+x\\d+(_t)?", Pattern.quote(sanitizeName(mapName.trim())));
		// Only directories are matched, so the shared blank images, which are plain files directly
		// under temp, survive. For a map named " china ", folders china_256x256 and
		// china_512x256_t are deleted, while china2_256x256 is kept.
		for (File file : subFiles) {
			if (file.isDirectory()) {
				if (file.getName().matches(targetRegex)) {
					FileUtils.deleteQuietly(file);
				}
			}
		}
	}
	
	@Override
	public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
		// The name check is repeated by checkParameter, but it runs first here so an unknown name
		// fails with the map-not-exist message before any default lookup.
		String mapName = mapParameter.name;
		if (!this.mapNames.contains(mapName)) {
			throw new IllegalArgumentException(message.getMessage(ARMPResource.MAP_NOTEXIST, mapName));
		}
		MapParameter defaultMapParameter = getDefaultMapParameter(mapName);
		MapImage mapImage = new MapImage();
		// Works on a new MapParameter from checkParameter, so the rectification below does not
		// change the caller's object; the projection always comes from the map's default.
		MapParameter mapParameterLocal = checkParameter(mapParameter);
		mapParameterLocal.prjCoordSys = defaultMapParameter.prjCoordSys;
		TileTool.rectifyMapParameter(mapParameterLocal,
				defaultMapParameter);
		mapImage.mapParam = mapParameterLocal;
		// Reads returnImage from the caller's parameter, not from the checked one; when it is
		// false only the rectified parameters are returned and nothing is rendered.
		if (!mapParameter.returnImage) {
			return mapImage;
		}
		fillMapImage(mapImage, mapParameterLocal, outputOption);
		// The layer list is held in a local first because mapImage.mapParam is the same object as
		// mapParameterLocal, and its list is replaced on the next line.
		List<Layer> sourceLayers = mapParameterLocal.layers;
		mapImage.mapParam.layers = new ArrayList<Layer>();
		if (sourceLayers != null) {
			// Null layers are dropped, and each kept layer is replaced by layer.copy() in the
			// returned parameters.
			for (int i = 0; i < sourceLayers.size(); i++) {
				Layer layer = sourceLayers.get(i);
				if (layer != null){
					Layer layerNew = layer.copy();
					mapImage.mapParam.layers.add(layerNew);
				}
			}
		}
		return mapImage;
	}
	
	private void fillMapImage(MapImage mapImage, MapParameter mapParameterLocal,
			ImageOutputOption outputOption) {
		// Works on a new option from resolveOutputOption: format falls back to a supported one,
		// and backColor defaults to white.
		ImageOutputOption resolvedOption = resolveOutputOption(mapParameterLocal.name, outputOption);
		if (resolvedOption.transparent) {
			resolvedOption.format = OutputFormat.PNG; //透明图片必须为PNG格式
		}
		int width = mapParameterLocal.viewer.getWidth();
		int height = mapParameterLocal.viewer.getHeight();
		// Map units per pixel of the request: a view 1000 units wide shown in 500 pixels gives
		// 2.0.
		double viewResolution = mapParameterLocal.viewBounds.width() / width;
		// Caching needs both the subclass and the request to enable it; without it the file name
		// gets a millisecond timestamp, so separate uncached renders get different file names.
		boolean needCache = cacheEnabled() && mapParameterLocal.cacheEnabled;
 		String fileName = buildImagePath(mapParameterLocal, resolvedOption,!needCache);
		File file = new File(fileName);
		byte[] imageData = null;
		ReturnType[] types = {ReturnType.BINARY, ReturnType.BUFFEREDIMAGE};
		// On a cache hit, bytes are read only for BINARY and BUFFEREDIMAGE; URL and FILEURI need
		// only the path. If reading fails, imageData stays null.
		if (needCache && file.exists()) {
			//文件存在，并且返回值为二进制
			if (file.exists() && ArrayUtils.contains(types, mapParameterLocal.returnType)) {
				try {
					imageData = FileUtils.readFileToByteArray(file);
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		} else {
			imageData = renderImageBytes(mapParameterLocal,
					resolvedOption, viewResolution);
			// No image (null mosaic, no overlap or an unsupported resolution) yields an empty
			// array; a blank image sized to the viewer replaces it, and the blank path is built
			// with the caller's original option.
			if (ArrayUtils.isEmpty(imageData)) {
				fileName = buildBlankImagePath(mapParameterLocal, outputOption);
				imageData = TileTool.getBlankImageByte(null, width, height, outputOption.transparent);
			} else {
				// A rendered image is written to disk when caching, or when the return type points
				// at a file.
				if (shouldSaveFile(needCache, mapParameterLocal.returnType)) {
					outputImageToFile(fileName, imageData, resolvedOption);
				}
			}
		}

		// BINARY clears imageUrl and stamps lastModified with the current time; any type not
		// matched below falls through to a site URL built from the file path.
		if (ReturnType.BINARY.equals(mapParameterLocal.returnType)) {
			mapImage.imageData = imageData;
			mapImage.lastModified = System.currentTimeMillis();
			mapImage.imageUrl = null;
		} else if (ReturnType.URL.equals(mapParameterLocal.returnType)) {
			mapImage.imageUrl = Tool.encodeURLWithUTF8(buildUrl(fileName));
		} else if (ReturnType.BUFFEREDIMAGE.equals(mapParameterLocal.returnType)) {
			mapImage.image = TileTool.getBufferedImageFromBytes(imageData);
		} else if (ReturnType.FILEURI.equals(mapParameterLocal.returnType)) {
			mapImage.imageUrl = fileName;
		} else {
			mapImage.imageUrl = buildUrl(fileName);
		}
	}

	/**
	 * 切片服务仅支持MapImage、Cache能力。
	 */
	@Override
	public boolean support(String mapName, MapCapability capability) {
		// Only MapImage and Cache return true, for every map name.
		if (MapCapability.MapImage.equals(capability)) {
			return true;
		}
		if (MapCapability.Cache.equals(capability)) {
			return true;
		}
		return false;
	}

	@Override
	public String getResource(String resourceName,
			ResourceParameter resourceParameter) {
		// This and the query and measure operations below are not available for tiled maps and
		// always throw.
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
	}

	@Override
	public MeasureResult measureDistance(String mapName, Point2D[] point2Ds,
			MeasureParameter mapMeasureParameter) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_MEASUREDISTANCE_NOTSUPPORTED));
	}

	@Override
	public MeasureResult measureArea(String mapName, Point2D[] point2Ds,
			MeasureParameter mapMeasureParameter) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_MEASUREAREA_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryByDistance(String mapName, Geometry point2D,
			double minDistance, QueryParameterSet queryParamSet) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYDISTANCE_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryByGeometry(String mapName, Geometry queryGeometry,
			SpatialQueryMode spatialQueryMode, QueryParameterSet queryParamSet) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYGEOMETRY_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bound,
			QueryParameterSet queryParamSet) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYBOUNDS_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryBySQL(String sql,
			QueryParameterSet queryParamSet) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYSQL_NOTSUPPORTED));
	}

	@Override
	public QueryResult findNearest(String mapName, Geometry geometry,
			double wantedCount, QueryParameterSet queryParameterSet) {
		throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_FINDNEAREST_NOTSUPPORTED));
	}
	
	@Override
	public MapImage viewEntire(String mapName,
			MapParameter mapParameter, ImageOutputOption outputOption) {
		// A null mapName falls back to the parameter's name; the map's default must hold at least
		// one layer.
		if (null == mapName) {
			mapName = mapParameter.name;
		}
		
		MapParameter mapParamClone = new MapParameter(mapParameter);
		// The full extent comes from the first default layer's bounds, or from the request's
		// bounds when that layer has none.
		Layer layer = getDefaultMapParameter(mapName).layers.get(0);
		if (layer.bounds != null) {
			mapParamClone.viewBounds = new Rectangle2D(layer.bounds);
		} else {
			mapParamClone.viewBounds = new Rectangle2D(mapParameter.bounds);
		}
		
		mapParamClone.rectifyType = RectifyType.BYVIEWBOUNDS;
		// Resolution needed to fit the whole extent across the viewer width; for example, 36000
		// units over 360 pixels gives 100.
		double gps1000Resolution = mapParamClone.viewBounds.width()
				/ mapParamClone.viewer.getWidth();

		double resolution = findResolution(
				getSupportResolutions(mapParamClone.name), gps1000Resolution);

		// A negative result means no supported resolution lies within maxResolutionRatio; with
		// visible scales present, the view then switches to the first scale around the extent's
		// centre.
		if (resolution < 0) {
			if (ArrayUtils.isNotEmpty(mapParamClone.visibleScales)) {
				mapParamClone.scale = mapParamClone.visibleScales[0];
				mapParamClone.center = mapParamClone.viewBounds.center();
				mapParamClone.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			}
		}
		
		MapImage mapImage = getMapImage(mapParamClone, outputOption);
		return mapImage;
	}
	
	@Override
	public Overview getOverview(MapParameter mapParameter,
			ImageOutputOption outputOption) {
		// Renders through getMapImage and copies only the URL and the timestamp; viewBounds and
		// viewer come from the request, not from the rectified result.
		Overview overview = new Overview();
		MapImage mapImage = getMapImage(mapParameter, outputOption);
		overview.imageUrl = mapImage.imageUrl;
		overview.mapName = mapParameter.name;
		overview.viewBounds = mapParameter.viewBounds;
		overview.viewer = mapParameter.viewer;
		overview.lastModified = mapImage.lastModified;
		return overview;
	}
	
	/**
	 * 输出当前输出配置信息
	 * @return
	 */
	public MapProviderSetting getMapProviderSetting() {
		return this.providerSetting;
	}

	/**
	 * 动态设置输出配置信息
	 * @param mapProviderSetting
	 */
	public void setMapProviderSetting(MapProviderSetting mapProviderSetting){
		// Only replaces the setting object; init is not rerun, so names and defaults stay as they
		// were, while later paths and URLs use the new output path and site.
		this.providerSetting = mapProviderSetting;
	}
	
	/* (non-Javadoc)
	 * @see com.torrerio.services.components.spi.Disposable#dispose()
	 */
	@Override
	public void dispose() {
	}

	/**
	 * 检测MapProviderSetting
	 * @param setting
	 */
	protected void checkSetting(MapProviderSetting setting){
		
	}

	protected BufferedImage outputImage(final MapParameter mapParameter,
			ImageOutputOption imageOutputOption, double resolution) {
		// Supplies the map's origin, the instance's tile pixel sizes and the subclass's supported
		// resolutions for this map.
		return outputImage(mapParameter, imageOutputOption, resolution,
				getOrigin(mapParameter.name), tilePixWidth, tilePixHeight,
				getSupportResolutions(mapParameter.name));
	}

	/**
	 * 输出图片，可以是整图或者截取部分后的图片。
	 * @param origin 影像资源的原点
	 * @param tileX 瓦片横向像素密度
	 * @param tileY 瓦片纵向像素密度
	 * @param resolutions 支持的分辨率列表
	 * @return BufferedImage 生成的图片对象；如果该大图没有与地图对应的地理范围有交集关系，或未
	 * 			生成该图，则返回null。
	 */
	protected synchronized BufferedImage outputImage(final MapParameter mapParameter,
			ImageOutputOption imageOutputOption, double viewResolution, final Point2D origin, final int tileX, final int tileY,
			final double[] resolutions) {	
		String mapName = mapParameter.name;
		ImageOutputOption outputOption = imageOutputOption;
		// True when the requested resolution is within tolerance of a listed one, or when the list
		// is null or empty, which means resolutions are continuous.
		boolean support = isResolutionSupported(resolutions, viewResolution);
		final int width = mapParameter.viewer.getWidth();
		final int height = mapParameter.viewer.getHeight();
		// Reset here because computeTileIndex, reached only from this method, can set it during
		// the index work below; synchronized keeps concurrent calls on one instance from mixing up
		// the flag.
		resample = false;
		//数据的插值分辨率
		double ratioResolution = findResolution(resolutions, viewResolution);
		if (ratioResolution < 0) {
			logger.debug(message.getMessage(ARMPResource.DONOT_SUPPORTED_RESOLUTION));
			return null;
		}
		
		int width2 = width;
		int height2 = height;
		// When the request is not at a supported resolution, the target size becomes the view
		// measured in pixels at the chosen tile resolution; for example, 1000 units at 2.5 gives
		// 400 pixels, which spiltImage then scales from.
		if (!support) {
			width2 = (int) (mapParameter.viewBounds.width() / ratioResolution);
			height2 = (int) (mapParameter.viewBounds.height() / ratioResolution);
		}
		
		// Unlike fillMapImage, this changes the format on the option object passed in.
		if (outputOption.transparent) {
			outputOption.format = OutputFormat.PNG; //透明图片必须为PNG格式
		}
		
		// Reads the stored default directly, so the map must have a default entry.
		MapParameter defaultMapParameter = this.defaultMapParameters.get(mapName);
		
		Rectangle2D bounds = new Rectangle2D(defaultMapParameter.bounds);
		//如果视图范围和瓦片范围没有交集，则不返回图片
		if (!boundsIntersect(mapParameter.viewBounds, bounds)) {
			logger.debug(message.getMessage(ARMPResource.VIEWBOUNDS_OUT_BOUNDS));
			return null;
		}
		
		// Start indexes are rounded down and end indexes rounded up, so [left, right) and [top,
		// bottom) cover the whole view; rows use origin.y minus the edge, so they grow downward.
		final int left = tileIndexLeft(mapParameter.viewBounds.getLeft(), origin.x, ratioResolution, tileX);
		final int right = tileIndexEnd(mapParameter.viewBounds.getRight(), origin.x, ratioResolution, tileX);
		final int top = tileIndexTop(origin.y, mapParameter.viewBounds.getTop(), ratioResolution, tileY);
		final int bottom = tileIndexBottom(origin.y, mapParameter.viewBounds.getBottom(), ratioResolution, tileY);
		// Ground size of one tile: resolution 2.0 times 256 pixels gives 512 map units.
		double partialMapWidth = ratioResolution * tileX;
		double partialMapHeight = ratioResolution * tileY;

		// Tile range that holds data, from the map's default bounds; subtracting 1 from the
		// rounded-up ends makes rightNum and bottomNum inclusive.
		final int leftNum = computeTileIndex(bounds.getLeft(), origin.x, partialMapWidth, false, tileX); 
		final int rightNum = computeTileIndex(bounds.getRight(), origin.x, partialMapWidth, true, tileX) - 1; 
		final int topNum = computeTileIndex(origin.y, bounds.getTop(), partialMapHeight, false, tileY); 
		final int bottomNum = computeTileIndex(origin.y, bounds.getBottom(), partialMapHeight, true, tileY) - 1;
		final int tileNum = (right - left) * (bottom -top);

		// The mosaic spans the whole tile range. It is ARGB when transparent, so missing tiles
		// stay clear; otherwise it is RGB pre-filled with white.
		final BufferedImage resultImage;
		if (outputOption.transparent) {			
			resultImage = new BufferedImage((right - left) * tileX, (bottom - top) * tileY,BufferedImage.TYPE_INT_ARGB);
	    } else {
	    	resultImage = new BufferedImage((right - left) * tileX, (bottom - top) * tileY,BufferedImage.TYPE_INT_RGB);
			Graphics g=resultImage.createGraphics();
			g.setColor(Color.WHITE);
	    	g.fillRect(0, 0, (right - left) * tileX, (bottom - top) * tileY);
	    }
		List<TileImagePrameter> prarms = new ArrayList<TileImagePrameter>();
		for(int i = left; i < right ; i++) {
			for(int j = top; j < bottom; j++) {
				// A product of zero or less means the index lies between the two bounds inclusive:
				// with leftNum 3 and rightNum 7, i=5 gives -4 and is kept, while i=8 gives 5 and
				// is skipped. The long cast keeps large indexes from overflowing int.
				if((long)(i - rightNum) * (i - leftNum) <= 0 && (long)(j - topNum) * (j - bottomNum) <= 0){
					prarms.add(new TileImagePrameter(mapParameter, outputOption, origin, ratioResolution, tileX, tileY, i, j));
				}
			}
		}
		// The subclass fetches the listed tiles and reports success through the returned flag; a
		// false result discards the mosaic.
		AtomicBoolean result = generateBigImage(new TileImageDrawer() {			
			@Override
			public void draw(TileImagePrameter prameter, BufferedImage image) {
				// Position in the mosaic is relative to the first tile of the range: tile (left+1,
				// top) lands at x = one tile width, y = 0.
				int m = prameter.x - left;
				int n = prameter.y - top;
				resultImage.getGraphics().drawImage(image, m * prameter.tileImageWidth,
						n * prameter.tileImageHeight, prameter.tileImageWidth, prameter.tileImageHeight, null);
			}
		}, prarms.toArray(new TileImagePrameter[prarms.size()]));
		boolean generateSucess = result.get();
		if (!generateSucess) {
			return null;
		}
		
		// Any mosaic other than a single tile exactly the viewer's size must be cut down;
		// misaligned edges found by computeTileIndex have already set the flag.
		if (tileNum > 1
				|| mapParameter.viewer.getWidth() != tileX
				|| mapParameter.viewer.getHeight() != tilePixHeight) {
			resample = true;
		}
		
		BufferedImage outImage;
		// spiltImage receives the mosaic with its tile origin and resolution so it can cut out the
		// view and scale it to width2 by height2 when the resolution was not supported.
		if (resample) {
			//采样或插值
			outImage = TileTool.spiltImage(mapParameter, ratioResolution, width2, height2, resultImage, support, outputOption.transparent,
					origin, tileX, tileY);
		}
		else {
			//原图输出
			outImage = resultImage;
		}		
		return outImage;
	}
	
	/**
	 * 获取近似的分辨率。
	 * @param resolutions 支持的分辨率列表
	 * @param fixResolution 配置的分辨率
	 * @return
	 */
	protected double getProximalResolution(double[] resolutions, double fixResolution){
		// Sorts a clone so the caller's array keeps its order; the array must not be empty.
		double[] clone = ArrayUtils.clone(resolutions);
		Arrays.sort(clone);
			
		// Below the finest resolution: with [1,2,4], a request of 0.5 gives 1 because 1/0.5 = 2 ≤
		// 5, while 0.1 gives -1 because the ratio is 10.
		if (clone[0] > fixResolution) {
			if (clone[0]/ fixResolution> maxResolutionRatio) {
				return -1;
			} else {
				return clone[0];
			}
		}
		// Above the coarsest: with [1,2,4], a request of 10 gives 4 (ratio 2.5), while 30 gives -1
		// (ratio 7.5).
		if (clone[clone.length - 1] < fixResolution) {
			if (fixResolution/ clone[clone.length - 1] > maxResolutionRatio) {
				return -1;
			} else {
				return clone[clone.length - 1];
			}
		}
		// Inside the range, the finer neighbour wins unless the coarser one is both closer and
		// within 0.001: with [1,2,4], 1.6 gives 1 and 1.9995 gives 2. clone[i-1] exists because
		// clone[0] is at most the request here.
		for (int i = 0; i < clone.length; i++) {
			if (clone[i] > fixResolution) {
				if (clone[i] - fixResolution < fixResolution - clone[i - 1] && (clone[i] - fixResolution) < 0.001) {
					return clone[i];
				} else {
					return clone[i - 1];
				}
			}
		}
		return clone[0];
	}
	
	private boolean isResolutionSupported(double[] resolutions,
			double resolution) {
		// Null and empty both mean continuous resolutions, so every resolution counts as
		// supported.
		if (null != resolutions && 0 != resolutions.length) {
			for (double tmpResolution : resolutions) {
				if (isResolutionEquals(tmpResolution, resolution)) {
					return true;
				}
			}
		} else { //为null时，表示切片服务支持连续分辨率
			return true;
		}
		return false;
	}
	
	/**
	 * 获取对应的分辨率。
	 * @param resolutions
	 * @param resolution
	 * @return
	 */
	private double findResolution(double[] resolutions, double resolution) {
		// With continuous resolutions, the requested value is used as is.
		if (ArrayUtils.isEmpty(resolutions)) {
			return resolution;
		}
		for (double tmpResolution : resolutions) {
			// Returns the listed value rather than the requested one, so tile math uses the exact
			// supported resolution.
			if (isResolutionEquals(tmpResolution, resolution)) {
				return tmpResolution;
			}
		}
		return getProximalResolution(resolutions, resolution);
	}
	
	/**
	 * 输出生成的瓦片
	 * @param path
	 * @param img
	 * @param outputOption
	 */
	protected void outputImageToFile(String path, BufferedImage img, ImageOutputOption outputOption){
		// The instance lock serializes file writes from this provider; an IOException is logged as
		// a warning and not rethrown.
		lock.lock();
		try {
			TileTool.outputImageToFile(path, img, outputOption);
		} catch (IOException e) {
			logger.warn(message.getMessage("WRITEFILE_IO_EXCEPTION", path), e);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 输出生成的瓦片文件
	 * 
	 * @param path
	 * @param imageData
	 * @param outputOption
	 */
	protected void outputImageToFile(String path, byte[] imageData,
			ImageOutputOption outputOption) {
		// Null or empty data writes nothing; otherwise the bytes are decoded and then encoded
		// again with the option's format.
		if (ArrayUtils.isEmpty(imageData)) {
			return;
		}
		BufferedImage image = TileTool.getBufferedImageFromBytes(imageData);
		outputImageToFile(path, image, outputOption);
	}
	
	/**
	 * 判断两个浮点数分辨率是否相等。
	 * @param firstResolution
	 * @param secondResolution
	 * @return
	 */
	protected boolean isResolutionEquals(double firstResolution,
			double secondResolution) {
		// Absolute difference, so the tolerance is the same at every resolution size.
		return Math.abs(firstResolution - secondResolution) < RESOLUTION_TOLERANCE;
	}
	
	protected Map<String, MapParameter> getDefaultMapParameters() {
		// Returns the live map; changes show up in getMapImage and outputImage.
		return defaultMapParameters;
	}
	
	protected void setDefaultMapParameters(
			Map<String, MapParameter> defaultMapParameter) {
		// Keeps the given map reference as is.
		this.defaultMapParameters = defaultMapParameter;
	}
	
	/**
	 * 初始化相关，主要初始化MapParameter、mapNames等。
	 * @param mapProviderSetting 地图输出配置 
	 */
	protected void init(MapProviderSetting mapProviderSetting) {
		// Order matters: the subclass hook checks the setting first, then names and defaults are
		// loaded from the subclass.
		checkSetting(mapProviderSetting);
		//地图输出配置
		this.providerSetting = mapProviderSetting;
		//地图名称集合
		List<String> mapNames = initSupportedMapNames();
		// A null name list is logged and treated as empty, so every map request then fails the
		// name check.
		if (null == mapNames) {
			logger.error(
					message.getMessage(ARMPResource.TILEDMAPPROVIDER_INIT_INITMAPLIST_FAILED,
							getClass().toString()));
			mapNames = new ArrayList<String>();
		}
		// Names go into a fresh list so later changes to the subclass's list have no effect here.
		this.mapNames = new ArrayList<String>();
		this.mapNames.addAll(mapNames);
		// 地图默认参数
		Map<String, MapParameter> ins =  initDefaultMapParameter();
		// Missing defaults stop initialization, because rendering always reads the default entry.
		if (null == ins) {
			throw new IllegalStateException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_INIT_INITMAPSTATUS_FAILED, getClass().toString()));
		}
		// A fresh HashMap again detaches the stored defaults from the subclass's map.
		this.defaultMapParameters = new HashMap<String, MapParameter>();
		this.defaultMapParameters.putAll(ins);
	}
	
	/**
	 * 组装ReturnType为URL的URL路径。
	 * @param path 文件路径
	 * @return
	 */
	private String buildUrl(String path){
		// Strips the output directory prefix so the URL keeps only the part under it, for example
		// temp/china_256x256/N5000/3/7.png; the output site gets a trailing slash if it has none.
		String rePath = path.replace(outputDirectory(), "");
		String outputSite = providerSetting.getOutputSite();
		if (!outputSite.endsWith(REPLACEMENT)) {
			outputSite += REPLACEMENT;
		}
		return outputSite + Tool.encodeURLWithUTF8(rePath);
	}
	
	/**
	 * 判断视图范围和瓦片范围是否有交集。
	 * @param r1 视图范围
	 * @param r2 瓦片范围
	 * @return
	 */
	private boolean boundsIntersect(Rectangle2D r1, Rectangle2D r2) {
		// Corners of the overlap rectangle; the y axis treats top as greater than bottom.
		double minx = Math.max(r1.getLeft(), r2.getLeft());
        double miny = Math.max(r1.getBottom(), r2.getBottom());
        double maxx = Math.min(r1.getRight(), r2.getRight());
        double maxy = Math.min(r1.getTop(), r2.getTop());
		return maxy > miny && maxx > minx;
	}
	
	/**
	 * 渲染并返回图像字节数组
	 * @param mapParameter
	 * @param outputOption
	 * @param viewResolution
	 * @return
	 */
	private byte[] renderImageBytes(MapParameter mapParameter, ImageOutputOption outputOption,
			double viewResolution){
		// A null image becomes an empty array, which fillMapImage treats as "no data" and replaces
		// with a blank image.
		byte[] imageData = null;
		BufferedImage mapImage = outputImage(mapParameter, outputOption,
				viewResolution);
		if (mapImage != null) {
			imageData = TileTool.getBytesFromBufferedImage(mapImage,
					outputOption.format.toString());
		} else {
			imageData = new byte[0];
		}
		return imageData;
	}
	
	/**
	 * 生成图片切图输出路径。
	 * @param mapParameter
	 * @param imageOutputOption
	 * @return
	 */
	private String buildImagePath(MapParameter mapParameter,
			ImageOutputOption imageOutputOption, boolean addTimeStamp){
		// Builds outputDir + temp/ + name_WxH[_t]/ + scale/ + x/ + y[_timestamp].ext, with
		// backslashes turned into slashes at the end.
		StringBuffer fileName = new StringBuffer();
		//地图名
		fileName.append(REPLACEMENT);
		String maoprameterName = mapParameter.name.trim();
		fileName.append(sanitizeName(maoprameterName));
		fileName.append("_").append(mapParameter.viewer.getWidth()).append("x")
				.append(mapParameter.viewer.getHeight());
		if (imageOutputOption.transparent) {
			fileName.append("_t");
		}
		fileName.append(REPLACEMENT);
		
		//瓦片比例尺(与显示长度直接相关)
		double scale = mapParameter.scale;
		//x坐标
		double x = mapParameter.viewBounds.center().x;
		//y坐标
		double y = mapParameter.viewBounds.center().y;
		
		String tmpScale = null;
		// Scales above 1 give "N" plus the truncated value, so 5000.7 gives N5000; scales up to 1
		// give the rounded reciprocal, so 0.0002 gives 5000.
		if (scale > 1) {
			tmpScale = "N" + (long) (scale);
		} else {
			tmpScale = String.valueOf(Math.round(1 / scale));
		}
		
		//瓦片行列号
		int xIndex = (int) Math.round((x - getOrigin(maoprameterName).x) /
				(mapParameter.viewBounds.width() /mapParameter.viewer.getWidth()));
		int yIndex = (int) Math.round((getOrigin(maoprameterName).y - y) /
				(mapParameter.viewBounds.height() / mapParameter.viewer.getHeight()));
		
		//比例尺字符串
		fileName.append(tmpScale);
		fileName.append(REPLACEMENT);
		//X坐标
		fileName.append(xIndex);
		fileName.append(REPLACEMENT);
		//Y坐标
		fileName.append(yIndex);
		if (addTimeStamp) {
			//时间戳
			fileName.append(String.format("_%d", System.currentTimeMillis()));
		}
		//后缀
		fileName.append(".");
		fileName.append(TileTool.getImageFilePostfix(imageOutputOption.format));
		return (outputDirectory() + CACHE_DIR + fileName.toString()).replaceAll(
				REGEX, REPLACEMENT);
	}
	
	/**
	 * 生成没有数据时的空瓦片路径
	 * @param mapParameter
	 * @param outputOption
	 * @return
	 */
	private String buildBlankImagePath(MapParameter mapParameter, ImageOutputOption outputOption){
		// Marks the parameter, which in fillMapImage is the returned mapParam, as showing a blank
		// image.
		mapParameter.customParams = "blankImage";//标示
		StringBuilder fileName = new StringBuilder();
		// One blank file per viewer size and transparency is shared by all maps, for example
		// temp/256x256_transparent.png.
		String imageName = outputOption.transparent?"transparent.png":"blank.png";
		fileName.append(outputDirectory() + CACHE_DIR + REPLACEMENT + mapParameter.viewer.getWidth() +"x"+mapParameter.viewer.getHeight()+"_"+imageName);
		return (fileName.toString()).replaceAll(REGEX, REPLACEMENT);	
	}
	/**
	 * 获取输出路径。
	 * @return
	 */
	private String outputDirectory(){
		// Turns backslashes into slashes and adds a trailing slash: C:\data\out becomes
		// C:/data/out/.
		return providerSetting.getOutputPath().replaceAll(REGEX, REPLACEMENT) + REPLACEMENT;
	}
		
	/**
	 * 过滤目录/文件中的非法字符，将其去除。
	 * @param str 文件夹、文件、资源名称
	 * @return
	 */
	private String sanitizeName(String str) {
		// Removes the characters \ / : * ? " < > | from the name, so a/b:c becomes abc.
		String	pattern = "[\\\\/:*?\"<>|]";
		String temp = str.replaceAll(pattern, "");
		return temp;
	}

	/**
	 * 获取所需大图左边界的行列号
	 * @param left
	 * @param xReference
	 * @param xResolution
	 * @param tileX
	 * @return
	 */
	private int tileIndexLeft(double left, double xReference,
			double xResolution, int tileX){
		// Tile span is resolution times tile pixels; the start index is rounded down.
		return tileIndexStart(left, xReference, xResolution * tileX, tileX);
	}
	
	/**
	 * 获取所需大图起始点的行列号
	 * @param startValue
	 * @param xReference
	 * @param partialMapWidth
	 * @param tileX
	 * @return
	 */
	private int tileIndexStart(double startValue, double xReference,
			double partialMapWidth, int tileX){
		// Passes ceil=false, so the start index is rounded down.
		return computeTileIndex(startValue, xReference, partialMapWidth, false, tileX);
	}
	
	
	/**
	 * 获取所需大图右边界行列号
	 * @param end
	 * @param xReference
	 * @param xResolution
	 * @param tileX
	 * @return
	 */
	private int tileIndexEnd(double end, double xReference,
			double xResolution, int tileX) {
		// Passes ceil=true, so the end index is rounded up and exclusive.
		return computeTileIndex(end, xReference, tileX * xResolution, true, tileX);
	}
	
	/**
	 * 获取所需大图起始点的行列号，与下一方法对应
	 * @param startValue
	 * @param EndReference
	 * @param partialMapHeight
	 * @return
	 */
	private int tileIndexTop(double startValue, double EndReference, double partialMapHeight, int tileY) {
		// Called with (origin.y, view top), so the offset grows downward from the origin, as rows
		// do.
		return tileIndexStartScaled(startValue, EndReference, partialMapHeight * tileY, tileY);
	}
	
	private int tileIndexStartScaled(double startValue, double xReference,
			double partialMapWidth, int tileY){
		// Passes ceil=false, so the start row is rounded down.
		return computeTileIndex(startValue, xReference, partialMapWidth, false, tileY);
	}
	
	/**
	 * 获取所需大图右边界行列号，与上述对应
	 * @param end
	 * @param EndReference
	 * @param partialMapHeight
	 * @return
	 */
	private int tileIndexBottom(double end, double EndReference, double partialMapHeight, int tileY) {
		// Called with (origin.y, view bottom), with ceil=true, so the end row is rounded up and
		// exclusive.
		return computeTileIndex(end, EndReference, partialMapHeight * tileY, true, tileY);
	}

	/**
	 * 计算所需大图行列号
	 * @param referenceValue
	 * @param referenceBenchmark
	 * @param partialMapLength
	 * @param ceil
	 * @param tileWidthOrHeight
	 * @return
	 */
	private int computeTileIndex(double referenceValue, double referenceBenchmark, double partialMapLength, boolean ceil, int tileWidthOrHeight) {
		// Offset of the coordinate inside its tile. If it is more than one pixel from both tile
		// edges, the edge is off the tile grid and resample is set. With span 512 and 2 units per
		// pixel, a difference of 1025 gives offset 1 (aligned), while 1200 gives 176 (resample).
		// Calls for the data bounds can set it too.
		double widthOrHeightOffset = Math.abs((referenceValue - referenceBenchmark) % partialMapLength);
		double lengthOfSinglePixel = partialMapLength / tileWidthOrHeight;
		//判断是否为切片的边界，若不是，则需要进行重新取样
		if(!(widthOrHeightOffset < lengthOfSinglePixel
				|| (partialMapLength - widthOrHeightOffset) < lengthOfSinglePixel)) {
			resample = true;
		}
		int tileIndex = TileTool.getTileIndex(
				referenceValue, referenceBenchmark, partialMapLength,
				tilePixWidth, ceil);
		return tileIndex;
	}
	
	private ImageOutputOption resolveOutputOption(String mapName,
			ImageOutputOption outputOption) {
		// A null option throws; the caller's option is left unchanged because a new option is
		// built from it.
		if (null == outputOption) {
			throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_MAPPARAMETER));
		}
		
		boolean formatSupport = false;
		ImageOutputOption tmpOutputOption = new ImageOutputOption(outputOption);
		if (null == tmpOutputOption.backColor) {
			tmpOutputOption.backColor = new com.torrerio.services.components.commontypes.Color(255, 255, 255);
		}
		OutputFormat[] supportImageFormats = getSupportImageFormat(mapName);
		// An unsupported format falls back to the first supported one; a null or empty list keeps
		// the requested format.
		if (null != supportImageFormats && 0 < supportImageFormats.length) {
			for (OutputFormat outputFormat : supportImageFormats) {
				if (outputFormat.equals(outputOption.format)) {
					formatSupport = true;
				}
			}
			if (!formatSupport) {
				tmpOutputOption.format = supportImageFormats[0];
			}
		}
		return tmpOutputOption;
	}

	private MapParameter checkParameter(MapParameter mapParameter) {
		// Rejects a null parameter, an unknown name, a null or invalid viewer (reported with the
		// map-name message), and a null rectifyType, then returns a new MapParameter built from
		// the input.
		if (null == mapParameter) {
			throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_MAPPARAMETER));
		}
		if (!getNames().contains(mapParameter.name)) {
			throw new IllegalArgumentException(message.getMessage(
					ARMPResource.MAP_NAME_NOT_EXIST, mapParameter.name));
		}
		if (null == mapParameter.viewer || !mapParameter.viewer.isValid()) {
			throw new IllegalArgumentException(message.getMessage(
					ARMPResource.MAP_NAME_NOT_EXIST, mapParameter.name));
		}
		if (null == mapParameter.rectifyType) {
			throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_RECTIFYTYPEOFMAPPARAMETER));
		}
		return new MapParameter(mapParameter);
	}
	
	private boolean shouldSaveFile(boolean cacheEnable, ReturnType ret){
		// Without caching, only URL and FILEURI need a file on disk, because they return a path
		// instead of image data.
		if (cacheEnable) {
			return true;
		} else if (ReturnType.URL.equals(ret) || ReturnType.FILEURI.equals(ret)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据地图参数的比例尺与视图分辨率换算分辨率。
	 * */
	protected double getResolutoinByScale(double resolution, MapParameter mapParameterLocal) {
		// Scales the given resolution by the map scale and divides by the view's own units per
		// pixel: resolution 2, scale 0.5 and a 1000-unit view in 500 pixels give 0.5.
		double gps1000Resolution = mapParameterLocal.viewBounds.width() / mapParameterLocal.viewer.getWidth();
		resolution = (resolution * mapParameterLocal.scale) / gps1000Resolution;
		return resolution;
	}

}
