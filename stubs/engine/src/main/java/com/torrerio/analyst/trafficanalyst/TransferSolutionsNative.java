package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferSolutionsNative {
	private TransferSolutionsNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native TransferSolution jni_Get(long handle, int arg0);
}
