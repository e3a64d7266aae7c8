package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeometristNative.
 */
public class Geometrist extends com.torrerio.data.InternalHandleDisposable {

	public Geometrist() {
	}

	public static com.torrerio.data.Geometry clip(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Clip(arg0, arg1);
	}

	public static double computeGeodesicDistance(com.torrerio.data.Point2Ds arg0, double arg1, double arg2) {
		return GeometristNative.jni_ComputeGeodesicDistance(arg0, arg1, arg2);
	}

	public static double distance(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Distance(arg0, arg1);
	}

	public static com.torrerio.data.Geometry erase(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Erase(arg0, arg1);
	}

	public static com.torrerio.data.Geometry identity(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Identity(arg0, arg1);
	}

	public static com.torrerio.data.Geometry intersect(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Intersect(arg0, arg1);
	}

	public static com.torrerio.data.GeoRegion intersect(Object arg0, com.torrerio.data.GeoRegion arg1) {
		return GeometristNative.jni_Intersect(arg0, arg1);
	}

	public static com.torrerio.data.Geometry resample(com.torrerio.data.Geometry arg0, com.torrerio.data.ResampleType arg1, double arg2) {
		return GeometristNative.jni_Resample(arg0, arg1, arg2);
	}

	public static com.torrerio.data.Geometry union(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Union(arg0, arg1);
	}

	public static com.torrerio.data.Geometry update(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_Update(arg0, arg1);
	}

	public static com.torrerio.data.Geometry xOR(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
		return GeometristNative.jni_XOR(arg0, arg1);
	}
}
