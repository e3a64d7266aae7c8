package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeometristNative.
 */
public class Geometrist extends InternalHandleDisposable {

	public Geometrist() {
	}

	public static Geometry clip(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_Clip(arg0, arg1);
	}

	public static double computeGeodesicDistance(Point2Ds arg0, double arg1, double flatten) {
		return GeometristNative.jni_ComputeGeodesicDistance(arg0, arg1, flatten);
	}

	public static double distance(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_Distance(arg0, arg1);
	}

	public static Geometry erase(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_Erase(arg0, arg1);
	}

	public static Geometry identity(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_Identity(arg0, arg1);
	}

	public static Geometry intersect(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_Intersect(arg0, arg1);
	}

	public static GeoRegion intersect(Object arg0, GeoRegion arg1) {
		return GeometristNative.jni_Intersect(arg0, arg1);
	}

	public static Geometry resample(Geometry arg0, ResampleType arg1, double arg2) {
		return GeometristNative.jni_Resample(arg0, arg1, arg2);
	}

	public static Geometry union(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_Union(arg0, arg1);
	}

	public static Geometry update(Geometry geometry, Geometry updateGeometry) {
		return GeometristNative.jni_Update(geometry, updateGeometry);
	}

	public static Geometry xOR(Geometry arg0, Geometry arg1) {
		return GeometristNative.jni_XOR(arg0, arg1);
	}

	public static boolean isWithin(Geometry geometry, Geometry targetGeometry) {
		return GeometristNative.jni_IsWithin(geometry, targetGeometry);
	}
}
