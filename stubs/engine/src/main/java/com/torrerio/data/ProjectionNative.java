package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ProjectionNative {
	private ProjectionNative() {
	}

	public static native String jni_GetName(long handle);

	public static native ProjectionType jni_GetType(long handle);

	public static native long jni_New(ProjectionType arg0);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetType(long handle, Object arg0);

	public static native void jni_SetType(long handle, ProjectionType arg0);
}
