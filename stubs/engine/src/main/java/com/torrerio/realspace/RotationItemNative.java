package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RotationItemNative {
	private RotationItemNative() {
	}

	public static native Object jni_GetAltitude(long handle);

	public static native double jni_GetHeading(long handle);

	public static native double jni_GetTilt(long handle);

	public static native Object jni_IsClockWise(long handle);

	public static native long jni_New(double arg0, double arg1, double arg2, boolean arg3);

	public static native void jni_SetClockWise(long handle, boolean value);
}
