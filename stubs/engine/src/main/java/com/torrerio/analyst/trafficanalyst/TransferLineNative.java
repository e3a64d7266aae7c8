package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferLineNative {
	private TransferLineNative() {
	}

	public static native String jni_GetDownAliasName(long arg0);

	public static native String jni_GetDownName(long arg0);

	public static native int jni_GetEndIndex(long arg0);

	public static native String jni_GetLineAliasName(long arg0);

	public static native long jni_GetLineID(long arg0);

	public static native String jni_GetLineName(long arg0);

	public static native String jni_GetOnAliasName(long arg0);

	public static native String jni_GetOnName(long arg0);

	public static native int jni_GetStartIndex(long arg0);

	public static native long jni_New(long arg0, int arg1, int arg2);
}
