package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GraphicObjectTypeNative {
	private GraphicObjectTypeNative() {
	}

	public static native long jni_New(int arg0, int arg1);

	public static native int jni_Value(long handle);
}
