package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapToolkitNative {
	private MapToolkitNative() {
	}

	public static native String jni_CheckMapIsAvailableForTile(int arg0, String arg1);

	public static native String jni_CheckMapIsAvailableForTile(long arg0, String arg1);

	public static native long jni_CloneMap(long arg0);

	public static native long[] jni_GetLabelLayers(long arg0, int arg1);

	public static native long[] jni_GetPointLayers(long arg0);

	public static native long jni_LabelLayersToOne(long arg0, long[] arg1, long arg2, String arg3);

	public static native long jni_MapLabelToDataset(long arg0, long arg1, String arg2, int arg3);
}
