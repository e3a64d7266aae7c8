package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WeightFieldInfo3DNative {
	private WeightFieldInfo3DNative() {
	}

	public static native void jni_SetFTWeightField(long arg0, String arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetTFWeightField(long arg0, String arg1);
}
