package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CacheProcessor3DNative {
	private CacheProcessor3DNative() {
	}

	public static native boolean jni_ClipConfigFile(String clipConfigFile, String configFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, ClipParameter clipParameter);

	public static native boolean jni_Clip(S3mInfo arg0, S3mInfo arg1, String arg2, java.util.ArrayList<com.torrerio.data.Geometry> arg3, ClipParameter arg4);

	public static native boolean jni_Intersect(S3mInfo s3mInfo, String path, java.util.ArrayList<com.torrerio.data.Geometry> clipRegions, ClipParameter arg3);

	public static native java.util.ArrayList<com.torrerio.data.Geometry> jni_GeometryMatch(String cacheFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, double interpolationDistance);

	public static native java.util.ArrayList<com.torrerio.data.Geometry> jni_GeometryMatchTIN(String cacheFile, java.util.ArrayList<com.torrerio.data.Geometry> geometries, double interpolationDistance);
}
