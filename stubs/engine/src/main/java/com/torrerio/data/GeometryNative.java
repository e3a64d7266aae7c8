package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library for Geometry; every
 * method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeometryNative {
	private GeometryNative() {
	}

	public static native Geometry jni_CreateInstance(long handle);

	public static native int[] jni_InternalGetSpatialData(long handle);

	public static native Geometry jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetType(long handle);

	public static native int jni_GetID(long handle);

	public static native void jni_SetID(long handle, int id);

	public static native Rectangle2D jni_GetBounds(long handle);

	public static native void jni_SetBounds(long handle, Rectangle2D bounds);

	public static native Point2D jni_GetInnerPoint(long handle);

	public static native GeoStyle jni_GetStyle(long handle);

	public static native void jni_SetStyle(long handle, GeoStyle style);

	public static native boolean jni_IsEmpty(long handle);

	public static native void jni_SetEmpty(long handle);

	public static native void jni_Offset(long handle, double dx, double dy);

	public static native void jni_Rotate(long handle, Point2D basePoint, double angle);

	public static native Geometry jni_Mirror(long handle, Point2D startPoint, Point2D endPoint);

	public static native String jni_ToJson(long handle);

	public static native boolean jni_FromJson(long handle, String json);

	public static native String jni_ToXML(long handle);

	public static native boolean jni_FromXML(long handle, String xml);
}
