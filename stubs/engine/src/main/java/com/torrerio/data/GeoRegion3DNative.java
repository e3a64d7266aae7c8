package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoRegion3DNative {
	private GeoRegion3DNative() {
	}

	public static native void jni_AddPart(long handle, Point3Ds arg0);

	public static native int jni_GetPartCount(long handle);

	public static native Point3Ds jni_GetPart(long handle, int arg0);

	public static native void jni_RefrashPartsList(long handle);
}
