/*
 * Reads and writes one UGC V5 image cache on disk. The tileset is built either from metadata,
 * which creates the map folder and writes the .sci and .inf config files, or from an existing
 * config file through fromConfigFile. cacheWriter holds every cache setting and computes tile
 * paths, and cacheReader is built from it to serve get. In compact storage, tiles are packed into
 * compact files behind a 12-byte header. Otherwise each tile is its own picture file, and
 * pure-color tiles get a .solid marker plus a color-named image whose creation is deduplicated per
 * canonical path. append and doUpdateMetaData recompute dpi and rewrite the config files.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PureColorInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersionList;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.UGCTileset;
import com.torrerio.services.tilesource.UGCV5CacheReader;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.ugcv5.UGCCacheWriterFactory;
import com.torrerio.services.tilesource.ugcv5.UGCV5CacheReaderFactory;
import com.torrerio.services.tilesource.ugcv5.UGCV5Util;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.FutureTask;

import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * UGC V8i(V5) 格式栅格缓存
 * 
 */
@NotThreadSafe
public class UGCV5Tileset extends AbstractImageTileset implements UGCTileset {
	private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
	private static LocLogger logger = LogUtil.getLocLogger(UGCV5Tileset.class, resourceManager);

	/**
	 * 非紧凑存储时，.sci 文件所在目录相对瓦片路径的上溯层级。
	 */
	private static final int SCI_DEPTH = 5;

	/**
	 * 非紧凑存储时，.inf 文件所在目录相对瓦片路径的上溯层级。
	 */
	private static final int INF_DEPTH = 4;

	/**
	 * dirLock guards parent-directory creation in ensureParentDir, and fileLock guards creation of
	 * the map folder in the constructor.
	 */
	private final Object dirLock = new Object();
	private final Object fileLock = new Object();

	/**
	 * These maps hold canonical file path → in-flight creation task. Each task removes its own
	 * entry in finally, so a key is present only while that file is being created.
	 */
	private ConcurrentMap<String, FutureTask<Boolean>> solidTasks = new ConcurrentHashMap<>();
	private ConcurrentMap<String, FutureTask<Boolean>> pureTasks = new ConcurrentHashMap<>();

	private File outputFolder;
	/**
	 * The writer carries tile size, format, scales, storage type and output folder and resolves
	 * tile paths; the reader is created from this same writer.
	 */
	private UGCCacheWriter cacheWriter = UGCCacheWriterFactory.newInstance();
	/**
	 * 96 is used whenever no scale and resolution pair is available, and close resets dpi to it.
	 */
	private double dpi = 96.0;
	private File configFile = null;
	private UGCV5CacheReader cacheReader = null;
	private StorageType storageType = StorageType.Original;

	/**
	 * This constructor leaves the metadata, reader and output folder unset, so fromConfigFile must
	 * run before get or put.
	 */
	UGCV5Tileset() {
	}

	/**
	 * The order matters here: validate, set metadata, then compute dpi, because writeConfigFiles
	 * writes dpi into the config. The map folder is then created, then the config files are
	 * written, and finally the reader is built.
	 */
	UGCV5Tileset(UGCV5MetaData metaData, File outputFile, StorageType storageType) {
		checkMetaData(metaData);

		super.setMetaData(metaData);
		applyScale(metaData);
		this.storageType = storageType;

		File cacheFolder = outputFile;
		if (cacheFolder == null) {
			File root = new File(System.getProperty("user.dir"));
			cacheFolder = new File(root, "/output/cache");
		}

		File file = new File(cacheFolder, metaData.mapName);
		if (!file.exists()) {
			// Rechecking inside the lock keeps a second thread from calling mkdirs on a folder
			// another thread just created, which would return false and throw.
			synchronized (fileLock) {
				if (!file.exists()) {
					boolean succeed = file.mkdirs();
					if (!succeed) {
						throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.V5MapCacheFile.BuileError"));
					}
				}
			}
		}
		// outputFolder is the cache root, cacheFolder, and not the per-map subfolder created
		// above.
		this.outputFolder = cacheFolder;

		writeConfigFiles(metaData);
		cacheReader = UGCV5CacheReaderFactory.newInstance(cacheWriter, metaData.tileFormat);
	}

	public double getDpi() {
		return dpi;
	}

