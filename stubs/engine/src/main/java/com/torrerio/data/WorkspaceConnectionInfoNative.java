package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WorkspaceConnectionInfoNative {
	private WorkspaceConnectionInfoNative() {
	}

	public static native Object jni_GetVersion(long handle);

	public static native void jni_SetVersion(long handle, Object value);
}
