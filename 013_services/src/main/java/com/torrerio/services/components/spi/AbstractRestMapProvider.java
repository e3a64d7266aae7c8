/*
 * Serves map images for REST-backed map sources by stitching them from tiles. A subclass supplies
 * metadata, map names, default parameters, supported resolutions, a tile origin and a stream for
 * each tile. This base turns a requested view into a grid of tile indexes, renders each tile on a
 * shared fixed pool of 20 threads, and draws them into one ARGB canvas that is written once as a
 * PNG file. Setup runs through applySetting, which must finish before any call guarded by
 * checkInitialized. Tile bytes live in one ehcache cache shared by all instances and released
 * through a static user count in dispose.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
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
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * REST基础类
 */
public abstract class AbstractRestMapProvider implements Disposable,
		MapProvider, ProviderContextAware {
	public static final String QUESTION_MARK = "?";
	public static final String LINK_MARK = "&";
	public static final String URL_ENCODE = "UTF-8";
	/**
	 * Tolerance used by isResolutionEquals: two resolutions closer than 1e-6 map units per pixel
	 * count as the same.
	 */
	public static final double RESOLUTION_PRECESION = 1E-6;
	/**
	 * Tile size in pixels; getTileIndex and getTileBounds use it to turn a resolution into a cell
	 * size in map units (256 × resolution), and each tile request gets a viewer of this size.
	 */
	public int tileCols = 256;
	public int tileRows = 256;
	protected int defaultDPI = 96;
	private JsonConverter jsonConverter = new JsonConverter();
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	protected static final LocLogger logger = locLoggerFactory
			.getLocLogger(AbstractRestMapProvider.class);

	/**
	 * Set only as the last step of applySetting; until then getNames, getMapImage and viewEntire
	 * throw IllegalStateException, so a provider built with the no-argument constructor needs
	 * setProviderContext first.
	 */
	private boolean initialized = false;
	/**
	 * 子类的服务列表
	 */
	private Map<String, MapParameter> defaultMapParameters;
	/**
	 * Copy of the subclass's initSupportedMapNames result; getDefaultMapParameter, getMapImage and
	 * getNames check requests against it.
	 */
	private List<String> supportedMapNames;
	/**
	 * Built by initImageCache from the output path and site; names the image files for whole views
	 * and for tiles, and turns a file path into a URL.
	 */
	private ImageCacheHelper cacheHelper;
	private MapProviderSetting mapProviderSetting;
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.ARMPResource");
	/**
	 * Static, so all provider instances submit their tile tasks to the same 20 threads.
	 */
	private static ExecutorService tileExecutor = Executors
			.newFixedThreadPool(20);
	// 是否采用瓦片方式获取图片
	private boolean useTileImage = true;
	/**
	 * Manager that owns the shared "TileCache"; tile tasks read and write raw tile bytes in
	 * tileCache under a file-name key.
	 */
	private CacheManager cacheManager;
	private Cache tileCache;
	protected static final String CACHEKEY = "TileCache";
	// Providers holding the shared tile cache; the last one disposed takes it out of the manager.
	private static int tileCacheUsers = 0;

	/**
	 * A config of any other type is only logged, so the provider stays uninitialized and later
	 * guarded calls throw.
	 */
	@Override
	public void setProviderContext(ProviderContext context) {
		Object config = context.getConfig(MapProviderSetting.class);
		if (config instanceof MapProviderSetting) {
			MapProviderSetting setting = (MapProviderSetting) config;
			applySetting(setting);
		} else {
			logger.error(ARMPResource.INVALID_CONFIG_TYPE);
		}
	}

	private void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException(
					resourceManager.getMessage(ARMPResource.NOT_INITED));
		}
	}

	/**
	 * Runs the whole setup at once, so exceptions from checkSetting, the subclass init methods or
	 * initImageCache leave the constructor.
	 */
	public AbstractRestMapProvider(MapProviderSetting setting) {
		applySetting(setting);
	}

	public AbstractRestMapProvider() {
	}

	/**
	 * Order matters: the setting is validated and stored first, then the cache is joined, then
	 * loadMetaData runs before initDefaultMapParameter and initSupportedMapNames, so any state it
	 * sets is visible to them. initialized turns true only after every step succeeded.
	 */
	private void applySetting(MapProviderSetting setting) {
		checkSetting(setting);

		this.mapProviderSetting = setting;
		if (setting instanceof AbstractRestMapProviderSetting) {
			AbstractRestMapProviderSetting restSetting = (AbstractRestMapProviderSetting) setting;
			// useTileImage is only ever switched off here; for any other setting type it stays
			// true. The tile task uses it together with the view's cacheEnabled flag to decide
			// whether a cached tile is ignored.
			if (!(restSetting.isUseTileImage())) {
				useTileImage = false;
			}
		}
		// 初始化图片缓存
		initCacheManager();

		loadMetaData();

		Map<String, MapParameter> defaultParams = initDefaultMapParameter();
		// A null result stops setup with the concrete class name in the message, leaving the
		// provider uninitialized.
		if (defaultParams == null) {
			throw new IllegalStateException(
					resourceManager
							.getMessage(
									ARMPResource.ABSTRACTRESTMAPPROVIDER_INIT_INITMAPSTATUS_FAILED,
									getClass().toString()));
		}
		// Copied into a new map, so later setDefaultMapParameter calls change this map and not the
		// one the subclass returned.
		this.defaultMapParameters = new HashMap<String, MapParameter>();
		this.defaultMapParameters.putAll(defaultParams);

		List<String> mapNames = initSupportedMapNames();

		if (mapNames == null) {
			throw new IllegalStateException(
					resourceManager
							.getMessage(
									ARMPResource.ABSTRACTRESTMAPPROVIDER_INIT_INITMAPLIST_FAILED,
									getClass().toString()));
		}
		this.supportedMapNames = new ArrayList<String>();
		this.supportedMapNames.addAll(mapNames);

		// Throws IllegalArgumentException when the output path or output site is missing.
		initImageCache(setting);

		initialized = true;
	}

	/**
	 * The user count rises only while this instance's tileCache is still null, so running setup
	 * twice on one instance counts it once.
	 */
	private void initCacheManager() {
		synchronized (AbstractRestMapProvider.class) {
			if (tileCache == null) {
				tileCacheUsers++;
			}
		}
		// Uses ehcache.xml from the context class loader when it is present, otherwise the default
		// manager.
		URL url = Thread.currentThread().getContextClassLoader()
				.getResource("ehcache.xml");
		if (url != null) {
			cacheManager = CacheManager.create(url);
		} else {
			cacheManager = CacheManager.getInstance();
		}

		tileCache = cacheManager.getCache(CACHEKEY);

		// When the configuration defines no "TileCache", one is built: 10 entries in memory, up to
		// 100000 on disk, eternal, not kept across restarts, LFU eviction.
		if (tileCache == null) {
			tileCache = new Cache(CACHEKEY, 10, true, true, 0, 0);
			CacheConfiguration configuration = tileCache.getCacheConfiguration();
			configuration.setName(CACHEKEY);
			configuration.setMaxElementsInMemory(10);
			configuration.setMaxElementsOnDisk(100000);
			configuration.setEternal(true);

			configuration.setOverflowToDisk(true);
			configuration.setDiskPersistent(false);
			configuration.setDiskExpiryThreadIntervalSeconds(300L);
			configuration.setMemoryStoreEvictionPolicy("LFU");
			cacheManager.addCache(tileCache);

		}
	}

	/**
	 * 加载地图元数据
	 * 
	 * @return 是否加载元数据成功
	 */
	protected abstract boolean loadMetaData();

	/**
	 * 返回地图的名称列表(可重写)
	 * 
	 * @return 返回地图的名称列表
	 */
	protected abstract List<String> initSupportedMapNames();

	/**
	 * 检查参数合法性
	 * 
	 * @param setting
	 */
	protected abstract void checkSetting(MapProviderSetting setting);

	/**
	 * 返回默认参数
	 */
	@Override
	public MapParameter getDefaultMapParameter(String mapName) {
		// A null name throws; an unknown name returns null; a known name returns a new
		// MapParameter built from the stored default.
		if (mapName == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ARMPResource.NULL_MAPPARAMETER));
		}
		if (!supportedMapNames.contains(mapName)) {
			return null;
		}
		MapParameter param = defaultMapParameters.get(mapName);
		MapParameter newParam = new MapParameter(param);
		return newParam;
	}

	/**
	 * 初始化地图参数
	 * 
	 * @return 返回地图参数
	 */
	protected abstract Map<String, MapParameter> initDefaultMapParameter();

	/**
	 * 根据viewer(主要用宽度和高度)更新viewBounds
	 * 
	 * @param mapParameter
	 * @return 更新是否成功
	 */
	protected boolean rectifyViewBoundsAndViewer(MapParameter mapParameter) {
		// 根据viewBounds的宽度和高度与Viewer的宽度和高度的比值进行更新

		double width = mapParameter.viewBounds.width();
		double height = mapParameter.viewBounds.height();

		// Map units per pixel along each axis; the larger one is kept and the other axis is
		// widened around the center to match. Example: viewBounds 1000×500 on a 100×100 viewer
		// gives w_v 10, h_v 5, so y becomes center.y ± 500 and both axes show 10 units per pixel.
		double w_v = width / mapParameter.viewer.getWidth();
		double h_v = height / mapParameter.viewer.getHeight();

		if (w_v > h_v) {
			double ratio = w_v * mapParameter.viewer.getHeight();
			mapParameter.viewBounds.leftBottom.y = mapParameter.center.y
					- ratio / 2;
			mapParameter.viewBounds.rightTop.y = mapParameter.center.y + ratio
					/ 2;
		} else {
			double ratio = h_v * mapParameter.viewer.getWidth();
			mapParameter.viewBounds.leftBottom.x = mapParameter.center.x
					- ratio / 2;
			mapParameter.viewBounds.rightTop.x = mapParameter.center.x + ratio
					/ 2;
		}
		// Returns true in every case.
		return true;
	}

	/**
	 * 计算MapImage
	 */
	@Override
	public MapImage getMapImage(MapParameter parameter,
			ImageOutputOption imageOutputOption) {
		checkInitialized();
		MapParameter param2 = validateParameter(parameter);
		String mapName = parameter.name;
		if (!supportedMapNames.contains(mapName)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ARMPResource.MAP_NOTEXIST,
							mapName));
		}
		MapParameter defaultParam = getDefaultMapParameter(mapName);
		ImageOutputOption option = normalizeOption(imageOutputOption);

		// Rectification against the map defaults runs before the resolution is taken, so the
		// resolution reflects the corrected bounds.
		param2.rectify(defaultParam, parameter.rectifyType);
		int viewerWdith = param2.viewer.getWidth();
		// 当前的miniscreen
		double currentMinScreen = param2.viewBounds.width() / viewerWdith;
		MapImage mapImage = new MapImage();
		mapImage.mapParam = param2;
		// 生成图片的文件名
		String fileName = getCacheHelper().getImageFileName(param2, option);
		File file = new File(fileName);
		// 生成图片
		if (!file.exists()) {
			outputImage(param2, option, currentMinScreen, fileName);
		}

		// 处理返回参数
		if (parameter.returnType != null) {
			if (parameter.returnType.equals(ReturnType.FILEURI)) {
				mapImage.imageUrl = file.getAbsolutePath();
			} else {
				mapImage.imageUrl = getCacheHelper().pathToUrl(fileName);
			}
		}
		// BINARY overrides the URL handling above: the file bytes are returned, the URL is cleared
		// and lastModified is the current time.
		if (ReturnType.BINARY.equals(param2.returnType)) {
			mapImage.imageData = getMapImageData(fileName);
			mapImage.lastModified = System.currentTimeMillis();
			mapImage.imageUrl = null;
		}

		// 填充返回的图层列表
		mapImage.mapParam.layers = new ArrayList<Layer>();
		if (parameter.layers != null) {
			for (int i = 0; i < parameter.layers.size(); i++) {
				if (parameter.layers.get(i) == null) {
					continue;
				}
				Layer layer = parameter.layers.get(i).copy();
				mapImage.mapParam.layers.add(layer);
			}
		}
		return mapImage;
	}

	protected void outputImage(MapParameter param, ImageOutputOption option,
			double reselution, String fileName) {

		File imageFile = new File(fileName);
		// Checked again because subclasses can call this method directly; an existing file is
		// never re-rendered.
		if (imageFile.exists()) {
			return;
		}
		double resolution = reselution;
		// A resolution outside the supported list is snapped to a supported one, so tiles are
		// fetched at a level the source serves; the original resolution is still used for placing
		// tiles on the view canvas.
		if (!isResolutionSupported(resolution)) {
			resolution = findNearestSupportedResolution(resolution);
		}
		String mapName = param.name;
		MapParameter defaultParam = defaultMapParameters.get(mapName);
		// The origin is the top-left corner of the tile grid: columns count right as x grows and
		// rows count down as y falls.
		Point2D dicomOrigin = getTileOrigin();

		Point2D leftTop = new Point2D(param.viewBounds.getLeft(),
				param.viewBounds.getTop());
		Point2D rightTop = new Point2D(param.viewBounds.getRight(),
				param.viewBounds.getTop());
		Point2D rightBottom = new Point2D(param.viewBounds.getRight(),
				param.viewBounds.getBottom());

		// Three corners bound the grid: columns run from left-top to right-top, rows from
		// right-top to right-bottom, both inclusive.
		TileIndex tileIndex0 = getTileIndex(leftTop, resolution, dicomOrigin);
		TileIndex tileIndex1 = getTileIndex(rightTop, resolution, dicomOrigin);
		TileIndex tileIndex2 = getTileIndex(rightBottom, resolution,
				dicomOrigin);

		List<TileIndex> tileIndexes = new ArrayList<TileIndex>();
		for (int col = tileIndex0.colIndex; col <= tileIndex1.colIndex; col++) {
			for (int row = tileIndex1.rowIndex; row <= tileIndex2.rowIndex; row++) {
				TileIndex idx = new TileIndex();
				idx.colIndex = col;
				idx.rowIndex = row;
				// Only tiles that overlap the map's default bounds with positive area are fetched;
				// if none do, the latch starts at zero and a blank canvas is written.
				if (isTileVisible(idx, resolution, defaultParam.bounds)) {
					tileIndexes.add(idx);
				}
			}
		}

		// One count per kept tile; each task counts down in a finally block, so await returns even
		// when a task fails or skips drawing.
		CountDownLatch latch = new CountDownLatch(tileIndexes.size());
		BufferedImage bufferedImage = new BufferedImage(
				param.viewer.getWidth(), param.viewer.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		// One Graphics for the whole canvas is shared by every task; tasks lock on it while
		// drawing.
		Graphics g = bufferedImage.getGraphics();
		List<Future<?>> futures = new ArrayList<Future<?>>();
		for (TileIndex tileIndex : tileIndexes) {
			// Each tile gets its own parameter: a tile-sized viewer, the tile's bounds rectified
			// by view bounds, and a center recomputed from those bounds.
			MapParameter param2 = new MapParameter(param);
			param2.viewer = new Rectangle(0, 0, tileCols, tileRows);
			param2.viewBounds = getTileBounds(resolution, tileIndex.colIndex,
					tileIndex.rowIndex, getTileOrigin());
			param2.rectifyType = RectifyType.BYVIEWBOUNDS;
			param2.rectify(defaultParam, RectifyType.BYVIEWBOUNDS);
			param2.center = param2.viewBounds.center();
			// 瓦片图片缓存始终开启
			param2.cacheEnabled = true;
			String tileFileName = cacheHelper.getImageFileName(param2, option);
			// Both the snapped resolution (tile pixel size) and the requested one (canvas pixel
			// size) are passed, so a tile is scaled when the two differ.
			Runnable thread = new OutputTileImageThread(param2, option,
					tileIndex.colIndex, tileIndex.rowIndex, resolution,
					tileFileName, latch, reselution, g, param);
			futures.add(tileExecutor.submit(thread));
		}
		try {
			latch.await();
		} catch (InterruptedException exception) {
			logger.warn(exception.getMessage(), exception);
		}
		// After an interrupt the latch may still be above zero, or a tile task may have failed.
		// The composed image is then not written, and the next request for the same file name
		// renders it again.
		if (latch.getCount() == 0 && allTilesRendered(futures)) {
			outputImageToFile(fileName, bufferedImage);
		}
	}

	/**
	 * Future.get rethrows a task's exception as ExecutionException; the first failure is logged
	 * and makes the result false.
	 */
	private boolean allTilesRendered(List<Future<?>> futures) {
		try {
			for (Future<?> future : futures) {
				future.get();
			}
			return true;
		} catch (ExecutionException exception) {
			logger.warn(exception.getMessage(), exception.getCause());
		} catch (InterruptedException exception) {
			logger.warn(exception.getMessage(), exception);
		}
		return false;
	}

	/**
	 * Sorts the returned array in place, then keeps the largest value below the request, or the
	 * smallest when none is below. Example: [1, 2, 4, 8] with 3 gives 2, with 0.5 gives 1, with 10
	 * gives 8. It is reached only after isResolutionSupported returned false, which cannot happen
	 * for a null or empty array.
	 */
	private double findNearestSupportedResolution(double resolution) {
		double[] supportResolution = getSupportResolutions();
		Arrays.sort(supportResolution);
		double supportReselution = supportResolution[0];
		for (double value : supportResolution) {
			if (value >= resolution) {
				break;
			}
			supportReselution = value;
		}
		return supportReselution;
	}
	

	public abstract double[] getSupportResolutions();	

	/**
	 * A null or empty list accepts every resolution, so no snapping happens; otherwise a match
	 * within RESOLUTION_PRECESION is required.
	 */
	protected boolean isResolutionSupported(double resolution) {
		double[] resolutions = getSupportResolutions();
		if (resolutions == null || resolutions.length == 0) {
			return true;
		}
		boolean isSupported = false;
		for (double temp : resolutions) {
			if (isResolutionEquals(temp, resolution)) {
				isSupported = true;
				break;
			}
		}
		return isSupported;
	}

	/**
	 * Tiles that only touch the bounds along an edge are not visible, because intersectBounds
	 * needs a positive width and height.
	 */
	private boolean isTileVisible(TileIndex tileIndex, double resolution,
			Rectangle2D bounds) {
		Rectangle2D tileBounds = getTileBounds(resolution, tileIndex.colIndex,
				tileIndex.rowIndex, getTileOrigin());
		Rectangle2D rect = intersectBounds(tileBounds, bounds);
		if (rect == null) {
			return false;
		}
		return true;
	}

	protected abstract Point2D getTileOrigin();

	/**
	 * Parent folders are created first; if that fails nothing is written. createNewFile does not
	 * replace a file that already exists, so a file written meanwhile by another request is kept.
	 * Errors are logged and not rethrown.
	 */
	protected void outputImageToFile(String fileName, BufferedImage image) {
		OutputStream os = null;
		try {
			File file = new File(fileName);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				return;
			}
			boolean created = file.createNewFile();
			if (created) {
				os = new FileOutputStream(fileName);
				ImageIO.write(image, "png", os);
			}

		} catch (FileNotFoundException exception) {
			logger.warn(
					resourceManager.getMessage(ARMPResource.FILE_NOT_FOUND,
							fileName), exception);
		} catch (IOException exception) {
			logger.warn(resourceManager.getMessage(
					ARMPResource.WRITEFILE_IO_EXCEPTION, fileName), exception);
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException exception) {
					logger.warn(
							resourceManager.getMessage(
									ARMPResource.CLOSE_FILESTREAM_ERROR,
									fileName), exception);
				}
			}
		}
	}

	/**
	 * The input stream is always closed. A close failure on the output returns false from the
	 * finally block, which overrides the earlier true.
	 */
	protected boolean outputStreamToFile(InputStream is, String fileName) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(fileName);
			IOUtils.copy(is, os);
			return true;
		} catch (IOException exception) {
			logger.warn(
					resourceManager.getMessage(ARMPResource.FILE_NOT_FOUND,
							fileName), exception);
		} finally {
			closeQuietly(is);
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				logger.warn(
						resourceManager.getMessage(
								ARMPResource.CLOSE_FILESTREAM_ERROR, fileName),
						e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Subclass hook returning the encoded tile at a column, row and resolution; loadTileImage
	 * reads it fully and closes it.
	 */
	protected abstract InputStream getTileImageStream(MapParameter param,
			ImageOutputOption option, int colIndex, int rowIndex,
			double reselution);

	/**
	 * 关闭InputStream，并吞掉异常
	 */
	private void closeQuietly(InputStream is) {
		// A null stream is ignored; a close failure is logged and not rethrown.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				logger.warn(
						resourceManager
								.getMessage("BingMapsMapProvider.outputToFile.closeInputStream.error"),
						e);
			}
		}
	}

	/**
	 * Cell size is tile pixels × resolution and the int cast truncates toward zero. Example:
	 * origin (0, 100), resolution 1, point (300, 90) gives column 300/256 → 1 and row 10/256 → 0.
	 */
	protected TileIndex getTileIndex(Point2D point, double resolution,
			Point2D dicomOrigin) {
		Point2D origin = new Point2D(dicomOrigin);
		double cellSizeX = tileCols * resolution;
		double cellSizeY = tileRows * resolution;
		int colIndex = (int) ((point.x - origin.x) / cellSizeX);
		int rowIndex = (int) ((origin.y - point.y) / cellSizeY);
		TileIndex res = new TileIndex();
		res.colIndex = colIndex;
		res.rowIndex = rowIndex;
		return res;
	}

	protected Rectangle2D getTileBounds(double resolution, int col, int row,
			Point2D dicomOrigin) {
		// Inverse of getTileIndex. Example: origin (0, 100), resolution 1, column 1, row 0 gives
		// left 256, right 512, top 100, bottom -156.
		double cellSizeX = tileCols * resolution;
		double cellSizeY = tileRows * resolution;
		double left = dicomOrigin.x + col * cellSizeX;
		double right = left + cellSizeX;
		double top = dicomOrigin.y - row * cellSizeY;
		double bottom = top - cellSizeY;
		Rectangle2D bounds = new Rectangle2D(left, bottom, right, top);
		return bounds;
	}

	private void initImageCache(MapProviderSetting setting) {
		// With a null setting no helper is built. The output path is made absolute and the "{ip}"
		// placeholder in the site is replaced by the local host IP.
		if (setting != null) {
			String basePath = setting.getOutputPath();
			String basicUrl = setting.getOutputSite();
			if (null == basePath || null == basicUrl) {
				throw new IllegalArgumentException("Illegal cache path!");
			}
			File root = new File(basePath);
			basePath = root.getAbsolutePath();
			basicUrl = basicUrl.replace("{ip}", Tool.getLocalHostIP());
			this.cacheHelper = new ImageCacheHelperImpl(basePath, basicUrl);
		}
	}

	protected byte[] getMapImageData(String fileName) {
		byte[] image = null;
		InputStream in = null;
		// Reads the whole file into memory; a read failure becomes ServiceRuntimeException and a
		// close failure IllegalStateException.
		try {
			in = new FileInputStream(fileName);
			image = IOUtils.toByteArray(in);
		} catch (IOException e) {
			throw new ServiceRuntimeException(resourceManager.getMessage(
					ARMPResource.IO_EXCEPTION, fileName), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(resourceManager.getMessage(
						ARMPResource.IO_EXCEPTION, fileName), e);
			}
		}
		return image;
	}

	private ImageOutputOption normalizeOption(ImageOutputOption option) {
		// Changes go onto a new option object: a white background when none is set, and PNG when
		// the format is null or DEFAULT.
		if (option == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ARMPResource.NULL_MAPPARAMETER));
		}
		ImageOutputOption newOption = new ImageOutputOption(option);
		if (newOption.backColor == null) {
			newOption.backColor = new Color(255, 255, 255);
		}
		if (option.format == null || OutputFormat.DEFAULT.equals(option.format)) {
			newOption.format = OutputFormat.PNG;
		}
		return newOption;
	}

	/**
	 * 检查MapParameter参数
	 * 
	 * @param parameter
	 */
	private MapParameter validateParameter(MapParameter parameter) {
		// Checks run in order: a non-null parameter, a known name, a valid viewer, a rectify type.
		// The result is a new MapParameter so later rectification works on it and not on the
		// caller's object.
		if (parameter == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ARMPResource.NULL_MAPPARAMETER));
		}
		if (!getNames().contains(parameter.name)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					ARMPResource.MAP_NAME_NOT_EXIST, parameter.name));
		}
		if (parameter.viewer == null || !parameter.viewer.isValid()) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					ARMPResource.MAP_NAME_NOT_EXIST, parameter.name));
		}

		if (parameter.rectifyType == null) {
			throw new IllegalArgumentException(
					resourceManager
							.getMessage(ARMPResource.NULL_RECTIFYTYPEOFMAPPARAMETER));
		}
		return new MapParameter(parameter);
	}

	@Override
	public MapParameter getMapParameter(String mapName) {
		return getDefaultMapParameter(mapName);
	}

	@Override
	public Overview getOverview(MapParameter mapParameters,
			ImageOutputOption imageOutputOption) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_GETOVERVIEW_NOTSUPPORTED));
	}

	@Override
	public MapImage viewEntire(String layerName, MapParameter parameter,
			ImageOutputOption option) {

		checkInitialized();
		MapParameter defaultParam = getDefaultMapParameter(parameter.name);
		List<Layer> layers = defaultParam.layers;
		// Starts as an inverted rectangle, so the first layer's edges replace every side. Layers
		// before the named one are merged into a union; the named layer's own bounds then replace
		// that union and end the loop.
		Rectangle2D bounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE,
				-Double.MAX_VALUE, -Double.MAX_VALUE);
		// 计算各个图层的组合
		for (Layer layer : layers) {
			if (layer.name.equals(layerName)) {
				bounds = new Rectangle2D(layer.bounds);
				break;
			}
			Rectangle2D layerbounds = layer.bounds;
			if (bounds.leftBottom.x > layerbounds.leftBottom.x) {
				bounds.leftBottom.x = layerbounds.leftBottom.x;
			}
			if (bounds.leftBottom.y > layerbounds.leftBottom.y) {
				bounds.leftBottom.y = layerbounds.leftBottom.y;
			}
			if (bounds.rightTop.x < layerbounds.rightTop.x) {
				bounds.rightTop.x = layerbounds.rightTop.x;
			}
			if (bounds.rightTop.y < layerbounds.rightTop.y) {
				bounds.rightTop.y = layerbounds.rightTop.y;
			}

		}
		MapParameter mapParameter = new MapParameter(parameter);
		mapParameter.viewBounds = bounds;

		// 不输入名字，就用地图的范围作为参数.
		if (layerName == null) {
			mapParameter.viewBounds = new Rectangle2D(mapParameter.bounds);
		}

		mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
		return getMapImage(mapParameter, option);
	}

	@Override
	public List<String> getNames() {
		// Returns a fresh list, so callers cannot change the supported names.
		checkInitialized();
		List<String> list = new ArrayList<String>();
		list.addAll(this.supportedMapNames);
		return list;
	}

	@Override
	public QueryResult findNearest(String mapName, Geometry center,
			double maxDistance, QueryParameterSet queryParams) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_FINDNEAREST_NOTSUPPORTED));
	}

	@Override
	public String getResource(String s, ResourceParameter resourceParameter) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
	}

	@Override
	public MeasureResult measureArea(String mapName, Point2D[] coordinates,
			MeasureParameter queryParams) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_MEASUREAREA_NOTSUPPORTED));
	}

	@Override
	public MeasureResult measureDistance(String mapName, Point2D[] coordinates,
			MeasureParameter queryParams) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_MEASUREDISTANCE_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryByDistance(String mapName, Geometry center,
			double distance, QueryParameterSet queryParams) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYDISTANCE_NOTSUPPORTED));
	}

	/**
	 * Object为空校验
	 * 
	 * @param obj
	 *            参数对象
	 * @param paraName
	 *            参数名
	 */
	protected static void checkParameterNull(Object obj, String paraName) {

		if (obj == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					ARMPResource.PARAM_NULL, paraName));
		}
	}

	/**
	 * The shared tile cache is disposed and taken out of the shared CacheManager only when the
	 * last provider holding it is disposed. The CacheManager stays alive.
	 */
	@Override
	public void dispose() {
		// The count drops only while this instance still holds the cache, and tileCache is then
		// cleared, so disposing the same instance twice does not count twice.
		synchronized (AbstractRestMapProvider.class) {
			if (tileCache != null && --tileCacheUsers == 0) {
				tileCache.dispose();
				cacheManager.removeCache(CACHEKEY);
			}
			tileCache = null;
		}
	}

	@Override
	public void clearCache(String mapName, Rectangle2D bounds) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_CLEARCACHE_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryByGeometry(String mapName, Geometry geometry,
			SpatialQueryMode spatialQueryMode, QueryParameterSet queryParams) {

		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYGEOMETRY_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParams) {

		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYSQL_NOTSUPPORTED));
	}

	@Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds,
			QueryParameterSet queryParams) {
		throw new UnsupportedOperationException(
				resourceManager
						.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYBOUNDS_NOTSUPPORTED));
	}

	public String getContent(String url, String method) throws IOException {
		InputStream stream = null;
		Map<String, Object> result = null;
		result = sendRequestByHttpURLConnection(url, method, null);

		// Any status of 400 or above throws with the URL, method and status; a missing body
		// returns null and a read failure is logged and returns null.
		int status = (Integer) result.get("status");
		if (status >= 400) {
			throw new IllegalStateException(resourceManager.getMessage(
					ARMPResource.ABSTRACTRESTMAPPROVIDER_GETCONTENT_SENDREQUEST_RETURNSTATUECODE,
					url, method, status + ""));
		}
		stream = (InputStream) result.get("ENTITY");
		if (stream == null) {
			return null;
		}
		try {
			return Tool.getTextFromStream(stream, "utf-8");
		} catch (IOException e) {
			logger.warn(
					resourceManager.getMessage(ARMPResource.READ_IO_EXCEPTION,
							url), e.getCause());
		}
		return null;
	}

	/**
	 * 设置默认的MapParameter
	 * 
	 * @param mapParameter
	 * @return 返回以前设置的MapParameter
	 */
	@Override
	public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
		// Keyed by the parameter's name and returns the previous value or null; the supported-name
		// list is not touched, so a new name is still rejected by getDefaultMapParameter.
		return this.defaultMapParameters.put(mapParameter.name, mapParameter);
	}

	protected boolean isResolutionEquals(double resolution1, double resolution2) {
		// Example: 0.5 and 0.5000004 are equal; 0.5 and 0.500002 are not.
		if (Math.abs(resolution1 - resolution2) < RESOLUTION_PRECESION) {
			return true;
		}
		return false;
	}

	protected Map<String, Object> sendRequestByHttpURLConnection(String url,
			String method, InputStream content) throws IOException {
		// The result map holds "status" as an Integer and "ENTITY" as the response stream when
		// there is one; the caller owns that stream. A malformed URL is logged and returns a map
		// with no status.
		HttpURLConnection connection = null;
		InputStream inStream = null;
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			logger.debug("#line876" + url);
			connection = (HttpURLConnection) new URI(url).toURL()
					.openConnection();
			connection.setRequestMethod(method);
			// Only POST and PUT enable output, and the request body is written only when output is
			// enabled; the body stream is closed after copying.
			if (method.equals("POST") || method.equals("PUT")) {
				connection.setDoOutput(true);
			}

			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Connect and read each time out after 20 seconds.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.connect();
			if (content != null && connection.getDoOutput()) {
				OutputStream out = connection.getOutputStream();
				IOUtils.copy(content, out);
				out.flush();
				out.close();
				content.close();
			}
			int status = connection.getResponseCode();
			result.put("status", status);
			// Error responses return the error stream, so the caller can read the server's error
			// body.
			if (status >= 400) {
				inStream = connection.getErrorStream();
			} else {
				inStream = connection.getInputStream();
			}
			if (inStream != null) {
				result.put("ENTITY", inStream);
			}
		} catch (URISyntaxException e) {
			logger.warn(e.getMessage(), e.getCause());
		}
		return result;
	}

	protected double resolutionToScale(double resolution, int dpi, Unit unit) {
		final double INCHPERMETER = 39.37007886725774;
		final double LONGITUDE = 6371000; // 地球半径 R，单位为米
		double scale = -1;
		// map holds meters per one map unit; an unknown unit throws. Scale = 1 / (resolution × dpi
		// × inches per meter × meters per unit). Example: METER, resolution 1, dpi 96 gives 1 /
		// 3779.5, about 1:3780; one degree counts as 2π × 6371000 / 360 ≈ 111195 m.
		double map = 0;
		if (unit.equals(Unit.METER)) {
			// 单位为米
			map = 1;

		} else if (unit.equals(Unit.DEGREE)) {
			map = Math.PI * 2 * LONGITUDE / 360; // 2𝜋𝑟/360
		} else if (unit.equals(Unit.KILOMETER)) {
			map = 1000;
		} else if (unit.equals(Unit.INCH)) {
			map = 1 / INCHPERMETER;
		} else {
			throw new IllegalStateException(
					resourceManager
							.getMessage(
									ARMPResource.ABSTRACTRESTMAPPROVIDER_RESOLUTIONTOSCALE_UNIT_NOTCONVERTTOMETER,
									unit.toString()));
		}
		// 转化为屏幕单位的映射
		scale = 1 / (resolution * dpi * INCHPERMETER * map);
		return scale;
	}

	/**
	 * Returns null unless the overlap has positive width and height. Example: (0,0,10,10) with
	 * (5,5,20,20) gives (5,5,10,10); with (10,0,20,10) it gives null.
	 */
	private Rectangle2D intersectBounds(Rectangle2D r1, Rectangle2D r2) {
		double minx, miny, maxx, maxy;
		minx = Math.max(r1.getLeft(), r2.getLeft());
		miny = Math.max(r1.getBottom(), r2.getBottom());
		maxx = Math.min(r1.getRight(), r2.getRight());
		maxy = Math.min(r1.getTop(), r2.getTop());
		if (minx >= maxx) {
			return null;
		}
		if (miny >= maxy) {
			return null;
		}
		return new Rectangle2D(minx, miny, maxx, maxy);
	}

	public JsonConverter getJsonConverter() {
		return this.jsonConverter;
	}

	protected void setJsonConverter(JsonConverter jsonConverter) {
		this.jsonConverter = jsonConverter;
	}

	protected Map<String, MapParameter> getDefaultMapParameters() {
		return defaultMapParameters;
	}

	protected void setDefaultMapParameters(
			Map<String, MapParameter> defaultMapParameters) {
		this.defaultMapParameters = defaultMapParameters;
	}

	protected ImageCacheHelper getCacheHelper() {
		return cacheHelper;
	}

	public MapProviderSetting getMapProviderSetting() {
		return this.mapProviderSetting;
	}

	public void setMapProviderSetting(MapProviderSetting mapProviderSetting) {
		this.mapProviderSetting = mapProviderSetting;
	}

	/**
	 * One tile's job: get the tile image from the shared cache or from the subclass, crop it to
	 * the view, and draw it at its place on the shared canvas.
	 */
	private class OutputTileImageThread implements Runnable {

		private MapParameter parameter;
		private ImageOutputOption option;
		private int colIndex;
		private int rowIndex;
		private double resolution;
		private double viewResolution;
		private String imageFileName;
		private CountDownLatch latch;
		private Graphics graphics;
		private MapParameter viewParameter;

		public OutputTileImageThread(MapParameter parameter,
				ImageOutputOption option, int colIndex, int rowIndex,
				double resolution, String imageFileName, CountDownLatch latch,
				double viewResolution, Graphics graphics,
				MapParameter viewParameter) {
			super();
			this.parameter = parameter;
			this.option = option;
			this.colIndex = colIndex;
			this.rowIndex = rowIndex;
			this.resolution = resolution;
			this.viewResolution = viewResolution;
			this.imageFileName = imageFileName;
			this.latch = latch;
			this.graphics = graphics;
			this.viewParameter = viewParameter;
		}

		@Override
		public void run() {
			try {
				Rectangle2D viewBounds = this.viewParameter.viewBounds;
				Rectangle2D tileBounds = getTileBounds(this.resolution,
						this.colIndex, this.rowIndex, getTileOrigin());

				Rectangle2D intersectRect = intersectBounds(viewBounds,
						tileBounds);
				// A tile outside the view draws nothing; the finally block still counts the latch
				// down.
				if (intersectRect == null) {
					return;
				}
				// The cache key is the text after the last "/" of the tile file name, so tiles
				// whose names end the same way share one entry.
				String tempname = imageFileName;
				String[] temple = imageFileName.split("/");
				if (temple != null && temple.length != 0) {
					tempname = temple[temple.length - 1];
				}
				BufferedImage tileBufferedImage = null;
				boolean reloadNeeded = false;

				try {

					Element cacheElement = tileCache.get(tempname);
					byte[] imageData = null;

					// The tile is fetched again when it is not cached, when both the view's
					// cacheEnabled and useTileImage are off, or when the cached bytes cannot be
					// decoded.
					if (cacheElement == null) {
						reloadNeeded = true;
					} else if (!this.viewParameter.cacheEnabled
							&& !useTileImage) {
						reloadNeeded = true;
					} else {
						imageData = (byte[]) cacheElement.getObjectValue();
						try {
							tileBufferedImage = ImageIO
									.read(new ByteArrayInputStream(imageData));
						} catch (IOException ex) {
							reloadNeeded = true;
						}
					}
					if (reloadNeeded) {
						tileBufferedImage = loadTileImage(tempname);
					}

				} catch (IOException exception) {
					throw new IllegalStateException(messageConveyor.getMessage(
							ARMPResource.READ_IO_EXCEPTION, this.imageFileName),
							exception);
				}

				// Source coordinates are in tile pixels at the tile resolution, destination
				// coordinates in canvas pixels at the view resolution. Example: tile
				// (0,0)-(512,512), view left 100 top 400, both resolutions 2: overlap left 100 top
				// 400 gives source (50,56)-(256,256) and destination (0,0)-(207,201), one pixel
				// past the truncated extent.
				int width = (int) (intersectRect.width() / this.resolution);
				int height = (int) (intersectRect.height() / this.resolution);
				int sx1 = (int) ((intersectRect.getLeft() - tileBounds
						.getLeft()) / this.resolution);
				int sy1 = (int) ((tileBounds.getTop() - intersectRect.getTop()) / this.resolution);
				int sx2 = sx1 + width;
				int sy2 = sy1 + height;
				int dx1 = (int) ((intersectRect.getLeft() - viewBounds
						.getLeft()) / viewResolution);
				int dy1 = (int) ((viewBounds.getTop() - intersectRect.getTop()) / viewResolution);
				int dx2 = dx1
						+ (int) (intersectRect.width() / this.viewResolution)
						+ 1;
				int dy2 = dy1
						+ (int) (intersectRect.height() / this.viewResolution)
						+ 1;
				// Drawing goes through the shared Graphics, so calls from the pool threads are
				// serialized on it.
				synchronized (graphics) {
					graphics.drawImage(tileBufferedImage, dx1, dy1, dx2, dy2, sx1,
							sy1, sx2, sy2, null);
				}
			} finally {
				this.latch.countDown();
			}
		}

		/**
		 * Raw bytes are cached, not the decoded image, so each cache hit decodes again; the stream
		 * is closed even when reading fails.
		 */
		private BufferedImage loadTileImage(String imageName) throws IOException {
			InputStream tileImageStream = getTileImageStream(parameter, option,
					this.colIndex, this.rowIndex, this.resolution);
			byte[] bytes;
			try {
				bytes = IOUtils.toByteArray(tileImageStream);
			} finally {
				closeQuietly(tileImageStream);
			}
			BufferedImage tileBufferedImage  = ImageIO.read(new ByteArrayInputStream(bytes));
			Element el = new Element(imageName, bytes);
			tileCache.put(el);
			return tileBufferedImage;
		}
	}

	/**
	 * Column counts right and row counts down from the tile origin.
	 */
	protected static class TileIndex {
		public int colIndex;
		public int rowIndex;
	}

	/**
	 * 同一个进程内多次访问相同文件时做线程级别的同步，可重入。
	 */
	static class ThreadsFileLock {
		/**
		 * 线程级别的文件锁信息
		 */
		private Map<String, InnerFileLock> innerFileLocks = new HashMap<String, InnerFileLock>();

		/**
		 * 获取文件锁信息
		 */
		public Map<String, InnerFileLock> getInnerFileLocks() {
			// Returns the live map itself; callers outside the lock methods that change it bypass
			// its monitor.
			return innerFileLocks;
		}

		/**
		 * 锁定对文件的访问，后续对文件的访问会阻塞。
		 * 
		 * @param fileName
		 *            必须保证文件的绝对路径是全局唯一的
		 */
		public void lock(String fileName) {
			// 要使用这把锁，先保证有这把锁并且对这把锁加锁，否则，锁信息可能会被错误修改。
			ReentrantLock threadAccess = null;
			// heldCount counts threads holding or waiting for this file and rises before the
			// thread blocks, so an unlock by another thread cannot remove the entry while a waiter
			// still needs its lock.
			synchronized (this.innerFileLocks) {
				InnerFileLock innerLock = this.innerFileLocks.get(fileName);
				if (innerLock == null) {
					innerLock = new InnerFileLock();
					innerLock.heldCount = 1;
					innerLock.lock = new ReentrantLock();
					this.innerFileLocks.put(fileName, innerLock);
				} else {
					innerLock.heldCount++;
				}
				threadAccess = innerLock.lock;
			}
			// Blocking happens outside the map's monitor, so threads working on other files are
			// not held up.
			threadAccess.lock();

		}

		/**
		 * 解锁当前线程持有的指定文件的锁。
		 * 
		 * @param absoluteFilePath
		 *            必须保证文件的绝对路径是全局唯一的
		 */
		public void unlock(String absoluteFilePath) {
			// 要使用这把锁，先保证有这把锁并且对这把锁加锁，否则，锁信息可能会被错误修改。
			ReentrantLock threadAccess = null;
			// A name with no entry throws. Example: A locks (count 1), B waits (count 2), A
			// unlocks (count 1, entry kept, B proceeds), B unlocks (count 0, entry removed). The
			// same thread locking twice needs two unlocks.
			synchronized (this.innerFileLocks) {
				InnerFileLock innerLock = this.innerFileLocks
						.get(absoluteFilePath);
				if (innerLock == null) {
					throw new IllegalStateException(" File "
							+ absoluteFilePath + " unlocked");
				}
				innerLock.heldCount--;
				threadAccess = innerLock.lock;
				if (innerLock.heldCount == 0) {
					this.innerFileLocks.remove(absoluteFilePath);
				}
			}
			// ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
			// does not hold it, after the count above has already dropped.
			threadAccess.unlock();
		}

		/**
		 * 内部文件锁
		 */
		private static class InnerFileLock {

			/**
			 * 对当前文件的控制锁
			 */
			public ReentrantLock lock;

			/**
			 * 对当前文件的持有锁的个数
			 */
			public int heldCount;
		}
	}
}
