package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PathGuideItemNative {
	private PathGuideItemNative() {
	}

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long handle);

	public static native DirectionType jni_GetDirectionType(long handle);

	public static native double jni_GetDistance(long handle);

	public static native com.torrerio.data.GeoLine jni_GetGuideLine(long handle);

	public static native int jni_GetID(long handle);

	public static native int jni_GetIndex(long handle);

	public static native double jni_GetLength(long handle);

	public static native String jni_GetName(long handle);

	public static native SideType jni_GetSideType(long handle);

	public static native double jni_GetTurnAngle(long handle);

	public static native TurnType jni_GetTurnType(long handle);

	public static native double jni_GetWeight(long handle);

	public static native boolean jni_IsEdge(long handle);

	public static native boolean jni_IsStop(long handle);
}
