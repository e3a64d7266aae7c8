package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLineMNative {
	private GeoLineMNative() {
	}

	public static native void jni_AddPart(long arg0, com.torrerio.data.PointMs arg1);

	public static native com.torrerio.data.Geometry jni_ConvertToLine(long arg0);

	public static native com.torrerio.data.Geometry jni_ConvertToRegion(long arg0);

	public static native double jni_GetLength(long arg0);

	public static native Object jni_GetMaxM(long arg0);

	public static native Object jni_GetMinM(long arg0);

	public static native int jni_GetPartCount(long arg0);

	public static native Object jni_GetPart(long arg0, int arg1);

	public static native void jni_RefrashPartsList(long arg0);
}
