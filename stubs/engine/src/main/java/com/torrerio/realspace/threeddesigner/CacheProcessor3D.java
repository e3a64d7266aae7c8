package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: engine work goes through CacheProcessor3DNative.
 */
public class CacheProcessor3D extends com.torrerio.data.InternalHandleDisposable {

	public CacheProcessor3D() {
	}

	public static boolean clipConfigFile(String clipConfigFile, String configFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, ClipParameter clipParameter) {
		return CacheProcessor3DNative.jni_ClipConfigFile(clipConfigFile, configFile, geometries, clipParameter);
	}

	public static boolean clip(S3mInfo arg0, S3mInfo arg1, String arg2, java.util.ArrayList<com.torrerio.data.Geometry> arg3, ClipParameter arg4) {
		return CacheProcessor3DNative.jni_Clip(arg0, arg1, arg2, arg3, arg4);
	}

	public static boolean intersect(S3mInfo s3mInfo, String path, java.util.ArrayList<com.torrerio.data.Geometry> clipRegions, ClipParameter arg3) {
		return CacheProcessor3DNative.jni_Intersect(s3mInfo, path, clipRegions, arg3);
	}

	public static java.util.ArrayList<com.torrerio.data.Geometry> geometryMatch(String cacheFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, double interpolationDistance) {
		return CacheProcessor3DNative.jni_GeometryMatch(cacheFile, geometries, interpolationDistance);
	}

	public static java.util.ArrayList<com.torrerio.data.Geometry> geometryMatchTIN(String cacheFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, double interpolationDistance) {
		return CacheProcessor3DNative.jni_GeometryMatchTIN(cacheFile, geometries, interpolationDistance);
	}
}