	/**
	 * 根据传入的 MetaData 计算缓存图坐标系与分辨率的 DPI 设置。
	 */
	private void applyScale(ImageMetaData metaData) {
		// Step 01 判断是否拥有比例尺参数，并设置分辨率的 DPI
		boolean existsScale = metaData != null && metaData.scaleDenominators != null
				&& metaData.resolutions != null;
		if (existsScale && (metaData.scaleDenominators.length > 0 && metaData.resolutions.length > 0)
				&& metaData.prjCoordSys != null) {
			// dpi is derived from the first scale (1 / first denominator), the first resolution
			// and the coordinate unit.
			dpi = TileTool.getDpiByScaleAndResolution(1 / metaData.scaleDenominators[0], metaData.resolutions[0], metaData.prjCoordSys.coordUnit);
		} else {
			dpi = 96.0;
		}
	}

	/**
	 * 将配置文件写到磁盘上
	 * 
	 * @param metaData
	 */
	private void writeConfigFiles(ImageMetaData metaData) {

		cacheWriter.setTileSize(metaData.tileWidth);
		cacheWriter.setTileFormat(metaData.tileFormat);
		cacheWriter.setCacheName(metaData.mapName);
		cacheWriter.setDPI(dpi);
		cacheWriter.setHashCode(metaData.mapStatusHashCode);
		cacheWriter.setStorageType(storageType);
		cacheWriter.setTransparent(metaData.transparent);
		cacheWriter.setPrjCoordSys(metaData.prjCoordSys);
		cacheWriter.setCacheBounds(metaData.bounds);

		// 设置左上角为 originalPoint, 10,000 为默认的 indexBounds 宽度和高度。
		cacheWriter.setIndexBounds(new Rectangle2D(metaData.originalPoint.x, metaData.originalPoint.y - 10000, metaData.originalPoint.x + 10000, metaData.originalPoint.y));

		if (outputFolder != null) {
			cacheWriter.setOutputFolder(outputFolder.getAbsolutePath());
		}

		// 写比例尺
		double[] scaleDenominators = metaData.scaleDenominators;
		// The writer takes scales as reciprocals of the denominators; for example, a denominator
		// of 1000 gives 0.001.
		Double[] scales = new Double[scaleDenominators.length];
		for (int i = 0; i < scaleDenominators.length; i++) {
			scales[i] = 1 / scaleDenominators[i];
		}
		cacheWriter.setCacheScaleCaptions(scales);

		// 创建配置文件（.sci/.inf)
		try {
			// The path of tile (0,0) at the first scale locates the config directories by walking
			// up. In compact storage the .sci is 4 levels up and the .inf 3; otherwise they are 5
			// and 4. Either way the .sci sits one level above the .inf.
			String path = cacheWriter.getTilePath(scales[0], 0, 0);
			File scifile, inffile;
			if (cacheWriter.getStorageType().equals(StorageType.Compact)) {
				scifile = new File(getAncestorPath(path, INF_DEPTH), cacheWriter.getCacheName() + ".sci");
				inffile = new File(getAncestorPath(path, 3), buildInfFileName(metaData));
			} else {
				scifile = new File(getAncestorPath(path, SCI_DEPTH), cacheWriter.getCacheName() + ".sci");
				inffile = new File(getAncestorPath(path, INF_DEPTH), buildInfFileName(metaData));
			}

			cacheWriter.toConfigFile(scifile.getAbsolutePath());
			cacheWriter.toConfigFile(inffile.getAbsolutePath());

		} catch (Exception e) {
			// Failures are logged rather than thrown, so construction or update succeeds even if
			// the config files were not written.
			logger.warn(resourceManager.getMessage("UGCV5TileSet.V5ConfigFile.BuileError", e.getMessage()), e);
		}
	}

	/**
	 * 构建inf文件名称
	 * 
	 * @param metaData
	 * @return
	 */
	private String buildInfFileName(ImageMetaData metaData) {
		// For example, PNG with tile height 256 and hash code abc gives P_256_abc.inf.
		StringBuffer sb = new StringBuffer();
		sb.append(formatCode(metaData.tileFormat));
		sb.append("_");
		sb.append(metaData.tileHeight);
		sb.append("_");
		sb.append(metaData.mapStatusHashCode);
		sb.append(".inf");

		return sb.toString();
	}

	/**
	 * 将 OutputFormat 换成字符串
	 * 
	 * @param format
	 * @return
	 */
	private String formatCode(OutputFormat format) {
		switch (format) {
		case PNG:
			return "P";
		case JPG:
			return "J";
		case GIF:
			return "G";
		case JPG_PNG:
			return "JP";
		default:
			// A format not listed here yields null, which StringBuffer appends as the text null.
			return null;
		}
	}

