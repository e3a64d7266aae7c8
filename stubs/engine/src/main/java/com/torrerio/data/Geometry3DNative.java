package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Geometry3DNative {
	private Geometry3DNative() {
	}

	public static native Point3D jni_GetPosition(long handle);

	public static native double jni_GetRotationX(long handle);

	public static native double jni_GetRotationY(long handle);

	public static native double jni_GetRotationZ(long handle);

	public static native double jni_GetScaleX(long handle);

	public static native double jni_GetScaleY(long handle);

	public static native double jni_GetScaleZ(long handle);

	public static native double jni_GetVolume(long handle);

	public static native GeoModel3D jni_ConvertToGeoModel3D(long handle, boolean isLonLat);

	public static native void jni_SetPosition(long handle, Point3D value);

	public static native void jni_SetRotationX(long handle, double value);

	public static native void jni_SetRotationY(long handle, double value);

	public static native void jni_SetRotationZ(long handle, double value);

	public static native void jni_SetScaleX(long handle, double value);

	public static native void jni_SetScaleY(long handle, double value);

	public static native void jni_SetScaleZ(long handle, double value);
}
