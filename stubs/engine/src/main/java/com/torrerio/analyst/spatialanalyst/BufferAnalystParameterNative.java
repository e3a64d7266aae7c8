package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BufferAnalystParameterNative {
	private BufferAnalystParameterNative() {
	}

	public static native char[] jni_GetEndType(long arg0);

	public static native Object jni_GetLeftDistance(long arg0);

	public static native Object jni_GetRightDistance(long arg0);

	public static native void jni_SetEndType(long arg0, com.torrerio.analyst.spatialanalyst.BufferEndType arg1);

	public static native void jni_SetLeftDistance(long arg0, Object arg1);

	public static native void jni_SetLeftDistance(long arg0, double arg1);

	public static native void jni_SetRadiusUnit(long arg0, com.torrerio.analyst.spatialanalyst.BufferRadiusUnit arg1);

	public static native void jni_SetRightDistance(long arg0, Object arg1);

	public static native void jni_SetRightDistance(long arg0, double arg1);

	public static native void jni_SetSemicircleLineSegment(long arg0, int arg1);
}
