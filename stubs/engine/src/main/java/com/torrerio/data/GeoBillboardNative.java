package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoBillboardNative {
	private GeoBillboardNative() {
	}

	public static native int jni_Add(long handle, long arg0, String tag);

	public static native long jni_Clone(long handle);

	public static native int jni_GetCount(long handle);

	public static native double jni_GetHeight(long handle);

	public static native int jni_GetQuality(long handle);

	public static native String jni_GetTag(long handle, int index);

	public static native double jni_GetWidth(long handle);

	public static native long jni_Get(long handle, int index);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetHeight(long handle, double value);

	public static native void jni_SetQuality(long handle, int arg0);

	public static native boolean jni_SetTag(long handle, int index, String tag);

	public static native void jni_SetWidth(long handle, double value);

	public static native boolean jni_Set(long handle, int index, long arg1);
}
