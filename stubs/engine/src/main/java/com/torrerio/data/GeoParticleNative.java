package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoParticleNative {
	private GeoParticleNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetParticleFilePath(long arg0);

	public static native int jni_GetParticleSystemCount(long arg0);

	public static native void jni_GetParticleSystems(long arg0, long[] arg1);

	public static native int jni_GetParticleType(long arg0);

	public static native boolean jni_IsValid(long arg0);

	public static native boolean jni_MakeWithGemetry(long arg0, long arg1);

	public static native long jni_NewWithFileAndGeometry(String arg0, long arg1);

	public static native long jni_New();

	public static native void jni_SetParticleFilePath(long arg0, String arg1);
}
