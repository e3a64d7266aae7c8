package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class S3mInfoNative {
	private S3mInfoNative() {
	}

	public static native void jni_Load(long handle, String arg0);
}
