package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PathGuideItemNative {
	private PathGuideItemNative() {
	}

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long arg0);

	public static native com.torrerio.analyst.networkanalyst.DirectionType jni_GetDirectionType(long arg0);

	public static native Object jni_GetDistance(long arg0);

	public static native com.torrerio.data.GeoLine jni_GetGuideLine(long arg0);

	public static native int jni_GetID(long arg0);

	public static native int jni_GetIndex(long arg0);

	public static native double jni_GetLength(long arg0);

	public static native Object jni_GetName(long arg0);

	public static native com.torrerio.analyst.networkanalyst.SideType jni_GetSideType(long arg0);

	public static native Object jni_GetTurnAngle(long arg0);

	public static native com.torrerio.analyst.networkanalyst.TurnType jni_GetTurnType(long arg0);

	public static native Object jni_GetWeight(long arg0);

	public static native Object jni_IsEdge(long arg0);

	public static native boolean jni_IsStop(long arg0);
}
