package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WeightFieldInfoNative {
	private WeightFieldInfoNative() {
	}

	public static native void jni_SetFTWeightField(long arg0, String arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetTFWeightField(long arg0, String arg1);
}
