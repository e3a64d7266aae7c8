package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Geometry3DNative {
	private Geometry3DNative() {
	}

	public static native Object jni_GetPosition(long arg0);

	public static native Object jni_GetRotationX(long arg0);

	public static native Object jni_GetRotationY(long arg0);

	public static native Object jni_GetRotationZ(long arg0);

	public static native Object jni_GetScaleX(long arg0);

	public static native Object jni_GetScaleY(long arg0);

	public static native Object jni_GetScaleZ(long arg0);

	public static native double jni_GetVolume(long arg0);
}
