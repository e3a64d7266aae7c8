package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TileStorageConnectionNative {
	private TileStorageConnectionNative() {
	}

	public static native void jni_FromXML(long arg0, String arg1);

	public static native String jni_GetDatabase(long arg0);

	public static native String jni_GetName(long arg0);

	public static native String jni_GetPassword(long arg0);

	public static native String jni_GetServer(long arg0);

	public static native com.torrerio.data.processing.StorageType jni_GetStorageType(long arg0);

	public static native String jni_GetUser(long arg0);

	public static native void jni_SetDatabase(long arg0, String arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetPassword(long arg0, String arg1);

	public static native void jni_SetServer(long arg0, String arg1);

	public static native void jni_SetStorageType(long arg0, com.torrerio.tilestorage.TileStorageType arg1);

	public static native void jni_SetUser(long arg0, String arg1);
}
