package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DNative {
	private Theme3DNative() {
	}

	public static native boolean jni_FromXML(long handle, String xml, int arg1);

	public static native int jni_GetMemoryDataCount(long handle);

	public static native void jni_GetMemoryData(long handle, String[] key, String[] value);

	public static native int jni_GetType(long handle);

	public static native void jni_SetMemoryData(long handle, String[] key, String[] value);

	public static native String jni_ToXML(long handle, int arg0);
}
