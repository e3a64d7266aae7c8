package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class OverlayAnalystParameterNative {
	private OverlayAnalystParameterNative() {
	}

	public static native void jni_SetOperationRetainedFields(long arg0, String[] arg1);

	public static native void jni_SetSourceRetainedFields(long arg0, String[] arg1);

	public static native void jni_SetTolerance(long arg0, double arg1);
}
