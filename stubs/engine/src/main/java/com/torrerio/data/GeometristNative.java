package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeometristNative {
	private GeometristNative() {
	}

	public static native com.torrerio.data.Geometry jni_Clip(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native double jni_ComputeGeodesicDistance(com.torrerio.data.Point2Ds arg0, double arg1, double arg2);

	public static native double jni_Distance(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native com.torrerio.data.Geometry jni_Erase(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native com.torrerio.data.Geometry jni_Identity(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native com.torrerio.data.GeoRegion jni_Intersect(Object arg0, com.torrerio.data.GeoRegion arg1);

	public static native com.torrerio.data.Geometry jni_Intersect(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native com.torrerio.data.Geometry jni_Resample(com.torrerio.data.Geometry arg0, com.torrerio.data.ResampleType arg1, double arg2);

	public static native com.torrerio.data.Geometry jni_Union(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native com.torrerio.data.Geometry jni_Update(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);

	public static native com.torrerio.data.Geometry jni_XOR(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1);
}
