package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapToolkitNative {
	private MapToolkitNative() {
	}

	public static native String jni_CheckMapIsAvailableForTile(int arg0, String arg1);

	public static native String jni_CheckMapIsAvailableForTile(long handle, String arg0);

	public static native long jni_CloneMap(long handle);

	public static native long[] jni_GetLabelLayers(long handle, int arg0);

	public static native long[] jni_GetPointLayers(long handle);

	public static native long jni_LabelLayersToOne(long handle, long[] labelLayerHandles, long datasourceHandle, String datasetName);

	public static native long jni_MapLabelToDataset(long handle, long datasourceHandle, String datasetName, int convertOptionValue);
}
