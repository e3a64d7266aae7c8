package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainLayerNative {
	private TerrainLayerNative() {
	}

	public static native TerrainLayer jni_CreateInstance(Scene scene, long arg1);

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long handle);

	public static native String jni_GetCaption(long handle);

	public static native String jni_GetDataName(long handle);

	public static native com.torrerio.data.DatasetGrid jni_GetDataset(long handle);

	public static native String jni_GetDescription(long handle);

	public static native String jni_GetName(long handle);

	public static native String jni_GetPassword(long handle);

	public static native boolean jni_IsVisible(long handle);

	public static native void jni_SetName(long handle, String value);
}
