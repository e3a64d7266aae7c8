package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WeightFieldInfo3DNative {
	private WeightFieldInfo3DNative() {
	}

	public static native void jni_SetFTWeightField(long handle, String value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetTFWeightField(long handle, String value);
}
