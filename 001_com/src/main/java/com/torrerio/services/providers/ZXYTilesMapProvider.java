/*
 * Serves map tiles stored on disk as map/zoom/x/y image files, either in a directory tree or in a
 * zip archive, and presents each top-level folder as a Web Mercator map. checkSetting validates
 * the configured path and sets file; initSupportedMapNames then scans the map names and zoom
 * levels, opens the archive and turns the zoom levels into LODs. initDefaultMapParameter builds
 * one map description per name from those results. getTileImage maps a request's resolution to a
 * zoom level, reads the tile through readTileBytes and falls back to a blank image. All maps share
 * one zoom level list, one LOD list and one detected image suffix, and dispose closes the shared
 * archive.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.ZXYTilesLayer;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ZXYTilesMapProvider extends LocalTileProviderBase {
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.ZXYTilesMapProvider");
	private static final LocLogger locLogger = LogUtil.getLocLogger(ZXYTilesMapProvider.class, resourceManager);

	/**
	 * The full square extent of Web Mercator in meters, shared by every map's bounds and used for
	 * the tile origin.
	 */
	private static final Rectangle2D webMercatorBounds = new Rectangle2D(-2.00375083427892E07, -2.00375083427892E07,
			2.00375083427892E07, 2.00375083427892E07);
	private static final double RESOLUTION_TOLERANCE = 1.0e-06;
	/**
	 * Builds a tile path as map/zoom/x/y.suffix: map "roads", zoom 3, x 5, y 2 and suffix png give
	 * "roads/3/5/2.png".
	 */
	private static final String TILE_PATH_FORMAT = "%s/%d/%d/%d.%s";
	private static final String[] IMAGE_SUFFIXES = { "png", "jpg", "bmp", "gif" };
	private static final String DOT = ".";
	private static final String[] ZIP_SUFFIXES = { "ZIP" };

	private Point2D origin;
	private List<String> mapNames;
	private ZXYTilesMapProviderSetting setting;
	private List<LODInfo> lodInfos = null;
	/**
	 * Holds the distinct zoom levels found under all maps, sorted ascending; index i pairs with
	 * the i-th supported resolution.
	 */
	private int[] zoomLevels = null;
	/**
	 * The root directory or zip archive, set by checkSetting; loadMapNames and readTileBytes
	 * branch on whether it is a directory.
	 */
	private File file;
	/**
	 * The image suffix found with the first tile read, then used for every map and tile; it is
	 * volatile so a value set by one request thread is seen by the others.
	 */
	private volatile String tileSuffix;
	/**
	 * The archive shared by all tile reads: it is opened once and closed in dispose.
	 */
	private ZipFile zipFile;

	@Override
	protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileParam) {
		// 根据分辨率返回缩放级别
		int zoom = getZoomByResolution(tileParam.resolution, tileParam.mapName);
		// A resolution with no match gives zoom -1, whose path matches no tile, so such a request
		// ends in a blank image.
		byte[] bytes = null;
		// 只有当第一次的时候会进来判断，将后缀存下来用于获取任意切片，后续获取切片不会进这里
		if (!StringUtils.isNotBlank(tileSuffix)) {
			// Tries png, jpg, bmp and gif in that order; if none is found, tileSuffix stays unset
			// and the next request probes again.
			for (String imageSuffix : IMAGE_SUFFIXES) {
				bytes = readTileBytes(String.format(TILE_PATH_FORMAT, tileParam.mapName, zoom, tileParam.x, tileParam.y,
						imageSuffix));
				// 如果这个名字没有，换个后缀再试试
				if (bytes != null && bytes.length > 0) {
					tileSuffix = imageSuffix;
					break;
				}
			}
		} else {
			bytes = readTileBytes(String.format(TILE_PATH_FORMAT, tileParam.mapName, zoom, tileParam.x, tileParam.y,
					tileSuffix));
		}
		// 获取不到切片时返回空白图片
		if (bytes == null || bytes.length == 0) {
			return TileTool.getBlankImageByte(null, tileParam.tileImageWidth, tileParam.tileImageHeight,
					tileParam.outputOption.transparent);
		}
		return bytes;
	}

	private byte[] readTileBytes(String fileName) {
		// In the directory branch, a missing file or a failed read yields an empty array, which
		// getTileImage treats as a missing tile.
		if (file.isDirectory()) {
			File targetFile = new File(file, fileName);
			if (targetFile.exists()) {
				try (InputStream in = new FileInputStream(targetFile)) {
					return IOUtils.toByteArray(in);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				}
			}
			return new byte[0];
		}
		// 压缩包只需打开一次，在 dispose 时关闭
		if (zipFile == null) {
			zipFile = ZipFileUtils.getZipFile(setting.getFilePath());
		}
		return ZipFileUtils.getEntryBytesFromZIPFile(zipFile, fileName);

	}

	/**
	 * 初始化支持的地图名称
	 */
	@Override
	protected List<String> initSupportedMapNames() {
		// loadMapNames must run before initLODInfos because it fills zoomLevels, and both rely on
		// file already being set by checkSetting.
		loadMapNames();
		if (zipFile == null) {
			// Opens the shared archive up front; readTileBytes also opens it on demand if it is
			// still null.
			zipFile = ZipFileUtils.getZipFile(setting.getFilePath());
		}
		initLODInfos();
		return mapNames;
	}

	private void loadMapNames() {
		setting = (ZXYTilesMapProviderSetting) getMapProviderSetting();
		mapNames = new ArrayList<String>();
		if (file.isDirectory()) {
			mapNames = loadDirectoryMaps(setting.getFilePath());
		} else {
			mapNames = loadZipMaps(setting.getFilePath());
		}
	}

	/**
	 * 初始化LODInfos支持的比例尺
	 */
	@Override
	protected boolean initLODInfos() {
		lodInfos = new ArrayList<LODInfo>();
		// Requests LODs one zoom level at a time in ascending order, so the resolution list lines
		// up index by index with zoomLevels, as getZoomByResolution expects.
		for (int i = 0; i < zoomLevels.length; i++) {
			List<LODInfo> temp = LODUtils.getWebMercatorLODs(zoomLevels[i], zoomLevels[i]);
			lodInfos.addAll(temp);
			temp.clear();
		}
		return true;
	}

	/**
	 * 初始化支持的默认地图参数
	 */
	@Override
	protected Map<String, MapParameter> initDefaultMapParameter() {
		Map<String, MapParameter> map = new HashMap<String, MapParameter>();
		List<String> maps = this.mapNames;
		// The tile origin is the top-left corner of the Web Mercator square; getOrigin returns
		// null until this method has run.
		this.origin = new Point2D(webMercatorBounds.getLeft(), webMercatorBounds.getTop());
		for (int i = 0; i < maps.size(); i++) {
			String name = maps.get(i);
			MapParameter mapParam = new MapParameter();
			Style style = new Style();
			style.fillGradientMode = FillGradientMode.NONE;
			mapParam.backgroundStyle = style;
			mapParam.name = name;
			mapParam.coordUnit = Unit.METER;
			mapParam.distanceUnit = Unit.METER;
			mapParam.viewer = new Rectangle(0, 0, 256, 256);
			// Every map shares the same static bounds instance, while the layer below gets its own
			// copy.
			mapParam.bounds = webMercatorBounds;
			mapParam.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
			mapParam.center = mapParam.bounds.center();
			mapParam.visibleScalesEnabled = true;
			double[] scales = getSupportScales();
			mapParam.visibleScales = scales;
			// Scales and resolutions both come from the one LOD list, so every map gets the same
			// values and starts at the first entry.
			mapParam.scale = scales[0];
			double[] resolutions = getSupportResolutions(name);
			double resolution = resolutions[0];
			// The initial view covers one 256-pixel tile of ground around the center: a first
			// resolution of 1000 m gives a scaleWidth of 256000, so the view runs from -128000 to
			// 128000 on both axes around the center at 0,0.
			double scaleWidth = 256.0 * resolution;
			Point2D center = mapParam.center;
			mapParam.viewBounds = new Rectangle2D(center.x - scaleWidth / 2, center.y - scaleWidth / 2,
					center.x + scaleWidth / 2, center.y + scaleWidth / 2);
			mapParam.customEntireBoundsEnabled = false;
			mapParam.description = "";
			mapParam.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
			mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			mapParam.cacheEnabled = true;

			mapParam.layers = new ArrayList<>();
			ZXYTilesLayer tempLayer = new ZXYTilesLayer();
			tempLayer.name = mapParam.name;
			tempLayer.caption = name;
			tempLayer.bounds = new Rectangle2D(mapParam.bounds);
			tempLayer.description = "ZXYTiles layer";
			tempLayer.visible = true;

			mapParam.layers.add(tempLayer);

			map.put(name, mapParam);
		}
		return map;
	}

	/**
	 * 根据分辨率获取缩放级别，找不到时返回 -1
	 */
	private int getZoomByResolution(double resolution, String mapName) {
		// A resolution matches when it lies within RESOLUTION_TOLERANCE as judged by Tool.equal,
		// and the first matching level is returned.
		double[] resolutions = getSupportResolutions(mapName);
		for (int i = 0; i < resolutions.length; i++) {
			if (Tool.equal(resolution, resolutions[i], RESOLUTION_TOLERANCE)) {
				return zoomLevels[i];
			}
		}
		return -1;
	}

	@Override
	public double[] getSupportScales() {
		return LODUtils.getScales(lodInfos);
	}

	@Override
	public double[] getSupportResolutions(String mapName) {
		// mapName is not used, so all maps share one resolution list built from the zoom levels of
		// every map.
		return LODUtils.getResolutions(lodInfos);
	}

	@Override
	public OutputFormat[] getSupportImageFormat(String mapName) {
		return new OutputFormat[] { OutputFormat.PNG };
	}

	/**
	 * 获取当前原点
	 */
	@Override
	protected Point2D getOrigin(String mapName) {
		return origin;
	}

	/**
	 * 不开启缓存
	 */
	@Override
	protected boolean cacheEnabled() {
		return false;
	}

	/**
	 * 重写Provider，不支持描述和其他返回类型，只支持图片
	 */
	@Override
	public boolean support(String mapName, MapCapability capability) {
		if (MapCapability.MapImage.equals(capability)) {
			return true;
		}
		return false;
	}

	/**
	 * 配置中的filePath必须是切片所在的目录或 zip 压缩包
	 */
	@Override
	protected void checkSetting(MapProviderSetting setting) {
		boolean incorrect = true;

		// 目录:E:/gitlab/LocalTiledCache 压缩包:E:/gitlab/LocalTiledCache/zipfile.zip
		if (setting instanceof ZXYTilesMapProviderSetting) {
			ZXYTilesMapProviderSetting studioSetting = (ZXYTilesMapProviderSetting) setting;
			String filePath = studioSetting.getFilePath();

			if (StringUtils.isNotBlank(filePath)) {
				file = new File(filePath);
				if (file.exists()) {
					if (file.isDirectory()) {
						incorrect = false;
					} else {
						String fileSuffix = getFileExtension(file);
						// The suffix check ignores case, so "tiles.ZIP" and "tiles.zip" both pass.
						if (ArrayUtils.contains(ZIP_SUFFIXES, fileSuffix.toUpperCase())) {
							incorrect = false;
						}
					}
				}
			}
		}

		if (incorrect) {
			// Clears file on failure so that no earlier path stays in use.
			file = null;
			logger.error("setting filepath is illegal");
			throw new IllegalArgumentException("setting filepath is illegal");
		}
	}

	private String getFileExtension(File file) {
		String extension = "";
		String name = file.getName();
		// Takes everything after the first dot, so "cache.v2.zip" gives "v2.zip", which is not in
		// ZIP_SUFFIXES.
		int i = name.indexOf(DOT);
		if (i > -1) {
			extension = name.substring(i + 1);
		}
		return extension;
	}

	/**
	 * 加载目录中的地图名和及其下的层级
	 */
	private List<String> loadDirectoryMaps(String filePath) {
		List<String> list = new ArrayList<String>();
		File sourcePathFile = new File(filePath);
		zoomLevels = ArrayUtils.EMPTY_INT_ARRAY;
		// Each subdirectory of the root is a map and each subdirectory of a map is a zoom level;
		// plain files are skipped, and a zoom folder name that is not an integer throws
		// NumberFormatException.
		for (File files : sourcePathFile.listFiles()) {
			if (files.isDirectory()) {
				list.add(files.getName());
				for (File file : files.listFiles()) {
					if (file.isDirectory() && !ArrayUtils.contains(zoomLevels, Integer.parseInt(file.getName()))) {
						zoomLevels = ArrayUtils.add(zoomLevels, Integer.parseInt(file.getName()));
					}
				}
			}
		}
		Arrays.sort(zoomLevels);
		return list;
	}

	/**
	 * 加载压缩包中的地图名和及其下的层级
	 */
	private List<String> loadZipMaps(String filePath) {
		List<String> list = new ArrayList<String>();
		File sourcePathFile = new File(filePath);
		// Reset before the scan; if the archive is missing, the method returns an empty list and
		// leaves zoomLevels empty.
		zoomLevels = ArrayUtils.EMPTY_INT_ARRAY;
		if (sourcePathFile.exists()) {
			try (ZipFile zipObject = new ZipFile(sourcePathFile)) {
				Enumeration<? extends ZipEntry> entries = zipObject.entries();
				String id = null;
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					id = entry.getName();
					// An entry "map/" splits to ["map"], which is a map name; "map/3/" splits to
					// ["map","3"], which is a zoom level. Deeper entries also give their map and zoom level.
					String[] ids = id.split("/");
					// A root-level file such as "readme.txt" splits into one part and is not a
					// directory, so it is not taken as a map.
					if (ids.length > 0 && (ids.length > 1 || entry.isDirectory()) && !list.contains(ids[0])) {
						list.add(ids[0]);
					}
					if (ids.length > 2 || (ids.length == 2 && entry.isDirectory())) {
						// Levels from all maps are merged without duplicates; a second part that
						// is not an integer throws NumberFormatException.
						if (!ArrayUtils.contains(zoomLevels, Integer.parseInt(ids[1]))) {
							zoomLevels = ArrayUtils.add(zoomLevels, Integer.parseInt(ids[1]));
						}
					}
				}
			} catch (ZipException ze) {
				// ZipException is an IOException, so both cases become the same
				// IllegalArgumentException, and try-with-resources closes the archive either way.
				logger.error("fail to get zip file");
				throw new IllegalArgumentException("fail to get zip file");
			} catch (IOException e) {
				logger.error("fail to get zip file");
				throw new IllegalArgumentException("fail to get zip file");
			}
		}

		Arrays.sort(zoomLevels);
		return list;
	}

	@Override
	public void dispose() {
		super.dispose();
		// A failure to close is only logged, so dispose does not throw.
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
				locLogger.warn(e.getMessage(), e);
			}
		}
	}

}
