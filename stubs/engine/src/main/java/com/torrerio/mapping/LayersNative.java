package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayersNative {
	private LayersNative() {
	}

	public static native long jni_AddChartLayer(long handle, long arg0, boolean addToHead);

	public static native long jni_AddGridAggregation(long handle, long arg0, int arg1, int arg2);

	public static native long jni_AddHeatmap(long handle, long arg0, int kernelRadius, int arg2, int arg3);

	public static native long jni_AddLayerByFile(long handle, String sciFile, boolean addToHead);

	public static native long jni_AddLayerByInfo(long handle, String server, String database, String name, boolean addToHead, String user, String pwd);

	public static native boolean jni_AddLayerFromGroup(long handle, long nativeHandle, int index);

	public static native long jni_AddLayerWithTheme(long handle, long arg0, long themeHandle, boolean addToHead);

	public static native long jni_AddLayer(long handle, long arg0, boolean addToHead);

	public static native long jni_AddMemRecordsetGridAggregation(long handle, long arg0, int arg1, int arg2);

	public static native long jni_AddMemRecordsetHeatmap(long handle, long arg0, int kernelRadius, int arg2, int arg3);

	public static native long jni_AddMosaicGroup(long handle, long arg0, Boolean addToHead);

	public static native void jni_Clear(long handle);

	public static native boolean jni_Contains(long handle, String name);

	public static native String jni_FindAvailableCaption(long handle, String layerCaption);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetItemByIndex(long handle, int arg0);

	public static native int jni_GetTotalCount(long handle);

	public static native int jni_IndexOf(long handle, String name);

	public static native long jni_InsertGroup(long handle, String groupName, int index);

	public static native long jni_InsertLayer(long handle, String layerXml, int index);

	public static native long jni_InsertSnapshot(long handle, String snapshotName, int index);

	public static native long jni_InsertWithTheme(long handle, long arg0, long themeHandle, int index);

	public static native long jni_Insert(long handle, long arg0, int index);

	public static native boolean jni_MoveBottom(long handle, int index);

	public static native boolean jni_MoveDown(long handle, int index);

	public static native boolean jni_MoveToTop(long handle, int index);

	public static native boolean jni_MoveTo(long handle, int srcIndex, int desIndex);

	public static native boolean jni_MoveUp(long handle, int index);

	public static native int jni_RemoveByIndex(long handle, int index);

	public static native int jni_RemoveRange(long handle, int startIndex, int count);

	public static native boolean jni_Remove(long handle, long layerHandle, boolean throwEvent);

	public static native void jni_SetEnableLayerDrawingCallback(long handle, Layers arg0, boolean arg1);

	public static native void jni_SetEnableLayerDrawingCallback(long handle, Object arg0, boolean arg1);

	public static native void jni_SetEnableLayerDrawnCallback(long handle, Layers arg0, boolean arg1);

	public static native void jni_SetEnableLayerDrawnCallback(long handle, Object arg0, boolean arg1);
}
