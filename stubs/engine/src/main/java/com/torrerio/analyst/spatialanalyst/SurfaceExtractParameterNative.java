package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SurfaceExtractParameterNative {
	private SurfaceExtractParameterNative() {
	}

	public static native double jni_GetDatumValue(long arg0);

	public static native Object jni_GetExpectedZValues(long arg0);

	public static native int jni_GetInterval(long arg0);

	public static native void jni_SetDatumValue(long arg0, double arg1);

	public static native void jni_SetDatumValue(long arg0, int arg1);

	public static native void jni_SetExpectedZValues(long arg0, Object arg1);

	public static native void jni_SetExpectedZValues(long arg0, double[] arg1);

	public static native void jni_SetInterval(long arg0, double arg1);

	public static native void jni_SetInterval(long arg0, int arg1);

	public static native void jni_SetResampleTolerance(long arg0, double arg1);

	public static native void jni_SetSmoothness(long arg0, int arg1);
}
