package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ProjectionNative {
	private ProjectionNative() {
	}

	public static native String jni_GetName(long arg0);

	public static native Object jni_GetType(long arg0);

	public static native long jni_New(com.torrerio.data.ProjectionType arg0);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetType(long arg0, Object arg1);

	public static native void jni_SetType(long arg0, com.torrerio.data.ProjectionType arg1);
}
