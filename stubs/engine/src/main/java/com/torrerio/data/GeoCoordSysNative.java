package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCoordSysNative {
	private GeoCoordSysNative() {
	}

	public static native com.torrerio.data.Unit jni_GetCoordUnit(long arg0);

	public static native com.torrerio.data.GeoDatum jni_GetGeoDatum(long arg0);

	public static native com.torrerio.data.GeoPrimeMeridian jni_GetGeoPrimeMeridian(long arg0);

	public static native Object jni_GetGeoSpatialRefType(long arg0);

	public static native String jni_GetName(long arg0);

	public static native com.torrerio.data.GeoCoordSysType jni_GetType(long arg0);

	public static native long jni_New(com.torrerio.data.GeoCoordSysType arg0, com.torrerio.data.GeoSpatialRefType arg1);

	public static native void jni_SetCoordUnit(long arg0, com.torrerio.data.Unit arg1);

	public static native void jni_SetGeoDatum(long arg0, com.torrerio.data.GeoDatum arg1);

	public static native void jni_SetGeoPrimeMeridian(long arg0, com.torrerio.data.GeoPrimeMeridian arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetType(long arg0, com.torrerio.data.GeoCoordSysType arg1);
}
