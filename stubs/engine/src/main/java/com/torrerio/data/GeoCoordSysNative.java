package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCoordSysNative {
	private GeoCoordSysNative() {
	}

	public static native Unit jni_GetCoordUnit(long handle);

	public static native GeoDatum jni_GetGeoDatum(long handle);

	public static native GeoPrimeMeridian jni_GetGeoPrimeMeridian(long handle);

	public static native GeoSpatialRefType jni_GetGeoSpatialRefType(long handle);

	public static native String jni_GetName(long handle);

	public static native GeoCoordSysType jni_GetType(long handle);

	public static native long jni_New(GeoCoordSysType arg0, GeoSpatialRefType arg1);

	public static native void jni_SetCoordUnit(long handle, Unit value);

	public static native void jni_SetGeoDatum(long handle, GeoDatum value);

	public static native void jni_SetGeoPrimeMeridian(long handle, GeoPrimeMeridian value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetType(long handle, GeoCoordSysType value);
}
