package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferLineNative {
	private TransferLineNative() {
	}

	public static native String jni_GetDownAliasName(long handle);

	public static native String jni_GetDownName(long handle);

	public static native int jni_GetEndIndex(long handle);

	public static native String jni_GetLineAliasName(long handle);

	public static native long jni_GetLineID(long handle);

	public static native String jni_GetLineName(long handle);

	public static native String jni_GetOnAliasName(long handle);

	public static native String jni_GetOnName(long handle);

	public static native int jni_GetStartIndex(long handle);

	public static native long jni_New(long handle, int arg0, int arg1);
}
