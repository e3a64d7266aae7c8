package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TileStorageConnectionNative {
	private TileStorageConnectionNative() {
	}

	public static native void jni_FromXML(long handle, String arg0);

	public static native String jni_GetDatabase(long handle);

	public static native String jni_GetName(long handle);

	public static native String jni_GetPassword(long handle);

	public static native String jni_GetServer(long handle);

	public static native com.torrerio.data.processing.StorageType jni_GetStorageType(long handle);

	public static native String jni_GetUser(long handle);

	public static native void jni_SetDatabase(long handle, String value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetPassword(long handle, String value);

	public static native void jni_SetServer(long handle, String value);

	public static native void jni_SetStorageType(long handle, TileStorageType value);

	public static native void jni_SetUser(long handle, String value);
}
