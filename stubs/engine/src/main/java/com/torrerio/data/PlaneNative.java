package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PlaneNative {
	private PlaneNative() {
	}

	public static native long jni_New(Point3D first, Point3D second, Point3D third);
}
