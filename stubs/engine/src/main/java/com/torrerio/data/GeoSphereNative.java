package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoSphereNative {
	private GeoSphereNative() {
	}

	public static native void jni_SetPosition(long handle, Point3D value);

	public static native void jni_SetRadius(long handle, double value);
}
