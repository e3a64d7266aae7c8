package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ProjectionNative {
	private ProjectionNative() {
	}

	public static native void jni_SetType(long arg0, com.torrerio.data.ProjectionType arg1);
}
