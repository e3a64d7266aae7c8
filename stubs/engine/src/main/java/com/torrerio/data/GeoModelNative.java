package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoModelNative {
	private GeoModelNative() {
	}

	public static native boolean jni_FromFile(long handle, String arg0);

	public static native BoundingBox jni_GetBoundingBox(long handle);

	public static native String jni_GetName(long handle);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetPosition(long handle, Point3D value);

	public static native boolean jni_ToSGZ(long handle, String arg0);

	public static native boolean jni_ToStreamFile(long handle, String arg0);

	public static native void jni_SetRotationX(long handle, double value);

	public static native void jni_SetRotationY(long handle, double value);

	public static native void jni_SetRotationZ(long handle, double value);

	public static native void jni_SetScaleX(long handle, double value);

	public static native void jni_SetScaleY(long handle, double value);

	public static native void jni_SetScaleZ(long handle, double value);

	public static native void jni_SetBoundingBox(long handle, BoundingBox value);
}
