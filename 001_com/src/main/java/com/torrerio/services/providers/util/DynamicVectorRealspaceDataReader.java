/*
 * Serves 3D vector cache tiles for one vector dataset. It generates a cache config file and
 * individual tiles on demand through VectorCacheBuilder and reads them back through
 * VectorCacheFile. init resolves names and the config path from a Layer3DDataset layer or from a
 * dataset set directly, opens the cache, registers a feature-edit listener and obtains a revision
 * manager shared per config path. Edits reported to the listener delete affected tiles, may
 * rewrite the config when dataset bounds change, and append a JSON revision row to a SQLite table
 * beside the config. Clients pass their last revision to getTilesRevisionInfo to learn which tiles
 * to refetch, while rwLock and builderLock coordinate readers, builders and file rewrites.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.Tile;
import com.torrerio.data.processing.VectorCacheBuilder;
import com.torrerio.data.processing.VectorCacheFile;
import com.torrerio.data.processing.VectorCacheTileType;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.providers.ObjectReferencePair;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.hsqldb.lib.StringUtil;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class DynamicVectorRealspaceDataReader extends DynamicRealspaceDataReader {
	private final static LocLogger logger = LogUtil.getLocLogger(DynamicVectorRealspaceDataReader.class, resource);

	/**
	 * Opened in init against the config file and replaced by refreshBounds when the config is
	 * rewritten; tile names, tile bounds, scales and the revision number all come from it.
	 */
	private VectorCacheFile cacheFile=new VectorCacheFile();
	/**
	 * Non-null only between registerListener and dispose, and dispose uses it to decide whether
	 * there is anything to release.
	 */
	private FeatureEditedListener featureListener = null;
	private String datasetName = null;
	private String dataSourceName = null;
	private String configFilePath = null;
	private String cacheName = null;
	/**
	 * Passed to every cacheFile.open call, both in init and when refreshBounds reopens the cache.
	 */
	private String cachePassword = "";

	/**
	 * Shared through the container with other readers of the same config path; matchesDataset
	 * ignores every event while it is null.
	 */
	private RealspaceTilesRevisionManager revisionManager;
	/**
	 * A requested file extension ending with this selects attribute tiles; any other extension
	 * selects geometry tiles.
	 */
	private static final String attributeFileExtension = "scvd";

	/**
	 * Guards the on-disk cache: getDataByIndex and rebuildTiles hold the read lock, while
	 * generating or rewriting the config and deleting folders on clear hold the write lock.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	/**
	 * Serializes every VectorCacheBuilder created by this reader, including builders used while
	 * only the read lock is held.
	 */
	private ReentrantLock builderLock = new ReentrantLock();

	public DynamicVectorRealspaceDataReader(Workspace workspace) {
		super(workspace);
	}

	@Override
	public void init() {
		try {
			
			// With a layer, names and paths come from the Layer3DDataset; without one, from a
			// dataset set directly on the reader.
			if(this.layer!=null){
				if (this.getLayerDataset() == null || this.getLayerDataset().dataset == null) {
					logger.warn("the layer3DDataset has not been set");
					return;
				}
				Layer3DDataset layerDataset = getLayerDataset();
				if (layerDataset == null) {
					logger.warn("the layer3DDataset has not been set");
					return;
				}
				datasetName = layerDataset.dataset.name;
				dataSourceName = layerDataset.dataset.dataSourceName;
				this.cacheName = layerDataset.dataName;
				this.dataset = getDataset(layerDataset.dataset);
				this.cachePassword = layer.cachePassword;

				// With no preCachePath the config is outPutDir/dataName/dataName.scv; with one, it
				// is resolved against workspacePath and outPutDir becomes the config's
				// grandparent, so "cache/roads/roads.scv" sets outPutDir to workspacePath/cache.
				if (StringUtil.isEmpty(layerDataset.preCachePath)) {
					this.configFilePath = new File(new File(this.outPutDir), String.format("%s/%s.scv", layer.dataName, layer.dataName)).getAbsolutePath();
				} else {
					this.configFilePath = Tool.getUniqueAbsoluteFilePath(new File(new File(this.workspacePath), layerDataset.preCachePath).getAbsolutePath());
					this.outPutDir = new File(this.configFilePath).getParentFile().getParent();
				}
				
			}else{
				// single
				if(this.dataset != null){
					this.datasetName = this.dataset.getName();
					this.dataSourceName = this.dataset.getDatasource().getAlias();
					// For example a dataset Roads in datasource World gives "Roads@World", which
					// also names the cache subfolder.
					this.cacheName = String.format("%s@%s", this.dataset.getName(), this.dataset.getDatasource().getAlias());
					this.configFilePath = new File(new File(this.outPutDir), String.format("%s/%s.scv", cacheName, cacheName)).getAbsolutePath();
				}
			}
			
			// getConfig builds the config if it is missing, so the open below has a file to read,
			// and the listener registered next reads scales and bounds from the opened cacheFile.
			File config = getConfig(null);
			this.cacheFile.open(config.getAbsolutePath(), this.cachePassword);
			
			registerListener();
			
			// The key is the normalized config path, so readers over the same cache share one
			// SQLite revision database.
			this.revisionManager = RealspaceTilesRevisionManagerContainer.instance.get(Tool.getUniqueAbsoluteFilePath(config.getAbsolutePath()), this);

			
		} catch (RealspaceException e) {
			// init cannot declare the checked RealspaceException, so it is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public File getConfig(CompressType compressType) throws RealspaceException {
		File config = new File(configFilePath);
		try {
			// An existing config needs only the shared lock.
			rwLock.readLock().lock();
			if (config.exists()) {
				return config;
			}
		} finally {
			rwLock.readLock().unlock();
		}

		// A missing config is produced under the write lock so no tile read overlaps its creation.
		VectorCacheBuilder cacheBuilder=null;
		try {
			rwLock.writeLock().lock();
			this.builderLock.lock();
			cacheBuilder = this.createBuilder();
			// The finally releases both locks and disposes the builder whether or not generation
			// succeeded.
			if (!cacheBuilder.toConfigFile(config.getAbsolutePath())) {
				throw new RealspaceException("Generate Config File Failed!");
			}
		} finally {
			rwLock.writeLock().unlock();
			this.builderLock.unlock();
			if (cacheBuilder != null) {
				cacheBuilder.dispose();
			}
		}
		return config;
	}

	/**
	 * Loads settings from the config when it exists; otherwise uses dataset bounds, Original
	 * storage, outPutDir and cacheName. The caller owns the returned builder, must dispose it and
	 * holds builderLock while using it.
	 */
	private VectorCacheBuilder createBuilder() {
		VectorCacheBuilder builder = null;
		File configFile = new File(configFilePath);
		builder = new VectorCacheBuilder();
		builder.setDataset((DatasetVector) dataset);
		if (configFile.exists()) {
			builder.fromConfigFile(configFilePath);
			return builder;
		}
		builder.setBounds(dataset.getBounds());
		builder.setStorageType(StorageType.Original);
		builder.setOutputFolder(outPutDir);
		builder.setCacheName(cacheName);
		return builder;
	}

	public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {

		// Zero, negative and tiny scales below 1e-20 are all rejected.
		if (dataParam.scale < 1e-20) {
			throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "scale"));
		}

		try {
			rwLock.readLock().lock();
			// The tile path is computed from scale, row yIndex and column xIndex even when the
			// tile will not be read from disk.
			String dataFileName = this.cacheFile.getTileFullName(dataParam.scale, dataParam.yIndex, dataParam.xIndex, dataParam.fileExtension);
			File dataFile = new File(dataFileName);

			Layer3DDataset ds = this.getLayerDataset();

			// Layers without a local cache get their tile built in memory on every request, and
			// nothing is written to disk.
			boolean b = ds != null && !ds.hasLocalCache;
			VectorCacheBuilder cacheBuilder = null;
			// 缓存先放在输出文件夹的dataName目录下
			if (b) {
				Tile currentTile[] = null;
				try {
					this.builderLock.lock();
					cacheBuilder = createBuilder();
					Rectangle2D tileBounds = this.cacheFile.getTileBounds(dataParam.scale, dataParam.yIndex, dataParam.xIndex);
					if (dataParam.fileExtension.endsWith(attributeFileExtension)) {
						currentTile = cacheBuilder.getTiles(tileBounds, dataParam.scale, VectorCacheTileType.Attribute);
					} else {
						currentTile = cacheBuilder.getTiles(tileBounds, dataParam.scale, VectorCacheTileType.Geometry);
					}
				} finally {
					this.builderLock.unlock();
					if (cacheBuilder != null) {
						cacheBuilder.dispose();
					}
				}
				// Only the first returned tile is used, and the result holds its own copy of the
				// bytes.
				byte[] data = currentTile[0].getData();
				RealspaceDataResult dataResult = new RealspaceDataResult();
				dataResult.dataContent = data.clone();
				dataResult.dataParam = dataParam;
				return dataResult;
			} else if (dataFile.exists()) {
				return getDataResultByDataFile(dataFile, dataParam.dataName, null);
			} else {
				// Otherwise only this one tile is built to disk, with the builder bounds narrowed
				// to its extent and the tile type chosen by extension, and it is then read back
				// like an existing file.
				try {
					this.builderLock.lock();
					cacheBuilder = createBuilder();
					Rectangle2D tileBounds = this.cacheFile.getTileBounds(dataParam.scale, dataParam.yIndex, dataParam.xIndex);
					if (dataParam.fileExtension.endsWith(attributeFileExtension)) {
						cacheBuilder.setVectorCacheTileType(VectorCacheTileType.Attribute);
					} else {
						cacheBuilder.setVectorCacheTileType(VectorCacheTileType.Geometry);
					}
					cacheBuilder.setBounds(tileBounds);
					if (!cacheBuilder.buildWithoutConfigFile()) {
						throw new RealspaceException(resource.getMessage("GENERATE_TILE_FAILED"));
					}
				} finally {
					this.builderLock.unlock();
					if (cacheBuilder != null) {
						cacheBuilder.dispose();
					}
				}

				return getDataResultByDataFile(dataFile, dataParam.dataName, null);
			}
		} finally {
			rwLock.readLock().unlock();
		}

	}

	@Override
	public void dispose() {
		// Releases the listener and this reader's share of the revision manager; the SQLite
		// connection is closed when the last reader of the config leaves.
		if (this.featureListener != null) {
			EventUtils.removeListener(FeatureEditedListener.class, this.featureListener);
			this.featureListener = null;
			this.revisionManager = null;
			RealspaceTilesRevisionManagerContainer.instance.remove(Tool.getUniqueAbsoluteFilePath(this.configFilePath), this);
		}
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(long startRevision) {
		
		// The merged tiles changed after startRevision are stamped with the cache's current
		// revision number, which a client can pass back as its next startRevision.
		RealspaceTilesRevisionInfo info = revisionManager.getTilesRevisionInfo(startRevision);
		info.currentRevision = this.cacheFile.getRevisionNumber();
		return info;
	}

	@Override
	public boolean cleanCacheData() throws RealspaceException {
		try {
			// Removes everything in outPutDir/dataName except .sqlite files, so the revision
			// history survives; a missing or empty folder counts as success.
			File[] cacheFiles = new File(new File(this.outPutDir), getDataName()).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// keep the tile revision databases
					if (name.endsWith(".sqlite")) {
						return false;
					}
					return true;
				}
			});
			if (ArrayUtils.isEmpty(cacheFiles)) {
				return true;
			}
			for (File file : cacheFiles) {
				// Subfolders are removed recursively; a file that cannot be deleted aborts with
				// RealspaceException, and earlier deletions stay done.
				if (file.isDirectory()) {
					FileUtils.deleteDirectory(file);
				} else if (!file.delete()) {
					throw new IOException("Unable to delete file " + file.getAbsolutePath());
				}
			}
			return true;
		} catch (IOException e) {
			throw new RealspaceException(e.getMessage(), e);
		}
	}

	private Layer3DDataset getLayerDataset() {
		// Null when there is no layer or it is of another type.
		if (this.layer instanceof Layer3DDataset) {
			return (Layer3DDataset) this.layer;
		} else {
			return null;
		}
	}

	private void registerListener() {
		this.featureListener = new FeatureEditedLisnterImpl();
		EventUtils.registerEventListener(FeatureEditedListener.class, this.featureListener);
	}

	/*
	 * Listens for feature edits on the dataset, deletes the cache tiles they affect and
	 * records those tiles as a revision in the SQLite revision table.
	 */
	private class FeatureEditedLisnterImpl implements FeatureEditedListener {

		/**
		 * Hash of this reader's workspace connection info, compared with the hash each event
		 * carries so edits in other workspaces are ignored.
		 */
		private String workspaceHash="";
		public FeatureEditedLisnterImpl() {
			this.workspaceHash = String.valueOf(CommontypesConversion.getWorkspaceConnectionInfo(workspace.getConnectionInfo()).hashCode());
		}

		@Override
		public void notifyCleared(String workspaceHash, String dataSourceName, String dataSetName, UserInfo user) {
			if (!matchesDataset(workspaceHash, dataSourceName, dataSetName)) {
				return;
			}
			// Records a revision flagged as all-cleared before any tiles are removed.
			long revision=revisionManager.writeTilesRevisionInfo(new RealspaceTilesRevisionInfo(true));
			// A failed insert returns -1, so the cache's revision number is only advanced for a
			// stored revision.
			if(revision>0){
				cacheFile.updateRevisionNumber(revision);
			}
			File cacheFolder = new File(new File(outPutDir), cacheName);
			// Only subfolders are deleted, under the write lock so no read sees half-deleted
			// tiles; loose files such as the config and the .sqlite database remain.
			if (cacheFolder.exists() && !cacheFolder.isFile()) {
				File[] layerContentFolders = cacheFolder.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (pathname.isDirectory()) {
							return true;
						}
						return false;
					}
				});
				if (ArrayUtils.isEmpty(layerContentFolders)) {
					return;
				}
				try {
					rwLock.writeLock().lock();
					for (File folder : layerContentFolders) {
						FileUtils.deleteQuietly(folder);
					}
				} finally {
					rwLock.writeLock().unlock();
				}
			}

		}

		@Override
		public void notifyDeleted(String workspaceHash, String dataSourceName, String dataSetName, List<Feature> features,UserInfo user) {
			if (!matchesDataset(workspaceHash, dataSourceName, dataSetName)) {
				return;
			}
			// Deleted features have both tile types removed, and nothing is rebuilt for them.
			applyFeatureChanges(workspaceHash, dataSourceName, dataSetName,features, ModifyType.Delete);

		}

		@Override
		public void notifyUpdated(String workspaceHash, String dataSourceName, String dataSetName, List<com.torrerio.services.event.FeatureEditedListener.FeatureEditedItem> features,UserInfo user) {
			if (!matchesDataset(workspaceHash, dataSourceName, dataSetName)) {
				return;
			}
			List<Feature> attributeFeatures = new ArrayList<Feature>();
			List<Feature> geometryFeatures = new ArrayList<Feature>();
			List<Feature> updateGeometryFeatures = new ArrayList<Feature>();
			// Source and target of each item are both collected, so tiles at the old and new
			// positions are invalidated; an item can land in both lists.
			for (FeatureEditedItem item : features) {
				if (item.attributeEdited) {
					// attribute modify 
					attributeFeatures.add(item.sourceFeature);
					attributeFeatures.add(item.targetFeature);
				}
				if (item.geometryEdited) {
					geometryFeatures.add(item.sourceFeature);
					geometryFeatures.add(item.targetFeature);
					updateGeometryFeatures.add(item.targetFeature);
				}
			}

			Tile attributeTiles[] = computeAffectedTiles(attributeFeatures);
			cacheFile.deleteAttributeTiles(attributeTiles);

			Tile geometryAffectedTiles[] = computeAffectedTiles(geometryFeatures);
			cacheFile.deleteGeometryTiles(geometryAffectedTiles);
			
			// Only geometry tiles at the targets' positions are rebuilt now; attribute tiles and
			// the other removed tiles are built again when getDataByIndex next requests them.
			Tile updateGeometryTiles[] = computeAffectedTiles(updateGeometryFeatures);
			rebuildTiles(updateGeometryTiles);
			
			// refresh bounds
			refreshBounds();
			RealspaceTilesRevisionInfo revisionInfo = new RealspaceTilesRevisionInfo();
			
			// toRevisionTiles removes duplicates and sorts the tiles before they are stored.
			RealspaceTilesRevisionInfo.Tile[]  afTiles = toRevisionTiles(attributeTiles);
			revisionInfo.attributeTiles =  afTiles;

			RealspaceTilesRevisionInfo.Tile[] geTiles = toRevisionTiles(geometryAffectedTiles);

			revisionInfo.geometryTiles = geTiles;

			long revision = revisionManager.writeTilesRevisionInfo(revisionInfo);
			if (revision > 0) {
				cacheFile.updateRevisionNumber(revision);
			}
		}

		/**
		 * One affected tile set drives deletion of both tile types and both revision lists. Tiles
		 * are deleted, the revision recorded, the config refreshed if bounds changed, and only for
		 * additions are geometry tiles rebuilt.
		 */
		private void applyFeatureChanges(String workspaceHashCode, String dataSourceNameTmp,String dataSetNameTmp, List<Feature> features, ModifyType type) {
			// compute tile info for all features;
			Tile[] affectedTiles = this.computeAffectedTiles(features);
			cacheFile.deleteAttributeTiles(affectedTiles);
			cacheFile.deleteGeometryTiles(affectedTiles);

			RealspaceTilesRevisionInfo revisionInfo = new RealspaceTilesRevisionInfo();
			
			RealspaceTilesRevisionInfo.Tile[]  afTiles = toRevisionTiles(affectedTiles);
			revisionInfo.attributeTiles =  afTiles;

			RealspaceTilesRevisionInfo.Tile[] geTiles = toRevisionTiles(affectedTiles);

			revisionInfo.geometryTiles =  geTiles;
			
			
			long revision = revisionManager.writeTilesRevisionInfo(revisionInfo);
			if (revision > 0) {
				cacheFile.updateRevisionNumber(revision);
			}

			// rewrite the cache config when the dataset bounds have changed
			refreshBounds();
			// regenerate the geometry tiles of added features
			if (ModifyType.Add.equals(type)) {
				rebuildTiles(affectedTiles);
			}
		}

		private void refreshBounds() {
			// When the dataset bounds differ from the cache's, the config is rewritten with the
			// new bounds under both locks and cacheFile is reopened so later lookups use the new
			// tiling.
			Rectangle2D cacheBounds = cacheFile.getBounds();
			Rectangle2D bounds = dataset.getBounds();
			if (!bounds.equals(cacheBounds)) {
				VectorCacheBuilder builder = null;
				try {
					rwLock.writeLock().lock();
					builderLock.lock();
					builder = createBuilder();
					// getConfig takes the read lock while this thread holds the write lock;
					// ReentrantReadWriteLock lets the writer acquire it, so this does not block.
					File configFile = getConfig(null);
					builder.setBounds(bounds);
					// The old cache file is disposed before its config is deleted and regenerated,
					// then a new instance is opened on the rewritten file.
					cacheFile.dispose();
					FileUtils.deleteQuietly(configFile);
					builder.toConfigFile(configFile.getAbsolutePath());
					cacheFile = new VectorCacheFile();
					cacheFile.open(configFile.getAbsolutePath(), cachePassword);
				} catch (RealspaceException e) {
					logger.error(e.getMessage());
				} finally {
					rwLock.writeLock().unlock();
					builderLock.unlock();
					if (builder != null) {
						builder.dispose();
					}
				}
			}
		}

		/**
		 * Builds each tile's geometry separately by setting the builder bounds to that tile's
		 * extent; null or empty input only takes and releases the locks.
		 */
		private void rebuildTiles(Tile[] willModifyTiles) {
			try {
				rwLock.readLock().lock();
				builderLock.lock();
				if (ArrayUtils.isNotEmpty(willModifyTiles)) {
					VectorCacheBuilder builder = createBuilder();
					try {
						for (Tile tile : willModifyTiles) {
							builder.setBounds(cacheFile.getTileBounds(tile.getScale(), tile.getRow(), tile.getColumn()));
							builder.setVectorCacheTileType(VectorCacheTileType.Geometry);
							builder.buildWithoutConfigFile();
						}
					} finally {
						builder.dispose();
					}
				}
			} finally {
				builderLock.unlock();
				rwLock.readLock().unlock();
			}
		}

		@Override
		public void notifyAdded(String workspaceHash, String dataSourceName, String dataSetName, List<Feature> features,UserInfo user) {
			if (!matchesDataset(workspaceHash, dataSourceName, dataSetName)) {
				return;
			}
			applyFeatureChanges(workspaceHash, dataSourceName, dataSetName, features, ModifyType.Add);

		}

		private boolean matchesDataset(String workspaceHash, String dataSourceName, String dataSetName) {
			// All three names must match exactly, with case-sensitive comparison, and a revision
			// manager must exist.
			if (this.workspaceHash.equals(workspaceHash) && dataSourceName.equals(DynamicVectorRealspaceDataReader.this.dataSourceName)
					&& dataSetName.equals(datasetName) && revisionManager != null) {
				return true;
			}
			return false;
		}

		/**
		 * Each feature is reduced to one inner point of its geometry, and only the tiles
		 * containing that point at each cache scale count. Duplicates are kept: two features in
		 * one tile across 3 scales give 6 entries, 3 distinct.
		 */
		private Tile[] computeAffectedTiles(List<Feature> features) {

			List<Tile> allTiles = new ArrayList<Tile>();

			double[] levels = cacheFile.getScales();

			for (Feature feature : features) {
				Point2D point2D = CommontypesConversion.getUGOGeometry(feature.geometry).getInnerPoint();
				for (double level : levels) {
					Tile[] affectedTiles = cacheFile.computeTiles(level, new Point2D[] { point2D });
					if (ArrayUtils.isEmpty(affectedTiles)) {
						continue;
					}
					for (Tile tile : affectedTiles) {
						RealspaceTilesRevisionInfo.Tile myTile = new RealspaceTilesRevisionInfo.Tile();
						myTile.scale = tile.getScale();
						myTile.x = tile.getColumn();
						myTile.y = tile.getRow();

						allTiles.add(tile);
					}

				}
			}

			return allTiles.toArray(new Tile[allTiles.size()]);
		}

		private RealspaceTilesRevisionInfo.Tile[] toRevisionTiles(Tile[] tiles) {
			// The TreeSet drops duplicates and orders the tiles by their natural ordering, so each
			// tile appears once in the stored JSON.
			Set<RealspaceTilesRevisionInfo.Tile> returnValue = new TreeSet<RealspaceTilesRevisionInfo.Tile>();
			for(Tile tile:tiles){
				RealspaceTilesRevisionInfo.Tile rrTile = new RealspaceTilesRevisionInfo.Tile();
				rrTile.scale = tile.getScale();
				rrTile.x = tile.getColumn();
				rrTile.y = tile.getRow();
				returnValue.add(rrTile);
			}
			return returnValue.toArray(new RealspaceTilesRevisionInfo.Tile[returnValue.size()]);
		}

		

	}

	/**
	 * Keeps one revision manager per normalized config path together with the readers that
	 * reference it; synchronized methods keep the list consistent across concurrent init and
	 * dispose.
	 */
	private static class RealspaceTilesRevisionManagerContainer {
		private List<ObjectReferencePair<RealspaceTilesRevisionManager, Object>> managerPairs = new ArrayList<ObjectReferencePair<RealspaceTilesRevisionManager, Object>>();

		public static RealspaceTilesRevisionManagerContainer instance = new RealspaceTilesRevisionManagerContainer();

		/**
		 * The first reader of a path creates and initializes the manager, and later readers are
		 * added to its reference list. If initialization fails, null is returned and nothing is
		 * stored, so a later call tries again.
		 */
		public synchronized RealspaceTilesRevisionManager get(String configPath, Object realspaceDataReader) {
			ObjectReferencePair<RealspaceTilesRevisionManager, Object> matchesItem = this.findPair(configPath);
			if (matchesItem != null) {
				matchesItem.add(realspaceDataReader);
				return matchesItem.obj;
			}
			RealspaceTilesRevisionManager revisionMgr = new RealspaceTilesRevisionManager(configPath);
			boolean inited = revisionMgr.init();
			if (!inited) {
				return null;
			}

			ObjectReferencePair<RealspaceTilesRevisionManager, Object> pair = new ObjectReferencePair<RealspaceTilesRevisionManager, Object>(
					revisionMgr, realspaceDataReader);

			this.managerPairs.add(pair);
			return revisionMgr;

		}

		/**
		 * The manager is dropped and its connection closed only when its last reader leaves.
		 */
		public synchronized void remove(String configPath, Object realspaceDataReader) {
			ObjectReferencePair<RealspaceTilesRevisionManager, Object> matchesItem = this.findPair(configPath);
			if (matchesItem == null) {
				return;
			}
			matchesItem.remove(realspaceDataReader);
			if (matchesItem.referenceList.size() == 0) {
				this.managerPairs.remove(matchesItem);
				// dispose
				matchesItem.obj.close();
			}
		}

		/**
		 * Linear search by exact string, so callers must pass the same normalized path form.
		 */
		private ObjectReferencePair<RealspaceTilesRevisionManager, Object> findPair(String configPath) {
			for (ObjectReferencePair<RealspaceTilesRevisionManager, Object> matchesItem : this.managerPairs) {
				if (matchesItem.obj.configFile.equals(configPath)) {
					return matchesItem;
				}
			}
			return null;
		}
	}

	/**
	 * Stores one row per revision, keyed by the revision number, with the JSON of the changed
	 * tiles as content.
	 */
	private static class RealspaceTilesRevisionManager {
		private static final String TABLE_NAME = "tilerevisioninfo", CREATE_TABLE_SQL = String.format(
				"create table %s (revision_number integer primary key,content text)", TABLE_NAME),

		INSERT_SQL = String.format("insert into %s(revision_number,content) values(?,?)", TABLE_NAME), SELECT_SQL = String
				.format("select content from %s where revision_number>?", TABLE_NAME);

		private FastJsonUtils jsonUtils = new FastJsonUtils();
		private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
		private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
		private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

		private Connection connection = null;
		private String configFile = null;

		public RealspaceTilesRevisionManager(String configFile) {
			this.configFile = configFile;
		}

		/**
		 * The database sits beside the config and is named after it, so roads.scv gives
		 * roads.scv_tilesversion.sqlite. Returns false on no connection, a failed table creation
		 * or an SQLException.
		 */
		public boolean init() {
			File file = new File(this.configFile);
			connection = SQLiteUtil.getConnection(
					new File(file.getParentFile(), String.format("%s_tilesversion.sqlite", FilenameUtils.getName(file.getName()))).getAbsolutePath(),
					false, false);
			try {
				if (connection == null || connection.isClosed()) {
					return false;
				}
				// create table
				if (!SQLiteUtil.isTableExisted(connection, TABLE_NAME)) {
					int r = SQLiteUtil.executeUpdate(connection, CREATE_TABLE_SQL);
					if (r < 0) {
						return false;
					}
				}

				return true;
			} catch (SQLException e) {
				return false;
			}
		}

		/**
		 * The 1 ms sleep inside the write lock makes consecutive calls read different millisecond
		 * values, which serve as the primary key and the revision number. Returns -1 on failure,
		 * which callers treat as no new revision.
		 */
		public long writeTilesRevisionInfo(RealspaceTilesRevisionInfo info) {
			String  tilesJson = JsonConverter.toJson(info);
			PreparedStatement statement = null;
			writeLock.lock();
			try {
				Thread.sleep(1);
				long revision = System.currentTimeMillis();
				statement = connection.prepareStatement(INSERT_SQL);
				statement.setLong(1, revision);
				statement.setString(2, tilesJson);
				statement.execute();
				connection.commit();
				return revision;
			} catch (SQLException e) {
				logger.warn(e.getMessage());
				return -1;
			} catch (InterruptedException e) {
				logger.warn(e.getMessage());
				return -1;
			} finally {
				writeLock.unlock();
				SQLiteUtil.closeQuietly(statement);
			}

		}

		public RealspaceTilesRevisionInfo getTilesRevisionInfo(long startRevision) {
			// A negative start returns empty info without querying.
			if (startRevision < 0) {
				return new RealspaceTilesRevisionInfo();
			}
			Set<RealspaceTilesRevisionInfo.Tile> allAttributeAffectedTiles = new TreeSet<RealspaceTilesRevisionInfo.Tile>();
			Set<RealspaceTilesRevisionInfo.Tile> allGeometryAffectedTiles = new TreeSet<RealspaceTilesRevisionInfo.Tile>();
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			try {
				readLock.lock();
				statement = connection.prepareStatement(SELECT_SQL);
				statement.setLong(1, startRevision);
				resultSet = statement.executeQuery();
				// Tiles from every row after startRevision are unioned; for rows 100 with A,B and
				// 200 with B,C, a start of 50 gives A,B,C and a start of 100 gives B,C. An
				// all-cleared row is returned alone in place of the union.
				while (resultSet.next()) {
					String json = resultSet.getString(1);
					RealspaceTilesRevisionInfo info = jsonUtils.fromJson(json, RealspaceTilesRevisionInfo.class);
					if (info.allCleared) {
						return info;
					}
					if (ArrayUtils.isNotEmpty(info.attributeTiles)) {
						allAttributeAffectedTiles.addAll(Arrays.asList(info.attributeTiles));
					}
					if (ArrayUtils.isNotEmpty(info.geometryTiles)) {
						allGeometryAffectedTiles.addAll(Arrays.asList(info.geometryTiles));
					}
				}
			} catch (SQLException e) {
				// Errors are only logged, and the tiles merged before the error are still
				// returned.
				logger.warn(e.getMessage());
			} catch (JSONException e) {
				logger.warn(e.getMessage());
			} finally {
				readLock.unlock();
				SQLiteUtil.closeQuietly(resultSet, statement);
			}
			RealspaceTilesRevisionInfo tilesRevisionInfo = new RealspaceTilesRevisionInfo();
			tilesRevisionInfo.attributeTiles = allAttributeAffectedTiles.toArray(new RealspaceTilesRevisionInfo.Tile[allAttributeAffectedTiles.size()]);
			tilesRevisionInfo.geometryTiles = allGeometryAffectedTiles.toArray(new RealspaceTilesRevisionInfo.Tile[allGeometryAffectedTiles.size()]);
			tilesRevisionInfo.startRevidsion = startRevision;
			return tilesRevisionInfo;
		}

		public void close() {
			SQLiteUtil.close(connection);
		}

	}

	/**
	 * Only Add causes applyFeatureChanges to rebuild tiles; the other values only delete them.
	 */
	private enum ModifyType {
		Add, Update, Delete
	}

}
