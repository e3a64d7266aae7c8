/*
 * Builds map tile caches by configuring a MapCacheBuilder with bounds, tile size, format and a
 * single scale, then turns the tile files it writes into cache items, relative paths or URLs. The
 * generate overloads chain down to the ten-argument form, which checks its input and writes tiles
 * under outputFolder plus a cache or cache_t subfolder. computeFileName, getFileBounds and
 * deleteTilesForScale share one grid scheme: getLevel gives a power-of-two exponent for the tile
 * count on each axis, and tiles are grouped into files by dividing that power by 2 raised to a
 * third of the two exponents' sum. pathToUrl maps a file under outputFolder onto baseUrl.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.SteppedListener;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.CacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class UGCCacheToolImpl implements UGCCacheTool {
	/**
	 * Disk root for all cache output; the constructor strips one trailing separator, so the path
	 * joins below can add their own '/'.
	 */
	private String outputFolder = "output";
	private String baseUrl = "http://localhost:8090/output";
	/**
	 * Subfolder for opaque tiles; generate, buildCacheItems and buildCachePath pick this or the
	 * transparent name from the transparent flag.
	 */
	private String cacheFolderName = "cache";
	private String transparentCacheFolderName = "cache_t";

	/**
	 * Static and shared by every instance; the static cacheable check uses it for its localized
	 * debug message.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.UGCCacheTool");
	private static IMessageConveyor messageConveyor = new MessageConveyor( Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(UGCCacheToolImpl.class);

	/**
	 * The same message key is used whether an argument is null or only fails its isValid check.
	 */
	private static final String NULL_ARGUMENT_MESSAGE_KEY = "CommonUtil.checkArgument.null";

	/**
	 * 构造方法，获取地图输出的路径
	 * <p>
	 * 同时记录服务地址，用于拼接生成的切片路径
	 * </p>
	 * @param outputFolder 地图输出的磁盘路径
	 * @param baseUrl 地图输出的根路径
	 */
	public UGCCacheToolImpl(String outputFolder, String baseUrl) {
		// A null argument keeps the field default. Only one trailing separator is removed, so
		// "D:/out/" becomes "D:/out", but "D:/out//" becomes "D:/out/".
		if (outputFolder != null) {
			this.outputFolder = outputFolder;
			if (this.outputFolder.endsWith(File.separator) || this.outputFolder.endsWith("/")) {
				this.outputFolder = outputFolder.substring(0, outputFolder.length() - 1);
			}
		}

		if (baseUrl != null) {
			this.baseUrl = baseUrl;
		}
	}

	/**
	 * Same as the listener overload with no progress listener.
	 */
	@Override
	public boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat outputFormat, StorageType storageType, double scale, Map map, boolean transparent) {
		return generate(indexBounds, viewBounds, size, outputFormat, storageType, scale, map, transparent, null);
	}

	/**
	 * Passes a null version, which the full overload turns into VERSION_40.
	 */
	@Override
	public boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat outputFormat, StorageType storageType, double scale, Map map, boolean transparent, SteppedListener listener) {
		return generate(indexBounds, viewBounds, size, outputFormat, storageType, scale, map, transparent, listener, null);

	}

	@Override
	public boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat outputFormat, StorageType storageType, double scale, Map map, boolean transparent, SteppedListener listener, MapCacheVersion version) {
		// Rectangles, size and format are required; storageType may be null. The map is used
		// without a null check, so the caller must supply one.
		if (indexBounds == null || !indexBounds.isValid()) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_MESSAGE_KEY, "indexBounds"));
		}
		if (viewBounds == null || !viewBounds.isValid()) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_MESSAGE_KEY, "viewBounds"));
		}
		if (size == null || !size.isValid()) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_MESSAGE_KEY, "size"));
		}
		if (outputFormat == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_MESSAGE_KEY, "format"));
		}
		if (storageType == null) {
			storageType = StorageType.Original;
		}
		// Turns the service enum into the data-processing enum of the same constant name, so the
		// two enums must keep matching names.
		com.torrerio.data.processing.StorageType dataStorageType = (com.torrerio.data.processing.StorageType) com.torrerio.data.processing.StorageType.parse(com.torrerio.data.processing.StorageType.class, storageType.name());
		MapCacheBuilder builder = new MapCacheBuilder();
		try {
			builder.setBounds(new com.torrerio.data.Rectangle2D(viewBounds.getLeft(), viewBounds.getBottom(), viewBounds.getRight(), viewBounds.getTop()));
			builder.setIndexBounds(new com.torrerio.data.Rectangle2D(indexBounds.getLeft(), indexBounds.getBottom(), indexBounds.getRight(), indexBounds.getTop()));
			builder.setCacheName(map.getName());
			if (version == null) {
				builder.setVersion(MapCacheVersion.VERSION_40);
			} else {
				builder.setVersion(version);
			}
			// A tile size is set only for square sizes: 256 x 256 asks TileSize for "SIZE256". A
			// non-square size leaves the builder's own tile size in place.
			if (size.getWidth() == size.getHeight()) {
				builder.setTileSize((TileSize) TileSize.parse(TileSize.class, "SIZE" + size.getWidth()));
			}
			builder.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, outputFormat.name()));
			builder.setMap(map);
			String file = outputFolder;
			String cacheFolder = transparent ? transparentCacheFolderName : cacheFolderName;
			// If outputFolder already ends with the chosen subfolder name, tiles go straight into
			// it; otherwise the subfolder is appended and created, along with any missing parents.
			if (!outputFolder.endsWith(cacheFolder)) {
				file = file + File.separator + cacheFolder;
				new File(file).mkdirs();
			}
			// The builder is always given forward slashes, even on Windows paths.
			builder.setOutputFolder(file.replace("\\", "/"));
			builder.setOutputScales(new double[] { scale });
			builder.setStorageType(dataStorageType);
			builder.setTransparent(transparent);
			// Each generate call caches only the one requested scale.
			builder.setFillMargin(true);
			if (listener != null) {
				builder.addSteppedListener(listener);
			}
			// Builds without writing a cache config file. The finally block still disposes the
			// builder before this value is returned.
			return builder.buildWithoutConfigFile();
		} catch (Exception e) {
			// 生成失败时返回 false
		} finally {
			builder.dispose();
		}
		return false;
	}

	/**
	 * 根据行列号计算切片的空间范围
	 * @param indexBounds：索引范围
	 * @param column：列号
	 * @param row：行号
	 * @param offsetX：横向偏移量
	 * @param offsetY：纵向偏移量
	 * @param scale：比例
	 * @return 切片的空间范围
	 */
	@Override
	public Rectangle2D getFileBounds(Rectangle2D indexBounds, int column, int row, int offsetX, int offsetY, double scale) {

		// The scale here is the width of one tile in map units. Example: an index width of 1000 at
		// scale 10 gives 100 columns, getLevel gives 7 (128 > 100), and with 7 rows as well i = 14
		// / 3 = 4, so x = 128 / 16 = 8 columns per file.
		long indexColumn = Math.round(indexBounds.width() / scale);
		long indexRow = Math.round(indexBounds.height() / scale);
		int m = getLevel((int) indexColumn);
		int n = getLevel((int) indexRow);
		int i = (m + n) / 3;
		if (i < 1) {
			i = 1;
		}
		// If both levels are 0, i is still 1, so x and y become 1 / 2 = 0 and the position depends
		// only on the local offset.
		int x = (1 << m) / (1 << i);
		int y = (1 << n) / (1 << i);
		// Only the last four decimal digits of each offset count, which matches the four-digit
		// in-file index written by computeFileName.
		int localCol = offsetX % 10000;
		int localRow = offsetY % 10000;
		int xOffset = (x * (column) + localCol);
		int yOffset = (y * (row) + localRow);
		// Continuing the example, column 2 with offsetX 3 gives xOffset 19, so the tile spans
		// indexLeft + 190 to indexLeft + 200. Rows count downward from the index top.
		double l = LargeDouble.add(indexBounds.getLeft(), scale * (xOffset));
		double t = LargeDouble.sub(indexBounds.getTop(), scale * (yOffset));
		double r = LargeDouble.add(l, scale);
		double b = LargeDouble.sub(t, scale);
		return new Rectangle2D(l, b, r, t);
	}

	/**
	 * Gives the exponent of the smallest power of two at least count: 8 gives 3 and 5 gives 3. The
	 * count 1 gives 0, while 0 and negative counts give 1.
	 */
	protected int getLevel(int count) {
		int level = 1;
		int remaining = count;
		while ((remaining /= 2) > 0) {
			level++;
		}
		// The loop gives floor(log2(count)) + 1; on an exact power of two this subtracts one, so 8
		// yields 3 and not 4.
		if ((1 << level - 1) == count) {
			level--;
		}
		return level;
	}

	/**
	 * Unlike generate, this uses the map's own bounds as both the build bounds and the index
	 * bounds, and calls build() with no version or storage type set. If the build reports false,
	 * the list comes back empty.
	 */
	@Override
	public List<CacheItem> buildCacheItems(String cacheName, int tileSize, double scale, com.torrerio.data.Rectangle2D viewBounds, String format, boolean transparent,
			Map map) {
		com.torrerio.data.Rectangle2D indexBounds;
		String[] filePaths = null;
		List<CacheItem> cacheItems = new ArrayList<CacheItem>();
		MapCacheBuilder mapCacheBuilder = new MapCacheBuilder();
		mapCacheBuilder.setMap(map);
		mapCacheBuilder.setBounds(map.getBounds());
		mapCacheBuilder.setIndexBounds(map.getBounds());
		mapCacheBuilder.setCacheName(cacheName);
		mapCacheBuilder.setTransparent(transparent);
		String tempCacheFolderName = transparent ? transparentCacheFolderName : cacheFolderName;
		// The cache subfolder is always appended here, even when outputFolder already ends with
		// it.
		mapCacheBuilder.setOutputFolder((outputFolder + File.separator + tempCacheFolderName).replace("\\", "/"));
		mapCacheBuilder.setOutputScales(new double[] { scale });
		mapCacheBuilder.setTileSize(getTileSize(tileSize));
		mapCacheBuilder.setTileFormat(toTileFormat(format));
		boolean result = mapCacheBuilder.build();
		if (result) {
			filePaths = mapCacheBuilder.computeImageFileName(viewBounds, scale);
			indexBounds = null;

			// 取第一个文件名中最后一个下划线与扩展名之间的部分作为 key
			if (filePaths != null && filePaths.length > 0) {
				String temptFilePath = filePaths[0];
				// Example: a first path ending in "0003x0004_abc.png" gives the key "abc", and
				// every item in the list gets it.
				String hashCode = temptFilePath.substring(temptFilePath.lastIndexOf('_') + 1, temptFilePath.lastIndexOf('.'));
				for (String filePath : filePaths) {
					CacheItem cacheItem = new CacheItem();
					// Each file's bounds come from the builder, not from viewBounds, so an item
					// can reach past the requested view.
					indexBounds = mapCacheBuilder.getImageBounds(filePath);
					cacheItem.bounds = new Rectangle2D(indexBounds.getLeft(), indexBounds.getBottom(), indexBounds.getRight(), indexBounds.getTop());
					cacheItem.hashCode = hashCode;
					cacheItem.filePath = filePath;
					cacheItem.scale = scale;
					cacheItems.add(cacheItem);
				}
			}
		}
		mapCacheBuilder.dispose();
		return cacheItems;
	}

	/**
	 * 获取缓存对象
	 * @param cacheName 地图名称
	 * @param tileSize 切片大小
	 * @param scale 缓存所在比例尺
	 * @param viewBounds 目标缓存的地图范围
	 * @param format 切片格式
	 * @param map 目标地图对象
	 * @return 根据切片所在地理范围生成缓存文件，并生成缓存信息
	 */
	@Override
	public CacheItem[] getImageCacheItems(String cacheName, int tileSize, double scale, Rectangle2D viewBounds, String format, Map map) {
		// Stays null when the build reports false, so callers get null here rather than an empty
		// array.
		CacheItem[] cacheItems = null;
		MapCacheBuilder mapCacheBuilder = new MapCacheBuilder();
		mapCacheBuilder.setMap(map);
		mapCacheBuilder.setBounds(new com.torrerio.data.Rectangle2D(viewBounds.getLeft(), viewBounds.getBottom(), viewBounds.getRight(), viewBounds.getTop()));
		mapCacheBuilder.setCacheName(cacheName);
		// No cache subfolder is appended here, unlike generate and buildCacheItems.
		mapCacheBuilder.setOutputFolder(outputFolder.replace("\\", "/"));
		mapCacheBuilder.setOutputScales(new double[] { scale });
		mapCacheBuilder.setTileSize(getTileSize(tileSize));
		mapCacheBuilder.setTileFormat(toTileFormat(format));
		boolean result = mapCacheBuilder.build();
		if (result) {
			com.torrerio.data.Rectangle2D bounds = mapCacheBuilder.getBounds();
			// File names come from the builder's bounds after the build, not from the viewBounds
			// argument.
			String[] filePaths = mapCacheBuilder.computeImageFileName(bounds, scale);
			cacheItems = new CacheItem[filePaths.length];
			int i = 0;
			for (String filePath : filePaths) {
				com.torrerio.data.Rectangle2D indexBounds = mapCacheBuilder.getImageBounds(filePath);
				CacheItem cacheItem = createCacheItem(filePath, new Rectangle2D(indexBounds.getLeft(), indexBounds.getBottom(), indexBounds.getRight(), indexBounds.getTop()));
				cacheItems[i++] = cacheItem;
			}
		}
		mapCacheBuilder.dispose();
		return cacheItems;
	}

	/**
	 * 获取切片所在的文件路径
	 * @param cacheName 地图名称
	 * @param hashCode 切片hashcode
	 * @param size 切片文件的格式（扩展名）
	 * @param indexBounds 切片索引范围
	 * @param viewBounds 切片地理范围
	 * @param tileSize 切片尺寸
	 * @param scale 比例尺级别
	 * @return 切片文件的路径
	 */
	@Override
	public String computeFileName(String cacheName, String hashCode, String size, Rectangle2D indexBounds, Rectangle2D viewBounds, int tileSize, double scale) {
		StringBuilder path = new StringBuilder();

		// The view rectangle is taken to be exactly one tile, so its size is the tile size in map
		// units.
		double tileWidth = viewBounds.width();
		double tileHeight = viewBounds.height();

		// Example: an index width of 1000 with 10-unit tiles gives 100 columns, level 7. With 7
		// rows too, level = 14 / 3 = 4, so a file holds 128 / 16 = 8 tiles per side.
		long columnCount = computeTileIndex(indexBounds.width(), tileWidth, tileSize);
		long rowCount = computeTileIndex(indexBounds.height(), tileHeight, tileSize);

		int horizontalLevel = getLevel((int) columnCount);
		int verticalLevel = getLevel((int) rowCount);
		int level = (horizontalLevel + verticalLevel) / 3;
		if (level < 1) {
			level = 1;
		}
		int tileCountPerFileHorizontal = (1 << horizontalLevel) / (1 << level);
		int tileCountPerFileVertical = (1 << verticalLevel) / (1 << level);
		// Unlike getFileBounds, this code raises a zero count per file to one.
		if (tileCountPerFileHorizontal <= 1) {
			tileCountPerFileHorizontal = 1;
		}
		if (tileCountPerFileVertical <= 1) {
			tileCountPerFileVertical = 1;
		}
		// Continuing the example, a view left 190 units right of the index left gives column 19,
		// which is file column 2 at local column 3.
		long columnIndex = Math.round(LargeDouble.sub(viewBounds.getLeft(), indexBounds.getLeft()) / tileWidth);
		long rowIndex = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getTop()) / tileHeight);

		long fileColumnIndex = columnIndex / tileCountPerFileHorizontal;
		long fileRowIndex = rowIndex / tileCountPerFileVertical;
		path.append(buildCachePath(cacheName, tileSize, false));
		path.append('/');
		long idenominator;
		// A scale at or below 1 is written as its rounded denominator, so 0.0001 becomes "10000".
		// A larger scale is written as "N" plus its rounded value, so 5 becomes "N5".
		if (scale <= 1) {
			idenominator = Math.round(LargeDouble.divide(1.0, scale));
		} else {
			idenominator = Math.round(scale);
			path.append('N');
		}
		path.append(Long.toString(idenominator, 10));

		// Path layout: cache folder / scale / file row / file column / RRRRxCCCC_hash.ext.
		path.append('/');
		path.append(fileRowIndex);
		path.append('/');
		path.append(fileColumnIndex);
		path.append('/');
		// A view above the index top gives a negative index, and Java's remainder keeps the sign,
		// so this branch writes it unpadded, for example "-1".
		long currentRowIndex = rowIndex % tileCountPerFileVertical;
		if (currentRowIndex >= 0) {
			// Adding 10000 and dropping the first digit pads 0 to 9999 to four digits: 3 gives
			// "10003", then "0003".
			String currentRowString = Long.toString(currentRowIndex + 10000);
			path.append(currentRowString.substring(1));
		} else {
			path.append(Long.toString(currentRowIndex));
		}
		path.append('x');
		long currentColIndex = columnIndex % tileCountPerFileHorizontal;
		if (currentColIndex >= 0) {
			String currentColString = Long.toString(currentColIndex + 10000);
			path.append(currentColString.substring(1));
		} else {
			path.append(Long.toString(currentColIndex));
		}
		path.append('_');
		path.append(hashCode);
		path.append('.');
		// Despite its name, size holds the file extension, which is lower-cased here.
		path.append(size.toLowerCase());
		return path.toString();
	}

	/**
	 * Counts whole tiles along one side and adds one for any leftover. Example: 1000 / 10 gives
	 * 100 with no remainder, but 1005 / 10 gives 100.5, and the leftover term 256 * 0.5 * 100.5 is
	 * above 1, so the result is 101.
	 */
	private static long computeTileIndex(double length, double tileLength, int tileSize) {
		double value = LargeDouble.divide(length, tileLength);
		long index = (long) Math.floor(value);
		value = LargeDouble.sub(value, index);
		double pixelIndex = LargeDouble.multi(tileSize, LargeDouble.divide(LargeDouble.multi(value, length), tileLength));
		if (value >= 0 && pixelIndex > 1) {
			index += 1;
		}
		return index;
	}

	private CacheItem createCacheItem(String filePath, Rectangle2D bounds) {
		// If outputFolder occurs anywhere in the path, as many leading characters as its length
		// are removed, which assumes the path starts with it.
		int index = filePath.indexOf(this.outputFolder);
		String shortPath = filePath;
		if (index != -1) {
			shortPath = filePath.substring(this.outputFolder.length());
		}
		CacheItem item = new CacheItem();
		item.filePath = shortPath;
		item.bounds = bounds;
		return item;
	}

	private TileFormat toTileFormat(String format) {
		// The format name is upper-cased before parsing, so "png" and "PNG" both work. An unknown
		// name throws from parse.
		return (TileFormat) TileFormat.parse(TileFormat.class, format.toUpperCase());
	}

	@Override
	public String pathToUrl(String filePath) {
		if (filePath == null) {
			return null;
		}
		String tileUrl = null;
		// Unlike createCacheItem, this cuts just after the matched folder wherever it occurs. A
		// path that does not contain the folder is used whole.
		int index = filePath.indexOf(this.outputFolder);
		String shortPath = filePath;
		if (index != -1) {
			shortPath = filePath.substring(index + this.outputFolder.length());
		}
		if (shortPath.startsWith("\\") || shortPath.startsWith("/")) {
			shortPath = shortPath.substring(1);
		}
		// Backslashes become '/' only on platforms whose separator is not '/', so URLs always use
		// forward slashes.
		if ('/' != File.separatorChar) {
			shortPath = shortPath.replace(File.separatorChar, '/');
		}
		// Joins baseUrl and the relative path with exactly one '/'. With outputFolder "/data/out",
		// "/data/out/cache/a.png" becomes baseUrl + "/cache/a.png".
		if (baseUrl.endsWith("/")) {
			if (shortPath.startsWith("/")) {
				tileUrl = baseUrl + shortPath.substring(1);
			} else {
				tileUrl = baseUrl + shortPath;
			}
		} else {
			if (shortPath.startsWith("/")) {
				tileUrl = baseUrl + shortPath;
			} else {
				tileUrl = baseUrl + "/" + shortPath;
			}
		}
		return tileUrl;
	}

	/**
	 * Returns null when the integer is not a supported tile size, because the parse exception is
	 * swallowed.
	 */
	public static TileSize getTileSize(int tilesize) {
		TileSize tileSize = null;
		try {
			tileSize = (TileSize) TileSize.parse(TileSize.class, tilesize);
		} catch (Exception e) {
			tileSize = null;
		}
		return tileSize;
	}

	/**
	 * 判断地图请求参数是否满足缓存条件
	 * @param size 地图尺寸
	 * @param format 地图格式
	 * @param indexBounds 缓存索引范围
	 * @param viewBounds 地图范围
	 * @return 是否满足缓存条件
	 */
	public static boolean cacheable(Rectangle size, String format, Rectangle2D indexBounds, Rectangle2D viewBounds) {
		// Only square, non-BMP requests whose size and format both parse as tile enums, and whose
		// view lines up with the tile grid, count as cacheable. format must not be null, because
		// it is read without a check.
		if (size == null) {
			return false;
		}
		if (size.getWidth() != size.getHeight()) {
			return false;
		}
		if (format.equalsIgnoreCase("bmp")) {
			return false;
		}
		boolean result = false;
		TileSize tileSize = null;
		TileFormat tileFormat = null;
		try {
			tileSize = (TileSize) TileSize.parse(TileSize.class, size.getWidth());
			tileFormat = (TileFormat) TileFormat.parse(TileFormat.class, format.toUpperCase());
			if (tileSize != null && tileFormat != null) {
				result = true;
			}
		} catch (Exception e) {
			// A size or format that cannot be parsed is only logged at debug level and makes the
			// result false.
			logger.debug(resourceManager.getMessage("UGCCacheTool.cacheable.EnumValueIsError"));
		}
		if (result) {
			result = isTileBoundsValid(indexBounds, viewBounds, size);
		}
		return result;
	}

	/**
	 * 清除缓存文件，支持跨比例尺清除
	 * @param cacheName 地图名称
	 * @param tileSize 切片大小
	 * @param scale 比例尺
	 * @param indexBounds 索引范围
	 * @param viewBounds 切片范围
	 */
	@Override
	public void clearCache(String cacheName, int tileSize, double scale, Rectangle2D indexBounds, Rectangle2D viewBounds) {
		// Clears both the transparent and the opaque tree for this cache name and tile size.
		String[] cachePaths = new String[] { buildCachePath(cacheName, tileSize, true), buildCachePath(cacheName, tileSize, false) };
		for (int i = 0, size = cachePaths.length; i < size; i++) {
			String cachePath = cachePaths[i];
			File cacheFolder = new File(cachePath);
			if (cacheFolder.exists()) {
				File[] scaleFolders = cacheFolder.listFiles();
				if (scaleFolders != null) {
					// Every subfolder is treated as a scale folder. A name that cannot be read as
					// a number throws NumberFormatException in deleteTilesForScale and is skipped.
					for (File scaleFolder : scaleFolders) {
						if (scaleFolder.isDirectory()) {
							String scaleText = scaleFolder.getName();
							try {
								// The value passed on is tileSize * scale, which
								// deleteTilesForScale multiplies by each folder's own scale to get
								// the ground size of one tile.
								deleteTilesForScale(scaleText, tileSize * scale, cachePath, indexBounds, viewBounds);
							} catch (NumberFormatException e) {
								// 跳过名称不是比例尺的目录
							}
						}
					}
				}
			}
		}
	}

	private void deleteTilesForScale(String scaleText, double resolution, String cachePath, Rectangle2D indexBounds, Rectangle2D viewBounds) {
		double scale;
		// A folder name with an "N" prefix is read as 1 over its number; any other name is read as
		// the scale itself.
		if (scaleText.startsWith("N")) {
			scale = 1.0 / Double.parseDouble(scaleText.substring(1));
		} else {
			scale = Double.parseDouble(scaleText);
		}
		double groundResolution = resolution * scale;
		long columnCount = (long) Math.floor(indexBounds.width() / groundResolution);
		long rowCount = (long) Math.floor(indexBounds.height() / groundResolution);
		int horizontalLevel = getLevel((int) columnCount);
		int verticalLevel = getLevel((int) rowCount);
		int level = (horizontalLevel + verticalLevel) / 3;
		if (level < 1) {
			level = 1;
		}
		int tileCountPerFileHorizontal = (1 << horizontalLevel) / (1 << level);
		int tileCountPerFileVertical = (1 << verticalLevel) / (1 << level);
		// Zero counts per file are raised to one, which also keeps the divisions below from
		// dividing by zero.
		if(tileCountPerFileHorizontal == 0){
			tileCountPerFileHorizontal = 1;
		}
		if(tileCountPerFileVertical == 0){
			tileCountPerFileVertical = 1;
		}
		// Subtracting 0.5 before rounding acts like a floor for the start tile, and adding 0.5
		// acts like a ceiling for the end tile, so a partly covered tile at either edge is still
		// cleared.
		long nLeft = Math.round(LargeDouble.sub(viewBounds.getLeft(), indexBounds.getLeft()) / groundResolution - 0.5);
		long nTop = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getTop()) / groundResolution - 0.5);
		long nRight = Math.round(LargeDouble.sub(viewBounds.getRight(), indexBounds.getLeft()) / groundResolution + 0.5);
		long nBottom = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getBottom()) / groundResolution + 0.5);
		// Here Y names the file column and X the file row; the path below is scale / row / column,
		// the same order computeFileName writes.
		long nStartY = nLeft / tileCountPerFileHorizontal;
		long nStartX = nTop / tileCountPerFileVertical;
		long nEndY = nRight / tileCountPerFileHorizontal;
		long nEndX = nBottom / tileCountPerFileVertical;
		String scaleFolderPath = cachePath + File.separator + scaleText;
		for (long i = nStartY; i <= nEndY; i++) {
			for (long j = nStartX; j <= nEndX; j++) {
				StringBuffer pathBuffer = new StringBuffer(scaleFolderPath);
				// The whole file-column folder is deleted, including every tile in that file, not
				// only the tiles inside viewBounds.
				pathBuffer.append('/').append(j).append('/').append(i);
				File rowFolder = new File(pathBuffer.toString());
				if (rowFolder.exists()) {
					Tool.deleteDir(rowFolder);
				}
			}
		}
	}

	/**
	 * 获取缓存文件的存储目录
	 * @param cacheName 地图名称
	 * @param tileSize 切片大小
	 * @param transparent 是否是透明图片
	 * @return 缓存目录路径
	 */
	private String buildCachePath(String cacheName, int tileSize, boolean transparent) {
		StringBuilder path = new StringBuilder();
		// Example: outputFolder "out", cacheName "World" and tile size 256 give
		// "out/cache/World_100x100". The tile size is written in hexadecimal, so 256 becomes
		// "100".
		path.append(outputFolder);
		if (!outputFolder.endsWith(File.separator) && !outputFolder.endsWith("/")) {
			path.append('/');
		}
		if (transparent) {
			path.append(transparentCacheFolderName);
		} else {
			path.append(cacheFolderName);
		}
		path.append('/').append(cacheName);
		path.append('_').append("");
		String tileSizeString = Integer.toHexString(tileSize);
		path.append(tileSizeString).append('x').append(tileSizeString);
		return path.toString();
	}

	/**
	 * 判断构建缓存图片是否满足条件
	 * Parameters:
	 * @param indexBounds 切片索引范围
	 * @param viewBounds 切片地理范围
	 * @param size 切片尺寸
	 * @return true表示满足缓存条件，false表示不满足缓存条件
	 */
	public static boolean isTileBoundsValid(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size) {
		// Tolerance in pixels for how far the view's top-left corner may sit from the nearest grid
		// point.
		int THRESHOLD = 10;
		double width = viewBounds.width();
		double height = viewBounds.height();
		// The grid step is the view's own width and height, so the view is snapped to the nearest
		// whole number of steps from the index corner.
		long nLeft = Math.round(LargeDouble.sub(viewBounds.getLeft(), indexBounds.getLeft()) / width);
		long nTop = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getTop()) / height);

		double tempLeft = LargeDouble.add(indexBounds.getLeft(), LargeDouble.multi(width, nLeft));
		double tempTop = LargeDouble.sub(indexBounds.getTop(), LargeDouble.multi(height, nTop));
		double leftError = Math.abs(LargeDouble.sub(tempLeft, viewBounds.getLeft()));
		double topError = Math.abs(LargeDouble.sub(tempTop, viewBounds.getTop()));
		// Divides the map-unit error by map units per pixel. Example: a 100-unit, 256-pixel view
		// starting 1002 units from the index left snaps to 1000, and the 2-unit error is 5.12
		// pixels, which is within the threshold.
		double leftErrorPixel = LargeDouble.divide(leftError, LargeDouble.divide(width, size.getWidth()));
		double topErrorPixel = LargeDouble.divide(topError, LargeDouble.divide(height, size.getHeight()));
		boolean result = false;
		if (leftErrorPixel <= THRESHOLD && topErrorPixel <= THRESHOLD) {
			result = true;
		}
		return result;
	}
}
