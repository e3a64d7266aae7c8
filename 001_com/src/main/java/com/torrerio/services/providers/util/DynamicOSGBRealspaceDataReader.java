/*
 * Serves a 3D tile cache for a vector dataset, built on demand. init works out the dataset, the
 * cache name and the config path, writes the config and index file if it is missing, and indexes
 * the tile descriptions by name. getDataFileByPath returns a tile file under the config folder and
 * builds that tile on first request. A registered feature-edit listener reacts to adds, updates
 * and deletes on the same dataset: it rewrites the config, swaps in a fresh tile map and rebuilds
 * only the tiles whose bounds contain a changed feature's position.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Point2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.OSGBCacheBuilder;
import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.TileInfos;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.hsqldb.lib.StringUtil;
import org.slf4j.cal10n.LocLogger;

public class DynamicOSGBRealspaceDataReader extends DynamicRealspaceDataReader {
	private static LocLogger logger = LogUtil.getLocLogger(DynamicOSGBRealspaceDataReader.class, resource);
	private String datasetName;
	private FeatureEditedListener featureEditedListener = null;
	private String dataSourceName;
	private String configPath;
	private String cacheName;
	private String cachePassword;
	/**
	 * Never mutated after publication: refreshTileInfos builds a separate map and assigns it, and
	 * volatile makes that assignment visible to request threads without locking.
	 */
	private volatile Map<String, TileInfos> tileInfosMap;
	/**
	 * Read once in init and set again on every config rebuild, so regenerated configs keep the
	 * tile width the cache started with.
	 */
	private double tileWidth;
	/**
	 * Guards the config file: the read lock covers the existence check, and the write lock covers
	 * regeneration in getConfig and rebuildConfigFile.
	 */
	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	/**
	 * Serializes every config or tile build run, so at most one builder writes into the output
	 * folder at a time.
	 */
	private ReentrantLock lock = new ReentrantLock();

	public DynamicOSGBRealspaceDataReader(Workspace workspace) {
		super(workspace);
	}

	@Override
	public File getConfig(CompressType compressType) throws RealspaceException {
		File configFile = new File(configPath);
		OSGBCacheBuilder builder = null;
		try {
			this.readWriteLock.readLock().lock();
			// Fast path: an existing config file is returned under the shared read lock without
			// creating a builder.
			if (configFile.exists()) {
				return configFile;
			}
		} finally {
			this.readWriteLock.readLock().unlock();
		}
		try {
			this.readWriteLock.writeLock().lock();
			// Lock order is write lock, then builder lock, the same as in rebuildConfigFile; tile
			// builds take only the builder lock.
			this.lock.lock();
			builder = createCacheBuilder();
			boolean isSuccess = builder.toConfigAndIndexFile(configFile.getAbsolutePath());
			if (!isSuccess) {
				throw new RealspaceException("Generate Config File Failed!");
			}
		} finally {
			this.readWriteLock.writeLock().unlock();
			this.lock.unlock();
			// The builder is disposed in the finally block even when generation fails, after both
			// locks are released.
			if (builder != null) {
				builder.dispose();
			}
		}
		return configFile;
	}

	public File getDataFileByPath(RealspaceDataParam realspaceDataParam) throws RealspaceException {
		File configFile = new File(this.configPath);
		File parentFile = configFile.getParentFile();
		// The relative path is resolved against the folder that holds the config file, not against
		// outPutDir.
		File file = new File(parentFile, realspaceDataParam.relativePath);
		// Rejects paths that escape that folder, such as "../other/x"; the canonical-path check
		// also catches symlinked escapes.
		if (!isInsideFolder(parentFile, file)) {
			throw new RealspaceException("Invalid relative path!");
		}
		if (file.exists()) {
			return file;
		}
		// The first path segment is taken as the tile name: a relativePath of "A/b/c" looks up
		// tile "A".
		String[] path = realspaceDataParam.relativePath.split("/");
		TileInfos infos = this.tileInfosMap.get(path[0]);
		OSGBCacheBuilder builder = null;
		// An unknown tile name skips the build, and the method still returns a file that does not
		// exist, so callers must check existence.
		if (infos != null) {
			try {
				this.lock.lock();
				builder = createCacheBuilder();
				builder.setTileInfos(infos);
				boolean isSuccess = builder.buildWithoutConfigFile();
				if (!isSuccess) {
					throw new RealspaceException("Generate Cache File Failed!");
				}
			} finally {
				this.lock.unlock();
				if (builder != null) {
					builder.dispose();
				}
			}
		}
		return file;
	}

	@Override
	public void init() {
		try {
			if (layer != null) {
				this.datasetName = getLayer3DDataset().dataset.name;
				this.dataSourceName = getLayer3DDataset().dataset.dataSourceName;
				this.cacheName = this.layer.dataName;
				Layer3DDataset dataset = getLayer3DDataset();
				this.dataset = getDataset(dataset.dataset);
				this.cachePassword = this.layer.cachePassword;

				// With no pre-cache path, a dataName of "City" gives a config at
				// outPutDir/City/City.scp.
				if (StringUtil.isEmpty(dataset.preCachePath)) {
					String pathname = String.format("%s/%s.scp", layer.dataName, layer.dataName);
					this.configPath = new File(new File(outPutDir), pathname).getAbsolutePath();
				} else {
					// A pre-cache path resolves against workspacePath, and outPutDir is reset to
					// the config file's grandparent: ws/cache/City/City.scp makes outPutDir
					// ws/cache.
					this.configPath = Tool.getUniqueAbsoluteFilePath(new File(new File(workspacePath), dataset.preCachePath).getAbsolutePath());
					File file = new File(configPath).getParentFile();
					this.outPutDir = file.getParent();
				}
			} else if (this.dataset != null) {
				this.datasetName = this.dataset.getName();
				this.dataSourceName = this.dataset.getDatasource().getAlias();
				// A dataset without a layer uses "name@alias" as its cache name and as its folder
				// and file name.
				this.cacheName = String.format("%s@%s", this.dataset.getName(), this.dataset.getDatasource().getAlias());
				String pathname = String.format("%s/%s.scp", cacheName, cacheName);
				this.configPath = new File(new File(outPutDir), pathname).getAbsolutePath();
			}
			// The map must exist before getConfig and the tile listing, because request threads
			// read it through getDataFileByPath.
			this.tileInfosMap = new HashMap<String, TileInfos>();
			getConfig(null);
			// Tile width and the tile list are read only after getConfig has made sure the config
			// file exists.
			this.tileWidth = createCacheBuilder().getTileWidth();
			ArrayList<TileInfos> tileInfosArray = createCacheBuilder().getTileInfosArray();
			for (int i = 0; i < tileInfosArray.size(); i++) {
				this.tileInfosMap.put(tileInfosArray.get(i).getName(), tileInfosArray.get(i));
			}
			registerFeatureEditedListener();
		} catch (RealspaceException e) {
			// Checked failures are rethrown unchecked because init declares no checked exception.
			throw new IllegalArgumentException(e);
		}
	}

	protected RealspaceDataResult getDataByIndex(RealspaceDataParam realspaceDataParam) throws RealspaceException {
		return null;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths collapse "..", "." and symlinks before the comparison.
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator stops a sibling such as /data/cache2 from passing as inside
			// /data/cache.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the folder.
			return false;
		}
	}

	private Layer3DDataset getLayer3DDataset() {
		// Fails with an unchecked exception when the layer is not a Layer3DDataset.
		if (!(this.layer instanceof Layer3DDataset)) {
            throw new RuntimeException();
        }
        return (Layer3DDataset) this.layer;
	}

	/**
	 * Every call returns a new, identically configured builder; the caller owns it and must
	 * dispose it.
	 */
	private OSGBCacheBuilder createCacheBuilder() {
		OSGBCacheBuilder builder = new OSGBCacheBuilder();
		builder.setDataset((DatasetVector) this.dataset);
		builder.setStorageType(StorageType.Original);
		builder.setOutputFolder(this.outPutDir);
		builder.setCacheName(this.cacheName);
		builder.setFileType(CacheFileType.S3M);
		builder.setProcessThreadsCount(4);
		return builder;
	}

	private void registerFeatureEditedListener() {
		this.featureEditedListener = new FeatureEditedLisnterImpl();
		EventUtils.registerEventListener(FeatureEditedListener.class, this.featureEditedListener);
	}

	private class FeatureEditedLisnterImpl implements FeatureEditedListener {

		/**
		 * Built once from the hash code of the workspace connection info, then compared with each
		 * event's hash.
		 */
		private String connectionHash = "";

		public FeatureEditedLisnterImpl() {
			this.connectionHash = String.valueOf(CommontypesConversion.getWorkspaceConnectionInfo(
					DynamicOSGBRealspaceDataReader.this.workspace.getConnectionInfo()).hashCode());
		}

		@Override
		public void notifyCleared(String connectionHash, String datasource, String dataset, UserInfo userInfo) {
			// A matching clear event is accepted but triggers no rebuild.
			if (!isSameDataset(connectionHash, datasource, dataset)) {
				return;
			}

		}

		@Override
		public void notifyDeleted(String connectionHash, String datasource, String dataset, List<Feature> features,
								  UserInfo userInfo) {
			if (!isSameDataset(connectionHash, datasource, dataset)) {
				return;
			}
			try {
				// The config is rewritten before the tile map is refreshed, so the refreshed list
				// describes the edited data.
				rebuildConfigFile();
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}
			refreshTileInfos();

			// Only each deleted feature's position point is used, not its full extent, to pick the
			// tiles to rebuild.
			ArrayList<Point2D> regionCenters = new ArrayList<Point2D>();
			for (int i = 0; i < features.size(); i++) {
				Geometry3D geo = (Geometry3D) features.get(i).geometry;
				regionCenters.add(new Point2D(geo.position.x, geo.position.y));
			}
			HashMap<String, TileInfos> tileInfosMap = findIntersectingTiles(regionCenters);
			for (TileInfos tileInfos : tileInfosMap.values()) {
				try {
					buildTileCache(tileInfos);
				} catch (RealspaceException e) {
					// The first failed tile build stops the loop, and the wrapped exception
					// propagates to the event dispatcher.
					throw new IllegalArgumentException(e);
				}
			}
		}

		@Override
		public void notifyUpdated(String connectionHash, String datasource, String dataset,
								  List<FeatureEditedListener.FeatureEditedItem> features, UserInfo userInfo) {
			if (!isSameDataset(connectionHash, datasource, dataset)) {
				return;
			}
			try {
				rebuildConfigFile();
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}
			refreshTileInfos();

			// Both the old and the new position are collected, so the tile a feature left and the
			// tile it moved into are both rebuilt.
			ArrayList<Point2D> regionCenters = new ArrayList<Point2D>();
			for (int i = 0; i < features.size(); i++) {
				Geometry3D sourceGeo = (Geometry3D) features.get(i).sourceFeature.geometry;
				Geometry3D targetGeo = (Geometry3D) features.get(i).targetFeature.geometry;
				regionCenters.add(new Point2D(sourceGeo.position.x, sourceGeo.position.y));
				regionCenters.add(new Point2D(targetGeo.position.x, targetGeo.position.y));
			}
			HashMap<String, TileInfos> tileInfosMap = findIntersectingTiles(regionCenters);
			for (TileInfos tileInfos : tileInfosMap.values()) {
				try {
					buildTileCache(tileInfos);
				} catch (RealspaceException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}

		/**
		 * Unlike getConfig, this always regenerates the config, using the stored tile width and
		 * the dataset's current bounds.
		 */
		private void rebuildConfigFile() throws RealspaceException {
			File configFile = new File(DynamicOSGBRealspaceDataReader.this.configPath);
			OSGBCacheBuilder builder = null;
			try {
				DynamicOSGBRealspaceDataReader.this.readWriteLock.writeLock().lock();
				DynamicOSGBRealspaceDataReader.this.lock.lock();
				builder = createCacheBuilder();
				builder.setTileWidth(DynamicOSGBRealspaceDataReader.this.tileWidth);
				builder.setBounds(DynamicOSGBRealspaceDataReader.this.dataset.getBounds());
				boolean isSuccess = builder.toConfigAndIndexFile(configFile.getAbsolutePath());
				if (!isSuccess) {
					throw new RealspaceException("Generate Config File Failed!");
				}
			} finally {
				DynamicOSGBRealspaceDataReader.this.readWriteLock.writeLock().unlock();
				DynamicOSGBRealspaceDataReader.this.lock.unlock();
				if (builder != null) {
					builder.dispose();
				}
			}
		}

		/**
		 * A new map is filled and then published in one assignment, so a concurrent
		 * getDataFileByPath sees either the old or the new tile list.
		 */
		private void refreshTileInfos() {
			OSGBCacheBuilder builder = createCacheBuilder();
			ArrayList<TileInfos> tileInfosArray;
			try {
				tileInfosArray = builder.getTileInfosArray();
			} finally {
				// The builder is disposed even if listing the tiles throws.
				builder.dispose();
			}
			Map<String, TileInfos> newTileInfosMap = new HashMap<String, TileInfos>();
			for (int i = 0; i < tileInfosArray.size(); i++) {
				newTileInfosMap.put(tileInfosArray.get(i).getName(), tileInfosArray.get(i));
			}
			DynamicOSGBRealspaceDataReader.this.tileInfosMap = newTileInfosMap;
		}

		/**
		 * Scans every tile for every point, so the cost grows with points times tiles; for
		 * example, two points in tile A and one in B yield {A, B}.
		 */
		private HashMap<String, TileInfos> findIntersectingTiles(ArrayList<Point2D> point2ds) {
			HashMap<String, TileInfos> tileInfosMap = new HashMap<String, TileInfos>();
			for (int i = 0; i < point2ds.size(); i++) {
				// Reads the map most recently published by refreshTileInfos.
				for (Map.Entry<String, TileInfos> entry : DynamicOSGBRealspaceDataReader.this.tileInfosMap.entrySet()) {
					// The containsKey check keeps a tile in the result only once, however many
					// points fall inside it.
					if (entry.getValue().getBounds().contains(point2ds.get(i)) && !tileInfosMap.containsKey(entry.getKey())) {
						tileInfosMap.put(entry.getKey(), entry.getValue());
					}
				}
			}
			return tileInfosMap;
		}

		/**
		 * The same build path as getDataFileByPath; null descriptions are skipped, and only the
		 * builder lock is taken, not the config write lock.
		 */
		private void buildTileCache(TileInfos tileInfos) throws RealspaceException {
			OSGBCacheBuilder builder = null;
			if (tileInfos != null) {
				try {
					DynamicOSGBRealspaceDataReader.this.lock.lock();
					builder = createCacheBuilder();
					builder.setTileInfos(tileInfos);
					boolean isSuccess = builder.buildWithoutConfigFile();
					if (!isSuccess) {
						throw new RealspaceException("Generate Cache File Failed!");
					}
				} finally {
					DynamicOSGBRealspaceDataReader.this.lock.unlock();
					if (builder != null) {
						builder.dispose();
					}
				}
			}
		}

		@Override
		public void notifyAdded(String connectionHash, String datasource, String dataset, List<Feature> features,
								UserInfo userInfo) {
			if (!isSameDataset(connectionHash, datasource, dataset)) {
				return;
			}
			try {
				// Same sequence as the update and delete handlers: rewrite the config, refresh the
				// map, then rebuild the tiles containing the new features.
				rebuildConfigFile();
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}
			refreshTileInfos();

			ArrayList<Point2D> regionCenters = new ArrayList<Point2D>();
			for (int i = 0; i < features.size(); i++) {
				Geometry3D geo = (Geometry3D) features.get(i).geometry;
				regionCenters.add(new Point2D(geo.position.x, geo.position.y));
			}
			HashMap<String, TileInfos> tileInfosMap = findIntersectingTiles(regionCenters);

			for (TileInfos tileInfos : tileInfosMap.values()) {
				try {
					buildTileCache(tileInfos);
				} catch (RealspaceException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}

		/**
		 * 判断数据集是否为同一数据集
		 *
		 * @param connectionHash 目标数据集的connectionHashCode
		 * @param dataSourceName 目标数据集所在数据源名称
		 * @param dataSetName    目标数据集名称
		 * @return 是否为同一数据集
		 */
		private boolean isSameDataset(String connectionHash, String dataSourceName, String dataSetName) {
			// All three must match; a null data source or dataset name throws NullPointerException
			// instead of returning false.
			if (this.connectionHash.equals(connectionHash)
					&& dataSourceName.equals(DynamicOSGBRealspaceDataReader.this.dataSourceName)
					&& dataSetName.equals(DynamicOSGBRealspaceDataReader.this.datasetName)) {
				return true;
			}
			return false;
		}
	}
}
