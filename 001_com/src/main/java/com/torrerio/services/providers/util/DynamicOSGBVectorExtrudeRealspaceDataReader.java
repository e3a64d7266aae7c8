/*
 * Serves a 3D vector-extrusion tile cache (S3M files) for one vector dataset, building files only
 * when they are first asked for. init works out the dataset, names and config path, records a tile
 * width, makes sure the config/index file exists and fills a tile-name map from a builder's tile
 * list. getDataFileByPath returns a tile file that already exists, or builds the tile named by the
 * first segment of the requested path. A registered feature listener rewrites the config, reloads
 * the tile map and rebuilds each tile whose bounds contain a vertex of an edited feature.
 * cacheLock guards the config file's existence check against writes and deletion, while buildLock
 * makes builder runs that write files take turns.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Point2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.TileDataInfos;
import com.torrerio.data.processing.VectorExtrudeCacheBuilder;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.hsqldb.lib.StringUtil;
import org.slf4j.cal10n.LocLogger;

public class DynamicOSGBVectorExtrudeRealspaceDataReader extends DynamicRealspaceDataReader {
	private static LocLogger logger = LogUtil.getLocLogger(DynamicOSGBVectorExtrudeRealspaceDataReader.class,DynamicOSGBVectorExtrudeRealspaceDataReader.resource);
	/**
	 * Replaced as a whole by reloadTileInfos and read without a lock, which is why it is volatile.
	 * Keys are tile names, matched against the first path segment of a request.
	 */
	private volatile Map<String, TileDataInfos> tileInfosByName;//保存创建 vectorExtrudeCacheBuilder 时，其tileInfosArray 所有 TileDataInfos
	private String configFilePath;//配置文件路径
	private String datasetName;// 数据集名称
	private String datasourceName;// 数据源名称
	private String cacheName;// tile输出目录的名称，比如 cache名称为cacheName 和输出文件名称
	/**
	 * The read lock covers the config existence check in getConfig. The write lock is held while
	 * the config is written or the cache directory is deleted.
	 */
	private ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
	/**
	 * Taken around every builder run that writes files: config writes, single-tile builds and
	 * directory deletion.
	 */
	private ReentrantLock buildLock = new ReentrantLock();
	/**
	 * Read once in init from a builder with no settings applied, then set on every later builder
	 * so that all runs share the same tiling.
	 */
	private double tileWidth;// 瓦片宽度
	private String extrudeHeightField; // 拉高字段
	private String bottomAltitudeField; // bottom 字段
	
	/**
	 * Both field names are passed to every builder made by createCacheBuilder, as the
	 * extruded-height and bottom-altitude fields.
	 */
	public DynamicOSGBVectorExtrudeRealspaceDataReader(Workspace workspace, String extrudeHeightField, String bottomAltitudeField) {
		super(workspace);
		this.extrudeHeightField = extrudeHeightField;
		this.bottomAltitudeField = bottomAltitudeField;
	}
	
	@Override
	public void init() {
		try {
			// A layer takes precedence. Without one, the dataset must already be set. If neither
			// is set, the names and config path stay null.
			if (layer != null) {
				this.datasetName = getLayer3DDataset().dataset.name;
				this.datasourceName = getLayer3DDataset().dataset.dataSourceName;
				this.cacheName = layer.dataName;
				Layer3DDataset layer3dDataset = getLayer3DDataset();
				this.dataset = getDataset(layer3dDataset.dataset);
				
				// With no preCachePath, outPutDir "/out" and dataName "roads" give
				// "/out/roads/roads.scp". With a preCachePath, outPutDir is reset to the config
				// file's grandparent, so "/ws/cache/roads/roads.scp" makes it "/ws/cache".
				if (StringUtil.isEmpty(layer3dDataset.preCachePath)) {
					this.configFilePath = new File(new File(outPutDir), String.format("%s/%s.scp", layer.dataName, layer.dataName)).getAbsolutePath();
				} else {
					this.configFilePath = Tool.getUniqueAbsoluteFilePath(new File(new File(workspacePath), layer3dDataset.preCachePath).getAbsolutePath());
					this.outPutDir = new File(this.configFilePath).getParentFile().getParent();
				}
			} else if (this.dataset != null) {
				this.datasetName = this.dataset.getName();
				this.datasourceName = this.dataset.getDatasource().getAlias();
				// For example, dataset "roads" in a datasource aliased "db" gives cacheName
				// "roads@db".
				this.cacheName = String.format("%s@%s", this.dataset.getName(), this.dataset.getDatasource().getAlias());
				this.configFilePath = new File(new File(outPutDir),	String.format("%s/%s.scp", cacheName, cacheName)).getAbsolutePath();
			}
			this.tileInfosByName = new ConcurrentHashMap<String, TileDataInfos>();
			// A short-lived builder used only to read the default tile width before any custom
			// settings are applied.
			VectorExtrudeCacheBuilder vectorCacheBuilder = new VectorExtrudeCacheBuilder((DatasetVector)dataset, outPutDir, cacheName);
			this.tileWidth = vectorCacheBuilder.getTileWidth();
			vectorCacheBuilder.dispose();

			// Writes the config file if it is absent, before the tile list is read from a fully
			// configured builder.
			getConfig(null);
			VectorExtrudeCacheBuilder tmpVectorExtrudeCacheBuilder = createCacheBuilder();
			ArrayList<TileDataInfos> tileInfosArray = tmpVectorExtrudeCacheBuilder.getTileInfosArray();
			// If two tiles have the same name, the later one replaces the earlier one in the map.
			for (int i = 0; i < tileInfosArray.size(); i++) {
				this.tileInfosByName.put(tileInfosArray.get(i).getName(), tileInfosArray.get(i));
			}
			// The listener is registered last, so edit events only arrive once the paths and tile
			// map are set.
			registerFeatureListener();
		} catch (RealspaceException e) {
			throw new IllegalArgumentException(e);
		} 
	}

	@Override
	public File getConfig(CompressType compressType) throws RealspaceException {
		File config = new File(configFilePath);
		VectorExtrudeCacheBuilder vectorCacheBuilder = null;
		try {
			cacheLock.readLock().lock();
			if (config.exists()) { return config; }
		} finally {
			cacheLock.readLock().unlock();
		}
		try {
			cacheLock.writeLock().lock();
			buildLock.lock();
			vectorCacheBuilder = createCacheBuilder();
			// A false result from the builder becomes a RealspaceException. The finally block
			// still releases both locks and disposes the builder.
			if (!vectorCacheBuilder.toConfigAndIndexFile(config.getAbsolutePath())) { throw new RealspaceException("Generate Config File Failed!"); }
		} finally {
			cacheLock.writeLock().unlock();
			buildLock.unlock();
			if (vectorCacheBuilder != null) vectorCacheBuilder.dispose();
		}
		return config;
	}

	/**
	 * Resolves param.relativePath against the config file's directory and rejects any path that
	 * leads outside it. For a missing file, a path such as "T1/a.s3m" looks up tile "T1" and
	 * builds it. An unknown tile name returns the missing file without building anything.
	 */
	public File getDataFileByPath(RealspaceDataParam param) throws RealspaceException {
		 
		File configFile = new File(this.configFilePath);
		File cacheDir = configFile.getParentFile();// 缓存目录
		File cacheFile = new File(cacheDir,param.relativePath);// 查看cache文件是否存在
		if (!isInsideDirectory(cacheDir, cacheFile)) {
			throw new RealspaceException("Invalid relative path!");
		}
		
		if (cacheFile.exists()) {
			return cacheFile;
		}
		String[] resouresString = param.relativePath.split("/");
		TileDataInfos tileDataInfo = this.tileInfosByName.get(resouresString[0]); // 根据 relativePath 计算 tileDataInfo  

		VectorExtrudeCacheBuilder vectorCacheBuilder = null;
		if (tileDataInfo != null) {
			try {
				buildLock.lock();
				// Checked again after taking buildLock, because another thread may have built the
				// same file while this one was waiting.
				if (cacheFile.exists()) return cacheFile;
				
				vectorCacheBuilder = createCacheBuilder();
				vectorCacheBuilder.setTileInfos(tileDataInfo);
				if (!vectorCacheBuilder.buildWithoutConfigFile()) { throw new RealspaceException("Generate Cache File Failed!"); }
			} finally {
				buildLock.unlock();
				if (vectorCacheBuilder != null) {vectorCacheBuilder.dispose();}
			}
		}
		// The returned file can still be missing if the tile name is unknown or if the build did
		// not write this exact path.
		return cacheFile;
	}

	/**
	 * Always returns null; tiles are served as files through getDataFileByPath instead.
	 */
	protected RealspaceDataResult getDataByIndex(RealspaceDataParam param)
			throws RealspaceException {
		return null;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
	 * stops "/cache2" from counting as inside "/cache". The directory itself counts as inside. An
	 * IOException rejects the path.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(dirPath) || filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private Layer3DDataset getLayer3DDataset() {
		// Throws a plain RuntimeException if the layer is not a Layer3DDataset. The Object cast
		// lets the instanceof check compile whatever the declared type of layer is.
		if (!((Object) this.layer instanceof Layer3DDataset)) { throw new RuntimeException(); }
		
		return (Layer3DDataset)(Object)this.layer;
	}
	
	private VectorExtrudeCacheBuilder createCacheBuilder() {
		// Each builder writes S3M with 4 threads and uses the configured fields and the tile width
		// captured in init. Callers must dispose it.
		VectorExtrudeCacheBuilder vectorCacheBuilder = new VectorExtrudeCacheBuilder((DatasetVector)dataset, this.outPutDir, this.cacheName);
		vectorCacheBuilder.setFileType(CacheFileType.S3M);
		vectorCacheBuilder.setProcessThreadsCount(4);
		vectorCacheBuilder.setExtendedHeightField(this.extrudeHeightField);
		vectorCacheBuilder.setTileWidth(this.tileWidth);
		vectorCacheBuilder.setBottomAltitudeField(this.bottomAltitudeField);
		return vectorCacheBuilder;
	}

	@Override
	public boolean cleanCacheData() throws RealspaceException {
		// Deletes outPutDir/<cacheName>. A missing or unreadable directory returns quietly, and
		// true is returned either way.
		File file = new File(outPutDir, cacheName);
		deleteRecursively(file);
		return true;
	}
	
	/**
	 * 递归删除目录下的所有文件及子目录下所有文件
	 * 
	 * @param dir 将要删除的文件目录
	 */
	private void deleteRecursively(File dir) {
		// listFiles returns null for a missing path or a non-directory, so those cases return
		// before any lock is taken.
		File children[] = dir.listFiles();
		if (children == null) {
			return;
		}
		try {
			// Both locks are reentrant, so nested calls for subdirectories take them again on a
			// thread that already holds them.
			cacheLock.writeLock().lock();
			buildLock.lock();
			for (File file : children) {
				if (file.isFile()) {
					file.delete();
				} else {
					deleteRecursively(file);
				}
			}
			// The directory is deleted after its children, because File.delete does not remove a
			// directory that still has contents.
			dir.delete();
		} finally {
			buildLock.unlock();
			cacheLock.writeLock().unlock();
		}
	}
	
	//-----------------------要素更新相关操作 -------------------------------------------------------------------------------
	private FeatureEditedListener featureEditedListener = null;
	
	// 注册监听
	private void registerFeatureListener() {
		this.featureEditedListener = new FeatureEditedLisnterImpl();
		EventUtils.registerEventListener(FeatureEditedListener.class, this.featureEditedListener);
	}
	
	/**
	 * Reacts to edit events only when they name this reader's workspace connection, datasource and
	 * dataset. Each reaction rebuilds the affected part of the cache synchronously on the thread
	 * that sends the event.
	 */
	private class FeatureEditedLisnterImpl implements FeatureEditedListener {
		private String connectionHash = "";

		public FeatureEditedLisnterImpl() {
			// The hash of the converted workspace connection info, as a decimal string, compared
			// with the hash carried by each event.
			connectionHash = CommontypesConversion.getWorkspaceConnectionInfo(workspace.getConnectionInfo()).hashCode() + "";
		}

		@Override
		public void notifyCleared(String connectionHash, String datasourceName, String datasetName, UserInfo userInfo) {
			// After the dataset check, a cleared dataset triggers no cache work.
			if (!isSameDataset(connectionHash, datasourceName, datasetName)) {
				return;
			}
		}

		@Override
		public void notifyDeleted(String connectionHash, String datasourceName, String datasetName, List<Feature> features, UserInfo userInfo) {
			if (!isSameDataset(connectionHash, datasourceName, datasetName)) {
				return;
			}
			// The config is rewritten and the tile map reloaded before tiles are chosen, so tiles
			// that the edit created are found and built with the current index. Only vertices are
			// tested against tile bounds.
			try {
				// 1.重建config文件
				rebuildConfigFile();
				// 2.获取重建TileDataInfos
				reloadTileInfos();
				// 3.收集要素的所有点
				ArrayList<com.torrerio.data.Point2D> pointList = new ArrayList<com.torrerio.data.Point2D>();
				for (int i = 0; i < features.size(); i++) {
					Geometry tmpGeometry = features.get(i).geometry;
					for (int k = 0; k < tmpGeometry.points.length; k++) {
						pointList.add(new com.torrerio.data.Point2D(tmpGeometry.points[k].x, tmpGeometry.points[k].y));
					}
				}
				// 4.找到所有pointList相关的tileDataInfos对象
				HashMap<String, TileDataInfos> relatedTileDataInfosMap = findTilesContaining(pointList);
				// 5.更新缓存
				Iterator<TileDataInfos> iter = relatedTileDataInfosMap.values().iterator();
				while (iter.hasNext()) {
					TileDataInfos tileDataInfo = iter.next();
					buildTileCache(tileDataInfo);
				}
			} catch (RealspaceException e) {
				// Any build failure is rethrown unchecked to the event sender, and the remaining
				// tiles in the loop are not built.
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public void notifyUpdated(String connectionHash, String datasourceName, String datasetName, List<FeatureEditedItem> items, UserInfo userInfo) {
			if (!isSameDataset(connectionHash, datasourceName, datasetName)) {
				return;
			}
			try {
				// 1.重建config文件
				rebuildConfigFile();
				// 2.获取重建TileDataInfos
				reloadTileInfos();
				// 3.收集要素的所有点
				ArrayList<com.torrerio.data.Point2D> pointList = new ArrayList<com.torrerio.data.Point2D>();
				// Vertices of both the source and the target geometry are collected, so the tiles
				// at the old and new positions of a moved feature are both rebuilt.
				for (int i = 0; i < items.size(); i++) {
					Geometry geometry1 = items.get(i).sourceFeature.geometry;
					Geometry geometry2 = items.get(i).targetFeature.geometry;

					for (int k = 0; k < geometry1.points.length; k++) {
						pointList.add(new com.torrerio.data.Point2D(geometry1.points[k].x, geometry1.points[k].y));
					}
					for (int k = 0; k < geometry2.points.length; k++) {
						pointList.add(new com.torrerio.data.Point2D(geometry2.points[k].x, geometry2.points[k].y));
					}
				}
				// 4.找到所有pointList相关的tileDataInfos对象
				HashMap<String, TileDataInfos> relatedTileDataInfosMap = findTilesContaining(pointList);
				// 5.更新缓存
				Iterator<TileDataInfos> iter = relatedTileDataInfosMap.values().iterator();
				while (iter.hasNext()) {
					TileDataInfos tileDataInfo = iter.next();
					buildTileCache(tileDataInfo);
				}
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}

		}

		/**
		 * 1.重建config文件 这里使用写锁锁住，防止配置文件更新出现异常
		 */
		private void rebuildConfigFile() throws RealspaceException {
			// Unlike getConfig, this writes the config whether or not the file exists, so it
			// reflects the edited data.
			File config = new File(configFilePath);
			VectorExtrudeCacheBuilder vectorCacheBuilder = null;
			try {
				cacheLock.writeLock().lock();
				buildLock.lock();
				vectorCacheBuilder = createCacheBuilder();
				if (!vectorCacheBuilder.toConfigAndIndexFile(config.getAbsolutePath())) { throw new RealspaceException("Generate Config File Failed!"); }
			} finally {
				cacheLock.writeLock().unlock();
				buildLock.unlock();
				if (vectorCacheBuilder != null) vectorCacheBuilder.dispose();
			}
		}

		/**
		 * 2.重建 TileDataInfos
		 */
		private void reloadTileInfos() {
			// The builder is made with the current settings, so its tile list reflects the dataset
			// after the edit.
			VectorExtrudeCacheBuilder tmpVectorExtrudeCacheBuilder = createCacheBuilder();
			ArrayList<TileDataInfos> tileInfosArray = tmpVectorExtrudeCacheBuilder.getTileInfosArray();
			// A new map is filled and then published in one assignment, so a concurrent
			// getDataFileByPath sees either the old or the new tile list.
			Map<String, TileDataInfos> newTileInfosByName = new ConcurrentHashMap<String, TileDataInfos>();
			for (int i = 0; i < tileInfosArray.size(); i++) {
				newTileInfosByName.put(tileInfosArray.get(i).getName(),tileInfosArray.get(i));
			}
			// A single assignment to the volatile field publishes the new map. Readers still
			// holding the old map finish with it unchanged.
			tileInfosByName = newTileInfosByName;
			tmpVectorExtrudeCacheBuilder.dispose();
		}
		/**
		 * 3.找到所有含有pointList元素的 TileDataInfos
		 */
		private HashMap<String, TileDataInfos> findTilesContaining(ArrayList<com.torrerio.data.Point2D> pointList) {
			// Each point is tested against every tile, so the cost grows with points × tiles. A
			// point on a shared edge can match several tiles, and each tile is kept once by name.
			HashMap<String, TileDataInfos> tmpMap = new HashMap<String, TileDataInfos>();
			for (int i = 0; i < pointList.size(); i++) {
				Iterator<Map.Entry<String, TileDataInfos>> iter = tileInfosByName.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, TileDataInfos> entry = iter.next();
					if (entry.getValue().getBounds().contains(pointList.get(i))) {
						if(!tmpMap.containsKey(entry.getKey())){
							tmpMap.put(entry.getKey(), entry.getValue());
						}
					}
				}
			}
			return tmpMap;
		}
		/** 4.根据tileDataInfo更新缓存 */
		private void buildTileCache(TileDataInfos targetTileDataInfo) throws RealspaceException {
			VectorExtrudeCacheBuilder vectorCacheBuilder = null;
			if (targetTileDataInfo != null) {
				try {
					// No existence check here: the tile's files are always regenerated,
					// overwriting the copy built before the edit.
					buildLock.lock();
					vectorCacheBuilder = createCacheBuilder();
					vectorCacheBuilder.setTileInfos(targetTileDataInfo);
					if (!vectorCacheBuilder.buildWithoutConfigFile()) { throw new RealspaceException("Generate Cache File Failed!");}
				} finally {
					buildLock.unlock();
					if (vectorCacheBuilder != null) {
						vectorCacheBuilder.dispose();
					}
				}
			}
		}

		@Override
		public void notifyAdded(String connectionHash, String datasourceName, String datasetName, List<Feature> features, UserInfo userInfo) {
			if (!isSameDataset(connectionHash, datasourceName, datasetName)) {
				return;
			}
			try {
				// 1.重建config文件
				rebuildConfigFile();
				// 2.获取重建TileDataInfos
				reloadTileInfos();
				// 3.收集要素的所有点
				ArrayList<com.torrerio.data.Point2D> pointList = new ArrayList<com.torrerio.data.Point2D>();
				for (int i = 0; i < features.size(); i++) {
					Geometry tmpGeometry = features.get(i).geometry;
					for (int k = 0; k < tmpGeometry.points.length; k++) {
						pointList.add(new com.torrerio.data.Point2D(tmpGeometry.points[k].x, tmpGeometry.points[k].y));
					}
				}
				// 4.找到所有pointList相关的tileDataInfos对象
				HashMap<String, TileDataInfos> relatedTileDataInfosMap = findTilesContaining(pointList);
				// 5.更新缓存
				Iterator<TileDataInfos> iter = relatedTileDataInfosMap.values().iterator();
				while (iter.hasNext()) {
					TileDataInfos tileDataInfo = iter.next();
					buildTileCache(tileDataInfo);
				}
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}

		}

		private boolean isSameDataset(String connectionHash, String datasourceName, String datasetName) {
			// The event's names are compared case-sensitively against the reader's datasource and
			// dataset names.
			if (this.connectionHash.equals(connectionHash) && datasourceName.equals(DynamicOSGBVectorExtrudeRealspaceDataReader.this.datasourceName) && datasetName.equals(DynamicOSGBVectorExtrudeRealspaceDataReader.this.datasetName)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
