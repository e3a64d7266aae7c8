package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SkeletonNative {
	private SkeletonNative() {
	}

	public static native Material3D jni_GetMaterial(long handle);

	public static native long jni_New(long handle, Model arg0);

	public static native long jni_New(long handle, ModelEntityManager arg0);
}
