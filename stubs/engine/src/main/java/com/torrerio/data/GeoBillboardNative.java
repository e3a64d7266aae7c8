package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoBillboardNative {
	private GeoBillboardNative() {
	}

	public static native int jni_Add(long arg0, long arg1, String arg2);

	public static native long jni_Clone(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native double jni_GetHeight(long arg0);

	public static native int jni_GetQuality(long arg0);

	public static native String jni_GetTag(long arg0, int arg1);

	public static native double jni_GetWidth(long arg0);

	public static native long jni_Get(long arg0, int arg1);

	public static native long jni_New();

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetHeight(long arg0, double arg1);

	public static native void jni_SetQuality(long arg0, int arg1);

	public static native boolean jni_SetTag(long arg0, int arg1, String arg2);

	public static native void jni_SetWidth(long arg0, double arg1);

	public static native boolean jni_Set(long arg0, int arg1, long arg2);
}
