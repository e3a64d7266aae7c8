package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLine3DNative {
	private GeoLine3DNative() {
	}

	public static native void jni_AddPart(long handle, Point3Ds arg0);

	public static native int jni_GetPartCount(long handle);

	public static native Point3Ds jni_GetPart(long handle, int arg0);

	public static native long jni_New(GeoLine3D arg0);

	public static native long jni_New(Point3Ds arg0);

	public static native void jni_RefrashPartsList(long handle);

	public static native void jni_SetStyle3D(long handle, GeoStyle3D value);
}
