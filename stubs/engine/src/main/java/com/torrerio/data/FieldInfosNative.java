package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library for FieldInfos; every
 * method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FieldInfosNative {
	private FieldInfosNative() {
	}

	public static native FieldInfo[] jni_ToArray(long handle);
}
