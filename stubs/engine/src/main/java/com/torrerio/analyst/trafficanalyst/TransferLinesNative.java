package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferLinesNative {
	private TransferLinesNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native TransferLine jni_Get(long handle, int arg0);
}
