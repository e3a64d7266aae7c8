package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RouteNative {
	private RouteNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromGeoLine3D(long handle, long geolineHandle);

	public static native boolean jni_FromXML(long handle, String value);

	public static native long jni_GetDefaultStyle(long handle);

	public static native boolean jni_GetIsAltitudeFixed(long handle);

	public static native boolean jni_GetIsFlyAlongTheRoute(long handle);

	public static native boolean jni_GetIsFlyingLoop(long handle);

	public static native boolean jni_GetIsHeadingFixed(long handle);

	public static native boolean jni_GetIsLinesVisible(long handle);

	public static native boolean jni_GetIsStopsVisible(long handle);

	public static native boolean jni_GetIsTiltFixed(long handle);

	public static native String jni_GetName(long handle);

	public static native long jni_GetRouteStops(long handle);

	public static native double jni_GetSpeed(long handle);

	public static native long jni_New();

	public static native void jni_SetDefaultStyle(long handle, long geoStyle3DHandle);

	public static native void jni_SetIsAltitudeFixed(long handle, boolean value);

	public static native void jni_SetIsFlyAlongTheRoute(long handle, boolean value);

	public static native void jni_SetIsFlyingLoop(long handle, boolean value);

	public static native void jni_SetIsHeadingFixed(long handle, boolean value);

	public static native void jni_SetIsLinesVisible(long handle, boolean value);

	public static native void jni_SetIsStopsVisible(long handle, boolean value);

	public static native void jni_SetIsTiltFixed(long handle, boolean value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetRouteStops(long handle, long routeStopsHandle);

	public static native void jni_SetScene(long handle, long arg0);

	public static native void jni_SetSpeed(long handle, double value);

	public static native String jni_ToXML(long handle);
}
