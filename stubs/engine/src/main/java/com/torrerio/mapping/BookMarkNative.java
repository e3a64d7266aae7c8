package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BookMarkNative {
	private BookMarkNative() {
	}

	public static native void jni_Delete(long handle);

	public static native void jni_FromXML(long handle, String arg0);

	public static native void jni_GetMapCenter(long handle, double[] arg0);

	public static native double jni_GetMapScale(long handle);

	public static native String jni_GetName(long handle);

	public static native long jni_New();

	public static native long jni_New(String arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetMapCenter(long handle, double arg0, double arg1);

	public static native void jni_SetMapScale(long handle, double arg0);

	public static native void jni_SetName(long handle, String arg0);

	public static native String jni_ToXML(long handle);
}
