/*
 * Serves 2D image cache tiles and .sci3d config files for 3D layers flagged to use a
 * two-dimensional cache. The constructor opens or reuses one MapCacheFile per such layer through
 * the shared MapCacheFileMonitor and registers this helper with it; dispose() removes those
 * registrations. getTileData maps a scene tile level to a scale from a static table of 21 WGS 1984
 * scales computed once at class load for 64-pixel tiles, shifted by the cache's tile size, and
 * returns the tile covering the scene tile's bounds. getDataConfigFile returns the .sci3d file
 * beside the config file, building it on demand through a FutureTask so callers arriving while a
 * build is pending wait on it instead of starting another.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.processing.CacheImageSize;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.Tile;
import com.torrerio.realspace.Scene;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 矢量二维切图缓存辅助类。
 */
class TwoDimenImageCacheHelper {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCRealspaceProvider");
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(TwoDimenImageCacheHelper.class);

	/**
	 * Both maps are keyed by layer data name; a layer whose cache failed to open has a path here
	 * but no entry in mapCacheFiles.
	 */
	private Map<String, String> dataConfigPaths = new ConcurrentHashMap<String, String>();
	private Map<String, MapCacheFile> mapCacheFiles = new ConcurrentHashMap<String, MapCacheFile>();
	/**
	 * Builds in progress, removed by the caller once it has its result.
	 */
	private ConcurrentHashMap<String, FutureTask<File>> pendingTasks = new ConcurrentHashMap<String, FutureTask<File>>();
	private static final CacheImageSize CACHE_IMAGE_SIZE = CacheImageSize.SIZE64;

	static {
		// scales is declared without an initializer further down, so the array assigned here is
		// kept; an initializer on that field would overwrite it. A failure inside initScales makes
		// class initialization fail.
		initScales();
	}

	public TwoDimenImageCacheHelper(List<Layer3D> layers) {
		if (layers == null) {
			return;
		}

		for (Layer3D layer : layers) {
			// Null layers and layers without the flag are skipped.
			if (layer != null && layer.useTwoDimenCache) {
				this.dataConfigPaths.put(layer.dataName, layer.dataConfigPath);
				MapCacheFile mapCacheFile = openMapCacheFile(layer.dataConfigPath);
				if (mapCacheFile != null) {
					mapCacheFiles.put(layer.dataName, mapCacheFile);
				}
			}
		}
	}

	private MapCacheFile openMapCacheFile(String dataConfigPath) {
		MapCacheFileMonitor instance = MapCacheFileMonitor.getInstance();
		// An instance the monitor already holds for this path is reused; in both cases this helper
		// is registered as a user, but a file that fails to open is neither registered nor stored.
		MapCacheFile mapCacheFile = instance.getMapCacheFile(dataConfigPath);
		if (mapCacheFile == null) {
			mapCacheFile = new MapCacheFile();
			boolean open = mapCacheFile.open(dataConfigPath);
			if (open == false) {
				logger.warn(resourceManager.getMessage("TwoDimenImageCacheHelper.openMapCacheFile.fail", dataConfigPath));
				return null;
			}
		}
		instance.addMapCacheFile(dataConfigPath, mapCacheFile, this);
		return mapCacheFile;
	}

