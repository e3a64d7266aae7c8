package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoParticleNative {
	private GeoParticleNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetParticleFilePath(long handle);

	public static native int jni_GetParticleSystemCount(long handle);

	public static native void jni_GetParticleSystems(long handle, long[] particleSystemRefHandle);

	public static native int jni_GetParticleType(long handle);

	public static native boolean jni_IsValid(long handle);

	public static native boolean jni_MakeWithGemetry(long handle, long geometryRefHandle);

	public static native long jni_NewWithFileAndGeometry(String arg0, long parentGeoRefHandle);

	public static native long jni_New();

	public static native void jni_SetParticleFilePath(long handle, String arg0);
}
