package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PrjCoordSysNative {
	private PrjCoordSysNative() {
	}

	public static native boolean jni_FromXML(long handle, String arg0, int arg1);

	public static native String jni_ToXML(long handle, int arg0);

	public static native PrjCoordSys jni_CreateInstance(long handle, boolean arg0);

	public static native boolean jni_FromEPSGCode(long handle, int arg0);

	public static native PrjCoordSys jni_FromEPSG(int epsgCode);

	public static native boolean jni_FromXML(long handle, String arg0);

	public static native Unit jni_GetCoordUnit(long handle);

	public static native Unit jni_GetDistanceUnit(long handle);

	public static native int jni_GetEPSGCode(long handle);

	public static native GeoCoordSys jni_GetGeoCoordSys(long handle);

	public static native String jni_GetName(long handle);

	public static native PrjParameter jni_GetPrjParameter(long handle);

	public static native Projection jni_GetProjection(long handle);

	public static native PrjCoordSysType jni_GetType(long handle);

	public static native long jni_New(Object arg0, Projection arg1, PrjParameter arg2, String arg3);

	public static native long jni_New(GeoCoordSys arg0, Projection arg1, PrjParameter arg2, String arg3);

	public static native long jni_New(PrjCoordSysType arg0);

	public static native long jni_New(int arg0);

	public static native void jni_SetCoordUnit(long handle, Unit value);

	public static native void jni_SetDistanceUnit(long handle, Unit value);

	public static native void jni_SetEPSGCode(long handle, int value);

	public static native void jni_SetGeoCoordSys(long handle, GeoCoordSys value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetPrjParameter(long handle, PrjParameter value);

	public static native void jni_SetProjection(long handle, Projection value);

	public static native void jni_SetType(long handle, PrjCoordSysType value);

	public static native int jni_ToEPSGCode(long handle);

	public static native String jni_ToXML(long handle);
}
