package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: engine work goes through TileStorageManagerNative.
 */
public class TileStorageManager extends com.torrerio.data.InternalHandleDisposable {

	public TileStorageManager() {
	}

	public void close() {
		TileStorageManagerNative.jni_Close(getHandle());
	}

	public static void createTileStorage(TileStorageConnection arg0) {
		TileStorageManagerNative.jni_CreateTileStorage(arg0);
	}

	public TileStorageConnection getInfo() {
		return TileStorageManagerNative.jni_GetInfo(getHandle());
	}

	public long getTileStorageHandle() {
		return TileStorageManagerNative.jni_GetTileStorageHandle(getHandle());
	}

	public void open(TileStorageConnection arg0) {
		TileStorageManagerNative.jni_Open(getHandle(), arg0);
	}
}
