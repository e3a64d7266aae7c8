package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerChartNative {
	private LayerChartNative() {
	}

	public static native void jni_ClearSelections(long handle);

	public static native boolean jni_DeleteSubLayer(long handle, long arg0);

	public static native long jni_GetDatasetGroup(long handle);

	public static native long[] jni_GetSelectionInfosBySelectionHandle(long handle);

	public static native void jni_GetSubLayersAndDatasets(long handle, long[] subLayers, long[] datasets);

	public static native int jni_GetSubLayersCount(long handle);

	public static native long jni_GetTextClipRegion(long handle);

	public static native void jni_HighlightObject(long handle, long featureID, int datasetID, boolean isMoveToCenter);

	public static native boolean jni_HitTestExtend(long handle, double x, double y, double tolerance);

	public static native void jni_SetEditAttributeCompleted(long handle, boolean arg0);

	public static native void jni_SetTextClipRegion(long handle, int arg0);

	public static native void jni_SetTextClipRegion(long handle, long arg0);
}
