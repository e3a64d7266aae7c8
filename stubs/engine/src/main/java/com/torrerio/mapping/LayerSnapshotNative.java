package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerSnapshotNative {
	private LayerSnapshotNative() {
	}

	public static native String jni_FindAvailableCaption(long arg0, String arg1);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetItemByIndex(long arg0, int arg1);

	public static native long jni_InsertGroup(long arg0, String arg1, int arg2);

	public static native boolean jni_Insert(long arg0, long arg1, int arg2);

	public static native boolean jni_IsLayerSnapshot(long arg0);

	public static native boolean jni_Remove(long arg0, long arg1, boolean arg2);
}