	public byte[] getTileData(String dataName, int level, int tileX, int tileY) {
		// level 0-level 20
		MapCacheFile mapCacheFile = mapCacheFiles.get(dataName);
		if (mapCacheFile == null) {
			logger.warn(resourceManager.getMessage("TwoDimenImageCacheHelper.mapCacheUtil.notRegister", dataName));
			return null;
		}
		// Scene levels run from 0 to 20, the indexes of scales.
		if (level > scales.length - 1) {
			logger.debug("level(" + level + ")IndexOutOfBounds.");
			return null;
		}

		// mapcachefile 目前级别的选择跟着64 tilesize走
		int scaleLevel = level + 2;
		// The scale table is for 64-pixel tiles, so each doubling of the cache's tile size moves
		// one entry further: a 256-pixel cache at level 5 uses scales[7]. A shifted index past 20
		// is rejected below.
		CacheImageSize tileCache = mapCacheFile.getImageSize();
		if (CacheImageSize.SIZE64.equals(tileCache)) {
			scaleLevel = level;
		} else if (CacheImageSize.SIZE128.equals(tileCache)) {
			scaleLevel = level + 1;
		} else if (CacheImageSize.SIZE256.equals(tileCache)) {
			scaleLevel = level + 2;
		} else if (CacheImageSize.SIZE512.equals(tileCache)) {
			scaleLevel = level + 3;
		} else if (CacheImageSize.SIZE1024.equals(tileCache)) {
			scaleLevel = level + 4;
		} else {
			logger.warn(resourceManager.getMessage("TwoDimenImageCacheHelper.getTile.fail.imageSizeNotSupported", tileCache.name()));
			return null;
		}
		if (scaleLevel > scales.length - 1) {
			logger.debug("level(" + level + ")IndexOutOfBounds.");
			return null;
		}
		double scale = scales[scaleLevel];
		// Bounds come from the scene tiling; note that tileY is passed before tileX.
		Rectangle2D tileBounds = Scene.toBounds(level, tileY, tileX);
		if (!mapCacheFile.checkTileBoundsValid(tileBounds, scale)) {
			logger.debug("MapCacheFile.checkTileBoundsValid return false." + "scale:" + scale + ",tileBounds:" + tileBounds.toString());
			return null;
		}
		// Several matches are resolved by nearest center; no match is logged and yields null.
		Tile[] tiles = mapCacheFile.getTiles(tileBounds, scale);
		byte[] tileData = null;
		if (tiles.length == 0) {
			logger.warn(resourceManager.getMessage("TwoDimenImageCacheHelper.mapCacheFile.getTile.fail",
					new String[] { dataName, String.valueOf(level), String.valueOf(tileX), String.valueOf(tileY) }));
		} else if (tiles.length > 1) {
			tileData = getNearestTileData(tiles, tileBounds);
			logger.debug(resourceManager.getMessage("TwoDimenImageCacheHelper.mapCacheFile.getTile.resultNotValid",
					new String[] { dataName, String.valueOf(level), String.valueOf(tileX), String.valueOf(tileY) }));
		} else {
			tileData = tiles[0].getData();
		}
		return tileData;
	}

	public File getDataConfigFile(String dataName) {
		MapCacheFile mapCacheFile = mapCacheFiles.get(dataName);
		if (mapCacheFile == null) {
			// Unlike getTileData, an unknown data name throws here rather than returning null.
			throw new IllegalArgumentException(resourceManager.getMessage("TwoDimenImageCacheHelper.mapCacheFile.getTile.resultNotValid", dataName));
		}

		String sci3dPath = dataConfigPaths.get(dataName);
		sci3dPath = toSci3dPath(sci3dPath);
		File configFile = new File(sci3dPath);

		// An existing .sci3d is returned as is and never rebuilt.
		if (configFile.exists()) {
			return configFile;
		}

		FutureTask<File> task = pendingTasks.get(dataName);
		try {
			if (task != null) {
				configFile = task.get();
			} else {
				FutureTask<File> newTask = createSci3dTask(dataName);
				// putIfAbsent picks a single winner, which runs the task on its own thread; a
				// caller that loses the race waits on the winner's task.
				task = pendingTasks.putIfAbsent(dataName, newTask);
				if (task == null) {
					newTask.run();
					task = newTask;
				}
				configFile = task.get();
			}
		} catch (InterruptedException e) {
			logger.info(resourceManager.getMessage("TwoDimenImageCacheHelper.thread.createsci3d.interrupted"), e);
		} catch (ExecutionException e) {
			logger.info(resourceManager.getMessage("TwoDimenImageCacheHelper.thread.createsci3d.executionException"), e);
		} finally {
			// The entry is removed after every attempt, so later callers see the file on disk or
			// start a fresh build.
			pendingTasks.remove(dataName);
		}

		return configFile;
	}

