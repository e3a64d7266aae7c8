package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PrjCoordSysNative {
	private PrjCoordSysNative() {
	}

	public static native boolean jni_FromXML(long arg0, String arg1, int arg2);

	public static native String jni_ToXML(long arg0, int arg1);

	public static native com.torrerio.data.PrjCoordSys jni_CreateInstance(long arg0, boolean arg1);

	public static native boolean jni_FromEPSGCode(long arg0, int arg1);

	public static native com.torrerio.data.PrjCoordSys jni_FromEPSG(int arg0);

	public static native boolean jni_FromXML(long arg0, String arg1);

	public static native com.torrerio.data.Unit jni_GetCoordUnit(long arg0);

	public static native com.torrerio.data.Unit jni_GetDistanceUnit(long arg0);

	public static native int jni_GetEPSGCode(long arg0);

	public static native com.torrerio.data.GeoCoordSys jni_GetGeoCoordSys(long arg0);

	public static native String jni_GetName(long arg0);

	public static native com.torrerio.data.PrjParameter jni_GetPrjParameter(long arg0);

	public static native com.torrerio.data.Projection jni_GetProjection(long arg0);

	public static native com.torrerio.data.PrjCoordSysType jni_GetType(long arg0);

	public static native long jni_New(Object arg0, com.torrerio.data.Projection arg1, com.torrerio.data.PrjParameter arg2, String arg3);

	public static native long jni_New(com.torrerio.data.GeoCoordSys arg0, com.torrerio.data.Projection arg1, com.torrerio.data.PrjParameter arg2, String arg3);

	public static native long jni_New(com.torrerio.data.PrjCoordSysType arg0);

	public static native long jni_New(int arg0);

	public static native void jni_SetCoordUnit(long arg0, com.torrerio.data.Unit arg1);

	public static native void jni_SetDistanceUnit(long arg0, com.torrerio.data.Unit arg1);

	public static native void jni_SetEPSGCode(long arg0, int arg1);

	public static native void jni_SetGeoCoordSys(long arg0, com.torrerio.data.GeoCoordSys arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetPrjParameter(long arg0, com.torrerio.data.PrjParameter arg1);

	public static native void jni_SetProjection(long arg0, com.torrerio.data.Projection arg1);

	public static native void jni_SetType(long arg0, com.torrerio.data.PrjCoordSysType arg1);

	public static native int jni_ToEPSGCode(long arg0);

	public static native String jni_ToXML(long arg0);
}
