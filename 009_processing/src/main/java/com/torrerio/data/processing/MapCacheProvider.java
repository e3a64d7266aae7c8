/*
 * Wraps a native map-cache provider reached through a handle. The constructor creates the native
 * object, dispose releases it, and most public methods first check that the handle is non-zero and
 * then forward to MapCacheProviderNative. The Java side keeps the last Map passed to setMap and a
 * list of MapCacheFile objects that clear walks to delete tile files on disk before clearing the
 * native index. Cache registration and removal scan the folders beside a given path for
 * "<dir>/<dir>.inf" files. toConfigFile builds its XML path from the output folder and a provider
 * name that falls back to the map's name.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.Map;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapCacheProvider extends InternalHandleDisposable {
	/**
	 * Held on the Java side so getMap returns the same object given to setMap, with no native
	 * call.
	 */
	private Map m_map = null;
	/**
	 * Only clearStaticCache reads this list; each entry is matched by cache name and cleared once
	 * for each of its scales.
	 */
	private List<MapCacheFile> m_mapCacheFilesList = new ArrayList<MapCacheFile>();

	public MapCacheProvider() {
		long jni_new = MapCacheProviderNative.jni_New();
		setHandle(jni_new, true);
	}

	@Override
	public void dispose() {
		// An object marked undisposable throws instead of releasing. A second dispose call does
		// nothing, because clearHandle has already reset the handle to 0.
		if (!getIsDisposable()) {
			String strMessage = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
			throw new UnsupportedOperationException(strMessage);
		}

		if (0 != getHandle()) {
			MapCacheProviderNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	public String getName() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapCacheProviderNative.jni_GetName(getHandle());
	}

	public void setName(String value) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("setName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		// Null and empty names are both rejected with IllegalStateException, so the native name is
		// never set to null or "".
		if (value == null) {
			String strMessage = InternalResource.loadString("setName()", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		if (value.length() == 0) {
			String strMessage = InternalResource.loadString("setName()", "Global_ArgumentNull", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		MapCacheProviderNative.jni_SetName(getHandle(), value);
		return;
	}

	public boolean fromConfigFile(String configFileName) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("fromConfigFile()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		// The same null and empty checks as setName apply; the native call's boolean reports
		// whether the file was loaded.
		if (configFileName == null) {
			String strMessage = InternalResource.loadString("fromConfigFile()", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		if (configFileName.length() == 0) {
			String strMessage = InternalResource.loadString("fromConfigFile()", "Global_ArgumentNull", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		return MapCacheProviderNative.jni_FromConfigFile(getHandle(), configFileName);
	}

	public Map getMap() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getMap()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		return m_map;
	}

	public void setMap(Map value) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("setMap()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		// A Map whose own native handle is already released is rejected. A null Map is allowed and
		// sends handle 0, which detaches the map on the native side.
		if (value != null && InternalHandle.getHandle(value) == 0) {
			String strMessage = InternalResource.loadString("value", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		m_map = value;
		if (m_map != null) {
			MapCacheProviderNative.jni_SetMap(getHandle(), InternalHandle.getHandle(value));
		} else {
			MapCacheProviderNative.jni_SetMap(getHandle(), 0);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	public String getOutputFolder() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getOutputFolder()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		return MapCacheProviderNative.jni_GetOutputFolder(getHandle());
	}

	public void setOutputFolder(String value) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("setOutputFolder()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		// A value of only whitespace, such as "   ", counts as empty and is rejected. The
		// untrimmed value is what gets stored.
		if (value.trim().length() == 0) {
			String strMessage = InternalResource.loadString("setOutputFolder()", "OutputFolderNotExists", "processing_resources");
			throw new IllegalStateException(strMessage);
		}
		MapCacheProviderNative.jni_SetOutputFolder(getHandle(), value);
	}

	public boolean toConfigFile() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("toConfigFile()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		// The target path is computed on each call, so it reflects the current name, map and
		// output folder. For example, folder "out", empty name and a map named "World" give
		// "out/World.xml".
		String configFileName = computeProviderConfigFileName();
		return MapCacheProviderNative.jni_ToConfigFile(getHandle(), configFileName);
	}

	// Registers every "<dir>/<dir>.inf" found beside the given file; true only if all registrations succeed
	private boolean addMapCache(File file, String password) {
		// Three-state result: -1 means no .inf file was found, 0 means at least one registration
		// failed, and 1 means at least one succeeded and none failed. For example, results true,
		// false, true leave 0 and return false. A folder with no .inf files returns false.
		int value = -1;
		File parentFile = file.getAbsoluteFile().getParentFile();
		// Only the parent folder of the given file is used. Each subdirectory X of that folder is
		// checked for X/X.inf, so sibling caches are registered together with the one named.
		for (File item : parentFile.listFiles()) {
			if (item.isDirectory()) {
				File itemFile = new File(item, item.getName() + ".inf");
				if (itemFile.exists()) {
					try {
						String itemFileCanonicalPath = itemFile.getCanonicalPath();
						boolean bResult = MapCacheProviderNative.jni_AddMapCache(getHandle(), itemFileCanonicalPath, password);
						if (!bResult) {
							value = 0;
						} else {
							if (value != 0) {
								value = 1;
							}
						}
					} catch (IOException e) {
					}
				}
			}
		}

		return value == 1;
	}

	public boolean addMapCache(String cacheConfigPathName, String password) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("addMapCache()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		File file = new File(cacheConfigPathName);
		// A nonexistent path returns false before any folder scan or native call.
		if (file.exists()) {
			return addMapCache(file, password);
		} else {
			return false;
		}
	}

	public boolean removeMapCache(String cacheConfigPathName) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("removeMapCache()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		boolean value = false;
		File file = new File(cacheConfigPathName);
		// A missing path returns false. Otherwise every matching sibling .inf file is removed
		// using the same scan as addMapCache.
		if (!file.exists()) {
			return value;
		}
		File parentFile = file.getAbsoluteFile().getParentFile();

		for (File item : parentFile.listFiles()) {
			if (item.isDirectory()) {
				File itemFile = new File(item, item.getName() + ".inf");
				if (itemFile.exists()) {
					try {
						String itemFileCanonicalPath = itemFile.getCanonicalPath();
						MapCacheProviderNative.jni_RemoveMapCache(getHandle(), itemFileCanonicalPath);
					} catch (IOException e) {
					}
				}
			}
		}
		// The native remove calls return no result here, so true is returned whenever the path
		// exists, even if no .inf file was found.
		value = true;

		return value;
	}

	public Tile[] getTiles(Rectangle2D cacheBounds, double scale, boolean transparent, TileSize tileSize, TileFormat tileFormat) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getTiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		// Invalid input yields an empty array rather than an exception. Empty bounds, or a scale
		// outside (0, 1], return no tiles: scale 2 or 0 gives none, while 1/5000 passes.
		Tile[] tiles = new Tile[0];
		if (cacheBounds.isEmpty()) {
			return tiles;
		}
		if (scale <= 0 || scale > 1) {
			return tiles;
		}
		Tiles tilesResult = null;
		// Bounds are sent as left, top, right, bottom. The returned handle is wrapped in Tiles and
		// copied element by element into a plain array.
		long handle = MapCacheProviderNative.jni_GetTiles(getHandle(), cacheBounds.getLeft(), cacheBounds.getTop(), cacheBounds.getRight(),
				cacheBounds.getBottom(), scale, transparent, InternalEnum.getUGCValue(tileSize), InternalEnum.getUGCValue(tileFormat));

		tilesResult = new Tiles(handle);
		tiles = new Tile[tilesResult.getCount()];
		for (int i = 0; i < tilesResult.getCount(); i++) {
			tiles[i] = tilesResult.get(i);
		}

		return tiles;
	}

	/**
	 * The same validation and copying as the five-argument getTiles, but it calls jni_GetTilesEx
	 * and also passes isPreciseMatch.
	 */
	public Tile[] getTiles(Rectangle2D cacheBounds, double scale, boolean transparent, TileSize size, TileFormat tileFormat, boolean isPreciseMatch) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getTilesEx()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		Tile[] tiles = new Tile[0];
		if (cacheBounds.isEmpty()) {
			return tiles;
		}
		if (scale <= 0 || scale > 1) {
			return tiles;
		}

		Tiles tilesResult = null;
		long handle = MapCacheProviderNative.jni_GetTilesEx(getHandle(), cacheBounds.getLeft(), cacheBounds.getTop(), cacheBounds.getRight(), cacheBounds.getBottom(),
				scale, transparent, InternalEnum.getUGCValue(size), InternalEnum.getUGCValue(tileFormat), isPreciseMatch);
		tilesResult = new Tiles(handle);

		tiles = new Tile[tilesResult.getCount()];
		for (int i = 0; i < tilesResult.getCount(); i++) {
			tiles[i] = tilesResult.get(i);
		}

		return tiles;
	}

	/**
	 * The same validation and copying as getTiles, but through jni_GetMixedTiles.
	 */
	public Tile[] getMixedTiles(Rectangle2D cacheBounds, double scale, boolean transparent, TileSize size, TileFormat tileFormat) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getMixedTiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		Tile[] tiles = new Tile[0];
		if (cacheBounds.isEmpty()) {
			return tiles;
		}
		if (scale <= 0 || scale > 1) {
			return tiles;
		}

		Tiles tilesResult = null;
		long handle = MapCacheProviderNative.jni_GetMixedTiles(getHandle(), cacheBounds.getLeft(), cacheBounds.getTop(), cacheBounds.getRight(), cacheBounds.getBottom(),
				scale, transparent, InternalEnum.getUGCValue(size), InternalEnum.getUGCValue(tileFormat));

		tilesResult = new Tiles(handle);

		tiles = new Tile[tilesResult.getCount()];
		for (int i = 0; i < tilesResult.getCount(); i++) {
			tiles[i] = tilesResult.get(i);
		}

		return tiles;
	}

	public String[] getCacheFiles() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getCacheFiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		String result = MapCacheProviderNative.jni_GetCacheFiles(getHandle());
		// The native side returns one string separated by ";": "a.inf;b.inf" gives two entries. An
		// empty string gives a one-element array holding "", and String.split drops trailing empty
		// pieces.
		return result.split(";");
	}

	public Rectangle2D getIndexBounds() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getIndexBounds()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		// The native call fills the four-slot array. Slots 3 and 1 are passed to the constructor
		// in swapped order, so any change to the native fill order must be matched here.
		double[] bounds = new double[4];
		MapCacheProviderNative.jni_GetIndexBounds(getHandle(), bounds);

		return new Rectangle2D(bounds[0], bounds[3], bounds[2], bounds[1]);
	}

	public void setIndexBounds(Rectangle2D bounds) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("setIndexBounds()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		// Sent in the same left, top, right, bottom order that getTiles uses.
		MapCacheProviderNative.jni_SetIndexBounds(getHandle(), bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());

	}

	public boolean clear(Rectangle2D cacheBounds, boolean isCacheFileCleared) {

		// An empty cache name matches every entry in clearStaticCache and is also passed as "" to
		// the native index clear.
		String cacheName = "";
		return clear(cacheName, cacheBounds, isCacheFileCleared);
	}

	/**
	 * No handle check is made here. Disk files are removed first, and only when isCacheFileCleared
	 * is true; the native index is always cleared. The result is always true, because
	 * clearDynamicCache returns true.
	 */
	public boolean clear(String cacheName, Rectangle2D cacheBounds, boolean isCacheFileCleared) {

		// 清空硬盘上的缓存文件
		if (isCacheFileCleared == true) {
			this.clearStaticCache(cacheName, cacheBounds);
		}

		// 清空缓存索引记录
		return clearDynamicCache(cacheName, cacheBounds);
	}

	private void clearStaticCache(String cacheName, Rectangle2D cacheBounds) {
		for (int i = 0; i < m_mapCacheFilesList.size(); i++) {
			// Matching is an exact, case-sensitive compareTo equality; an empty name matches all
			// entries.
			if (cacheName.isEmpty() == true || m_mapCacheFilesList.get(i).getCacheName().compareTo(cacheName) == 0) {
				for (double fScale : m_mapCacheFilesList.get(i).getScales()) {
					m_mapCacheFilesList.get(i).clear(fScale, cacheBounds);
				}
			}
		}
	}

	private boolean clearDynamicCache(String cacheName, Rectangle2D cacheBounds) {
		// 清空缓存索引记录
		MapCacheProviderNative.jni_ClearDynamicCache(getHandle(), cacheBounds.getLeft(), cacheBounds.getTop(), cacheBounds.getRight(), cacheBounds.getBottom(), cacheName);
		// The native clear returns nothing, so success is reported unconditionally.
		return true;
	}

	public StorageType getStorageType() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		int storageType = MapCacheProviderNative.jni_GetStorageType(getHandle());
		// The native integer is mapped back to the StorageType constant through InternalEnum, the
		// inverse of the mapping used in setStorageType.
		return (StorageType) InternalEnum.parseUGCValue(StorageType.class, storageType);
	}

	public void setStorageType(StorageType value) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("setStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		MapCacheProviderNative.jni_SetStorageType(getHandle(), InternalEnum.getUGCValue(value));
	}

	public void setHashCodeIgnored(boolean value) {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("setHashCodeIgnored()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		MapCacheProviderNative.jni_SetHashCodeIgnored(getHandle(), value);
	}

	public boolean isHashCodeIgnored() {
		if (0 == getHandle()) {
			String strMessage = InternalResource.loadString("isHashCodeIgnored()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(strMessage);
		}

		return MapCacheProviderNative.jni_IsHashCodeIgnored(getHandle());
	}

	private String computeProviderConfigFileName() {
		String providerConfigFileName = "";
		String outputFolder;
		// An empty output folder falls back to "./", which puts the config file in the process
		// working directory.
		if (getOutputFolder().isEmpty()) {
			outputFolder = "./";
		} else {
			outputFolder = getOutputFolder();
		}

		// A separator is appended only when neither "/" nor "\" ends the folder. For example,
		// "out" becomes "out/", and "C:\cache\" is kept as it is.
		if (!outputFolder.endsWith("/") && !outputFolder.endsWith("\\")) {
			outputFolder += "/";
		}

		providerConfigFileName = outputFolder + getFinalProviderName();
		providerConfigFileName += ".xml";
		return providerConfigFileName;
	}

	/**
	 * Name precedence is the provider's own name, then the attached map's name, then the literal
	 * "Provider". getName throws if the handle is already released.
	 */
	private String getFinalProviderName() {
		String mapname = "";
		if (!getName().isEmpty()) {
			mapname = getName();
		} else if (m_map != null) {
			mapname = m_map.getName();
		} else {
			mapname = "Provider";
		}
		return mapname;
	}

}
