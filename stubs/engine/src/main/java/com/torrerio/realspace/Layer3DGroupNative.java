package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Layer3DGroupNative {
	private Layer3DGroupNative() {
	}

	public static native void jni_Add(long arg0, long arg1);

	public static native boolean jni_Delete(long arg0, long arg1);

	public static native String jni_FindAvailableCaption(long arg0, String arg1);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetLayer(long arg0, int arg1);

	public static native void jni_Insert(long arg0, int arg1, long arg2);

	public static native long jni_New(String arg0);

	public static native boolean jni_Remove(long arg0, long arg1);
}
