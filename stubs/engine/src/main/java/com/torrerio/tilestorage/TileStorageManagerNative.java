package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TileStorageManagerNative {
	private TileStorageManagerNative() {
	}

	public static native void jni_Close(long handle);

	public static native void jni_CreateTileStorage(TileStorageConnection arg0);

	public static native TileStorageConnection jni_GetInfo(long handle);

	public static native long jni_GetTileStorageHandle(long handle);

	public static native void jni_Open(long handle, TileStorageConnection arg0);
}
