package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeometristNative {
	private GeometristNative() {
	}

	public static native Geometry jni_Clip(Geometry arg0, Geometry arg1);

	public static native double jni_ComputeGeodesicDistance(Point2Ds arg0, double arg1, double flatten);

	public static native double jni_Distance(Geometry arg0, Geometry arg1);

	public static native Geometry jni_Erase(Geometry arg0, Geometry arg1);

	public static native Geometry jni_Identity(Geometry arg0, Geometry arg1);

	public static native GeoRegion jni_Intersect(Object arg0, GeoRegion arg1);

	public static native Geometry jni_Intersect(Geometry arg0, Geometry arg1);

	public static native Geometry jni_Resample(Geometry arg0, ResampleType arg1, double arg2);

	public static native Geometry jni_Union(Geometry arg0, Geometry arg1);

	public static native Geometry jni_Update(Geometry geometry, Geometry updateGeometry);

	public static native Geometry jni_XOR(Geometry arg0, Geometry arg1);

	public static native boolean jni_IsWithin(Geometry geometry, Geometry targetGeometry);
}
