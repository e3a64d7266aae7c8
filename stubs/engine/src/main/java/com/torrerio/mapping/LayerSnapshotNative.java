package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerSnapshotNative {
	private LayerSnapshotNative() {
	}

	public static native String jni_FindAvailableCaption(long handle, String name);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetItemByIndex(long handle, int arg0);

	public static native long jni_InsertGroup(long handle, String name, int index);

	public static native boolean jni_Insert(long handle, long itemHandle, int index);

	public static native boolean jni_IsLayerSnapshot(long handle);

	public static native boolean jni_Remove(long handle, long arg0, boolean arg1);
}
