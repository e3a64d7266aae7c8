package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoStyle3DNative {
	private GeoStyle3DNative() {
	}

	public static native Object jni_GetAltitudeMode(long arg0);

	public static native Object jni_GetFillForeColor(long arg0);

	public static native Object jni_GetFillMode(long arg0);

	public static native Object jni_GetLineColor(long arg0);

	public static native Object jni_GetMarkerColor(long arg0);

	public static native Object jni_GetSideTextureFiles(long arg0);

	public static native void jni_SetFillForeColor(long arg0, Object arg1);

	public static native String jni_ToXML(long arg0);
}
