package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapNative {
	private GeoMapNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native double jni_GetMapAngle(long arg0);

	public static native long jni_GetMapBorder(long arg0);

	public static native void jni_GetMapCenter(long arg0, double[] arg1);

	public static native long jni_GetMapGrid(long arg0);

	public static native String jni_GetMapName(long arg0);

	public static native double jni_GetMapScale(long arg0);

	public static native String jni_GetMapXML(long arg0);

	public static native long jni_GetShape(long arg0);

	public static native boolean jni_IsBorderVisible(long arg0);

	public static native boolean jni_IsGridVisible(long arg0);

	public static native long jni_New();

	public static native void jni_SetBorderVisible(long arg0, boolean arg1);

	public static native void jni_SetGridVisible(long arg0, boolean arg1);

	public static native void jni_SetMapAngle(long arg0, double arg1);

	public static native void jni_SetMapBorder(long arg0, long arg1);

	public static native void jni_SetMapCenter(long arg0, double arg1, double arg2);

	public static native void jni_SetMapGrid(long arg0, long arg1);

	public static native void jni_SetMapName(long arg0, String arg1);

	public static native void jni_SetMapScale(long arg0, double arg1);

	public static native void jni_SetMapXML(long arg0, String arg1);

	public static native void jni_SetShape(long arg0, long arg1);
}
