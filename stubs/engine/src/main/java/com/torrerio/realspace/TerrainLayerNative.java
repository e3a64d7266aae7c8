package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainLayerNative {
	private TerrainLayerNative() {
	}

	public static native com.torrerio.realspace.TerrainLayer jni_CreateInstance(com.torrerio.realspace.Scene arg0, long arg1);

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long arg0);

	public static native Object jni_GetCaption(long arg0);

	public static native Object jni_GetDataName(long arg0);

	public static native com.torrerio.data.DatasetGrid jni_GetDataset(long arg0);

	public static native Object jni_GetDescription(long arg0);

	public static native String jni_GetName(long arg0);

	public static native Object jni_GetPassword(long arg0);

	public static native Object jni_IsVisible(long arg0);

	public static native void jni_SetName(long arg0, String arg1);
}
