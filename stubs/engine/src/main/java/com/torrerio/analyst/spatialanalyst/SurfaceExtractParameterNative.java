package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SurfaceExtractParameterNative {
	private SurfaceExtractParameterNative() {
	}

	public static native double jni_GetDatumValue(long handle);

	public static native double[] jni_GetExpectedZValues(long handle);

	public static native int jni_GetInterval(long handle);

	public static native void jni_SetDatumValue(long handle, double arg0);

	public static native void jni_SetDatumValue(long handle, int arg0);

	public static native void jni_SetExpectedZValues(long handle, Object arg0);

	public static native void jni_SetExpectedZValues(long handle, double[] arg0);

	public static native void jni_SetInterval(long handle, double arg0);

	public static native void jni_SetInterval(long handle, int arg0);

	public static native void jni_SetResampleTolerance(long handle, double value);

	public static native void jni_SetSmoothness(long handle, int value);

	public static native void jni_SetSmoothMethod(long handle, SmoothMethod value);
}
