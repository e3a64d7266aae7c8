package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class OverlayAnalystParameterNative {
	private OverlayAnalystParameterNative() {
	}

	public static native void jni_SetOperationRetainedFields(long handle, String[] value);

	public static native void jni_SetSourceRetainedFields(long handle, String[] value);

	public static native void jni_SetTolerance(long handle, double value);
}
