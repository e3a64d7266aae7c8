package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RouteNative {
	private RouteNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromGeoLine3D(long arg0, long arg1);

	public static native boolean jni_FromXML(long arg0, String arg1);

	public static native long jni_GetDefaultStyle(long arg0);

	public static native boolean jni_GetIsAltitudeFixed(long arg0);

	public static native boolean jni_GetIsFlyAlongTheRoute(long arg0);

	public static native boolean jni_GetIsFlyingLoop(long arg0);

	public static native boolean jni_GetIsHeadingFixed(long arg0);

	public static native boolean jni_GetIsLinesVisible(long arg0);

	public static native boolean jni_GetIsStopsVisible(long arg0);

	public static native boolean jni_GetIsTiltFixed(long arg0);

	public static native String jni_GetName(long arg0);

	public static native long jni_GetRouteStops(long arg0);

	public static native double jni_GetSpeed(long arg0);

	public static native long jni_New();

	public static native void jni_SetDefaultStyle(long arg0, long arg1);

	public static native void jni_SetIsAltitudeFixed(long arg0, boolean arg1);

	public static native void jni_SetIsFlyAlongTheRoute(long arg0, boolean arg1);

	public static native void jni_SetIsFlyingLoop(long arg0, boolean arg1);

	public static native void jni_SetIsHeadingFixed(long arg0, boolean arg1);

	public static native void jni_SetIsLinesVisible(long arg0, boolean arg1);

	public static native void jni_SetIsStopsVisible(long arg0, boolean arg1);

	public static native void jni_SetIsTiltFixed(long arg0, boolean arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetRouteStops(long arg0, long arg1);

	public static native void jni_SetScene(long arg0, long arg1);

	public static native void jni_SetSpeed(long arg0, double arg1);

	public static native String jni_ToXML(long arg0);
}
