package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SkeletonNative {
	private SkeletonNative() {
	}

	public static native com.torrerio.data.Material3D jni_GetMaterial(long arg0);

	public static native long jni_New(long arg0, com.torrerio.data.Model arg1);

	public static native long jni_New(long arg0, com.torrerio.data.ModelEntityManager arg1);
}
