/*
 * Serves tiled 3D vector cache files for one scene layer, generating them on demand with
 * OSGBVectorCacheBuilder in the S3MB file type. init resolves where the .scp config file lives,
 * has getConfig generate it, fills a tile-name-to-bounds map from the builder, registers an edit
 * listener and removes cached data. getDataFileByPath resolves a request path, matches its first
 * segment to a tile's bounds, and builds that tile when its file is missing or the source file's
 * timestamp has changed. Edit notifications for the matching dataset regenerate the config, reload
 * the bounds map and rebuild tiles containing edited feature positions. cacheLock guards the
 * config and full invalidation, while buildLock serializes every builder run.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.OSGBVectorCacheBuilder;
import com.torrerio.data.processing.TileInfos;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.realspace.Layer3DDataset;
import com.torrerio.realspace.Scene;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.hsqldb.lib.StringUtil;
import org.slf4j.cal10n.LocLogger;

public class DynamicOSGBVectorRealspaceDataReader extends DynamicRealspaceDataReader {
	private static LocLogger logger = LogUtil.getLocLogger(DynamicOSGBVectorRealspaceDataReader.class,
			DynamicOSGBVectorRealspaceDataReader.resource);
	private FeatureEditedListener featureEditedListener = null;
	private String datasetName;
	private String dataSourceName;
	private String configFilePath;
	private String layerDataName;
	/**
	 * Keyed by tile name, which getDataFileByPath matches against the first segment of a request
	 * path; reloadTileBounds replaces the whole map rather than changing it in place.
	 */
	private volatile Map<String, Rectangle2D> tileBoundsMap;
	/**
	 * Captured from the layer in init and set back on the layer by rebuildConfigFile before each
	 * regeneration.
	 */
	private double tileWidth;
	private Scene scene;
	private Layer3DDataset layer3DDataset;
	/**
	 * Source file timestamp at construction or at the last full invalidation; a different current
	 * value makes getDataFileByPath discard all cached tiles.
	 */
	private long lastSourceModified;
	private File sourceFile;
	/**
	 * The read lock covers only the config existence check; the write lock covers config
	 * generation, tag stripping and full invalidation, so a reader never sees a half-written
	 * config.
	 */
	private ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
	/**
	 * Held around every builder run, including single-tile builds that take no cacheLock, so at
	 * most one builder writes output at a time.
	 */
	private ReentrantLock buildLock = new ReentrantLock();

	/**
	 * The source file is the server path from the named datasource's connection info. scene and
	 * layer3DDataset are set only when the scene opens; otherwise they stay null.
	 */
	public DynamicOSGBVectorRealspaceDataReader(Workspace workspace, String sceneName,
												String layerName, String sourceDatasourceName) {
		super(workspace);
		String server = workspace.getDatasources().get(sourceDatasourceName).getConnectionInfo().getServer();
		sourceFile = new File(server);
		lastSourceModified = sourceFile.lastModified();
		dataSourceName = sourceDatasourceName;
		Scene scene = new Scene();
		scene.setWorkspace(workspace);
		if (scene.open(sceneName)) {
			this.scene = scene;
			layer3DDataset = (Layer3DDataset) scene.getLayers().get(layerName);
		}
	}

	@Override
	public File getConfig(CompressType ct) throws RealspaceException {
		File confFile = new File(configFilePath);
		OSGBVectorCacheBuilder osgbVectorCacheBuilder = null;
		try {
			cacheLock.readLock().lock();
			if (confFile.exists()) {
				return confFile;
			}
		} finally {
			cacheLock.readLock().unlock();
		}
		try {
			cacheLock.writeLock().lock();
			buildLock.lock();
			osgbVectorCacheBuilder = createCacheBuilder();
			boolean build = osgbVectorCacheBuilder.toConfigAndIndexFile(confFile.getAbsolutePath());
			if (!build) {
				throw new RealspaceException("Generate Config File Failed!");
			}
		} finally {
			cacheLock.writeLock().unlock();
			buildLock.unlock();
			// Disposing in finally frees the builder whether generation succeeded or threw.
			if (osgbVectorCacheBuilder != null) {
				osgbVectorCacheBuilder.dispose();
			}
		}
		//对于生成的配置文件再做一次处理，需要加锁避免去掉BoundingSphere标签后影响获取文件服务
		cacheLock.writeLock().lock();
		try {
			stripBoundingSphereTags(confFile);
		} catch (IOException e) {
			throw new RealspaceException("Modify Config File Failed!");
		} finally {
			cacheLock.writeLock().unlock();
		}
		return confFile;
	}

	/**
	 * Rewrites the config line by line, removing these exact tag strings and dropping lines that
	 * end up empty. A line containing only the indented Radius tag keeps its indentation, so it is
	 * not empty and is still written. The result is written to a temp file, then the original is
	 * deleted and the temp file is renamed in its place.
	 */
	private void stripBoundingSphereTags(File confFile) throws IOException {
		// The temp file is created next to the config so the final rename stays within one
		// directory.
		File tempFile = File.createTempFile("file", ".scp", confFile.getParentFile());
		String charset = "UTF-8";
		String BoundingSphereTags = "<sml:BoundingSphere>";
		String BoundingSphereEndTags = "</sml:BoundingSphere>";
		String CenterXTagsDouble = "<sml:CenterX>0.000000</sml:CenterX>";
		String CenterXTagsInt = "<sml:CenterX>0.000000</sml:CenterX>";
		String CenterYTags = "<sml:CenterY>0.000000</sml:CenterY>";
		String CenterZTags = "<sml:CenterZ>0.000000</sml:CenterZ>";
		String RadiusTags = "<sml:Radius>-1.000000</sml:Radius>";
		try (BufferedReader reader =
					 new BufferedReader(new InputStreamReader(new FileInputStream(confFile), charset));
			 PrintWriter writer = new PrintWriter(
					 new OutputStreamWriter(new FileOutputStream(tempFile), charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replace(BoundingSphereTags, "");
				line = line.replace(BoundingSphereEndTags, "");
				line = line.replace(CenterXTagsDouble, "");
				line = line.replace(CenterXTagsInt, "");
				line = line.replace(CenterYTags, "");
				line = line.replace(CenterZTags, "");
				line = line.replace(RadiusTags, "");
				if(!line.isEmpty()){
					writer.println(line);
				}
			}
		} catch (IOException ex) {
			throw ex;
		}
		confFile.delete();
		tempFile.renameTo(confFile);
	}

	protected RealspaceDataResult getDataByIndex(RealspaceDataParam realspaceDataParam) throws RealspaceException {
		return null;
	}

	/**
	 * The relative path is resolved against the config file's directory and rejected if it leads
	 * outside it. A relative path "a/b.s3mb" looks up tile "a" in tileBoundsMap, and only that
	 * tile's bounds are built.
	 */
	public File getDataFileByPath(RealspaceDataParam realspaceDataParam) throws RealspaceException {
		File configfile = new File(configFilePath);
		File dataFile = new File(configfile.getParentFile(), realspaceDataParam.relativePath);
		try {
			if (!isInsideDirectory(configfile.getParentFile(), dataFile)) {
				throw new RealspaceException("Invalid Relative Path!");
			}
		} catch (IOException e) {
			throw new RealspaceException("Invalid Relative Path!");
		}
		// The timestamp check runs only when a source file is known and the layer has no local
		// cache; otherwise the last else branch handles the request.
		if (sourceFile != null && !getLayerInfo().hasLocalCache) {
			long modifyTime = sourceFile.lastModified();
			// Source changed: all cached data is removed under the write lock, then only the
			// requested tile is rebuilt.
			if (modifyTime != lastSourceModified) {
				OSGBVectorCacheBuilder osgbVectorCacheBuilder = null;
				try {
					cacheLock.writeLock().lock();
					buildLock.lock();
					// The new timestamp is stored before the rebuild, so later requests see it and
					// do not repeat the invalidation.
					lastSourceModified = modifyTime;
					cleanCacheData();
					String[] datasplit = realspaceDataParam.relativePath.split("/");
					Rectangle2D dataBounds = tileBoundsMap.get(datasplit[0]);
					// When the first segment names no known tile, nothing is built and the
					// returned file may not exist.
					if (dataBounds != null) {
						osgbVectorCacheBuilder = createCacheBuilder();
						osgbVectorCacheBuilder.setBounds(dataBounds);
						boolean build = osgbVectorCacheBuilder.buildWithoutConfigFile();
						if (!build) {
							throw new RealspaceException("Generate Cache File Failed!");
						}
					}
				} finally {
					cacheLock.writeLock().unlock();
					buildLock.unlock();
					if (osgbVectorCacheBuilder != null) {
						osgbVectorCacheBuilder.dispose();
					}
				}
			} else {
				// Source unchanged: an existing file is returned at once; a missing one is built
				// under buildLock only.
				if (dataFile.exists()) {
					return dataFile;
				}
				String[] datasplit = realspaceDataParam.relativePath.split("/");
				Rectangle2D dataBounds = tileBoundsMap.get(datasplit[0]);
				OSGBVectorCacheBuilder osgbVectorCacheBuilder = null;
				if (dataBounds != null) {
					try {
						buildLock.lock();
						osgbVectorCacheBuilder = createCacheBuilder();
						osgbVectorCacheBuilder.setBounds(dataBounds);
						boolean build = osgbVectorCacheBuilder.buildWithoutConfigFile();
						if (!build) {
							throw new RealspaceException("Generate Cache File Failed!");
						}
					} finally {
						buildLock.unlock();
						if (osgbVectorCacheBuilder != null) {
							osgbVectorCacheBuilder.dispose();
						}
					}
				}
			}
		} else {
			// Without timestamp checks, an existing file is served directly and a missing tile is
			// built on demand.
			if (dataFile.exists()) {
				return dataFile;
			}
			String[] datasplit = realspaceDataParam.relativePath.split("/");
			Rectangle2D dataBounds = tileBoundsMap.get(datasplit[0]);
			OSGBVectorCacheBuilder osgbVectorCacheBuilder = null;
			if (dataBounds != null) {
				try {
					buildLock.lock();
					osgbVectorCacheBuilder = createCacheBuilder();
					osgbVectorCacheBuilder.setBounds(dataBounds);
					boolean build = osgbVectorCacheBuilder.buildWithoutConfigFile();
					if (!build) {
						throw new RealspaceException("Generate Cache File Failed!");
					}
				} finally {
					buildLock.unlock();
					if (osgbVectorCacheBuilder != null) {
						osgbVectorCacheBuilder.dispose();
					}
				}
			}
		}
		// Returned after a build attempt; if no tile bounds matched, the file may still be absent.
		return dataFile;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator in
	 * the prefix keeps a base of "/data/cache" from accepting "/data/cache2/x".
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	@Override
	public void init() {
		try {
			if (this.layer != null) {
				datasetName = this.getLayerInfo().dataset.name;
				dataSourceName = this.getLayerInfo().dataset.dataSourceName;
				layerDataName = this.layer.dataName;
				com.torrerio.services.components.commontypes.Layer3DDataset layer3DDataset = this.getLayerInfo();
				this.dataset = getDataset(layer3DDataset.dataset);
				if (StringUtil.isEmpty(layer3DDataset.preCachePath)) {
					this.configFilePath = new File(new File(this.outPutDir), String.format("%s/%s.scp",
							this.layer.dataName, this.layer.dataName)).getAbsolutePath();
				} else {
					this.configFilePath = Tool.getUniqueAbsoluteFilePath(
							new File(new File(workspacePath), layer3DDataset.preCachePath).getAbsolutePath());
					// The config sits in a folder named after the data inside the output
					// directory, so the output directory becomes the config file's grandparent.
					// Example: "ws/cache/L/L.scp" gives "ws/cache".
					this.outPutDir = new File(configFilePath).getParentFile().getParent();
				}
			} else if (this.dataset != null) {
				datasetName = this.dataset.getName();
				dataSourceName = this.dataset.getDatasource().getAlias();
				layerDataName = String.format("%s@%s", this.dataset.getName(), this.dataset.getDatasource().getAlias());
				this.configFilePath = new File(new File(this.outPutDir), String.format("%s/%s.scp",
						this.layerDataName, this.layerDataName)).getAbsolutePath();
			}
			tileBoundsMap = new HashMap<>();
			getConfig(null);
			tileWidth = layer3DDataset.getTileWidth();
			// The map is filled from the builder's tile list, after getConfig has produced the
			// config file.
			ArrayList<TileInfos> tileInfos = createCacheBuilder().getTileInfosArray();
			for (int i = 0; i < tileInfos.size(); i++) {
				tileBoundsMap.put(tileInfos.get(i).getName(), tileInfos.get(i).getBounds());
			}
			registerFeatureListener();
			// With the default layout, the removed directory is the one holding the .scp file, so
			// the next getConfig call generates it again.
			cleanCacheData();
		} catch (RealspaceException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Any layer that is not a commontypes Layer3DDataset makes this throw a RuntimeException.
	 */
	private com.torrerio.services.components.commontypes.Layer3DDataset getLayerInfo() {
		if (this.layer instanceof com.torrerio.services.components.commontypes.Layer3DDataset) {
			return (com.torrerio.services.components.commontypes.Layer3DDataset) this.layer;
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * A new builder on each call; callers dispose it after use.
	 */
	private OSGBVectorCacheBuilder createCacheBuilder() {
		OSGBVectorCacheBuilder builder = new OSGBVectorCacheBuilder(scene, layer3DDataset, outPutDir, layerDataName);
		builder.setFileType(CacheFileType.S3MB);
		return builder;
	}

	/**
	 * The listener is registered through EventUtils and then receives edit events that
	 * matchesDataset filters.
	 */
	private void registerFeatureListener() {
		this.featureEditedListener = new FeatureEditedLisnterImpl();
		EventUtils.registerEventListener(FeatureEditedListener.class, this.featureEditedListener);
	}

	@Override
	public boolean cleanCacheData() throws RealspaceException {
		// The directory removed here is named after layerDataName, which init sets in both the
		// layer and the dataset branch.
		deleteRecursively(new File(outPutDir, layerDataName));
		return true;
	}

	/**
	 * Children are deleted first because a directory is deleted only when empty. listFiles returns
	 * null for a missing path or a plain file, and then only the final delete runs.
	 */
	private void deleteRecursively(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				} else {
					deleteRecursively(file);
				}
			}
		}
		dir.delete();
	}

	/**
	 * Compares each event's workspace hash, datasource and dataset name with this reader's before
	 * acting.
	 */
	private class FeatureEditedLisnterImpl implements FeatureEditedListener {

		private String workspaceHash = "";

		public FeatureEditedLisnterImpl() {
			// The hash string comes from the converted workspace connection info, for comparison
			// with the hash each event carries.
			workspaceHash = String.valueOf(CommontypesConversion.getWorkspaceConnectionInfo(workspace.getConnectionInfo()).hashCode());
		}

		@Override
		public void notifyCleared(String workspaceHash, String _dataSourceName, String _datasetName, UserInfo userInfo) {
			boolean correctDataset = matchesDataset(workspaceHash, _dataSourceName, _datasetName);
			if (!correctDataset) {
				return;
			}

		}

		@Override
		public void notifyDeleted(String workspaceHash, String _dataSourceName, String _datasetName,
				List<Feature> feature, UserInfo userInfo) {
			boolean correctDataset = matchesDataset(workspaceHash, _dataSourceName, _datasetName);
			if (!correctDataset) {
				return;
			}
			try {
				rebuildConfigFile();
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}
			reloadTileBounds();
			ArrayList<Point2D> featureOrigin = new ArrayList<>();
			for (int i = 0; i < feature.size(); i++) {
				Geometry3D geometry = (Geometry3D) feature.get(i).geometry;
				featureOrigin.add(new Point2D(geometry.position.x, geometry.position.y));
			}
			HashMap<String, Rectangle2D> tileboundstoUpdate = findIntersectingTiles(featureOrigin);
			Collection<Rectangle2D> rectangle2Ds = tileboundstoUpdate.values();
			for (Rectangle2D rectangle2D : rectangle2Ds) {
				try {
					buildTile(rectangle2D);
				} catch (RealspaceException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}

		@Override
		public void notifyUpdated(String workspaceHash, String _dataSourceName, String _datasetName,
				List<FeatureEditedListener.FeatureEditedItem> feature, UserInfo userInfo) {
			boolean correctDataset = matchesDataset(workspaceHash, _dataSourceName, _datasetName);
			if (!correctDataset) {
				return;
			}
			try {
				rebuildConfigFile();
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}
			reloadTileBounds();
			ArrayList<Point2D> featureOrigin = new ArrayList<>();
			for (int i = 0; i < feature.size(); i++) {
				Geometry3D geometrySource = (Geometry3D) feature.get(i).sourceFeature.geometry;
				Geometry3D geometryTarget = (Geometry3D) feature.get(i).targetFeature.geometry;
				featureOrigin.add(new Point2D(geometrySource.position.x, geometrySource.position.y));
				featureOrigin.add(new Point2D(geometryTarget.position.x, geometryTarget.position.y));
			}
			HashMap<String, Rectangle2D> tileboundstoUpdate = findIntersectingTiles(featureOrigin);
			Collection<Rectangle2D> rectangle2Ds = tileboundstoUpdate.values();
			for (Rectangle2D rectangle2D : rectangle2Ds) {
				try {
					buildTile(rectangle2D);
				} catch (RealspaceException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}

		/**
		 * Sets the dataset's full bounds on the builder so the regenerated config covers features
		 * added since init, and strips tags inside the same locks as generation.
		 */
		private void rebuildConfigFile() throws RealspaceException {
			File confFile = new File(configFilePath);
			OSGBVectorCacheBuilder osgbVectorCacheBuilder = null;
			try {
				cacheLock.writeLock().lock();
				buildLock.lock();
				osgbVectorCacheBuilder = createCacheBuilder();
				layer3DDataset.setTileWidth(tileWidth);
				osgbVectorCacheBuilder.setLayer(layer3DDataset);
				osgbVectorCacheBuilder.setBounds(dataset.getBounds());
				boolean build = osgbVectorCacheBuilder.toConfigAndIndexFile(confFile.getAbsolutePath());
				if (!build) {
					throw new RealspaceException("Generate Config File Failed!");
				}
				stripBoundingSphereTags(confFile);
			} catch (IOException e) {
				throw new RealspaceException("Modify Config File Failed!");
			} finally {
				cacheLock.writeLock().unlock();
				buildLock.unlock();
				if (osgbVectorCacheBuilder != null) {
					osgbVectorCacheBuilder.dispose();
				}
			}
		}

		private void reloadTileBounds() {
			OSGBVectorCacheBuilder builder = createCacheBuilder();
			ArrayList<TileInfos> tileInfos;
			try {
				tileInfos = builder.getTileInfosArray();
			} finally {
				builder.dispose();
			}
			// A new map is filled and then published in one assignment, so a concurrent tile
			// request sees either the old or the new tile list.
			Map<String, Rectangle2D> newTileBoundsMap = new HashMap<>();
			for (int i = 0; i < tileInfos.size(); i++) {
				newTileBoundsMap.put(tileInfos.get(i).getName(), tileInfos.get(i).getBounds());
			}
			tileBoundsMap = newTileBoundsMap;
		}

		/**
		 * Checks every point against every tile, so the cost is points times tiles. A tile matched
		 * by several points is added once, as a copy of its bounds.
		 */
		private HashMap<String, Rectangle2D> findIntersectingTiles(
				ArrayList<com.torrerio.data.Point2D> featureOrigin) {
			HashMap<String, Rectangle2D> tileboundstoUpdate = new HashMap<>();
			for (int i = 0; i < featureOrigin.size(); i++) {
				//寻找几何中心点在范围内的瓦片
				Iterator<Map.Entry<String, Rectangle2D>> iterator = tileBoundsMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Rectangle2D> entry = iterator.next();
					if (entry.getValue().contains(featureOrigin.get(i))) {
						if (!tileboundstoUpdate.containsKey(entry.getKey())) {
							tileboundstoUpdate.put(entry.getKey(), new Rectangle2D(entry.getValue()));
						}
					}
				}
			}
			return tileboundstoUpdate;
		}

		/**
		 * Holds buildLock only, so readers checking the config under cacheLock are not blocked
		 * while one tile builds.
		 */
		private void buildTile(Rectangle2D rectangle2D) throws RealspaceException {
			OSGBVectorCacheBuilder osgbVectorCacheBuilder = null;
			if (rectangle2D != null) {
				try {
					buildLock.lock();
					osgbVectorCacheBuilder = createCacheBuilder();
					osgbVectorCacheBuilder.setBounds(rectangle2D);
					boolean build = osgbVectorCacheBuilder.buildWithoutConfigFile();
					if (!build) {
						throw new RealspaceException("Generate Cache File Failed!");
					}
				} finally {
					buildLock.unlock();
					if (osgbVectorCacheBuilder != null) {
						osgbVectorCacheBuilder.dispose();
					}
				}
			}
		}

		@Override
		public void notifyAdded(String workspaceHash, String _dataSourceName, String _datasetName,
				List<Feature> feature, UserInfo userInfo) {
			boolean correctDataset = matchesDataset(workspaceHash, _dataSourceName, _datasetName);
			if (!correctDataset) {
				return;
			}
			try {
				rebuildConfigFile();
			} catch (RealspaceException e) {
				throw new IllegalArgumentException(e);
			}
			reloadTileBounds();
			ArrayList<Point2D> featureOrigin = new ArrayList<>();
			for (int i = 0; i < feature.size(); i++) {
				Geometry3D geometry = (Geometry3D) feature.get(i).geometry;
				featureOrigin.add(new Point2D(geometry.position.x, geometry.position.y));
			}
			HashMap<String, Rectangle2D> tileboundstoUpdate = findIntersectingTiles(featureOrigin);
			Collection<Rectangle2D> rectangle2Ds = tileboundstoUpdate.values();
			for (Rectangle2D rectangle2D : rectangle2Ds) {
				try {
					buildTile(rectangle2D);
				} catch (RealspaceException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}

		/**
		 * True only when workspace hash, datasource name and dataset name all equal the values
		 * this reader resolved.
		 */
		private boolean matchesDataset(String workspaceHashCode, String _dataSourceName, String _datasetName) {
			if (this.workspaceHash.equals(workspaceHashCode) && _dataSourceName.equals(
					DynamicOSGBVectorRealspaceDataReader.this.dataSourceName) && _datasetName.equals(
					DynamicOSGBVectorRealspaceDataReader.this.datasetName)) {
				return true;
			} else {
				return false;
			}
		}

	}
}
