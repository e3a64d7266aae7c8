/*
 * Serves terrain TIN tiles for a layer whose cache is described by a config file. init reads the
 * layer's config path and loads the cache description. It also opens one tile storage manager per
 * connection string found in the cache and its sub-caches, and it must run before getDataByPath.
 * getDataByPath then merges tiles from one of two sources: a semicolon-separated list of quadkeys
 * decoded by quadKeyToTileXY, or an x/y/level path. It reads from storage when any manager is open
 * and from the cache alone otherwise.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Workspace;
import com.torrerio.data.processing.CacheBuilderTIN;
import com.torrerio.data.processing.TINTile;
import com.torrerio.data.processing.TerrainCacheInfo;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;
import com.torrerio.tilestorage.TileStorageType;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.cal10n.LocLogger;

public class DynamicTinUnionRealspaceDataReader extends DynamicRealspaceDataReader {

	private static LocLogger logger = LogUtil.getLocLogger(DynamicTinUnionRealspaceDataReader.class,
			DynamicTinUnionRealspaceDataReader.resource);

	private String configPath;
	private String dataName;
	private String cachePassword;
	private TerrainCacheInfo cacheInfo;
	/**
	 * Open storage managers, keyed by the connection XML string each was built from; empty when
	 * the cache lists no connection, null until init loads a cache.
	 */
	private HashMap<String, TileStorageManager> tileStorageManagers;

	public DynamicTinUnionRealspaceDataReader(Workspace wp) {
		super(wp);
	}

	@Override
	public File getConfig(CompressType compressType) throws RealspaceException {
		// The compression type is ignored and the layer's config file is returned as is.
		return new File(configPath);
	}

	public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {

		RealspaceDataResult result = new RealspaceDataResult();

		// A non-empty quadkey list takes priority over relativePath, and in this branch
		// result.dataParam stays unset.
		if(dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
			String[] extraTiles = dataParam.extraTiles.split(";");
			ArrayList<TINTile> tinTiles = new ArrayList<>();
			for (int i = 0; i < extraTiles.length; i++) {
				Info info = quadKeyToTileXY(extraTiles[i]);
				tinTiles.add(new TINTile(info.y,info.x,info.level));
			}
			byte[] bytes = CacheBuilderTIN.combineTerrainTINTiles(cacheInfo,tinTiles);
			result.dataContent = bytes;
			return result;
		}

		// relativePath is read as x/y/level.ext, e.g. "3/5/7.bin" gives x=3, y=5, level=7; the
		// third segment must contain a dot, otherwise substring gets -1 and throws.
		String[] grids = dataParam.relativePath.split("/");

		int x = Integer.parseInt(grids[0]);
		int y = Integer.parseInt(grids[1]);
		int level = Integer.parseInt(grids[2].substring(0, grids[2].indexOf(".")));
		byte[] content = null;
		result.dataParam = dataParam;
		if (cacheInfo == null) {
			result.dataContent = content;
			return result;
		}
		// With no storage connections the tiles come from the cache alone; both calls pass x,
		// level, y in that order.
		if (tileStorageManagers.isEmpty()) {
			content = CacheBuilderTIN.combineTerrainTINTiles(cacheInfo, x, level, y);
		} else {
			content = CacheBuilderTIN.combineTerrainTINTiles(cacheInfo, tileStorageManagers, x, level, y);
		}
		result.dataContent = content;
		return result;
	}

	class Info{
		public int x = 0;
		public int y = 0;
		public int level = 0;
	}

	/* 将 quadkey 解析为瓦片的 x、y 与层级 */
	protected Info quadKeyToTileXY(String key) {
		int tileX = 0;
		int tileY = 0;
		int levelOfDetail = 0;

		// Level is one less than the key length, so a one-digit key is level 0 and the first digit
		// sets the highest bit, 1 << level.
		levelOfDetail = key.length() - 1;

		for (int i = levelOfDetail; i >= 0; i--) {
			int num = 1 << i;
			char digit = key.charAt(levelOfDetail - i);

			// Digits are tested through their character codes: '2' sets only the x bit, '0' only
			// the y bit, '1' both and '3' neither. E.g. "21" is level 1: '2' gives x=2, then '1'
			// gives x=3, y=1.
			if (isBitSet(digit, 2)) {
				if (isBitSet(digit, 1)) {
					continue;
				} else {
					tileX |= num;
				}
			} else {
				tileY |= num;
				if (isBitSet(digit, 1)) {
					tileX |= num;
				}
			}
		}

		Info info = new Info();
		info.x = tileX;
		info.y = tileY;
		info.level = levelOfDetail;
		return info;
	}

	private boolean isBitSet(char digit, int mask) {
		return (digit & mask) != 0;
	}

	public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
		File file = new File(configPath);
		File configFolder = file.getParentFile();
		File dataFile = new File(configFolder, dataParam.relativePath);
		// With no parent folder the base is the current working directory.
		Path basePath = (configFolder == null ? new File("") : configFolder).toPath().toAbsolutePath().normalize();
		// Both paths are made absolute and normalized first, so ".." segments that climb out of
		// the folder are rejected with an IllegalArgumentException.
		if (!dataFile.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
			throw new IllegalArgumentException("relativePath is outside the data folder: " + dataParam.relativePath);
		}
		return dataFile;
	}

	@Override
	public void init() {
		if (layer != null) {
			configPath = layer.dataConfigPath;
			// outPutDir is the folder above the one holding the config file, e.g. a/b/c.cfg gives
			// a.
			outPutDir = new File(configPath).getParentFile().getParent();
			cachePassword = layer.cachePassword;
			dataName = layer.dataName;
			File file = new File(configPath);
			if (!file.exists()) {
				cacheInfo = null;
			}
			cacheInfo = new TerrainCacheInfo();
			// If the description fails to load, cacheInfo is null, no storage map is built, and
			// getDataByPath returns null content.
			if (!cacheInfo.load(file.getAbsolutePath())) {
				cacheInfo = null;
			}
			if (cacheInfo != null) {
				tileStorageManagers = new HashMap<>();
				String connectionInfo = cacheInfo.getConnectionInfo();
				if (connectionInfo != null && !connectionInfo.isEmpty()) {
					TileStorageConnection tileStorageConnection = new TileStorageConnection();
					tileStorageConnection.fromXML(connectionInfo);
					// The storage type is forced to MONGO3D whatever the XML says, and the
					// connection object is disposed once the manager has opened it.
					tileStorageConnection.setStorageType(TileStorageType.MONGO3D);
					TileStorageManager.createTileStorage(tileStorageConnection);
					TileStorageManager connectionManager = new TileStorageManager();
					connectionManager.open(tileStorageConnection);
					tileStorageManagers.put(connectionInfo, connectionManager);
					tileStorageConnection.dispose();
				}

				// A sub-cache connection string equal to one already seen replaces that map entry.
				for (TerrainCacheInfo info : (ArrayList<TerrainCacheInfo>) cacheInfo.getSubCacheInfos()) {
					String subConnectionInfo = info.getConnectionInfo();
					if (subConnectionInfo != null && !subConnectionInfo.isEmpty()) {
						TileStorageConnection tileStorageConnection = new TileStorageConnection();
						tileStorageConnection.fromXML(subConnectionInfo);
						tileStorageConnection.setStorageType(TileStorageType.MONGO3D);
						TileStorageManager connectionManager = new TileStorageManager();
						connectionManager.open(tileStorageConnection);
						tileStorageManagers.put(subConnectionInfo, connectionManager);
						tileStorageConnection.dispose();
					}
				}
			}
		}
	}

	protected boolean supportGetDataByPath(RealspaceDataParam dataParam) {
		// split drops trailing empty segments, so "tile/" counts as one segment and is not served
		// by path.
		if (dataParam.relativePath.split("/").length <= 1) {
			return false;
		}
		return true;
	}

	protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
		return null;
	}

}
