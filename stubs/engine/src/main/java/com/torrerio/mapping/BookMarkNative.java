package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BookMarkNative {
	private BookMarkNative() {
	}

	public static native void jni_Delete(long handle);

	public static native void jni_FromXML(long handle, String strXML);

	public static native void jni_GetMapCenter(long handle, double[] point);

	public static native double jni_GetMapScale(long handle);

	public static native String jni_GetName(long handle);

	public static native long jni_New();

	public static native long jni_New(String strName, double x, double y, double dMapScale);

	public static native void jni_SetMapCenter(long handle, double x, double y);

	public static native void jni_SetMapScale(long handle, double dMapScale);

	public static native void jni_SetName(long handle, String strName);

	public static native String jni_ToXML(long handle);
}
