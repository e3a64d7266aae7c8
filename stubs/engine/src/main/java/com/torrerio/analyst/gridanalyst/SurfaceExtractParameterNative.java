package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SurfaceExtractParameterNative {
	private SurfaceExtractParameterNative() {
	}

	public static native void jni_SetDatumValue(long handle, double value);

	public static native void jni_SetExpectedZValues(long handle, double[] value);

	public static native void jni_SetInterval(long handle, double value);

	public static native void jni_SetResampleTolerance(long handle, double value);

	public static native void jni_SetSmoothMethod(long handle, SmoothMethod value);

	public static native void jni_SetSmoothness(long handle, int value);
}
