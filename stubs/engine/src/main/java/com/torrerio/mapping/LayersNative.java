package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayersNative {
	private LayersNative() {
	}

	public static native long jni_AddChartLayer(long arg0, long arg1, boolean arg2);

	public static native long jni_AddGridAggregation(long arg0, long arg1, int arg2, int arg3);

	public static native long jni_AddHeatmap(long arg0, long arg1, int arg2, int arg3, int arg4);

	public static native long jni_AddLayerByFile(long arg0, String arg1, boolean arg2);

	public static native long jni_AddLayerByInfo(long arg0, String arg1, String arg2, String arg3, boolean arg4, String arg5, String arg6);

	public static native boolean jni_AddLayerFromGroup(long arg0, long arg1, int arg2);

	public static native long jni_AddLayerWithTheme(long arg0, long arg1, long arg2, boolean arg3);

	public static native long jni_AddLayer(long arg0, long arg1, boolean arg2);

	public static native long jni_AddMemRecordsetGridAggregation(long arg0, long arg1, int arg2, int arg3);

	public static native long jni_AddMemRecordsetHeatmap(long arg0, long arg1, int arg2, int arg3, int arg4);

	public static native long jni_AddMosaicGroup(long arg0, long arg1, Boolean arg2);

	public static native void jni_Clear(long arg0);

	public static native boolean jni_Contains(long arg0, String arg1);

	public static native String jni_FindAvailableCaption(long arg0, String arg1);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetItemByIndex(long arg0, int arg1);

	public static native int jni_GetTotalCount(long arg0);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native long jni_InsertGroup(long arg0, String arg1, int arg2);

	public static native long jni_InsertLayer(long arg0, String arg1, int arg2);

	public static native long jni_InsertSnapshot(long arg0, String arg1, int arg2);

	public static native long jni_InsertWithTheme(long arg0, long arg1, long arg2, int arg3);

	public static native long jni_Insert(long arg0, long arg1, int arg2);

	public static native boolean jni_MoveBottom(long arg0, int arg1);

	public static native boolean jni_MoveDown(long arg0, int arg1);

	public static native boolean jni_MoveToTop(long arg0, int arg1);

	public static native boolean jni_MoveTo(long arg0, int arg1, int arg2);

	public static native boolean jni_MoveUp(long arg0, int arg1);

	public static native int jni_RemoveByIndex(long arg0, int arg1);

	public static native int jni_RemoveRange(long arg0, int arg1, int arg2);

	public static native boolean jni_Remove(long arg0, long arg1, boolean arg2);

	public static native void jni_SetEnableLayerDrawingCallback(long arg0, com.torrerio.mapping.Layers arg1, boolean arg2);

	public static native void jni_SetEnableLayerDrawingCallback(long arg0, Object arg1, boolean arg2);

	public static native void jni_SetEnableLayerDrawnCallback(long arg0, com.torrerio.mapping.Layers arg1, boolean arg2);

	public static native void jni_SetEnableLayerDrawnCallback(long arg0, Object arg1, boolean arg2);
}
