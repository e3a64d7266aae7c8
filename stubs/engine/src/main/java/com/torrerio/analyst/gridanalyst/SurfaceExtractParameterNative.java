package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SurfaceExtractParameterNative {
	private SurfaceExtractParameterNative() {
	}

	public static native void jni_SetDatumValue(long arg0, double arg1);

	public static native void jni_SetInterval(long arg0, double arg1);

	public static native void jni_SetResampleTolerance(long arg0, double arg1);

	public static native void jni_SetSmoothMethod(long arg0, com.torrerio.analyst.gridanalyst.SmoothMethod arg1);

	public static native void jni_SetSmoothness(long arg0, int arg1);
}
