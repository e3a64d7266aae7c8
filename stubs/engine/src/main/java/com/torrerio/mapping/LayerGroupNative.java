package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library for LayerGroup;
 * every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerGroupNative {
	private LayerGroupNative() {
	}

	public static native boolean jni_IsLayerGroup(long handle);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetItemByIndex(long handle, int index);

	public static native boolean jni_Insert(long handle, long itemHandle, int index);

	public static native boolean jni_Remove(long handle, long itemHandle, boolean dispose);

	public static native String jni_FindAvailableCaption(long handle, String name);
}
