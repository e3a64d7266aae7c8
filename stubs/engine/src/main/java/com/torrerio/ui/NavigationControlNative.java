package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class NavigationControlNative {
	private NavigationControlNative() {
	}

	public static native boolean jni_GetVisible(long handle);

	public static native void jni_SetVisible(long handle, boolean value);
}
