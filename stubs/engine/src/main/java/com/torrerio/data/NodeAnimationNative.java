package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class NodeAnimationNative {
	private NodeAnimationNative() {
	}

	public static native double jni_GetDirection(long arg0);

	public static native double jni_GetLength(long arg0);

	public static native double jni_GetPitch(long arg0);

	public static native int jni_GetPlayMode(long arg0);

	public static native void jni_GetPosition(long arg0, double[] arg1);

	public static native double jni_GetTimePosition(long arg0);

	public static native double[] jni_GetTrack(long arg0);

	public static native boolean jni_IsEnabled(long arg0);

	public static native void jni_NewSelfEventHandle(long arg0, com.torrerio.data.NodeAnimation arg1);

	public static native void jni_SetEnabled(long arg0, boolean arg1);

	public static native void jni_SetLength(long arg0, double arg1);

	public static native void jni_SetPlayMode(long arg0, int arg1);

	public static native void jni_SetTimePosition(long arg0, double arg1);

	public static native boolean jni_SetTrack(long arg0, long arg1);
}
