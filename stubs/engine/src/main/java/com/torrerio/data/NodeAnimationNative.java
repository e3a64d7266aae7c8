package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class NodeAnimationNative {
	private NodeAnimationNative() {
	}

	public static native double jni_GetDirection(long handle);

	public static native double jni_GetLength(long handle);

	public static native double jni_GetPitch(long handle);

	public static native int jni_GetPlayMode(long handle);

	public static native void jni_GetPosition(long handle, double[] arrays);

	public static native double jni_GetTimePosition(long handle);

	public static native double[] jni_GetTrack(long handle);

	public static native boolean jni_IsEnabled(long handle);

	public static native void jni_NewSelfEventHandle(long handle, NodeAnimation arg0);

	public static native void jni_SetEnabled(long handle, boolean value);

	public static native void jni_SetLength(long handle, double value);

	public static native void jni_SetPlayMode(long handle, int intValue);

	public static native void jni_SetTimePosition(long handle, double value);

	public static native boolean jni_SetTrack(long handle, long arg0);
}
