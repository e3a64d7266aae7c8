package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoModelNative {
	private GeoModelNative() {
	}

	public static native boolean jni_FromFile(long arg0, String arg1);

	public static native com.torrerio.data.BoundingBox jni_GetBoundingBox(long arg0);

	public static native String jni_GetName(long arg0);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetPosition(long arg0, com.torrerio.data.Point3D arg1);

	public static native boolean jni_ToSGZ(long arg0, String arg1);

	public static native boolean jni_ToStreamFile(long arg0, String arg1);
}