	/**
	 * 取 path 向上 n 级的祖先路径
	 * 
	 * @param path
	 * @param n
	 * @return
	 */
	private String getAncestorPath(String path, int n) {
		File file = new File(path);
		// path must have at least n ancestors; otherwise getParentFile returns null and
		// getAbsolutePath throws NullPointerException.
		while (n-- > 0) {
			file = file.getParentFile();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 校验MetaData是否完整
	 * 
	 * @param metaData
	 */
	private void checkMetaData(ImageMetaData metaData) {
		if (metaData == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.MetaData.null"));
		}

		boolean validName = metaData.mapName != null && metaData.originalPoint != null && metaData.tileFormat != null;
		// Tiles must be square because the writer stores a single tile size.
		boolean validSize = metaData.tileHeight == metaData.tileWidth && metaData.prjCoordSys != null;
		boolean validScale = metaData.scaleDenominators != null && metaData.scaleDenominators.length != 0;
		boolean validBounds = metaData.bounds != null && metaData.bounds.isValid() && metaData.mapStatusHashCode != null;

		if (!validName || !validSize || !validScale || !validBounds) {
			throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.MetaData.Illegal"));
		}

	}

	/**
	 * 根据自定义的配置文件或 V8i 生成的配置文件，初始化缓存
	 * 
	 * @param file
	 */
	public void fromConfigFile(File file) {
		if (file == null || !file.isFile() || !file.exists()) {
			throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.V5ConfigFile.null"));
		}
		// configFile is kept so that getSCIConfigFile can return it directly when it is a .sci
		// file.
		configFile = file;
		String configName = file.getName();
		if (!configName.endsWith(".inf") && !configName.endsWith(".sci")) {
			throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.FromConfigFile.InValidConfigName"));
		}

		// Step 01 读取配置文件
		cacheWriter.fromConfigFile(file.getAbsolutePath());
		dpi = cacheWriter.getDPI();
		storageType = cacheWriter.getStorageType();
		// The writer's format is mapped to OutputFormat by name, and valueOf throws
		// IllegalArgumentException for a name OutputFormat lacks.
		OutputFormat format = Enum.valueOf(OutputFormat.class, cacheWriter.getTileFormat().toString());
		cacheReader = UGCV5CacheReaderFactory.newInstance(cacheWriter, format);
		outputFolder = getCacheFolder(file);
		cacheWriter.setOutputFolder(outputFolder.getAbsolutePath());

		// Step 02 构造 MetaData
		UGCV5MetaData metaData = new UGCV5MetaData();
		metaData.mapName = cacheWriter.getCacheName().trim();
		metaData.mapStatusHashCode = cacheWriter.getHashCode();
		metaData.transparent = cacheWriter.getTransparent();
		metaData.tileHeight = cacheWriter.getTileSize();
		metaData.tileWidth = cacheWriter.getTileSize();
		metaData.tileFormat = format;
		metaData.bounds = cacheWriter.getCacheBounds();
		// The origin is the top-left corner of the index bounds, which mirrors how
		// writeConfigFiles builds the index bounds from originalPoint.
		metaData.originalPoint = new Point2D(cacheWriter.getIndexBounds().getLeft(), cacheWriter.getIndexBounds().getTop());
		metaData.prjCoordSys = cacheWriter.getPrjCoordSys();
		metaData.storageType = cacheWriter.getStorageType();
		super.setMetaData(metaData);

		// 设置比例尺
		Set scaleCollection = cacheWriter.getCacheScaleCaptions().keySet();
		Double[] scales = (Double[]) scaleCollection.toArray(new Double[scaleCollection.size()]);
		// Scales are sorted ascending, so the denominators come out descending; for example,
		// scales 0.0005 and 0.001 give 2000 then 1000.
		Arrays.sort(scales);
		double[] scaleDenominators = new double[scales.length];
		for (int i = 0; i < scales.length; i++) {
			scaleDenominators[i] = 1 / scales[i];
		}
		metaData.scaleDenominators = scaleDenominators;

		// 通过比例尺和dpi生成分辨率
		metaData.resolutions = resolutionsFromScale(scales);

	}

	/**
	 * 由配置文件位置推算缓存输出目录
	 * 
	 * @param configFile
	 * @return
	 */
	private File getCacheFolder(File configFile) {
		// A .sci file gives the folder two levels above it, and an .inf file gives the folder
		// three levels above it.
		if (configFile.getName().endsWith(".sci")) {
			return configFile.getParentFile().getParentFile();
		} else {
			return configFile.getParentFile().getParentFile().getParentFile();
		}
	}

	@Override
	public void put(ImageTileInfo tile) throws PutTileFailedException {
		checkTile(tile);

		byte[] data = tile.tileData;

		// A tile without data is skipped silently, and nothing is written.
		if (data == null) {
			return;
		}

		// Compact storage handles pure-color tiles inside putCompact; only the other storage type
		// writes .solid markers.
		if (StorageType.Compact.equals(cacheWriter.getStorageType())) {
			putCompact(tile, data);
		} else {
			if (MBTilesUtil.isDistributedPureImage(data)) {
				// 含有 SuperMap 标识的纯色图片
				putSolidColor(tile, data);
			} else {
				// 写原始图片
				putNormal(tile, data);
			}
		}
	}

	/**
	 * 存储为普通缓存模式出图
	 * 
	 * @param tile
	 * @param data
	 * @throws PutTileFailedException
	 */
	private void putNormal(Tile tile, byte[] data) throws PutTileFailedException {
		try {
			File picFile = getPicFile(tile);
			if (!ensureParentDir(picFile)) {
				// 逻辑错误，这里不应该是false。
				throw new PutTileFailedException();
			}
			FileUtils.writeByteArrayToFile(picFile, data);
		} catch (Exception ex) {
			throw new PutTileFailedException(ex.getMessage(), ex);
		}
	}

	/**
	 * 存储为紧凑模式出图
	 * 
	 * @param tile
	 * @param data
	 * @throws PutTileFailedException
	 */
	private void putCompact(Tile tile, byte[] data) throws PutTileFailedException {
		// Every compact entry starts with 12 zero bytes. A pure-color tile sets the first byte to
		// 0x80 and follows it with blue, green, red, and 255 or 1 depending on alpha, instead of
		// image bytes. Any other tile follows the header with its image bytes unchanged.
		byte[] bytes = new byte[12];
		byte[] compactData;

		if (MBTilesUtil.isDistributedPureImage(data)) {
			// 纯色图片
			bytes[0] = (byte) 0x80;

			byte[] pureColor = new byte[4];

			PureColorInfo info = MBTilesUtil.getPureColorInfo(data);
			pureColor[0] = (byte) info.getBlue();
			pureColor[1] = (byte) info.getGreen();
			pureColor[2] = (byte) info.getRed();
			pureColor[3] = info.hasAlpha ? (byte) 255 : 1;

			compactData = ArrayUtils.addAll(bytes, pureColor);

			// 紧凑模式的纯色图片还需要另存一份
			putPureColorFile(tile, data, info);
		} else {
			// 非纯色图片
			compactData = ArrayUtils.addAll(bytes, data);
		}

		cacheWriter.writeTileToCompactFile(tile, compactData);
	}

	/**
	 * 紧凑模式还需要存一份散列文件
	 * 
	 * @param tile
	 * @param data
	 * 
	 * @throws PutTileFailedException
	 */
	private void putPureColorFile(Tile tile, byte[] data, PureColorInfo pureColorInfo) throws PutTileFailedException {
		try {
			File picFile = getPicFile(tile);
			String name = picFile.getName();
			// The picture's extension is replaced by the tile's format name in lowercase; for
			// example, 0001.png with format JPEG becomes 0001.jpeg.
			name = name.substring(0, name.indexOf(".")) + "." + tile.formatName.toLowerCase();
			picFile = new File(picFile.getParentFile(), name);

			// 保证父目录存在
			if (!ensureParentDir(picFile)) {
				throw new PutTileFailedException();
			}

			String pureName = pureFileName(picFile.getName().split("\\.")[1], pureColorInfo);

			// 颜色编码为8位时去掉前两位
			if (pureName.substring(0, pureName.indexOf(".")).length() == 8) {
				pureName = pureName.substring(2);
			}

			File pureFile = new File(picFile.getParentFile(), pureName);
			if (!pureFile.exists()) {
				// 获取路径
				String solidPath = pureFile.getCanonicalPath();

				Callable<Boolean> op = new CreatePurePicTisk(pureColorInfo, pureFile, solidPath);
				runTask(op, pureTasks, solidPath);
			}
		} catch (Exception ex) {
			throw new PutTileFailedException(ex.getMessage(), ex);
		}
	}

	/**
	 * 保存纯色图片
	 * 
	 * @param tile
	 * @param data
	 * @throws PutTileFailedException
	 */
	private void putSolidColor(Tile tile, byte[] data) throws PutTileFailedException {
		try {

			File picFile = getPicFile(tile);

			if (!ensureParentDir(picFile)) {
				// 逻辑错误，这里不应该是false。
				throw new PutTileFailedException();
			}

			// 创建.solid 文件
			// 后缀格式为 xxxx.x00000000.solid
			PureColorInfo pureColorInfo = MBTilesUtil.getPureColorInfo(data);
			// The name is the picture's base name, the color code and .solid; for example, base
			// 0001 with red 0x03, green 0x02 and blue 0x01 without alpha gives 0001.010203.solid.
			String solidName = solidFileName(picFile.getName().split("\\.")[0], pureColorInfo);
			File solidOfPic = new File(picFile.getParentFile(), solidName);
			if (!solidOfPic.exists()) {
				// 获取路径
				String solidPath = solidOfPic.getCanonicalPath();

				Callable<Boolean> op = new CreateSolidFileTask(solidOfPic, solidPath);
				runTask(op, solidTasks, solidPath);
			}

			// 创建纯色图片，后缀格式为 xxxx.00000000.jpeg,0x00010203 对应 r=03,g=02,b=01,x=00
			String pureName = pureFileName(picFile.getName().split("\\.")[1], pureColorInfo);
			File pureFile = new File(picFile.getParentFile(), pureName);
			if (!pureFile.exists()) {
				String solidPath = pureFile.getCanonicalPath();
				Callable<Boolean> op = new CreatePurePicTisk(pureColorInfo, pureFile, solidPath);
				runTask(op, pureTasks, solidPath);
			}
		} catch (Exception ex) {
			throw new PutTileFailedException(ex.getMessage(), ex);
		}

	}

	/**
	 * 创建纯色图片的任务
	 *
	 */
	private class CreatePurePicTisk implements Callable<Boolean> {

		private String pureFilePath;
		private PureColorInfo pureColorInfo;
		private File pureFile;

		public CreatePurePicTisk(PureColorInfo pureColorInfo, File pureFile, String picCanonicalPath) {
			super();
			this.pureColorInfo = pureColorInfo;
			this.pureFile = pureFile;
			this.pureFilePath = picCanonicalPath;
		}

		@Override
		public Boolean call() throws Exception {
			try {
				if (pureFile == null) {
					return false;
				}

				if (!pureFile.exists()) {
					// 若有需要，生成纯色图片
					byte[] imageData = MBTilesUtil.getPureColorImageData(pureColorInfo);
					FileUtils.writeByteArrayToFile(pureFile, imageData);
				}
				return pureFile.exists();
			} finally {
				// Removing the entry in finally, even on failure, lets a later put retry creating
				// the file.
				pureTasks.remove(pureFilePath);
			}
		}
	}

	/**
	 * 创建.solid 文件的任务
	 *
	 */
	private class CreateSolidFileTask implements Callable<Boolean> {

		File solidFile;
		String solidFilePath;

		public CreateSolidFileTask(File solidFile, String solidFilePath) {
			super();
			this.solidFile = solidFile;
			this.solidFilePath = solidFilePath;
		}

		@Override
		public Boolean call() throws Exception {
			try {
				if (solidFile != null) {
					// createNewFile returns false when the file already exists, so the existence
					// check gives the result.
					solidFile.createNewFile();
					return solidFile.exists();
				}
				return true;
			} finally {
				solidTasks.remove(solidFilePath);
			}

		}
	}

	/**
	 * 运行任务，同一 key 同时只运行一个
	 * 
	 * @param op
	 * @param currentTasks
	 * @param operationKey
	 * @throws Exception
	 */
	private void runTask(Callable<Boolean> op, ConcurrentMap<String, FutureTask<Boolean>> currentTasks, String operationKey) throws Exception {
		// Only the thread whose task wins putIfAbsent runs it, synchronously on its own thread.
		// Other callers return at once without waiting, so the file may not exist yet when they
		// return. get rethrows a task failure as ExecutionException, which callers wrap in
		// PutTileFailedException.
		FutureTask<Boolean> softTask = new FutureTask<>(op);
		FutureTask<Boolean> task = currentTasks.putIfAbsent(operationKey, softTask);

		if (task == null) {
			task = softTask;
			task.run();
			task.get();
		}
	}

	private String solidFileName(String prefix, PureColorInfo pureColorInfo) {
		StringBuffer result = new StringBuffer();
		result.append(prefix);
		result.append(".");
		result.append(colorCode(pureColorInfo));
		result.append(".");
		result.append("solid");

		return result.toString();
	}

	private String pureFileName(String suffix, PureColorInfo pureColorInfo) {
		StringBuffer result = new StringBuffer();
		result.append(colorCode(pureColorInfo));
		result.append(".");
		result.append(suffix);

		return result.toString();
	}

	/**
	 * 颜色信息转换成编码信息
	 * 
	 * @param pureColorInfo
	 */
	private String colorCode(PureColorInfo pureColorInfo) {
		// The default RGB model is ARGB, so channels are read from the packed rgb int. For
		// example, 0xFF102030 with alpha gives alpha ff, blue 30, green 20, red 10, which makes
		// the code ff302010.
		DirectColorModel colorModel = (DirectColorModel) ColorModel.getRGBdefault();

		int r = colorModel.getRed(pureColorInfo.rgb);
		int g = colorModel.getGreen(pureColorInfo.rgb);
		int b = colorModel.getBlue(pureColorInfo.rgb);

		StringBuffer code = new StringBuffer();

		// 判断是否有alpha 通道
		if (pureColorInfo.hasAlpha) {
			code.append(hexByte(colorModel.getAlpha(pureColorInfo.rgb)));
		}
		code.append(hexByte(b));
		code.append(hexByte(g));
		code.append(hexByte(r));
		return code.toString();
	}

	/**
	 * 将0-255 之间的10进制数转换成2位16进制数
	 * 
	 * @param number
	 *            [0,255]
	 * @return
	 */
	private String hexByte(int number) {
		// Hex digits are lowercase, and single digits are zero-padded; for example, 5 gives 05 and
		// 171 gives ab.
		String hexStr = Integer.toHexString(number);
		if (hexStr.length() > 1) {
			return hexStr;
		}else{
			return "0" + hexStr;
		}
	}

	/**
	 * 确保picFile的父目录存在，若不存在则创建父目录
	 * 
	 * @param picFile
	 * @return
	 */
	private boolean ensureParentDir(File picFile) {
		if (picFile == null) {
			return false;
		}

		// 保证父目录存在
		boolean parentDirExisted = true;
		File parentDir = picFile.getParentFile();
		if (!parentDir.exists()) {
			synchronized (dirLock) {
				// 重要：避免在多线程的时候有其他线程创建了父目录，再来重新创建，导致结果为false！
				if (parentDir.exists()) {
					return true;
				} else {
					parentDirExisted = parentDir.mkdirs();
				}
			}
		}
		return parentDirExisted;
	}

	@Override
	public ImageTileInfo get(Tile tile) {
		checkTile(tile);

		// A result is always returned; its tileData stays null when the reader has no tile, and
		// its position fields are copied from the request. exists relies on this.
		ImageTileInfo tileFromCache = cacheReader.getTile(tile);
		ImageTileInfo result = new ImageTileInfo();

		if (tileFromCache != null) {
			result.tileData = tileFromCache.tileData;
			result.formatName = tileFromCache.formatName;
		}

		result.resolution = tile.resolution;
		result.scaleDenominator = tile.scaleDenominator;
		result.x = tile.x;
		result.y = tile.y;

		return result;
	}

	@Override
	public boolean exists(Tile tile) {
		ImageTileInfo cachedTile = get(tile);
		return cachedTile.tileData != null;
	}

	@Override
	public void close() {
		if (cacheWriter != null) {
			// After close the metadata is null, so getName returns null.
			cacheWriter.dispose();
		}
		setMetaData(null);
		outputFolder = null;
		dpi = 96.0;
	}

	@Override
	public String getName() {
		String name = null;
		ImageMetaData metaData = getMetaData();
		if (metaData != null) {
			// The provider uses this name as its map key.
			name = "UGCV5_tileset_" + metaData.getTilesetId();
		}
		return name;
	}

	@Override
	public synchronized boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds,
			String tileVersion) {
		ImageMetaData originalMetaData = getMetaData();

		if (originalMetaData == null) {
			return false;
		}

		// The arrays are cloned so later changes by the caller cannot reach the merged metadata.
		double[] resolutions = toAppendResolutions == null ? null : toAppendResolutions.clone();
		double[] scales = toAppendScales == null ? null : toAppendScales.clone();

		// Without the .inf file, the scales, resolutions and bounds are cleared, so appendMetaData
		// effectively replaces them rather than merging.
		if (!infConfigFileExist()) {

			// 缓存配置文件不存在，视为新的缓存，比例尺、分辨率、缓存库外包范围都替换
			originalMetaData.scaleDenominators = null;
			originalMetaData.resolutions = null;
			originalMetaData.bounds = null;
		}

		// 合并 metadata，并更新配置文件
		ImageMetaData merged = (ImageMetaData) originalMetaData.appendMetaData(scales, resolutions, toAppendBounds);
		doUpdateMetaData(merged, null);

		return true;
	}

	@Override
	protected boolean doUpdateMetaData(ImageMetaData metaData, TileVersionList tileVersions) {
		// dpi must be recomputed before writeConfigFiles, because the writer records it.
		applyScale(metaData);

		// 更新配置文件
		writeConfigFiles(metaData);

		// 更新本类保存的 MetaData
		setMetaData(metaData);
		return false;
	}

	public boolean infConfigFileExist() {
		File infConfigFile = getInfConfigFile();
		return infConfigFile.exists();
	}

	public File getInfConfigFile() {
		ImageMetaData metaData = getMetaData();
		// The .inf location is found the same way writeConfigFiles does, using tile (0,0) at scale
		// 1.0 and walking up 3 levels for compact storage or 4 otherwise. The name is built from
		// the current metadata.
		String path = cacheWriter.getTilePath(1.0, 0, 0);
		File infConfigFile;
		if (cacheWriter.getStorageType().equals(StorageType.Compact)) {
			infConfigFile = new File(getAncestorPath(path, 3), buildInfFileName(metaData));
		} else {
			infConfigFile = new File(getAncestorPath(path, INF_DEPTH), buildInfFileName(metaData));
		}

		return infConfigFile;
	}

	private File getPicFile(Tile tile) {
		File pic = UGCV5Util.judgePicFile(cacheWriter, tile);

		return pic;
	}

	/**
	 * 根据比例尺计算分辨率，分辨率是缓存图两个像素点之间对应的地理距离
	 * 
	 * @param scale
	 * @return
	 */
	protected double[] resolutionsFromScale(Double[] scale) {
		// The metadata must already be set. Each resolution is 0 when there is no coordinate
		// system; otherwise it comes from the scale, dpi and coordinate unit.
		ImageMetaData metaData = getMetaData();
		double[] resolutions = new double[scale.length];
		for (int i = 0; i < scale.length; i++) {
			double resolutionsi = 0; // 无坐标系，分辨率为0

			// 若存在坐标系信息才计算分辨率
			if (metaData.prjCoordSys != null) {
				resolutionsi = TileTool.scaleToResolution(scale[i], dpi, metaData.prjCoordSys.coordUnit);
			}

			resolutions[i] = resolutionsi;
		}

		return resolutions;
	}

	private void checkTile(Tile tile) {
		if (tile == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.CheckTile.TileNull"));
		}
	}

	/**
	 * 根据已经存在的配置文件（V5或V8i）,创建UGCV5Tileset。
	 * @param configFile 配置文件（.sci 或者 .inf）
	 * @return
	 */
	public static UGCV5Tileset openConfig(File configFile) {
		// The returned tileset is fully initialized from the file, with metadata, reader and
		// output folder set.
		UGCV5Tileset wrapper = new UGCV5Tileset();
		wrapper.fromConfigFile(configFile);
		return wrapper;
	}

	public File getSCIConfigFile() {
		if (configFile != null && configFile.getName().endsWith(".sci")) {
			return configFile;
		}
		// The folder two levels above the .inf file is where writeConfigFiles places the .sci for
		// both storage types. The first .sci that listFiles returns is used, and the result is
		// null when there is none or the folder cannot be listed.
		File rootFolderOfCache = getInfConfigFile().getParentFile().getParentFile();
		File[] files = rootFolderOfCache.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File file, String name) {
				if (name.endsWith(".sci")) {
					return true;
				}
				return false;
			}
		});

		if(ArrayUtils.isNotEmpty(files)){
			return files[0];
		}else{
			return null;
		}
	}
}
