/*
 * Static entry point for tile caches kept as MBTiles files under a sqlite directory. init resolves
 * that directory, creating it if absent, and hands it with the metadata to MBTilesCache. The two
 * lookup methods pass metadata or a map name straight to MBTilesCache. deleteCacheFiles resolves
 * the same directory and deletes entries whose names match the map and end in mbtiles.
 */
package com.torrerio.services.components.tilecache;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * TileCache包装器<br/>
 * 
 * <p>
 * 获取磁盘的保持瓦片的缓存对象.
 */
public final class TileCacheWrapper {
	private TileCacheWrapper() {
	}

	/**
	 * Static fields initialise in textual order, so the conveyor must precede the factory and the
	 * factory must precede the logger.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	protected static final LocLogger locLogger = loggerFactory.getLocLogger(TileCacheWrapper.class);

	/**
	 * 初始化切片缓存.
	 * 
	 * @param meta
	 *            缓存元数据
	 * @param cacheRoot
	 *            缓存根目录
	 * 
	 * @return instance of TileCache<br/>
	 *         缓存切片缓存
	 */
	public static TileCache init(MetaData meta, String cacheRoot) {
		return MBTilesCache.getInstance(meta, resolveCacheDir(cacheRoot));
	}

	public static TileCache getInstance(MetaData meta) {
		return MBTilesCache.getInstanceByMetaData(meta);
	}

	public static List<TileCache> getInstances(String mapName) {
		return MBTilesCache.getInstancesByMapName(mapName);
	}

	/**
	 * 根据指定的地图名清理所有磁盘上缓存文件
	 * 
	 * @param mapName
	 *            要清理的地图名
	 * @param cacheRoot
	 *            缓存根目录
	 */
	public synchronized static void deleteCacheFiles(String mapName, String cacheRoot) {
		File cts = resolveCacheDir(cacheRoot);
		// resolveCacheDir has already tried to create the directory, so this branch is reached
		// only when that failed.
		if (!cts.exists()) {
			return;
		}
		File[] fs = cts.listFiles();
		if (fs == null) {
			return;
		}

		for (File f : fs) {
			// This is a substring test: the map name "road" also matches "railroad.mbtiles".
			if (f.getName().contains(mapName) && f.getName().endsWith("mbtiles")) {
				Tool.deleteDir(f);
			}
		}
	}

	// cacheRoot/sqlite, or user.dir/output/sqlite when cacheRoot is null
	private static File resolveCacheDir(String cacheRoot) {
		File dir = null;
		if (cacheRoot == null) {
			File installPath = new File(System.getProperty("user.dir"));
			dir = new File(installPath, "/output/sqlite");
		} else {
			// An empty cacheRoot yields "/sqlite" at the file system root.
			String dirName = cacheRoot + "/sqlite";
			dir = new File(dirName);
		}
		if (!dir.exists()) {
			ensureDirectory(dir);
		}

		return dir;
	}

	private static void ensureDirectory(File file) {
		try {
			if (file.isDirectory()) {
				return;
			}
			if (file.mkdirs()) {
				return;
			}
			// Retries once after 100 ms. If both mkdirs calls return false, the method returns
			// without logging; only a thrown exception, such as an interrupt during the sleep, is
			// logged.
			Thread.sleep(100);
			if (file.mkdirs()) {
				return;
			}
		} catch (Exception e) {
			locLogger.error("Failed to create directory \"" + file.getAbsolutePath() + "\"");
		}
	}
}
