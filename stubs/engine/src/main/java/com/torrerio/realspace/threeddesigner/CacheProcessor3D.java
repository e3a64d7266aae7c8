package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: engine work goes through CacheProcessor3DNative.
 */
public class CacheProcessor3D extends com.torrerio.data.InternalHandleDisposable {

	public CacheProcessor3D() {
	}

	public static boolean clipConfigFile(String arg0, String arg1, java.util.ArrayList<com.torrerio.data.Geometry> arg2, ClipParameter arg3) {
		return CacheProcessor3DNative.jni_ClipConfigFile(arg0, arg1, arg2, arg3);
	}

	public static boolean clip(S3mInfo arg0, S3mInfo arg1, String arg2, java.util.ArrayList<com.torrerio.data.Geometry> arg3, ClipParameter arg4) {
		return CacheProcessor3DNative.jni_Clip(arg0, arg1, arg2, arg3, arg4);
	}

	public static boolean intersect(S3mInfo arg0, String arg1, java.util.ArrayList<com.torrerio.data.Geometry> arg2, ClipParameter arg3) {
		return CacheProcessor3DNative.jni_Intersect(arg0, arg1, arg2, arg3);
	}

	public static java.util.ArrayList<com.torrerio.data.Geometry> geometryMatch(String cacheFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, double interpolationDistance) {
		return CacheProcessor3DNative.jni_GeometryMatch(cacheFile, geometries, interpolationDistance);
	}

	public static java.util.ArrayList<com.torrerio.data.Geometry> geometryMatchTIN(String cacheFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, double interpolationDistance) {
		return CacheProcessor3DNative.jni_GeometryMatchTIN(cacheFile, geometries, interpolationDistance);
	}
}
