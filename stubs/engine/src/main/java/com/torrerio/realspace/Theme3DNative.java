package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DNative {
	private Theme3DNative() {
	}

	public static native boolean jni_FromXML(long arg0, String arg1, int arg2);

	public static native int jni_GetMemoryDataCount(long arg0);

	public static native void jni_GetMemoryData(long arg0, String[] arg1, String[] arg2);

	public static native int jni_GetType(long arg0);

	public static native void jni_SetMemoryData(long arg0, String[] arg1, String[] arg2);

	public static native String jni_ToXML(long arg0, int arg1);
}
