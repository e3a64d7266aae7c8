package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerChartNative {
	private LayerChartNative() {
	}

	public static native void jni_ClearSelections(long arg0);

	public static native boolean jni_DeleteSubLayer(long arg0, long arg1);

	public static native long jni_GetDatasetGroup(long arg0);

	public static native long[] jni_GetSelectionInfosBySelectionHandle(long arg0);

	public static native void jni_GetSubLayersAndDatasets(long arg0, long[] arg1, long[] arg2);

	public static native int jni_GetSubLayersCount(long arg0);

	public static native long jni_GetTextClipRegion(long arg0);

	public static native void jni_HighlightObject(long arg0, long arg1, int arg2, boolean arg3);

	public static native boolean jni_HitTestExtend(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetEditAttributeCompleted(long arg0, boolean arg1);

	public static native void jni_SetTextClipRegion(long arg0, int arg1);

	public static native void jni_SetTextClipRegion(long arg0, long arg1);
}
