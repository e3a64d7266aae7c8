package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapNative {
	private GeoMapNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native double jni_GetMapAngle(long handle);

	public static native long jni_GetMapBorder(long handle);

	public static native void jni_GetMapCenter(long handle, double[] values);

	public static native long jni_GetMapGrid(long handle);

	public static native String jni_GetMapName(long handle);

	public static native double jni_GetMapScale(long handle);

	public static native String jni_GetMapXML(long handle);

	public static native long jni_GetShape(long handle);

	public static native boolean jni_IsBorderVisible(long handle);

	public static native boolean jni_IsGridVisible(long handle);

	public static native long jni_New();

	public static native void jni_SetBorderVisible(long handle, boolean value);

	public static native void jni_SetGridVisible(long handle, boolean value);

	public static native void jni_SetMapAngle(long handle, double value);

	public static native void jni_SetMapBorder(long handle, long arg0);

	public static native void jni_SetMapCenter(long handle, double x, double y);

	public static native void jni_SetMapGrid(long handle, long arg0);

	public static native void jni_SetMapName(long handle, String name);

	public static native void jni_SetMapScale(long handle, double value);

	public static native void jni_SetMapXML(long handle, String name);

	public static native void jni_SetShape(long handle, long arg0);
}