	private byte[] getNearestTileData(Tile[] tiles, Rectangle2D tileBounds) {
		int nearestTileIndex = 0;
		Point2D tileBoundsCenter = tileBounds.getCenter();
		// Squared distances are compared, and <= lets a later tile win ties: with two tiles both
		// at squared distance 4, the second one is chosen.
		double lastDistancePow2X = Double.MAX_VALUE;
		double lastDistancePow2Y = Double.MAX_VALUE;
		for (int i = 0; i < tiles.length; i++) {
			Tile tile = tiles[i];
			Point2D tileLocalCenter = tile.getBounds().getCenter();
			double distancePow2X = Math.pow(tileLocalCenter.getX() - tileBoundsCenter.getX(), 2);
			double distancePow2Y = Math.pow(tileLocalCenter.getY() - tileBoundsCenter.getY(), 2);
			if (distancePow2X + distancePow2Y <= lastDistancePow2X + lastDistancePow2Y) {
				lastDistancePow2X = distancePow2X;
				lastDistancePow2Y = distancePow2Y;
				nearestTileIndex = i;
			}
		}
		return tiles[nearestTileIndex].getData();
	}

	private static void initScales() {
		PrjCoordSys prjCoordSys = new PrjCoordSys(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
		GeoCoordSys geoCoordSys = new GeoCoordSys();
		geoCoordSys.setType(GeoCoordSysType.GCS_WGS_1984);
		prjCoordSys.setGeoCoordSys(geoCoordSys);
		int[] levels = new int[21];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = i;
		}
		// The result maps scale to level text; equal scales would merge into one key, and the
		// count check below catches that.
		Map<Double, String> scaleLevelPairs = MapCacheBuilder.globalLevelToScale(levels, prjCoordSys, CACHE_IMAGE_SIZE);
		scales = new Double[21];
		Set<Entry<Double, String>> entrySet = scaleLevelPairs.entrySet();
		if (entrySet.size() != 21) {
			throw new IllegalStateException("Level count error.");
		}
		for (Entry<Double, String> entry : entrySet) {
			// The level text becomes the array index, so every level from 0 to 20 must appear for
			// scales to be fully filled.
			int level = Integer.valueOf(entry.getValue());
			Double scale = entry.getKey();
			scales[level] = scale;
		}
	}

	private static Double[] scales;

	private static final int LEVEL_COUNT = 21;

	/**
	 * This only builds the task; running it is left to the caller in getDataConfigFile.
	 */
	private synchronized FutureTask<File> createSci3dTask(String dataName) {
		String configPath = dataConfigPaths.get(dataName);
		MapCacheFile mapCacheFile = mapCacheFiles.get(dataName);
		CreateSCI3DTask callable = new CreateSCI3DTask(configPath, mapCacheFile);
		return new FutureTask<File>(callable);
	}

	class CreateSCI3DTask implements Callable<File> {
		private MapCacheFile mapCacheFile;
		private String configPath;

		public CreateSCI3DTask(String configPath, MapCacheFile mapCacheFile) {
			this.configPath = configPath;
			this.mapCacheFile = mapCacheFile;
		}

		@Override
		public File call() throws Exception {
			// A failed save is only logged, so the returned File may not exist.
			boolean saveAsSCI3D = mapCacheFile.saveAsSCI3D();
			if (saveAsSCI3D == false) {
				logger.debug(("cache config file " + configPath) + " saveAsSCI3D fail");
			}
			String path = toSci3dPath(configPath);
			File sci3dFile = new File(path);
			return sci3dFile;
		}
	}

	private String toSci3dPath(String configPath) {
		// The last four characters are replaced, so "cache/roads.xml" becomes "cache/roads.sci3d";
		// a path shorter than four characters throws.
		String sci3dPath = configPath.substring(0, configPath.length() - 4);
		sci3dPath = sci3dPath + ".sci3d";
		return sci3dPath;
	}

	/**
	 * Only the monitor registrations are removed; both maps keep their entries.
	 */
	public void dispose() {
		Collection<MapCacheFile> values = mapCacheFiles.values();
		MapCacheFileMonitor mapCacheFileMonitor = MapCacheFileMonitor.getInstance();
		for (MapCacheFile mapCacheFile : values) {
			if (mapCacheFile == null) {
				continue;
			}
			mapCacheFileMonitor.remove(mapCacheFile, this);
		}
	}
}
