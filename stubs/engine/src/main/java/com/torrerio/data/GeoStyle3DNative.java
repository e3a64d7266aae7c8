package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoStyle3DNative {
	private GeoStyle3DNative() {
	}

	public static native AltitudeMode jni_GetAltitudeMode(long handle);

	public static native java.awt.Color jni_GetFillForeColor(long handle);

	public static native FillMode3D jni_GetFillMode(long handle);

	public static native java.awt.Color jni_GetLineColor(long handle);

	public static native java.awt.Color jni_GetMarkerColor(long handle);

	public static native String[] jni_GetSideTextureFiles(long handle);

	public static native void jni_SetFillForeColor(long handle, Object value);

	public static native String jni_ToXML(long handle);
}
