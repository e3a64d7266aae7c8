package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class S57EdgeStyleNative {
	private S57EdgeStyleNative() {
	}

	public static native long jni_GetEdgeID(long handle);

	public static native com.torrerio.data.GeoStyle jni_GetStyle(long handle);

	public static native boolean jni_IsVisible(long handle);

	public static native void jni_SetEdgeID(long handle, long value);

	public static native void jni_SetStyle(long handle, com.torrerio.data.GeoStyle value);

	public static native void jni_SetVisible(long handle, boolean value);
}
