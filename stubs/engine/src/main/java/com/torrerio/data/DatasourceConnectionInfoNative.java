package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasourceConnectionInfoNative {
	private DatasourceConnectionInfoNative() {
	}

	public static native void jni_FromXML(long handle, Object arg0);

	public static native void jni_Reset(long handle);

	public static native Object jni_ToXML(long handle);
}
