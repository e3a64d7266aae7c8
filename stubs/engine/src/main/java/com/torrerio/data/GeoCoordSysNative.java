package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCoordSysNative {
	private GeoCoordSysNative() {
	}

	public static native com.torrerio.data.GeoDatum jni_GetGeoDatum(long arg0);

	public static native void jni_SetCoordUnit(long arg0, com.torrerio.data.Unit arg1);

	public static native void jni_SetGeoDatum(long arg0, com.torrerio.data.GeoDatum arg1);

	public static native void jni_SetGeoPrimeMeridian(long arg0, com.torrerio.data.GeoPrimeMeridian arg1);

	public static native void jni_SetName(long arg0, String arg1);
}
